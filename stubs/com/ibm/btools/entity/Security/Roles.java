// Stands in for com.ibm.btools.entity.Security.Roles of an outside XML model that can't be had
// here: the roles of a security document.
package com.ibm.btools.entity.Security;

import com.ibm.btools.orion.XmlObject;
import com.ibm.btools.orion.XmlObjectVector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Roles extends XmlObject {

   /** Role nodes. */
   public XmlObjectVector role = new XmlObjectVector(Role.class);

   public Roles() {
      super("roles");
   }

   protected void writeTo(Document doc, Element element) {
      writeChildren(doc, element, "role", role);
   }
}
