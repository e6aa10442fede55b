package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A MIME type for which no data handler class can be had. */
public class UnknownMimeTypeException extends InterchangeExceptions {

   public UnknownMimeTypeException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
