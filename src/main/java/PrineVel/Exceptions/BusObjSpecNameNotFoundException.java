package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A business object type that the spec directory doesn't hold. */
public class BusObjSpecNameNotFoundException extends InterchangeExceptions {

   public BusObjSpecNameNotFoundException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
