package com.valredor.DataHandlers.Exceptions;

/** A business object that a data handler can't write. */
public class CW_BOFormatException extends Exception {

   public CW_BOFormatException(String msg) {
      super(msg);
   }
}
