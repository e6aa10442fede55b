package PrineVel.Messaging;

import JalvoDor.Agent;
import JalvoDor.AppEnd;
import JalvoDor.AppEndConfig;

import PrineVel.BenchMark.BenchAdminProxy;
import PrineVel.Connectors.ConnectorConstants;
import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.CxSecurityConfig;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.IIOP.IDLController;
import PrineVel.Messaging.IIOP.IDLMasterControllerProxy;
import PrineVel.Messaging.jms.CMEProxy;
import PrineVel.Messaging.jms.JmsAgentCallback;
import PrineVel.Messaging.jms.JmsControllerSession;
import PrineVel.Messaging.jms.JmsLink;

import Server.SecurityServices.LoginClient.SecureLoginUtility;

import IdlStubs.IAgentController;
import IdlStubs.IAgentControllerHelper;
import IdlStubs.IConnControllerApplicationSessionOperations;
import IdlStubs.IConnector;
import IdlStubs.IEngine;
import IdlStubs.IEngineSession;
import IdlStubs.IEngineSessionHelper;

import java.util.Properties;

/**
 * The agent's end of the transport to its connector's controller in the server. Over CORBA
 * ("IDL", 1) the agent logs in at the server named by InterchangeName (the -u/-k user), and each
 * proxy opens its own session on the controller of the connector; the agent object that the server
 * calls is exported by startAcceptConnections. Over JMS (4) the proxies' sessions send to the
 * SendQueue and startAcceptConnections listens on the ListenQueue, through the queue manager of
 * jms.MessageBrokerName (jms.FactoryClassName, jms.UserName, jms.Password).
 */
public class ClientTransportManager {

   /** How long the agent object waits for the agent's sessions before it hands on the server's first calls. */
   private static final long SESSION_WAIT_MILLIS = 60000;

   private final Agent agent;
   private final int transportType;
   private final boolean asDelivery;
   private final ServerProxy serverProxy;
   private final AccessRequestProxy accessRequestProxy;
   private final DeliveryProxy deliveryProxy;
   private final MetaDataProxy metaDataProxy;
   private IDLController agentServant;
   private IAgentController agentReference;
   private int sessionsOpen;
   private JmsLink jmsLink;

   public ClientTransportManager(Agent agent, int transportType) throws TransportException {
      this(agent, transportType, true, false);
   }

   /** A transport whose code this program does not hold is refused (TransportException, 9053). */
   public ClientTransportManager(Agent agent, int transportType, boolean asDelivery, boolean isSlave) throws TransportException {
      if (transportType == 4) {
         AppEndConfig config = AppEndConfig.getConfig();
         jmsLink = new JmsLink(connectorName(), config.getConfigProp("jms.MessageBrokerName"), config.getConfigProp("jms.FactoryClassName"),
               config.getConfigProp("jms.UserName"), config.getConfigProp("jms.Password"), AppEndConfig.getPrivacyService(), null,
               config.getConfigProp("ListenQueue"), config.getConfigProp("SendQueue"));
      } else if (transportType != 1) {
         throw new TransportException(CxContext.msgs.generateMsg(9053, 6, ConnectorConstants.getUpdatedTransportString(transportType)));
      }
      this.agent = agent;
      this.transportType = transportType;
      this.asDelivery = asDelivery;
      serverProxy = isSlave ? new IDLMasterControllerProxy(this) : new ServerProxy(this);
      accessRequestProxy = new AccessRequestProxy(this);
      deliveryProxy = new DeliveryProxy(this);
      metaDataProxy = new MetaDataProxy(this);
   }

   public int getTypeForDeliveryTransport() {
      return transportType;
   }

   public ServerProxy getServerProxy() {
      return serverProxy;
   }

   public AccessRequestProxy getAccessRequestProxy() {
      return accessRequestProxy;
   }

   public DeliveryProxy getDeliveryProxy() {
      return deliveryProxy;
   }

   public MetaDataProxy getMetaDataProxy() {
      return metaDataProxy;
   }

   /**
    * With ContainerManagedEvents JMS (and the JMS transport), the events on the InputQueue go on to
    * the server's queue (SendQueue), those that are no business object to the FaultQueue, and a
    * copy of each to the MonitorQueue where one is named; else null.
    */
   public CMEProxy getCMEProxy() {
      AppEndConfig config = AppEndConfig.getConfig();
      String cme = config.getConfigProp("ContainerManagedEvents");
      if (jmsLink == null || cme == null || !cme.trim().equalsIgnoreCase("JMS"))
         return null;
      return jmsLink.cmeProxy(config.getConfigProp("InputQueue"), config.getConfigProp("FaultQueue"), config.getConfigProp("MonitorQueue"));
   }

   public BenchAdminProxy getBenchAdminProxy() {
      return new BenchAdminProxy(connectorName(), this);
   }

