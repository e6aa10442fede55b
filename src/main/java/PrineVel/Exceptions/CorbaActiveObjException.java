package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

/** A servant that the ORB could not make into a CORBA object. */
public class CorbaActiveObjException extends InterchangeExceptions {

   public CorbaActiveObjException(CxExceptionObject exceptionObject) {
      super(exceptionObject);
   }
}
