// Stand-in for the extended data element of a Common Base Event, which can't be had here: a plain
// data class with a name, a type, a value and children.
package org.eclipse.hyades.logging.events.cbe;

import java.util.ArrayList;
import java.util.List;

public class ExtendedDataElement {

   private String name;
   private String type;
   private String value;
   private final List<ExtendedDataElement> children = new ArrayList<ExtendedDataElement>();

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setType(String type) {
      this.type = type;
   }

   public void setValuesAsString(String value) {
      this.value = value;
   }

   public void addChild(ExtendedDataElement child) {
      children.add(child);
   }

   public List<ExtendedDataElement> getChildren() {
      return children;
   }

   public List<ExtendedDataElement> getChildren(String childName) {
      List<ExtendedDataElement> named = new ArrayList<ExtendedDataElement>();
      for (ExtendedDataElement child : children) {
         if (child.getName().equals(childName)) {
            named.add(child);
         }
      }
      return named;
   }

   public String toString() {
      return name + (type == null ? "" : "(" + type + ")") + (value == null ? "" : "=" + value)
            + (children.isEmpty() ? "" : children.toString());
   }
}
