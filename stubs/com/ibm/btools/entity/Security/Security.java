// Stands in for com.ibm.btools.entity.Security.Security of an outside XML model that can't be had
// here: the security document (its roles, and the components with the roles allowed each
// operation).
package com.ibm.btools.entity.Security;

import com.ibm.btools.orion.XmlObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Security extends XmlObject {

   public Components components = new Components();
   public Roles roles = new Roles();

   public Security() {
      super("security");
   }

   /** Refuses a document with a role, component, permission or role reference that has no name. */
   public void validate() {
      for (int i = 0; i < roles.role.size(); i++) {
         Role r = (Role) roles.role.getAt(i);
         required(r.name.getValue(), "role name");
      }
      for (int i = 0; i < components.component.size(); i++) {
         Component c = (Component) components.component.getAt(i);
         required(c.name.getValue(), "component name");
         required(c.type.getValue(), "component type");
         for (int j = 0; j < c.permission.size(); j++) {
            Permission p = (Permission) c.permission.getAt(j);
            required(p.operation.getValue(), "permission operation of " + c.name.getValue());
            for (int k = 0; k < p.role.size(); k++) {
               required(p.role.getAt(k).getValue(), "permission role of " + c.name.getValue());
            }
         }
      }
   }

   protected void writeTo(Document doc, Element element) {
      writeChild(doc, element, "roles", roles);
      writeChild(doc, element, "components", components);
   }
}
