package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A benchmark participant that could not hand its samples to its coordinator. */
public class BenchmarkUnsyncFailedException extends InterchangeExceptions {

   public BenchmarkUnsyncFailedException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }

   public BenchmarkUnsyncFailedException(String msg) {
      super(msg);
   }
}
