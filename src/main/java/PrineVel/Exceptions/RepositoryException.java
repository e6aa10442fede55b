/*
 * Checked wrapper of a CxExceptionObject, whose formatted message serves as the exception message.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class RepositoryException extends InterchangeExceptions {

   public RepositoryException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
