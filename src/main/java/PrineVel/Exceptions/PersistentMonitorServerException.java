/*
 * Built only from a CxExceptionObject, whose formatted message becomes this exception's message
 * text.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class PersistentMonitorServerException extends InterchangeExceptions {

   public PersistentMonitorServerException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
