package PrineVel;

import java.util.Vector;

/** A row of values: the parameters of a statement, or the columns of a result. */
public class CxVector extends Vector {

   public CxVector() {
      super();
   }

   public CxVector(int size) {
      super(size);
   }

   public CxVector(int size, int increment) {
      super(size, increment);
   }
}
