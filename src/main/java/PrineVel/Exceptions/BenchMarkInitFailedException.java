package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A benchmark that could not be set up. */
public class BenchMarkInitFailedException extends InterchangeExceptions {

   public BenchMarkInitFailedException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }

   public BenchMarkInitFailedException(String msg) {
      super(msg);
   }
}
