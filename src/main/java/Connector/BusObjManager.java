package Connector;

import PrineVel.BusinessObject;
import PrineVel.Connectors.ConnStatus;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.DeliveryItem;
import PrineVel.EventSequencing.InstanceQueue;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.Messaging.ClientProxy;
import PrineVel.Messaging.OWIPMsgHandle;
import PrineVel.Messaging.ServerTransportManager;
import PrineVel.PersistentServices.PersistentBusinessObject;
import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPTran;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

/**
 * A connector's controller in the server: the engine loads one for each connector of the
 * repository. It is active when loaded; it is started, stopped and paused (BOMState), holds its
 * configuration (ControllerEndConfig), its statistics and the link to its agent
 * (ServerTransportManager), through which it commands the agent.
 */
public class BusObjManager implements Controller {

   private final String name;
   private final ControllerEndConfig config;
   private final ServerTransportManager transportManager;
   private final InstanceQueue instanceQueue = new InstanceQueue();
   private final ConnStatistics statistics = new ConnStatistics(System.currentTimeMillis());
   private final Hashtable boStatistics = new Hashtable();
   private final ConnStatus status;
   private BOMState bomState = new ActiveState();
   private boolean autoRestartAgent = true;
   private final ReceiveInboundManager receiveInbound;
   /** The subscriptions (type and verb, each a String[]) that the controller adds to its agent's. */
   private final Vector agentSubscriptions = new Vector();
   private int wipIndex = -1;
   private boolean wipStarted;
   /** The state that the agent reports (10 while none is connected). */
   private final ConnStatus agentStatus = new ConnStatus(10);

   /** Loads the connector from the repository; RepositoryException 2136 where it has none of that name. */
   public BusObjManager(String name) throws RepositoryException {
      this.name = name;
      config = new ControllerEndConfig(name);
      transportManager = new ServerTransportManager(name);
      status = new ConnStatus(bomState.getStatus());
      receiveInbound = new ReceiveInboundManager(this);
      transportManager.listen(this);
   }

   public String getName() {
      return name;
   }

   /** Whether the messages to and from the agent get the privacy level the connector's PrivacyLevel sets. */
   public boolean isPrivacyOn() {
      String level = config.getProperty("PrivacyLevel");
      return level != null && !level.equalsIgnoreCase("None");
   }

   /** The ControllerEndConfig. */
   public Object getConfig() {
      return config;
   }

   /** The ServerTransportManager. */
   public Object getTransportManager() {
      return transportManager;
   }

   public InstanceQueue getInstanceQueue() {
      return instanceQueue;
   }

   /** The controller's status, kept up to date with its state. */
   public ConnStatus getStatus() {
      return status;
   }

   public ConnStatistics getStatistics() {
      return statistics;
   }

   /** The statistics of one business object type and verb, the same object at each call. */
   public ConnBOStatistics getBOStatistics(String busObjName, String verb) {
      String key = busObjName + "." + verb;
      synchronized (boStatistics) {
         ConnBOStatistics s = (ConnBOStatistics) boStatistics.get(key);
         if (s == null) {
            s = new ConnBOStatistics(busObjName, verb);
            boStatistics.put(key, s);
         }
         return s;
      }
   }

   public synchronized BOMState getBOMState() {
      return bomState;
   }

   private synchronized void setBOMState(BOMState state) {
      bomState = state;
      status.setStatus(state.getStatus());
   }

   public void activate() {
      setBOMState(new ActiveState());
      startWIP();
      agentFollows();
   }

   public void deactivate() {
      setBOMState(new InactiveState());
      agentFollows();
   }

   /** Starts the controller and logs the message that says so. */
   public void activate(CxExceptionObject msg) {
      activate();
      CxContext.log.logMsg(msg);
   }

   /** Stops the controller and logs the message that says so. */
   public void deactivate(CxExceptionObject msg) {
      deactivate();
      CxContext.log.logMsg(msg);
   }

   /** Pauses the controller and logs the message that says so. */
   public void suspend(CxExceptionObject msg) {
      setBOMState(new PausedState());
      agentFollows();
      CxContext.log.logMsg(msg);
   }

   /** A connected agent takes the controller's new state. */
   private void agentFollows() {
      ClientProxy proxy = transportManager.getClientProxy();
      if (proxy.getConnectedState() == 1) {
         try {
            proxy.initDone(status.getStatus());
         } catch (InterchangeExceptions e) {
            CxContext.log.logMsg(e.getExceptionObject());
         }
      }
   }

   /** The state of the agent, as it reports it (10 while none is connected). */
   public ConnStatus getAgentStatus() {
      return agentStatus;
   }

   /** The agent has connected: the controller calls it from now on, first with connectionEstablished and its state. */
   public void agentConnected(IdlStubs.IAgentControllerOperations agent) {
      final ClientProxy proxy = transportManager.getClientProxy();
      proxy.connect(agent);
      CxContext.log.logMsg(CxContext.msgs.generateMsg(36007, 2, name));
      startWIP();
      new Thread("connect " + name) {
         public void run() {
            try {
               proxy.connectionEstablished(status.getStatus());
            } catch (InterchangeExceptions e) {
               CxContext.log.logMsg(e.getExceptionObject());
            }
         }
      }.start();
   }

   public void agentDisconnected() {
      transportManager.getClientProxy().disconnect();
      agentStatus.setStatus(10);
      CxContext.log.logMsg(CxContext.msgs.generateMsg(36008, 2, name));
   }

   public void setAgentState(int state) {
      agentStatus.setStatus(state);
   }

