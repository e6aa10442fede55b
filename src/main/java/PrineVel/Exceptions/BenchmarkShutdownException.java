package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A benchmark participant that could not stop its work. */
public class BenchmarkShutdownException extends InterchangeExceptions {

   public BenchmarkShutdownException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }

   public BenchmarkShutdownException(String msg) {
      super(msg);
   }
}
