package PrineVel.WIPServices;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.InterchangeExceptions;

/** A failure of the work in progress: its store could not be read or written. */
public class WIPException extends InterchangeExceptions {

   public WIPException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
