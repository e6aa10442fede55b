package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A verb that the object's spec doesn't list. */
public class BusObjInvalidVerbException extends InterchangeExceptions {

   public BusObjInvalidVerbException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
