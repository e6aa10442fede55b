/*
 * Wraps a CxExceptionObject; a null one leaves the message null, per InterchangeExceptions.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class IndirectGetMethodException extends InterchangeExceptions {

   public IndirectGetMethodException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
