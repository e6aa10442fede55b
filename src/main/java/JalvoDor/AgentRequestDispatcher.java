package JalvoDor;

/** Hands the requests of a multi-process agent's master to its request slaves (see AgentMaster). */
public class AgentRequestDispatcher {

   private static final AgentRequestDispatcher theDispatcher = new AgentRequestDispatcher();

   public static AgentRequestDispatcher getRequestDispatcher() {
      return theDispatcher;
   }

   /** No slave process is started in this build (AgentMaster), so none has connected. */
   public boolean haveQuorumOfSlavesConnected() {
      return false;
   }
}
