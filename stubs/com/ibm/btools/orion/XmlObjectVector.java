// Stands in for com.ibm.btools.orion.XmlObjectVector of an outside XML object model that can't be
// had here: the list of nodes behind a repeated element.
package com.ibm.btools.orion;

import java.util.Vector;

public class XmlObjectVector {

   private final Vector items = new Vector();
   private final Class elementClass;

   /** @param elementClass the class of the nodes, made anew for each element read */
   public XmlObjectVector(Class elementClass) {
      this.elementClass = elementClass;
   }

   public int size() {
      return items.size();
   }

   public XmlObject getAt(int index) {
      return (XmlObject) items.elementAt(index);
   }

   public void add(XmlObject item) {
      items.addElement(item);
   }

   /** Adds a new node of the element class and returns it. */
   XmlObject addNew() throws Exception {
      XmlObject item = (XmlObject) elementClass.getDeclaredConstructor().newInstance();
      add(item);
      return item;
   }
}
