/*
 * A checked exception whose message is its CxExceptionObject's formatted message, via
 * InterchangeExceptions.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class CwSecurityException extends InterchangeExceptions {

   public CwSecurityException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
