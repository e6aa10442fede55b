/*
 * Passes its CxExceptionObject to InterchangeExceptions, which formats it into the exception's
 * message.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class InvalidMonitorTypeException extends InterchangeExceptions {

   public InvalidMonitorTypeException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
