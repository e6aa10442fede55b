package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A benchmark participant that could not sync with its coordinator. */
public class BenchMarkSyncFailedException extends InterchangeExceptions {

   public BenchMarkSyncFailedException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }

   public BenchMarkSyncFailedException(String msg) {
      super(msg);
   }
}
