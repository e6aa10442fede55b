/*
 * Checked, so callers must catch or declare it; its message comes from a CxExceptionObject.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class MethodNotImplementedException extends InterchangeExceptions {

   public MethodNotImplementedException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
