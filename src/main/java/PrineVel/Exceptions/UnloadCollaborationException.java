package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A collaboration that can't be unloaded as asked. */
public class UnloadCollaborationException extends InterchangeExceptions {

   public UnloadCollaborationException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
