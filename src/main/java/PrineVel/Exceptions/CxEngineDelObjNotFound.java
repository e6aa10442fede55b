/*
 * Takes a plain message; the base class wraps it in a CxExceptionObject.
 */
package PrineVel.Exceptions;

public class CxEngineDelObjNotFound extends InterchangeExceptions {

   public CxEngineDelObjNotFound(String msg) {
      super(msg);
   }
}
