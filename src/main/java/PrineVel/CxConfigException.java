package PrineVel;

import PrineVel.Exceptions.InterchangeExceptions;

/** A configuration file that can't be read, or a value in it that is wrong. */
public class CxConfigException extends InterchangeExceptions {

   public CxConfigException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
