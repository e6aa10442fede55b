// Stands in for com.ibm.btools.entity.Security.Components of an outside XML model that can't be
// had here: the secured components of a security document.
package com.ibm.btools.entity.Security;

import com.ibm.btools.orion.XmlObject;
import com.ibm.btools.orion.XmlObjectVector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Components extends XmlObject {

   /** Component nodes. */
   public XmlObjectVector component = new XmlObjectVector(Component.class);

   public Components() {
      super("components");
   }

   protected void writeTo(Document doc, Element element) {
      writeChildren(doc, element, "component", component);
   }
}
