package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A failure of the transport between the agent and the server. */
public class TransportException extends InterchangeExceptions {

   public TransportException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }

   public TransportException(String msg) {
      super(msg);
   }
}
