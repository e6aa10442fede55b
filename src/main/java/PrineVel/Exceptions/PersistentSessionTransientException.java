package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A repository session's work was lost with its connection and could not be done again on a new one. */
public class PersistentSessionTransientException extends PersistentSessionException {

   public PersistentSessionTransientException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
