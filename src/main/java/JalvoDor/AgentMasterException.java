package JalvoDor;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.InterchangeExceptions;

/** A failure of the master of a multi-process agent towards its slaves. */
public class AgentMasterException extends InterchangeExceptions {

   public AgentMasterException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