   /** Exports the agent object, through which the server (a slave's master) calls the agent, and says so to AppEnd. */
   public synchronized void startAcceptConnections() throws TransportException {
      if (jmsLink != null) {
         jmsLink.listen(new JmsAgentCallback(agent, new IDLController(agent, this)), ((JalvoDor.AgentBusinessObjectManager) agent).getAdapterVersion(), false);
      } else if (agentServant == null) {
         try {
            agentServant = new IDLController(agent, this);
            CxCorbaConfig.cxExport("Agent" + AppEndConfig.getConfig().getConfigProp("ConnectorName") + "@" + serverName(), agentServant);
            agentReference = IAgentControllerHelper.narrow(CxCorbaConfig.getNamedPOA().servant_to_reference(agentServant));
         } catch (Exception e) {
            agentServant = null;
            throw new TransportException(CxContext.msgs.generateMsg(9054, 6, e.toString()));
         }
      }
      AppEnd.setagentExportStatus(true);
   }

   /** The server can no longer reach the agent object. */
   public synchronized void stopAcceptConnections() {
      if (jmsLink != null) {
         jmsLink.stop();
      }
      if (agentServant != null) {
         try {
            CxCorbaConfig.getNamedPOA().deactivate_object(CxCorbaConfig.getNamedPOA().servant_to_id(agentServant));
         } catch (Exception e) {
            CxContext.log.logMsg(e.toString());
         }
         agentServant = null;
         agentReference = null;
      }
      AppEnd.setagentExportStatus(false);
   }

   public IAgentController getAgentReference() {
      return agentReference;
   }

   /**
    * A new session on the connector's controller: log-in at Session<server> with the agent's user
    * (the plain form where the server's registry is NoSecurity), the engine's connector, and its
    * application session. Over JMS: a session on the link.
    */
   IConnControllerApplicationSessionOperations openSession() throws TransportException {
      if (jmsLink != null) {
         return new JmsControllerSession(jmsLink);
      }
      try {
         return openConnector().IgetApplicationSession();
      } catch (IdlStubs.ICwServerNullException e) {
         throw notReached(e.IerrorMessage);
      } catch (org.omg.CORBA.SystemException e) {
         throw notReached(e.toString());
      }
   }

   /** The engine's connector, after the log-in. */
   IConnector openConnector() throws TransportException {
      try {
         return openEngine().IgetConnector(connectorName());
      } catch (IdlStubs.ICxServerError e) {
         throw notReached(e.IerrorMessage);
      } catch (org.omg.CORBA.SystemException e) {
         throw notReached(e.toString());
      }
   }

   /** The server's engine, after the agent's log-in. */
   public IEngine openEngine() throws TransportException {
      try {
         IEngineSession login = (IEngineSession) CxCorbaConfig.cxBind("Session" + serverName(), IEngineSessionHelper.class);
         CxSecurityConfig sc = CxContext.config == null ? null : CxContext.config.getSecurityConfig();
         Properties user = new Properties();
         user.setProperty("username", sc == null || sc.getAdapterUsername() == null ? "" : sc.getAdapterUsername());
         user.setProperty("password", sc == null || sc.getAdapterPassword() == null ? "" : sc.getAdapterPassword());
         return SecureLoginUtility.login(login, user);
      } catch (IdlStubs.ICxServerError e) {
         throw notReached(e.IerrorMessage);
      } catch (org.omg.CORBA.SystemException e) {
         throw notReached(e.toString());
      }
   }

   /** The server or its connector can't be reached (9058). */
   private static TransportException notReached(String why) {
      return new TransportException(CxContext.msgs.generateMsg(9058, 6, serverName(), why));
   }

   /** A CORBA failure of a call on an open session. */
   static TransportException failed(String operation, Exception e) {
      return failed(operation, e.toString());
   }

   /** A call on an open session that the server refused, with its reason (9059). */
   static TransportException failed(String operation, String why) {
      return new TransportException(CxContext.msgs.generateMsg(9059, 6, operation, why));
   }

   /** A proxy's session is open; the agent object hands on the server's calls once all of them are. */
   public synchronized void sessionOpened() {
      sessionsOpen++;
      notifyAll();
   }

   synchronized void sessionClosed() {
      sessionsOpen = Math.max(0, sessionsOpen - 1);
   }

   /** Waits until the sessions that AgentBusinessObjectManager.setupTransport opens are open: the controller's, the requests', and the deliveries' where this agent delivers. */
   public synchronized void awaitSessions() {
      int expected = 2 + (asDelivery ? 1 : 0);
      long end = System.currentTimeMillis() + SESSION_WAIT_MILLIS;
      while (sessionsOpen < expected && System.currentTimeMillis() < end) {
         try {
            wait(Math.max(1, end - System.currentTimeMillis()));
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   private static String serverName() {
      return AppEndConfig.getConfig().getConfigProp("InterchangeName");
   }

   /** A slave speaks for its master's connector. */
   private static String connectorName() {
      AppEndConfig config = AppEndConfig.getConfig();
      return config.isThisASlave() ? config.getConfigProp("MasterName") : config.getConfigProp("ConnectorName");
   }
}
