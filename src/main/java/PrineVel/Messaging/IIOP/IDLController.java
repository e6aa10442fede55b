package PrineVel.Messaging.IIOP;

import JalvoDor.ActionFailedException;
import JalvoDor.Agent;
import JalvoDor.AgentBusinessObjectManager;
import JalvoDor.AppEnd;
import JalvoDor.StringBucket;

import PrineVel.CxContext;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.ClientTransportManager;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;

import IdlStubs.IAgentControllerPOA;

import org.omg.CORBA.StringHolder;

/**
 * The agent object that the agent exports (ClientTransportManager.startAcceptConnections): the
 * server's controller calls the agent through it, and a slave's master calls the slave. The
 * first calls of the controller wait until the agent has opened its sessions.
 */
public class IDLController extends IAgentControllerPOA {

   private final Agent agent;
   private final ClientTransportManager manager;

   public IDLController(Agent agent, ClientTransportManager manager) {
      this.agent = agent;
      this.manager = manager;
   }

   public void connectionEstablished() {
      manager.awaitSessions();
      ((AgentBusinessObjectManager) agent).connectionEstablished();
   }

   public void initDone(int status) {
      manager.awaitSessions();
      agent.initDone(status);
   }

   /** A request: the object is handed to the connector's verb handler, and comes back with its status. */
   public int doVerbFor(StringHolder busObj, String verb, StringHolder status) {
      StringBucket bucket = new StringBucket();
      bucket.content = busObj.value;
      ReturnStatusDescriptor rsd = new ReturnStatusDescriptor();
      int rc = agent.DoVerbFor(bucket, verb, false, null, rsd);
      if (bucket.content == null && bucket.content_list != null) {
         bucket.content = bucket.content_list.toString();
      }
      busObj.value = bucket.content == null ? "" : bucket.content;
      status.value = rsd.toStringMessage().toString();
      return rc;
   }

   public void activate() {
      agent.activate();
   }

   public void deactivate() {
      agent.deactivate();
   }

   public void suspend() {
      agent.suspend();
   }

   public void resume() {
      agent.resume();
   }

   public void terminate() {
      agent.terminate();
   }

   /** The agent restarts itself as after a connector's -2 (RestartRetryCount, RestartRetryInterval), on a thread of its own. */
   public void restart() {
      new Thread("restart") {
         public void run() {
            agent.terminate();
            agent.setConnState(9);
            AppEnd.getTheEnd().restartSerialAgent();
         }
      }.start();
   }

   /** The server ends the agent: it answers first, then shuts down. */
   public void shutDown() {
      new Thread("shutDown") {
         public void run() {
            try {
               agent.shutDown();
            } catch (ActionFailedException e) {
               CxContext.log.logMsg(e);
            }
         }
      }.start();
   }

   public void subscribeTo(String boName, String verb, int perfTrace) {
      agent.SubscribeTo(boName, verb, perfTrace);
   }

   public void cancelSub(String boName, String cookie, String verb) {
      agent.CancelSub(boName, cookie, verb);
   }

   public void updateSubscription(String boName, String verb, int perfTrace, int id) {
      agent.updateSubscription(boName, verb, perfTrace, id);
   }

   /** The monitors of this agent's connector, for its master. */
   public String getPerfMonitors() {
      try {
         return agent.getSerializedAgentPerfMonitors()[0].monitorInfo;
      } catch (JalvoDor.AgentMasterException e) {
         return e.getFormattedMessage();
      }
   }

   public void updateResources(byte[] resources) {
      try {
         agent.updateResources(resources);
      } catch (TransportException e) {
         CxContext.log.logMsg(e);
      }
   }
}
