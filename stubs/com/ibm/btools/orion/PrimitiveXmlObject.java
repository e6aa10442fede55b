// Stands in for com.ibm.btools.orion.PrimitiveXmlObject of an outside XML object model that can't
// be had here: a node holding a text value.
package com.ibm.btools.orion;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PrimitiveXmlObject extends XmlObject {

   private String value;

   public PrimitiveXmlObject() {
      super("value");
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   protected void readFrom(Element element) {
      value = element.getTextContent();
   }

   protected void writeTo(Document doc, Element element) {
      if (value != null) {
         element.appendChild(doc.createTextNode(value));
      }
   }
}
