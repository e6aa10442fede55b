/*
 * Raised with plain text, which InterchangeExceptions keeps as the message and as a
 * CxExceptionObject.
 */
package PrineVel.Exceptions;

public class IllegalLocaleException extends InterchangeExceptions {

   public IllegalLocaleException(String msg) {
      super(msg);
   }
}
