package JalvoDor;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.InterchangeExceptions;

/** An action of the agent (shutting down, restarting) that failed. */
public class ActionFailedException extends InterchangeExceptions {

   public ActionFailedException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
