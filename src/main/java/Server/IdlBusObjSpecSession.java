package Server;

import PrineVel.BusObjSpec;

import IdlStubs.IBusObjSpecSessionPOA;

/** A session on one business object spec of the server's spec directory (IBusObjSpecSession). */
public class IdlBusObjSpecSession extends IBusObjSpecSessionPOA {

   private final BusObjSpec spec;
   private final String ft;

   public IdlBusObjSpecSession(BusObjSpec spec, String ft) {
      this.spec = spec;
      this.ft = ft;
   }
}
