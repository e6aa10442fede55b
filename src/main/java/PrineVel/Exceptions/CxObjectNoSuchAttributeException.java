package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** An attribute asked for by a name or a position that the object's spec doesn't have. */
public class CxObjectNoSuchAttributeException extends InterchangeExceptions {

   public CxObjectNoSuchAttributeException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
