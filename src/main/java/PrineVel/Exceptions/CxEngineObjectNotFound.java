/*
 * Adds nothing to InterchangeExceptions; callers supply a ready CxExceptionObject as its message.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class CxEngineObjectNotFound extends InterchangeExceptions {

   public CxEngineObjectNotFound(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
