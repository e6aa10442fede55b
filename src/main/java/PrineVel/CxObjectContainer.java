package PrineVel;

import java.util.Vector;

/** The children of one attribute of multiple cardinality, in the order they were added. */
public class CxObjectContainer implements CxObjectContainerInterface {

   private final Vector objects = new Vector();

   public int getObjectCount() {
      return objects.size();
   }

   public BusinessObjectInterface getObject(int index) {
      return (BusinessObjectInterface) objects.elementAt(index);
   }

   public BusinessObjectInterface getBusinessObject(int index) {
      return getObject(index);
   }

   void addObject(BusinessObjectInterface bo) {
      objects.addElement(bo);
   }
}
