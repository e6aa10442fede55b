package PrineVel.Activation;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.InterchangeExceptions;

/** A registration with an activation service that failed. */
public class ActivationException extends InterchangeExceptions {

   public ActivationException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
