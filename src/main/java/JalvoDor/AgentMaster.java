package JalvoDor;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.Messaging.CwConnectorMonitorInfo;
import PrineVel.Messaging.CwConnectorSubInfo;
import PrineVel.Messaging.IIOP.IDLController;
import PrineVel.Messaging.IIOP.IDLMasterController;
import PrineVel.ReturnStatusDescriptor;

import IdlStubs.IAgentController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * The master of a multi-process agent (ParallelProcessDegree above 1): it runs no connector. It
 * exports its controller for the slaves (IDLMasterController), starts a polling slave and
 * ParallelProcessDegree - 1 request slaves as processes with the arguments AppEnd saves for them
 * (unless DontSpawnSlaves), and hands the server's requests, subscriptions and states to the
 * slaves that have connected.
 */
public class AgentMaster {

   /** How long a slave process has to end after it was told to shut down. */
   private static final long SLAVE_EXIT_SECONDS = 15;

   private static AgentMaster theMaster;

   private final AgentBusinessObjectManager manager;
   private final String name;
   /** Slave name to its agent object (IAgentController), for every slave that has connected. */
   private final Hashtable slaves = new Hashtable();
   /** Slave name to its Process, for the slaves this master started. */
   private final Hashtable processes = new Hashtable();
   /** "boName.verb" to its CwConnectorSubInfo: the subscriptions the polling slave is to have. */
   private final Hashtable subs = new Hashtable();
   private volatile String pollingSlave;

   public AgentMaster(AgentBusinessObjectManager manager) throws AgentMasterException {
      this.manager = manager;
      theMaster = this;
      AppEndConfig config = AppEndConfig.getConfig();
      name = config.getConfigProp("ConnectorName");
      int degree = Integer.parseInt(config.getConfigProp("ParallelProcessDegree").trim());
      AgentRequestDispatcher.getRequestDispatcher().setExpectedSlaves(degree - 1);
      try {
         CxCorbaConfig.cxExport(IDLMasterController.exportName(name), new IDLMasterController(this));
      } catch (RuntimeException e) {
         throw new AgentMasterException(CxContext.msgs.generateMsg(14002, 8, name, e.toString()));
      }
      if (!"true".equalsIgnoreCase(config.getConfigProp("DontSpawnSlaves"))) {
         pollingSlave = name + "PollingSlave";
         startSlave(pollingSlave, "PollingSlave");
         for (int i = 1; i < degree; i++) {
            startSlave(name + "RequestSlave" + i, "RequestSlave");
         }
      }
   }

   public static AgentMaster getAgentMaster() {
      return theMaster;
   }

