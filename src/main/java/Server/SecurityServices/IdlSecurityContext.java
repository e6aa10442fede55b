package Server.SecurityServices;

import IdlStubs.ISecurityContextPOA;

/** The security context of one session, as a client of the engine is handed it. */
public class IdlSecurityContext extends ISecurityContextPOA {

   private final CwSessionContext sessionContext;

   public IdlSecurityContext(CwSessionContext sessionContext) {
      this.sessionContext = sessionContext;
   }
}
