// Stands in for com.ibm.btools.entity.RoleMemberShip.RoleForMembership of an outside XML model
// that can't be had here: a role, its description and its members.
package com.ibm.btools.entity.RoleMemberShip;

import com.ibm.btools.orion.PrimitiveXmlObject;
import com.ibm.btools.orion.XmlObject;
import com.ibm.btools.orion.XmlObjectVector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RoleForMembership extends XmlObject {

   public PrimitiveXmlObject name = new PrimitiveXmlObject();
   public PrimitiveXmlObject description = new PrimitiveXmlObject();
   /** User names, as PrimitiveXmlObject nodes. */
   public XmlObjectVector member = new XmlObjectVector(com.ibm.btools.orion.PrimitiveXmlObject.class);

   public RoleForMembership() {
      super("role");
   }

   protected void writeTo(Document doc, Element element) {
      writeChild(doc, element, "name", name);
      writeChild(doc, element, "description", description);
      writeChildren(doc, element, "member", member);
   }
}
