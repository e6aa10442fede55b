/*
 * Adds no state; its message and getFormattedMessage both come from the CxExceptionObject.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class PersistentMonitorConnectorsException extends InterchangeExceptions {

   public PersistentMonitorConnectorsException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
