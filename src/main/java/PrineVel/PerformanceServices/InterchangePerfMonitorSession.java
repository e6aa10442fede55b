package PrineVel.PerformanceServices;

import PrineVel.CxContext;

import IdlPerformanceServices.IInterchangePerfMonitorSessionPOA;

import Server.SecurityServices.CwSessionContext;

import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/** The session of a client that logged in at the performance monitor. */
public class InterchangePerfMonitorSession extends IInterchangePerfMonitorSessionPOA {

   private final CwSessionContext sessionContext;

   public InterchangePerfMonitorSession(CwSessionContext sessionContext) {
      this.sessionContext = sessionContext;
   }

   /** Ends the session: its security context turns inactive and the object stops answering. */
   public void logout() {
      sessionContext.setInactive();
      try {
         _poa().deactivate_object(_object_id());
      }
      catch (ObjectNotActive | WrongPolicy e) {
         CxContext.log.logMsg(e.toString());
      }
   }
}
