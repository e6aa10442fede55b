// Stands in for com.ibm.btools.orion.XmlObjectVector of an outside XML object model that can't be
// had here: the list of nodes behind a repeated element.
package com.ibm.btools.orion;

import java.util.Vector;

public class XmlObjectVector {

   private final Vector items = new Vector();

   public int size() {
      return items.size();
   }

   public XmlObject getAt(int index) {
      return (XmlObject) items.elementAt(index);
   }

   public void add(XmlObject item) {
      items.addElement(item);
   }
}
