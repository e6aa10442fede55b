package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A message whose privacy work (signing, verifying, encrypting, decrypting) failed. */
public class WBISecurityException extends InterchangeExceptions {

   public WBISecurityException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
