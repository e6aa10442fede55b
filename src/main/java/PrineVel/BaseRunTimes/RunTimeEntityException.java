package PrineVel.BaseRunTimes;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.InterchangeExceptions;

/** A run-time entity (an instance of a loaded DLM) could not be made. */
public class RunTimeEntityException extends InterchangeExceptions {

   public RunTimeEntityException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
