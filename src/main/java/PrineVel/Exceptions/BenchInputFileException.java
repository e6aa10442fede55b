package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A benchmark input file that cannot be read. */
public class BenchInputFileException extends InterchangeExceptions {

   public BenchInputFileException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }

   public BenchInputFileException(String msg) {
      super(msg);
   }
}