   /** A slave process: this JVM's java and class path, the master's home, the saved arguments with the slave's name, role and master. */
   private void startSlave(String slaveName, String role) throws AgentMasterException {
      List cmd = new ArrayList();
      cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
      cmd.add("-Duser.home=" + System.getProperty("user.home"));
      cmd.add("-cp");
      cmd.add(System.getProperty("java.class.path"));
      cmd.add("JalvoDor.AppEnd");
      String[] saved = AppEnd.getTheEnd().getSavedArgsForSlave();
      for (int i = 0; saved != null && i < saved.length; i++) {
         if (saved[i] != null) {
            cmd.add(saved[i]);
         }
      }
      cmd.add("-n" + slaveName);
      cmd.add("-r" + role);
      cmd.add("-m" + name);
      try {
         Process p = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.INHERIT)
               .redirectError(ProcessBuilder.Redirect.INHERIT).start();
         processes.put(slaveName, p);
      } catch (IOException e) {
         throw new AgentMasterException(CxContext.msgs.generateMsg(14002, 8, name, slaveName + ": " + e));
      }
   }

   /**
    * A slave has exported its agent object and opened its link to the master. It is handed the
    * connection and the master's state on a thread of its own, as the server does with an agent.
    */
   public void slaveConnected(final String slaveName, String role, final IAgentController slave) {
      slaves.put(slaveName, slave);
      if ("RequestSlave".equalsIgnoreCase(role)) {
         AgentRequestDispatcher.getRequestDispatcher().addSlave(slaveName, slave);
      } else if ("PollingSlave".equalsIgnoreCase(role)) {
         pollingSlave = slaveName;
      }
      manager.logMsg(CxContext.msgs.generateMsg(14003, 2, slaveName, role).getFormattedMsg(), 2);
      new Thread("connect " + slaveName) {
         public void run() {
            try {
               slave.connectionEstablished();
               slave.initDone(manager.getConnState());
            } catch (org.omg.CORBA.SystemException e) {
               lost(slaveName, e);
            }
         }
      }.start();
   }

   private void lost(String slaveName, Exception e) {
      manager.logMsg(CxContext.msgs.generateMsg(14005, 6, slaveName, e.toString()).getFormattedMsg(), 6);
      slaves.remove(slaveName);
      AgentRequestDispatcher.getRequestDispatcher().removeSlave(slaveName);
   }

   /** One call on every connected slave; a slave that does not answer is dropped. */
   private abstract class ToSlaves {
      abstract void call(IAgentController slave);

      ToSlaves() {
         for (Enumeration e = new Hashtable(slaves).keys(); e.hasMoreElements();) {
            String slaveName = (String) e.nextElement();
            try {
               call((IAgentController) slaves.get(slaveName));
            } catch (org.omg.CORBA.SystemException ex) {
               lost(slaveName, ex);
            }
         }
      }
   }

   private IAgentController pollingSlave() {
      String p = pollingSlave;
      return p == null ? null : (IAgentController) slaves.get(p);
   }

   /** Tells every slave to shut down, and waits for the processes this master started to end. */
   public void shutdown() throws AgentMasterException {
      new ToSlaves() {
         void call(IAgentController slave) {
            slave.shutDown();
         }
      };
      for (Enumeration e = processes.elements(); e.hasMoreElements();) {
         Process p = (Process) e.nextElement();
         try {
            if (!p.waitFor(SLAVE_EXIT_SECONDS, TimeUnit.SECONDS)) {
               p.destroy();
               p.waitFor(SLAVE_EXIT_SECONDS, TimeUnit.SECONDS);
            }
         } catch (InterruptedException ie) {
            p.destroy();
         }
      }
   }

   /** The key goes to the polling slave this master started, as if typed at its keyboard. */
   public void sendCharToPollingSlave(char c) throws AgentMasterException {
      Process p = pollingSlave == null ? null : (Process) processes.get(pollingSlave);
      if (p == null || !p.isAlive()) {
         return;
      }
      try {
         p.getOutputStream().write(c);
         p.getOutputStream().flush();
      } catch (IOException e) {
         throw new AgentMasterException(CxContext.msgs.generateMsg(14005, 6, pollingSlave, e.toString()));
      }
   }

   public void suspend() {
      new ToSlaves() {
         void call(IAgentController slave) {
            slave.suspend();
         }
      };
   }

   public void resume() {
      new ToSlaves() {
         void call(IAgentController slave) {
            slave.resume();
         }
      };
   }

   public void activate() {
      new ToSlaves() {
         void call(IAgentController slave) {
            slave.activate();
         }
      };
   }

   public void deactivate() {
      new ToSlaves() {
         void call(IAgentController slave) {
            slave.deactivate();
         }
      };
   }

   public void initDone(final int status) {
      new ToSlaves() {
         void call(IAgentController slave) {
            slave.initDone(status);
         }
      };
   }

   public int dispatchRequest(StringBucket busObj, String verb, boolean isWaiting, String result, ReturnStatusDescriptor rsd)
         throws AgentMasterException, RequestNotProcessedException {
      return AgentRequestDispatcher.getRequestDispatcher().dispatch(busObj, verb, rsd);
   }

   /** The subscriptions go to the polling slave, the one that delivers events; one that connects later asks for them (getAllSubscriptions). */
   public void cancelSub(String boName, String cookie, String verb) {
      subs.remove(boName + "." + cookie);
      IAgentController p = pollingSlave();
      try {
         if (p != null) {
            p.cancelSub(boName, cookie, verb);
         }
      } catch (org.omg.CORBA.SystemException e) {
         lost(pollingSlave, e);
      }
   }

   public void postNewSub(String boName, String verb, int perfTrace) {
      subs.put(boName + "." + verb, new CwConnectorSubInfo(boName, verb, perfTrace));
      IAgentController p = pollingSlave();
      try {
         if (p != null) {
            p.subscribeTo(boName, verb, perfTrace);
         }
      } catch (org.omg.CORBA.SystemException e) {
         lost(pollingSlave, e);
      }
   }

   public void postUpdateSub(String boName, String verb, int perfTrace, int id) {
      CwConnectorSubInfo sub = (CwConnectorSubInfo) subs.get(boName + "." + verb);
      if (sub != null) {
         sub.perfTraceLevel = perfTrace;
      }
      IAgentController p = pollingSlave();
      try {
         if (p != null) {
            p.updateSubscription(boName, verb, perfTrace, id);
         }
      } catch (org.omg.CORBA.SystemException e) {
         lost(pollingSlave, e);
      }
   }

   public CwConnectorSubInfo[] getAllSubscriptions() {
      Vector all = new Vector(subs.values());
      CwConnectorSubInfo[] out = new CwConnectorSubInfo[all.size()];
      all.copyInto(out);
      return out;
   }

   /** The monitors of the slaves, slave name to monitor text, serialized. */
   public byte[] getSerializedAgentMonitors() throws AgentMasterException {
      Hashtable monitors = new Hashtable();
      for (Enumeration e = new Hashtable(slaves).keys(); e.hasMoreElements();) {
         String slaveName = (String) e.nextElement();
         monitors.put(slaveName, monitorOf(slaveName));
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
         out.writeObject(monitors);
      } catch (IOException e) {
         throw new AgentMasterException(CxContext.msgs.generateMsg(14005, 6, name, e.toString()));
      }
      return bytes.toByteArray();
   }

   public CwConnectorMonitorInfo[] getSerializedAgentPerfMonitors() throws AgentMasterException {
      Vector infos = new Vector();
      for (Enumeration e = new Hashtable(slaves).keys(); e.hasMoreElements();) {
         infos.addElement(new CwConnectorMonitorInfo(monitorOf((String) e.nextElement())));
      }
      CwConnectorMonitorInfo[] out = new CwConnectorMonitorInfo[infos.size()];
      infos.copyInto(out);
      return out;
   }

   private String monitorOf(String slaveName) throws AgentMasterException {
      try {
         return ((IAgentController) slaves.get(slaveName)).getPerfMonitors();
      } catch (org.omg.CORBA.SystemException e) {
         lost(slaveName, e);
         throw new AgentMasterException(CxContext.msgs.generateMsg(14005, 6, slaveName, e.toString()));
      }
   }

   /** The slaves' agent objects live in their own processes (IAgentController, slaveConnected); none is a servant of this one. */
   public IDLController getSlaveIDLController(String appInstance) {
      return null;
   }

   /** A slave's log line, logged here under the slave's name. */
   public void logMsg(String slaveName, String msg, int level) {
      manager.logMsg(slaveName, msg, level);
   }

   public int getConnState() {
      return manager.getConnState();
   }
}
