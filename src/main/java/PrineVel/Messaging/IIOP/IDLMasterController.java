/*
 * Receives the calls that slaves make on their master and passes each one to the wrapped
 * AgentMaster, converting only where the wire types differ.
 */
package PrineVel.Messaging.IIOP;

import JalvoDor.AgentMaster;

import PrineVel.CxContext;
import PrineVel.Messaging.CwConnectorSubInfo;

import IdlStubs.AgentSubInfo;
import IdlStubs.IAgentController;
import IdlStubs.IMasterControllerPOA;

/** The master's controller that its slaves reach (IDLMasterControllerProxy), exported by AgentMaster. */
public class IDLMasterController extends IMasterControllerPOA {

   private final AgentMaster master;

   public IDLMasterController(AgentMaster master) {
      this.master = master;
   }

   /** The name the master exports its controller under, and its slaves bind. */
   public static String exportName(String masterName) {
      // The name joins the master's name with the configured InterchangeName; a slave builds the
      // same string from its MasterName, so both ends must read the same InterchangeName to find
      // each other.
      return "Master" + masterName + "@" + JalvoDor.AppEndConfig.getConfig().getConfigProp("InterchangeName");
   }

   public void IslaveConnected(String slaveName, String role, IAgentController slave) {
      master.slaveConnected(slaveName, role, slave);
   }

   public int IgetMasterConnStatus() {
      return master.getConnState();
   }

   public void IlogMsg(String slaveName, String msg, int level) {
      master.logMsg(slaveName, msg, level);
   }

   public void ItraceInMaster(String slaveName, String before, String msg, String after) {
      CxContext.trace.write(slaveName, "ConnectorAgent", before, ":" + msg, after);
   }

   public AgentSubInfo[] IgetAllSubscriptions() {
      CwConnectorSubInfo[] subs = master.getAllSubscriptions();
      // Each subscription is copied into the wire type with only its business object name and
      // verb; the performance trace level is dropped, and the slave rebuilds it as 0 in
      // ServerProxy.toSubInfos.
      AgentSubInfo[] out = new AgentSubInfo[subs.length];
      for (int i = 0; i < subs.length; i++) {
         out[i] = new AgentSubInfo(subs[i].boName, subs[i].verb);
      }
      return out;
   }
}
