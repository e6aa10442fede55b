package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A value that doesn't fit the attribute, or a serialized object that doesn't fit its spec. */
public class CxObjectInvalidAttrException extends InterchangeExceptions {

   public CxObjectInvalidAttrException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
