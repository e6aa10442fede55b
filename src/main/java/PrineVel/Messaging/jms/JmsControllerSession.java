package PrineVel.Messaging.jms;

import JalvoDor.AppEndConfig;

import PrineVel.Exceptions.TransportException;
import PrineVel.security.WBIcrypto.PrivacyService;

import IdlStubs.AgentSubInfo;
import IdlStubs.ConnectorPropsDef;
import IdlStubs.IAgentController;
import IdlStubs.IConnControllerApplicationSessionOperations;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.StringHolder;

/**
 * The agent's session on its connector's controller over JMS (DeliveryTransport JMS): each
 * operation is a command on the link that JmsControllerCallback answers in the server, an event a
 * business object sent one way, a synchronous call a request on the object. A link that fails or
 * gets no reply in time fails the operation as a lost connection (COMM_FAILURE), as the agent's
 * proxies take it over CORBA.
 */
public class JmsControllerSession implements IConnControllerApplicationSessionOperations {

   /** The magic id of a consume request: this, then the collaboration's name. */
   static final String CONSUME_SYNC = "ConsumeSync:";

   private final JmsLink link;

   public JmsControllerSession(JmsLink link) {
      this.link = link;
   }

   /** The privacy handshake: the agent's key goes to the server, the server's key and the level come back (null: done). */
   public String privacyHandShake() throws TransportException {
      PrivacyService ps = AppEndConfig.getPrivacyService();
      String request = ps.getHandShakeRequest(JalvoDor.AppEnd.getTheEnd().getConnectorName());
      return ps.completeHandShake(link.call("SecurityHandShaking", request));
   }

   /** The connector's properties: name, value and type of each. */
   public ConnectorPropsDef[] IgetAllProperties() throws TransportException {
      String[] fields = JmsLink.split(link.call("IgetAllProperties", ""));
      ConnectorPropsDef[] out = new ConnectorPropsDef[fields.length / 3];
      for (int i = 0; i < out.length; i++) {
         out[i] = new ConnectorPropsDef(fields[3 * i], fields[3 * i + 1], Integer.parseInt(fields[3 * i + 2]));
      }
      return out;
   }

   /** Over JMS the server answers on the agent's queue: there is no object to hand over. */
   public void IagentConnected(IAgentController agent) {
      link.command("IagentConnected", "");
   }

   public void IagentDisconnected() {
      link.command("IagentDisconnected", "");
   }

   public void IsetClientDomainState(int state) {
      link.command("IsetClientDomainState", String.valueOf(state));
   }

   public void IsetAppDomainState(int state) {
      link.command("IsetAppDomainState", String.valueOf(state));
   }

   public void IlogMsg(String msg, int level) {
      link.command("IlogMsg", JmsLink.join(new String[] {msg, String.valueOf(level)}));
   }

   public AgentSubInfo[] IgetAllSubscriptions() {
      String[] fields = JmsLink.split(link.command("IgetAllSubscriptions", ""));
      AgentSubInfo[] out = new AgentSubInfo[fields.length / 2];
      for (int i = 0; i < out.length; i++) {
         out[i] = new AgentSubInfo(fields[2 * i], fields[2 * i + 1]);
      }
      return out;
   }

   public void Iping() {
      link.command("Iping", "");
   }

   /** The event goes one way to the controller's queue: taken (0) once it is on it. */
   public int IdeliverBusObj(String busObj, int dupFlag) {
      try {
         link.deliver(JmsLink.toBusObj(busObj));
         return 0;
      } catch (TransportException e) {
         throw new COMM_FAILURE(e.getMessage());
      }
   }

   public void IconsumeSync(String collabName, StringHolder busObj, StringHolder status) {
      link.request(busObj, CONSUME_SYNC + collabName, status);
   }

   public String[] IgetCollabNames() {
      return JmsLink.split(link.command("IgetCollabNames", ""));
   }

   public String[] IgetBusObjSpecs() {
      return JmsLink.split(link.command("IgetBusObjSpecs", ""));
   }

   /** Requests come from the server to the agent, not the other way. */
   public int IdoVerbFor(StringHolder busObj, String verb, StringHolder status) {
      throw new NO_IMPLEMENT("IdoVerbFor");
   }
}
