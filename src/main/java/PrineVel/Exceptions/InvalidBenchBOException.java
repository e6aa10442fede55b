package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A business object of a benchmark's workload that cannot be built. */
public class InvalidBenchBOException extends InterchangeExceptions {

   public InvalidBenchBOException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }

   public InvalidBenchBOException(String msg) {
      super(msg);
   }
}
