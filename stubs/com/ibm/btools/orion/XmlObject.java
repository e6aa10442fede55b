// Base of the stand-ins for the outside XML object model (com.ibm.btools.entity.* and
// com.ibm.btools.orion.*), which can't be had here: each node writes and reads itself through the
// JDK's DOM.
package com.ibm.btools.orion;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A node of the XML model: it writes its content into the element made for it by its parent. */
public abstract class XmlObject {

   private String elementName;

   protected XmlObject(String elementName) {
      this.elementName = elementName;
   }

   /** The element name this object has as the root of a document. */
   protected String getElementName() {
      return elementName;
   }

   /** The name of the document's root element. */
   public void setName(String name) {
      elementName = name;
   }

   /** The text of a value node; null for a node made of other nodes. */
   public String getValue() {
      return null;
   }

   /** Writes this object's attributes and children into its element. */
   protected abstract void writeTo(Document doc, Element element);

   /** Reads this object's content from its element: each child element into the public field of its name. */
   protected void readFrom(Element element) throws Exception {
      for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n instanceof Element) {
            Object field = getClass().getField(n.getNodeName()).get(this);
            XmlObject child = field instanceof XmlObjectVector ? ((XmlObjectVector) field).addNew() : (XmlObject) field;
            child.readFrom((Element) n);
         }
      }
   }

   /** Refuses a document in which a name or value that it needs is missing. */
   protected static void required(String value, String what) {
      if (value == null || value.trim().length() == 0) {
         throw new IllegalStateException("The " + what + " is missing");
      }
   }

   /** Adds a child element for a node held in a field of this object. */
   protected static void writeChild(Document doc, Element parent, String tag, XmlObject child) {
      if (child != null) {
         Element e = doc.createElement(tag);
         child.writeTo(doc, e);
         parent.appendChild(e);
      }
   }

   /** Adds one child element per node of a list held in a field of this object. */
   protected static void writeChildren(Document doc, Element parent, String tag, XmlObjectVector children) {
      for (int i = 0; i < children.size(); i++) {
         writeChild(doc, parent, tag, children.getAt(i));
      }
   }
}
