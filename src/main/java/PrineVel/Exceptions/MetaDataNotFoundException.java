package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** The engine holds, or the repository has, no definition of the map or relationship asked for. */
public class MetaDataNotFoundException extends InterchangeExceptions {

   public MetaDataNotFoundException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
