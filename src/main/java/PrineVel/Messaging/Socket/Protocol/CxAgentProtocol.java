package PrineVel.Messaging.Socket.Protocol;

import JalvoDor.ActionFailedException;
import JalvoDor.AgentBusinessObjectManager;

/**
 * The commands of the agent's service port (-z), one a line: status (the agent's state), activate,
 * deactivate, suspend, resume, each answered with the agent's state in one line; and shutdown,
 * which ends the agent (the connection closes; a refused shutdown is answered with the reason).
 */
public class CxAgentProtocol {

   private final AgentBusinessObjectManager agent;

   public CxAgentProtocol(AgentBusinessObjectManager agent) {
      this.agent = agent;
   }

   public String processInput(String command) {
      String c = command == null ? "" : command.trim();
      if (c.equalsIgnoreCase("activate")) {
         agent.activate();
      } else if (c.equalsIgnoreCase("deactivate")) {
         agent.deactivate();
      } else if (c.equalsIgnoreCase("suspend")) {
         agent.suspend();
      } else if (c.equalsIgnoreCase("resume")) {
         agent.resume();
      } else if (c.equalsIgnoreCase("shutdown")) {
         try {
            agent.shutDown();
         } catch (ActionFailedException e) {
            return e.getFormattedMessage();
         }
      } else if (!c.equalsIgnoreCase("status")) {
         return "unknown command: " + c;
      }
      return String.valueOf(agent.getConnState());
   }
}
