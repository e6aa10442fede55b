// Stands in for com.ibm.btools.entity.RoleMemberShip.RolesForMembership of an outside XML model
// that can't be had here: the role membership document.
package com.ibm.btools.entity.RoleMemberShip;

import com.ibm.btools.orion.XmlObject;
import com.ibm.btools.orion.XmlObjectVector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RolesForMembership extends XmlObject {

   /** RoleForMembership nodes. */
   public XmlObjectVector role = new XmlObjectVector(RoleForMembership.class);

   public RolesForMembership() {
      super("roles");
   }

   /** Refuses a document with a role or a member that has no name. */
   public void validate() {
      for (int i = 0; i < role.size(); i++) {
         RoleForMembership r = (RoleForMembership) role.getAt(i);
         required(r.name.getValue(), "role name");
         for (int j = 0; j < r.member.size(); j++) {
            required(r.member.getAt(j).getValue(), "member name of role " + r.name.getValue());
         }
      }
   }

   protected void writeTo(Document doc, Element element) {
      writeChildren(doc, element, "role", role);
   }
}
