package PrineVel.Messaging;

import JalvoDor.AgentBusinessObjectManager;

import PrineVel.CxContext;
import PrineVel.Exceptions.TransportException;

import IdlStubs.AgentSubInfo;
import IdlStubs.IConnControllerApplicationSessionOperations;

/**
 * The agent's link to its connector's controller: it hands the controller the agent object, the
 * agent's and the application's states and log lines, and gets the subscriptions.
 */
public class ServerProxy {

   /** How often the heartbeat asks whether the controller still answers. */
   private static final long HEARTBEAT_MILLIS = 10000;

   protected final ClientTransportManager manager;
   private volatile IConnControllerApplicationSessionOperations session;
   private Thread heartbeat;

   protected ServerProxy(ClientTransportManager manager) {
      this.manager = manager;
   }

   /** Opens the session and hands the controller the agent object, which it calls from then on. */
   public void createSession() throws TransportException {
      IConnControllerApplicationSessionOperations s = manager.openSession();
      try {
         s.IagentConnected(manager.getAgentReference());
      } catch (org.omg.CORBA.SystemException e) {
         throw ClientTransportManager.failed("IagentConnected", e);
      }
      session = s;
      manager.sessionOpened();
   }

   /** Tells the controller that the agent is gone and ends the session. */
   public void stopSession() throws TransportException {
      IConnControllerApplicationSessionOperations s = session;
      session = null;
      if (heartbeat != null) {
         heartbeat.interrupt();
         heartbeat = null;
      }
      if (s != null) {
         manager.sessionClosed();
         try {
            s.IagentDisconnected();
         } catch (org.omg.CORBA.SystemException e) {
            throw ClientTransportManager.failed("IagentDisconnected", e);
         }
      }
   }

   protected IConnControllerApplicationSessionOperations session() throws TransportException {
      IConnControllerApplicationSessionOperations s = session;
      if (s == null) {
         throw new TransportException(CxContext.msgs.generateMsg(9063, 6));
      }
      return s;
   }

   public void setClientDomainState(int state) throws TransportException {
      try {
         session().IsetClientDomainState(state);
      } catch (org.omg.CORBA.SystemException e) {
         throw ClientTransportManager.failed("IsetClientDomainState", e);
      }
   }

   public void setAppDomainState(int state) throws TransportException {
      try {
         session().IsetAppDomainState(state);
      } catch (org.omg.CORBA.SystemException e) {
         throw ClientTransportManager.failed("IsetAppDomainState", e);
      }
   }

   public void logMsg(String msg, int level) throws TransportException {
      try {
         session().IlogMsg(msg, level);
      } catch (org.omg.CORBA.SystemException e) {
         throw ClientTransportManager.failed("IlogMsg", e);
      }
   }

   public CwConnectorSubInfo[] getAllSubscriptions() throws TransportException {
      AgentSubInfo[] subs;
      try {
         subs = session().IgetAllSubscriptions();
      } catch (org.omg.CORBA.SystemException e) {
         throw ClientTransportManager.failed("IgetAllSubscriptions", e);
      }
      return toSubInfos(subs);
   }

   protected static CwConnectorSubInfo[] toSubInfos(AgentSubInfo[] subs) {
      CwConnectorSubInfo[] out = new CwConnectorSubInfo[subs.length];
      for (int i = 0; i < subs.length; i++) {
         out[i] = new CwConnectorSubInfo(subs[i].boName, subs[i].verb, 0);
      }
      return out;
   }

   /** Whether the controller still answers; a closed session ends the heartbeat (InterruptedException). */
   protected boolean ping() throws InterruptedException {
      IConnControllerApplicationSessionOperations s = session;
      if (s == null) {
         throw new InterruptedException();
      }
      try {
         s.Iping();
         return true;
      } catch (org.omg.CORBA.SystemException e) {
         return false;
      }
   }

   /**
    * The heartbeat: a thread that asks the controller every HEARTBEAT_MILLIS whether it still
    * answers; when it does not, the agent's connection is dropped (AgentBusinessObjectManager.connectionDropped).
    */
   public synchronized void maintainConnection(int transport) {
      if (heartbeat != null) {
         return;
      }
      heartbeat = new Thread("heartbeat") {
         public void run() {
            try {
               while (!isInterrupted()) {
                  Thread.sleep(HEARTBEAT_MILLIS);
                  if (!ping()) {
                     AgentBusinessObjectManager.getTheMgr().connectionDropped();
                     return;
                  }
               }
            } catch (InterruptedException e) {
            }
         }
      };
      heartbeat.setDaemon(true);
      heartbeat.start();
   }
}
