package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A class that the engine loads at run time (a DLM's) could not be loaded. */
public class LoaderFailure extends InterchangeExceptions {

   public LoaderFailure(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
