// Stands in for com.ibm.btools.entity.Security.Component of an outside XML model that can't be
// had here: a component (name and type) with its permissions.
package com.ibm.btools.entity.Security;

import com.ibm.btools.orion.PrimitiveXmlObject;
import com.ibm.btools.orion.XmlObject;
import com.ibm.btools.orion.XmlObjectVector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Component extends XmlObject {

   public PrimitiveXmlObject name = new PrimitiveXmlObject();
   public PrimitiveXmlObject type = new PrimitiveXmlObject();
   /** Permission nodes. */
   public XmlObjectVector permission = new XmlObjectVector(Permission.class);

   public Component() {
      super("component");
   }

   protected void writeTo(Document doc, Element element) {
      writeChild(doc, element, "name", name);
      writeChild(doc, element, "type", type);
      writeChildren(doc, element, "permission", permission);
   }
}
