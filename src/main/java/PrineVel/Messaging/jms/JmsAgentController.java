package PrineVel.Messaging.jms;

import IdlStubs.IAgentControllerOperations;

import java.util.Base64;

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

   public void connectionEstablished() {
      link.command("connectionEstablished", "");
   }

   public void initDone(int status) {
      link.command("initDone", String.valueOf(status));
   }

   /** The object comes back as the connector left it, its status descriptor in status. */
   public int doVerbFor(StringHolder busObj, String verb, StringHolder status) {
      return link.request(busObj, verb, status);
   }

   public void activate() {
      link.command("activate", "");
   }

   public void deactivate() {
      link.command("deactivate", "");
   }

   public void suspend() {
      link.command("suspend", "");
   }

   public void resume() {
      link.command("resume", "");
   }

   public void terminate() {
      link.command("terminate", "");
   }

   public void restart() {
      link.command("restart", "");
   }

   public void shutDown() {
      link.command("shutDown", "");
   }

   public void updateResources(byte[] resources) {
      link.command("updateResources", Base64.getEncoder().encodeToString(resources));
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
