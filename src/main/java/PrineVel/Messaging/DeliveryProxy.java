package PrineVel.Messaging;

import PrineVel.BusinessObject;
import PrineVel.Exceptions.TransportException;

import IdlStubs.IConnControllerApplicationSessionOperations;

/** Hands the connector's events to its controller in the server. */
public class DeliveryProxy {

   private final ClientTransportManager manager;
   private volatile IConnControllerApplicationSessionOperations session;

   DeliveryProxy(ClientTransportManager manager) {
      this.manager = manager;
   }

   public void createSession() throws TransportException {
      session = manager.openSession();
      manager.sessionOpened();
   }

   /** The controller's status for the event: 0 taken; dupFlag 1 asks it to drop an event id it has already taken. */
   public int deliverBusObj(BusinessObject bo, int dupFlag) throws TransportException {
      IConnControllerApplicationSessionOperations s = session;
      if (s == null) {
         createSession();
         s = session;
      }
      try {
         return s.IdeliverBusObj(bo.toStringMessage().toString(), dupFlag);
      } catch (IdlStubs.ICxServerError e) {
         throw ClientTransportManager.failed("IdeliverBusObj", e.IerrorMessage);
      } catch (org.omg.CORBA.SystemException e) {
         throw ClientTransportManager.failed("IdeliverBusObj", e);
      }
   }
}
