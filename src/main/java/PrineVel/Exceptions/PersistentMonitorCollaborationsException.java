/*
 * Only forwards its CxExceptionObject to InterchangeExceptions; getFormattedMessage returns that
 * object's formatted message.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class PersistentMonitorCollaborationsException extends InterchangeExceptions {

   public PersistentMonitorCollaborationsException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
