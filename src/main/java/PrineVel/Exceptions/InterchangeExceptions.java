package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** The base of the system's checked exceptions: each carries the message that describes it. */
public class InterchangeExceptions extends Exception {

   private CxExceptionObject exceptionObject;

   public InterchangeExceptions(CxExceptionObject exceptionObject) {
      super(exceptionObject == null ? null : exceptionObject.getFormattedMsg());
      this.exceptionObject = exceptionObject;
   }

   public InterchangeExceptions(String msg) {
      super(msg);
      this.exceptionObject = new CxExceptionObject("", 0, 6, msg);
   }

   public CxExceptionObject getExceptionObject() {
      return exceptionObject;
   }

   /** The message, formatted as the log writes it. */
   public String getFormattedMessage() {
      return exceptionObject == null ? getMessage() : exceptionObject.getFormattedMsg();
   }
}
