package PrineVel;

import PrineVel.Exceptions.InterchangeExceptions;

/** A business object that can't be written in, or read from, the name-format text. */
public class BOFormatException extends InterchangeExceptions {

   public BOFormatException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
