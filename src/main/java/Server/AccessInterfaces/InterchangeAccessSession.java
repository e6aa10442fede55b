package Server.AccessInterfaces;

import PrineVel.CxContext;

import IdlAccessInterfaces.IInterchangeAccessSessionPOA;

import Server.SecurityServices.CwSessionContext;

import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/** The session of a client that logged in at the access engine. */
public class InterchangeAccessSession extends IInterchangeAccessSessionPOA {

   private final CwSessionContext sessionContext;

   public InterchangeAccessSession(CwSessionContext sessionContext) {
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
