/*
 * Has only a String constructor; the base class also wraps that message as a CxExceptionObject.
 */
package PrineVel.Exceptions;

public class EngineBootFailure extends InterchangeExceptions {

   public EngineBootFailure(String msg) {
      super(msg);
   }
}
