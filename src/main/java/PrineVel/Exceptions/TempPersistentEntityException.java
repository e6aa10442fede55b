/*
 * Forwards its CxExceptionObject; a null argument gives a null message, not an error.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class TempPersistentEntityException extends InterchangeExceptions {

   public TempPersistentEntityException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
