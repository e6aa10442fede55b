package Connector;

import PrineVel.Connectors.ConnStatus;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.EventSequencing.InstanceQueue;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.Messaging.ClientProxy;
import PrineVel.Messaging.ServerTransportManager;

import java.util.Hashtable;

/**
 * A connector's controller in the server: the engine loads one for each connector of the
 * repository. It is active when loaded; it is started, stopped and paused (BOMState), holds its
 * configuration (ControllerEndConfig), its statistics and the link to its agent
 * (ServerTransportManager), through which it commands the agent.
 */
public class BusObjManager {

   private final String name;
   private final ControllerEndConfig config;
   private final ServerTransportManager transportManager;
   private final InstanceQueue instanceQueue = new InstanceQueue();
   private final ConnStatistics statistics = new ConnStatistics(System.currentTimeMillis());
   private final Hashtable boStatistics = new Hashtable();
   private final ConnStatus status;
   private BOMState bomState = new ActiveState();
   private boolean autoRestartAgent = true;
   /** The state that the agent reports (10 while none is connected) and its application's (1 connected). */
   private final ConnStatus agentStatus = new ConnStatus(10);
   private volatile int agentAppState;

   /** Loads the connector from the repository; RepositoryException 2136 where it has none of that name. */
   public BusObjManager(String name) throws RepositoryException {
      this.name = name;
      config = new ControllerEndConfig(name);
      transportManager = new ServerTransportManager(name);
      status = new ConnStatus(bomState.getStatus());
   }

   public String getName() {
      return name;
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

   public int getAgentAppState() {
      return agentAppState;
   }

   /** The agent has connected: the controller calls it from now on, first with connectionEstablished and its state. */
   public void agentConnected(IdlStubs.IAgentController agent) {
      final ClientProxy proxy = transportManager.getClientProxy();
      proxy.connect(agent);
      CxContext.log.logMsg(CxContext.msgs.generateMsg(36007, 2, name));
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
      agentAppState = 0;
      CxContext.log.logMsg(CxContext.msgs.generateMsg(36008, 2, name));
   }

   public void setAgentState(int state) {
      agentStatus.setStatus(state);
   }

   public void setAgentAppState(int state) {
      agentAppState = state;
   }

   /** An event of the agent: counted, and logged with its type and verb (message 36009). */
   public synchronized void gotAgentEvent(PrineVel.BusinessObject bo) {
      statistics.totalSubDevFromConnector++;
      statistics.lastPingTime = System.currentTimeMillis();
      getBOStatistics(bo.getName(), bo.getVerb());
      CxContext.log.logMsg(CxContext.msgs.generateMsg(36009, 2, name, bo.getName(), bo.getVerb(), bo.getObjectEventId()));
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
