package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A setting that cannot be changed while the server runs. */
public class NoRuntimeUpdateException extends InterchangeExceptions {

   public NoRuntimeUpdateException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
