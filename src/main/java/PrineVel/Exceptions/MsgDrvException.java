package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A message driver (a queue's reader or writer) that failed. */
public class MsgDrvException extends InterchangeExceptions {

   public MsgDrvException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
