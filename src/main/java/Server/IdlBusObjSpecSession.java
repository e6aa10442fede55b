package Server;

import IdlStubs.IBusObjSpecSessionPOA;

/** A session on one business object spec, named when the session was asked for (IBusObjSpecSession). */
public class IdlBusObjSpecSession extends IBusObjSpecSessionPOA {

   private final String specName;
   private final String ft;

   public IdlBusObjSpecSession(String specName, String ft) {
      this.specName = specName;
      this.ft = ft;
   }
}
