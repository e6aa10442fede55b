// Stands in for com.ibm.btools.entity.Security.Role of an outside XML model that can't be had
// here: a role with its description.
package com.ibm.btools.entity.Security;

import com.ibm.btools.orion.PrimitiveXmlObject;
import com.ibm.btools.orion.XmlObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Role extends XmlObject {

   public PrimitiveXmlObject name = new PrimitiveXmlObject();
   public PrimitiveXmlObject description = new PrimitiveXmlObject();

   public Role() {
      super("role");
   }

   protected void writeTo(Document doc, Element element) {
      writeChild(doc, element, "name", name);
      writeChild(doc, element, "description", description);
   }
}
