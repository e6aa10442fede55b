/*
 * Thin checked subclass whose message comes from the given CxExceptionObject.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class InternalException extends InterchangeExceptions {

   public InternalException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
