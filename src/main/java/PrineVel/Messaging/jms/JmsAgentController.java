package PrineVel.Messaging.jms;

import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.BusObjMsgObject;

import IdlStubs.IAgentControllerOperations;

import java.util.Base64;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.StringHolder;

/**
 * The agent as the server's controller reaches it over JMS (DeliveryTransport JMS): each operation
 * is a command on the link that JmsAgentCallback answers in the agent, a request a business object
 * whose magic id is the verb. An agent that gets no reply in time is taken as lost
 * (COMM_FAILURE), as the client proxy takes it over CORBA.
 */
public class JmsAgentController implements IAgentControllerOperations {

   private final JmsLink link;

   public JmsAgentController(JmsLink link) {
      this.link = link;
   }

   private void call(String operation, String arguments) {
      try {
         link.call(operation, arguments);
      } catch (TransportException e) {
         throw new COMM_FAILURE(e.getMessage());
      }
   }

   public void connectionEstablished() {
      call("connectionEstablished", "");
   }

   public void initDone(int status) {
      call("initDone", String.valueOf(status));
   }

   /** The object comes back as the connector left it, its status descriptor in status. */
   public int doVerbFor(StringHolder busObj, String verb, StringHolder status) {
      try {
         BusObjMsgObject reply = link.request(JmsLink.toBusObj(busObj.value), verb);
         busObj.value = reply.getBusinessObject().toStringMessage().toString();
         status.value = reply.getReturnObj().toStringMessage().toString();
         return reply.getStatus();
      } catch (TransportException e) {
         throw new COMM_FAILURE(e.getMessage());
      }
   }

   public void activate() {
      call("activate", "");
   }

   public void deactivate() {
      call("deactivate", "");
   }

   public void suspend() {
      call("suspend", "");
   }

   public void resume() {
      call("resume", "");
   }

   public void terminate() {
      call("terminate", "");
   }

   public void restart() {
      call("restart", "");
   }

   public void shutDown() {
      call("shutDown", "");
   }

   public void updateResources(byte[] resources) {
      call("updateResources", Base64.getEncoder().encodeToString(resources));
   }

   // Only a master hands its slaves subscriptions and asks for their monitors, over CORBA.

   public void subscribeTo(String boName, String verb, int perfTrace) {
      throw new org.omg.CORBA.NO_IMPLEMENT("subscribeTo over JMS");
   }

   public void cancelSub(String boName, String cookie, String verb) {
      throw new org.omg.CORBA.NO_IMPLEMENT("cancelSub over JMS");
   }

   public void updateSubscription(String boName, String verb, int perfTrace, int id) {
      throw new org.omg.CORBA.NO_IMPLEMENT("updateSubscription over JMS");
   }

   public String getPerfMonitors() {
      throw new org.omg.CORBA.NO_IMPLEMENT("getPerfMonitors over JMS");
   }
}