   /**
    * At the controller's first start (its activation, its agent's connection or its first event):
    * the events that a stopped server left in progress are delivered again, and the
    * receive-inbound subscriptions are restored. A failure is logged; the next start tries again.
    * Events kept on the connector's JMS queue (WIP/OPTIMIZED) are recovered from there.
    */
   private synchronized void startWIP() {
      if (wipStarted) {
         return;
      }
      try {
         OWIPMsgHandle queue = transportManager.getOWIPMsgHandle();
         (queue != null ? new OptimizedWIPRecovery(this, queue) : new NonOptimizedWIPRecovery(this)).recoverEvents();
         receiveInbound.init();
         wipStarted = true;
      } catch (InterchangeExceptions e) {
         CxContext.log.logMsg(e.getExceptionObject());
      }
   }

   /**
    * An event of the agent: logged with its type and verb (message 36009), kept in the work in
    * progress with its copies for the receive-inbound subscriptions it matches, in one
    * transaction, then delivered. The copies (state 12) stay in the store for their workflows.
    */
   public synchronized void gotAgentEvent(PrineVel.BusinessObject bo) throws InterchangeExceptions {
      gotAgentEvent(bo, UUID.randomUUID().toString());
   }

   /** An event of the agent kept in the work in progress under that UUID (an event of the queue: its message id). */
   public synchronized void gotAgentEvent(PrineVel.BusinessObject bo, String uuid) throws InterchangeExceptions {
      statistics.lastPingTime = System.currentTimeMillis();
      CxContext.log.logMsg(CxContext.msgs.generateMsg(36009, 2, name, bo.getName(), bo.getVerb(), bo.getObjectEventId()));
      startWIP();
      DeliveryItem item = new DeliveryItem(bo, new WIPKey(name, getNextWIPIndex(), null, bo.getName(), bo.getVerb()),
            uuid, 2);
      WIPTran tran = new WIPTran();
      tran.save(item);
      tran.enqueue(item);
      receiveInbound.deliverReceiveInboundEvents(tran, bo, item);
      for (Iterator it = tran.commit().iterator(); it.hasNext();) {
         DeliveryItem next = (DeliveryItem) it.next();
         if (next.getWIPObjectStatus() != 12) {
            deliver(next);
         }
      }
   }

   /** Delivers an event of the work in progress (counted and logged, 38010), then marks it done. */
   public synchronized void deliver(DeliveryItem item) throws InterchangeExceptions {
      BusinessObject bo = item.getBusObj();
      statistics.totalSubDevFromConnector++;
      CxContext.log.logMsg(CxContext.msgs.generateMsg(38010, 2, name, bo.getName(), bo.getVerb(), bo.getObjectEventId(),
            item.getUUID(), String.valueOf(item.getWIPObjectStatus())));
      WIPTran tran = new WIPTran();
      tran.done(item);
      tran.commit();
   }

   /** The index of the connector's next event in the work in progress, following the last one it keeps. */
   public synchronized int getNextWIPIndex() throws InterchangeExceptions {
      if (wipIndex < 0) {
         wipIndex = new PersistentBusinessObject(PersistentBusinessObject.WIP_OBJECTS).getLastWIPIndex(name);
      }
      return ++wipIndex;
   }

   public ReceiveInboundManager getReceiveInboundManager() {
      return receiveInbound;
   }

   /** Adds a subscription of the agent's: a type and verb whose events the controller takes. */
   public void addAgentSubscriptionInfo(String boName, String verb, boolean fromReceiveInbound, int perfTraceLevel) {
      agentSubscriptions.addElement(new String[] {boName, verb});
   }

   /** The subscriptions that the controller added (see addAgentSubscriptionInfo), each a String[] of type and verb. */
   public Vector getAgentSubscriptions() {
      return agentSubscriptions;
   }

   /** A request on the connector, through its agent. */
   public int doVerbFor(org.omg.CORBA.StringHolder busObj, String verb, org.omg.CORBA.StringHolder status) throws InterchangeExceptions {
      return transportManager.getClientProxy().doVerbFor(busObj, verb, status);
   }

   /** A consume of the agent's connector, counted. */
   public synchronized void countConsume() {
      statistics.totalConsumes++;
   }

   /** Whether the controller can stop now: it has no consumes pending. */
   public boolean readyToStop() {
      return statistics.currentConsumesPending == 0;
   }

   /** Reads the configuration from the repository again. */
   public void refresh() throws InterchangeExceptions {
      config.reload();
   }

   /** Whether the agent restarts on its own after it went away. */
   public synchronized void setAutoRestartAgent(boolean autoRestart) {
      autoRestartAgent = autoRestart;
   }

   public void activateConnectorAgent() {
      logAgentCommand("activate");
   }

   public void deactivateConnectorAgent() {
      logAgentCommand("deactivate");
   }

   public void suspendConnectorAgent() {
      logAgentCommand("suspend");
   }

   public void resumeConnectorAgent() {
      logAgentCommand("resume");
   }

   public void terminateConnectorAgent() {
      logAgentCommand("terminate");
   }

   /** At the server's shutdown: a connected agent ends too. */
   public void shutdownConnectorAgent() {
      if (transportManager.getClientProxy().getConnectedState() == 1) {
         logAgentCommand("shutDown");
      }
   }

   public void restartConnectorAgent() throws InterchangeExceptions {
      agentCommand("restart");
   }

   /**
    * A command for the agent goes through the client proxy of the transport manager; without a
    * connected agent it is refused with 36003.
    */
   private void agentCommand(String command) throws InterchangeExceptions {
      transportManager.getClientProxy().command(command);
   }

   /** For the commands whose callers take no error: a refused command is logged. */
   private void logAgentCommand(String command) {
      try {
         agentCommand(command);
      } catch (InterchangeExceptions e) {
         CxContext.log.logMsg(e.getExceptionObject());
      }
   }
}
