package Collaboration;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.InterchangeExceptions;

/** A failure of a collaboration's work on its business objects. */
public class CollaborationException extends InterchangeExceptions {

   public CollaborationException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
