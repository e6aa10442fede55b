package Server.TransportServices;

import IdlStubs.ITransportSessionPOA;

import Server.SecurityServices.CwSessionContext;

/** The SOAP session of one session of the engine (none when security is off). */
public class IdlTransportSession extends ITransportSessionPOA {

   private final CwSessionContext sessionContext;

   public IdlTransportSession(CwSessionContext sessionContext) {
      this.sessionContext = sessionContext;
   }
}
