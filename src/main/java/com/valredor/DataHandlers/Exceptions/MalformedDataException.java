package com.valredor.DataHandlers.Exceptions;

/** Data that a data handler can't read into a business object. */
public class MalformedDataException extends Exception {

   public MalformedDataException(String msg) {
      super(msg);
   }
}
