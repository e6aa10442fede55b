/*
 * Carries only a text message; InterchangeExceptions builds the CxExceptionObject from it.
 */
package PrineVel.Exceptions;

public class CxEngineDuplicateObject extends InterchangeExceptions {

   public CxEngineDuplicateObject(String msg) {
      super(msg);
   }
}
