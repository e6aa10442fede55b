/*
 * The CxExceptionObject it is built from stays available through getExceptionObject.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class MonitorNotFoundException extends InterchangeExceptions {

   public MonitorNotFoundException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
