package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/**
 * A deploy or delete of repository components that stops: its message says why, haltCode is the
 * deploy's own number of the halt and cause, where there is one, what made it stop.
 */
public class DeployHaltException extends InterchangeExceptions {

   public DeployHaltException(CxExceptionObject exceptionObject, int haltCode, Throwable cause) {
      super(exceptionObject);
      if (cause != null) {
         initCause(cause);
      }
   }
}
