package PrineVel.Messaging;

import PrineVel.CxContext;
import PrineVel.Exceptions.InterchangeExceptions;

import IdlStubs.IAgentControllerOperations;

import org.omg.CORBA.StringHolder;

/**
 * The server's side of the link to a connector's agent: through it the controller reaches its
 * agent, over the agent object that the agent handed over when it connected (IagentConnected).
 * Without a connected agent the link is in the state "not connected" (0), and what would be sent
 * to the agent is refused with message 36003; an agent that no longer answers is disconnected
 * (36006).
 */
public class ClientProxy {

   private final String connectorName;
   private volatile IAgentControllerOperations agent;

   public ClientProxy(String connectorName) {
      this.connectorName = connectorName;
   }

   /** 1: an agent is connected; 0: none. */
   public int getConnectedState() {
      return agent == null ? 0 : 1;
   }

   public void connect(IAgentControllerOperations agent) {
      this.agent = agent;
   }

   public void disconnect() {
      agent = null;
   }

   private IAgentControllerOperations agent(String command) throws InterchangeExceptions {
      IAgentControllerOperations a = agent;
      if (a == null) {
         throw new InterchangeExceptions(CxContext.msgs.generateMsg(36003, 6, connectorName, command));
      }
      return a;
   }

   private InterchangeExceptions lost(org.omg.CORBA.SystemException e) {
      agent = null;
      return new InterchangeExceptions(CxContext.msgs.generateMsg(36006, 6, connectorName, e.toString()));
   }

   /** Sends the agent its resources (a serialized ResourceInfo[]). */
   public void updateResources(byte[] resources) throws InterchangeExceptions {
      try {
         agent("update resources").updateResources(resources);
      } catch (org.omg.CORBA.SystemException e) {
         throw lost(e);
      }
   }

   /** The first calls on a newly connected agent: the connection is up, and the state it is to take. */
   public void connectionEstablished(int status) throws InterchangeExceptions {
      try {
         IAgentControllerOperations a = agent("connect");
         a.connectionEstablished();
         a.initDone(status);
      } catch (org.omg.CORBA.SystemException e) {
         throw lost(e);
      }
   }

   /** The controller's new state (4 active, 6 inactive, 8 paused), which the agent takes too. */
   public void initDone(int status) throws InterchangeExceptions {
      try {
         agent("initDone").initDone(status);
      } catch (org.omg.CORBA.SystemException e) {
         throw lost(e);
      }
   }

   /** A request on the connector: the object comes back as the connector left it, and its status in status. */
   public int doVerbFor(StringHolder busObj, String verb, StringHolder status) throws InterchangeExceptions {
      try {
         return agent("doVerbFor").doVerbFor(busObj, verb, status);
      } catch (org.omg.CORBA.SystemException e) {
         throw lost(e);
      }
   }

   /** activate, deactivate, suspend, resume, terminate, restart or shutDown of the agent. */
   public void command(String command) throws InterchangeExceptions {
      IAgentControllerOperations a = agent(command);
      try {
         switch (command) {
            case "activate": a.activate(); break;
            case "deactivate": a.deactivate(); break;
            case "suspend": a.suspend(); break;
            case "resume": a.resume(); break;
            case "terminate": a.terminate(); break;
            case "restart": a.restart(); break;
            case "shutDown": a.shutDown(); break;
            default: throw new IllegalArgumentException(command);
         }
      } catch (org.omg.CORBA.SystemException e) {
         throw lost(e);
      }
   }
}
