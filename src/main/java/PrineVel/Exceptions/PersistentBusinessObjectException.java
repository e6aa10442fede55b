/*
 * A checked exception carrying a CxExceptionObject, which stays reachable later through
 * getExceptionObject as well.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class PersistentBusinessObjectException extends InterchangeExceptions {

   public PersistentBusinessObjectException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
