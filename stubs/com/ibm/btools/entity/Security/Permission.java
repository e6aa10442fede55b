// Stands in for com.ibm.btools.entity.Security.Permission of an outside XML model that can't be
// had here: an operation and the roles allowed it.
package com.ibm.btools.entity.Security;

import com.ibm.btools.orion.PrimitiveXmlObject;
import com.ibm.btools.orion.XmlObject;
import com.ibm.btools.orion.XmlObjectVector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Permission extends XmlObject {

   public PrimitiveXmlObject operation = new PrimitiveXmlObject();
   /** Role names, as PrimitiveXmlObject nodes. */
   public XmlObjectVector role = new XmlObjectVector(com.ibm.btools.orion.PrimitiveXmlObject.class);

   public Permission() {
      super("permission");
   }

   protected void writeTo(Document doc, Element element) {
      writeChild(doc, element, "operation", operation);
      writeChildren(doc, element, "role", role);
   }
}
