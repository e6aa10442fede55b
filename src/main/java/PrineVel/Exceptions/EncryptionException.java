/*
 * A checked exception built solely from a CxExceptionObject, formatted into its message.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class EncryptionException extends InterchangeExceptions {

   public EncryptionException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
