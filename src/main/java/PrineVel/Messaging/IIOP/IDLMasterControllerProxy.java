/*
 * Replaces ServerProxy's controller session with a link to a remote master controller.
 * createSession binds the master under the name that IDLMasterController.exportName builds and
 * registers the slave. Only then does it store the reference that every later call reads through
 * master(). A call made before that link exists fails with a TransportException, while the
 * heartbeat's ping treats a missing link as the end of its loop.
 */
package PrineVel.Messaging.IIOP;

import JalvoDor.AppEndConfig;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.ClientTransportManager;
import PrineVel.Messaging.CwConnectorSubInfo;
import PrineVel.Messaging.ServerProxy;

import IdlStubs.AgentSubInfo;
import IdlStubs.IMasterController;
import IdlStubs.IMasterControllerHelper;

/**
 * A slave's link to its master (JalvoDor.AgentMaster), in the place of the controller's: the
 * slave hands the master its agent object, and logs, traces and gets its subscriptions through it.
 */
public class IDLMasterControllerProxy extends ServerProxy {

   /**
    * Volatile because the heartbeat thread reads it while createSession sets it; it stays null
    * until IslaveConnected has returned.
    */
   private volatile IMasterController master;

   public IDLMasterControllerProxy(ClientTransportManager manager) {
      super(manager);
   }

   private static String slaveName() {
      return AppEndConfig.getConfig().getConfigProp("ConnectorName");
   }

   private IMasterController master() throws TransportException {
      IMasterController m = master;
      if (m == null) {
         // Message 14006 names the master and gives the reason, here that no link exists yet;
         // failed builds the same message from the exception text.
         throw new TransportException(CxContext.msgs.generateMsg(14006, 6, AppEndConfig.getConfig().getConfigProp("MasterName"), "no link"));
      }
      return m;
   }

   private static TransportException failed(Exception e) {
      return new TransportException(CxContext.msgs.generateMsg(14006, 6, AppEndConfig.getConfig().getConfigProp("MasterName"), e.toString()));
   }

   /** Binds the master's controller and hands it this slave's agent object. */
   public void createSession() throws TransportException {
      AppEndConfig config = AppEndConfig.getConfig();
      try {
         IMasterController m = (IMasterController) CxCorbaConfig.cxBind(IDLMasterController.exportName(config.getConfigProp("MasterName")), IMasterControllerHelper.class);
         m.IslaveConnected(slaveName(), config.getConfigProp("AgentRole"), manager.getAgentReference());
         // Stored only after the master accepts the slave, so a failed registration leaves the
         // proxy unlinked and getConnectedState keeps reporting 0.
         master = m;
      } catch (org.omg.CORBA.SystemException e) {
         throw failed(e);
      }
      manager.sessionOpened();
   }

   /** The master's connection state; 10, unavailable, where it does not answer. */
   public int getMasterConnStatus() {
      try {
         return master().IgetMasterConnStatus();
      } catch (TransportException | org.omg.CORBA.SystemException e) {
         // A missing link and an unreachable master both give 10, so callers cannot tell them
         // apart.
         return 10;
      }
   }

   /** 1 once the slave is linked to its master, else 0. */
   public int getConnectedState() {
      return master == null ? 0 : 1;
   }

   public void traceInMaster(String before, String msg, String after) throws TransportException {
      try {
         master().ItraceInMaster(slaveName(), before, msg, after);
      } catch (org.omg.CORBA.SystemException e) {
         throw failed(e);
      }
   }

   public void logMsg(String msg, int level) throws TransportException {
      try {
         master().IlogMsg(slaveName(), msg, level);
      } catch (org.omg.CORBA.SystemException e) {
         throw failed(e);
      }
   }

   public CwConnectorSubInfo[] getAllSubscriptions() throws TransportException {
      AgentSubInfo[] subs;
      try {
         subs = master().IgetAllSubscriptions();
      } catch (org.omg.CORBA.SystemException e) {
         throw failed(e);
      }
      return toSubInfos(subs);
   }

   /** The heartbeat asks the master. */
   protected boolean ping() throws InterruptedException {
      IMasterController m = master;
      if (m == null) {
         // With no link, the heartbeat loop in ServerProxy.maintainConnection ends quietly instead
         // of reporting a dropped connection.
         throw new InterruptedException();
      }
      try {
         m.IgetMasterConnStatus();
         return true;
      } catch (org.omg.CORBA.SystemException e) {
         return false;
      }
   }
}
