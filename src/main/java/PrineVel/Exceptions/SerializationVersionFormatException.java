package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A serialized business object written in a version of the string form that this one doesn't read. */
public class SerializationVersionFormatException extends InterchangeExceptions {

   public SerializationVersionFormatException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
