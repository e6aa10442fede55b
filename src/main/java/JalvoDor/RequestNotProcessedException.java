package JalvoDor;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.InterchangeExceptions;

/** A request that no slave of a multi-process agent processed. */
public class RequestNotProcessedException extends InterchangeExceptions {

   public RequestNotProcessedException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
