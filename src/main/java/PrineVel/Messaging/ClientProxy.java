package PrineVel.Messaging;

import PrineVel.CxContext;
import PrineVel.Exceptions.InterchangeExceptions;

/**
 * The server's side of the link to a connector's agent: through it the controller reaches its
 * agent. The agent's transport (JMS or IIOP) does not exist yet, so no agent can connect: the
 * link is always in the state "not connected" (0), and what would be sent to the agent is
 * refused with message 36003.
 */
public class ClientProxy {

   private final String connectorName;

   public ClientProxy(String connectorName) {
      this.connectorName = connectorName;
   }

   /** 0: no agent is connected. */
   public int getConnectedState() {
      return 0;
   }

   /** Sends the agent its resources (a serialized ResourceInfo[]). */
   public void updateResources(byte[] resources) throws InterchangeExceptions {
      throw new InterchangeExceptions(CxContext.msgs.generateMsg(36003, 6, connectorName, "update resources"));
   }
}
