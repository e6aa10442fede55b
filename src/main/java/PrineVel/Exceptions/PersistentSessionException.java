/*
 * PersistentSessionTransientException extends it, so catching this type also catches that one.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class PersistentSessionException extends InterchangeExceptions {

   public PersistentSessionException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
