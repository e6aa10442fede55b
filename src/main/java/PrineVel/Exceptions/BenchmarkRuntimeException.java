package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A benchmark that failed while it ran. */
public class BenchmarkRuntimeException extends InterchangeExceptions {

   public BenchmarkRuntimeException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }

   public BenchmarkRuntimeException(String msg) {
      super(msg);
   }
}
