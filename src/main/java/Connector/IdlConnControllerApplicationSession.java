package Connector;

import IdlStubs.IConnControllerApplicationSessionPOA;

/** The CORBA object through which an application talks to a connector's controller. */
public class IdlConnControllerApplicationSession extends IConnControllerApplicationSessionPOA {

   private final BusObjManager theBusObjMgr;

   public IdlConnControllerApplicationSession(BusObjManager bom) {
      theBusObjMgr = bom;
   }
}
