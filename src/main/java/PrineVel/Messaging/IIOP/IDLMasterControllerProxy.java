package PrineVel.Messaging.IIOP;

import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.ClientTransportManager;
import PrineVel.Messaging.ServerProxy;

/**
 * A slave's link to its master (see JalvoDor.AgentMaster): the multi-process agent is not in
 * this build, so no slave gets one; it answers as a master that is not connected.
 */
public class IDLMasterControllerProxy extends ServerProxy {

   IDLMasterControllerProxy(ClientTransportManager manager) {
      super(manager);
   }

   /** The master's connection state: 10, unavailable. */
   public int getMasterConnStatus() {
      return 10;
   }

   /** 0: not connected to the master. */
   public int getConnectedState() {
      return 0;
   }

   public void traceInMaster(String connectorName, String component, String msg) throws TransportException {
      throw new TransportException(PrineVel.CxContext.msgs.generateMsg(9063, 6));
   }
}
