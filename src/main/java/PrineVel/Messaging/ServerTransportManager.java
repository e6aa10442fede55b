package PrineVel.Messaging;

import Connector.BusObjManager;
import Connector.ControllerEndConfig;

import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.jms.JmsControllerCallback;
import PrineVel.Messaging.jms.JmsLink;

/**
 * The transport between a connector's controller in the server and its agent. Over CORBA the agent
 * hands the controller its agent object; over JMS (the connector's DeliveryTransport JMS) the
 * controller listens on the queue AP/connector/server and reaches the agent on IC/server/connector,
 * through the queue manager of jms.MessageBrokerName.
 */
public class ServerTransportManager {

   private final ClientProxy clientProxy;
   private JmsLink jmsLink;
   private OWIPMsgHandle owipMsgHandle;

   public ServerTransportManager(String connectorName) {
      clientProxy = new ClientProxy(connectorName);
   }

   /** The link to the agent. */
   public ClientProxy getClientProxy() {
      return clientProxy;
   }

   /** Over JMS with WIP/OPTIMIZED true: the work-in-progress queue of the connector's events (else null). */
   public OWIPMsgHandle getOWIPMsgHandle() {
      return owipMsgHandle;
   }

   /** Over JMS, the controller listens on its queue from now on; a link that can't be set up is logged (9084). */
   public synchronized void listen(BusObjManager bom) {
      ControllerEndConfig config = (ControllerEndConfig) bom.getConfig();
      // Only a controller of a running server listens.
      if (jmsLink != null || EngineGlobals.getEngine() == null || !"JMS".equalsIgnoreCase(config.getProperty("DeliveryTransport"))) {
         return;
      }
      String server = EngineGlobals.getEngine().getServerName();
      String connector = bom.getName();
      try {
         JmsLink link = new JmsLink(server, config.getProperty("jms.MessageBrokerName"), config.getProperty("jms.FactoryClassName"),
               config.getProperty("jms.UserName"), config.getProperty("jms.Password"), CxContext.getPrivacyService(), bom,
               "AP/" + connector + "/" + server, "IC/" + server + "/" + connector);
         owipMsgHandle = link.listen(new JmsControllerCallback(bom, link), null, EngineGlobals.isOptimizedWIP());
         jmsLink = link;
      } catch (TransportException e) {
         CxContext.log.logMsg(CxContext.msgs.generateMsg(9084, 6, connector, e.getMessage()));
      }
   }
}
