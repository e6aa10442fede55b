package Connector;

import PrineVel.Connectors.ConnStatus;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.EventSequencing.InstanceQueue;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.Messaging.ServerTransportManager;

import java.util.Hashtable;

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
   }

   public void deactivate() {
      setBOMState(new InactiveState());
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
      CxContext.log.logMsg(msg);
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

   public void restartConnectorAgent() throws InterchangeExceptions {
      agentCommand("restart");
   }

   /**
    * A command for the agent goes through the client proxy of the transport manager. No agent can
    * connect yet (see ClientProxy): each command is refused with 36003.
    */
   private void agentCommand(String command) throws InterchangeExceptions {
      if (transportManager.getClientProxy().getConnectedState() == 0) {
         throw new InterchangeExceptions(CxContext.msgs.generateMsg(36003, 6, name, command));
      }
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
