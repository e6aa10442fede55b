package JalvoDor;

import PrineVel.CxContext;
import PrineVel.Messaging.CwConnectorMonitorInfo;
import PrineVel.Messaging.IIOP.IDLController;
import PrineVel.ReturnStatusDescriptor;

/**
 * The master of a multi-process agent (ParallelProcessDegree above 1), which would hand requests,
 * subscriptions and states to slave processes. This build runs a connector in one process only:
 * a master with slaves can't be built (AgentMasterException, message 14002), and the agent ends
 * as its start-up sets out (message 14001).
 */
public class AgentMaster {

   private static AgentMaster theMaster;

   public AgentMaster(AgentBusinessObjectManager manager) throws AgentMasterException {
      throw new AgentMasterException(CxContext.msgs.generateMsg(14002, 8, manager.getName()));
   }

   public static AgentMaster getAgentMaster() {
      return theMaster;
   }

   public void shutdown() throws AgentMasterException {
   }

   public void sendCharToPollingSlave(char c) throws AgentMasterException {
   }

   public void suspend() {
   }

   public void resume() {
   }

   public void activate() {
   }

   public void deactivate() {
   }

   public void initDone(int status) {
   }

   public int dispatchRequest(StringBucket busObj, String verb, boolean isWaiting, String result, ReturnStatusDescriptor rsd)
         throws AgentMasterException, RequestNotProcessedException {
      return -1;
   }

   public void cancelSub(String boName, String cookie, String verb) {
   }

   public void postNewSub(String boName, String verb, int perfTrace) {
   }

   public void postUpdateSub(String boName, String verb, int perfTrace, int id) {
   }

   public byte[] getSerializedAgentMonitors() throws AgentMasterException {
      return null;
   }

   public CwConnectorMonitorInfo[] getSerializedAgentPerfMonitors() throws AgentMasterException {
      return null;
   }

   public IDLController getSlaveIDLController(String appInstance) {
      return null;
   }
}
