package JalvoDor;

import PrineVel.CxContext;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;

import IdlStubs.IAgentController;

import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.StringHolder;

/**
 * Hands the requests of a multi-process agent's master to its request slaves, each in turn; a
 * slave that no longer answers is dropped and the request goes to the next.
 */
public class AgentRequestDispatcher {

   private static final AgentRequestDispatcher theDispatcher = new AgentRequestDispatcher();

   private final Vector names = new Vector();
   private final Hashtable slaves = new Hashtable();
   private int quorum = 1;
   private int next;

   public static AgentRequestDispatcher getRequestDispatcher() {
      return theDispatcher;
   }

   /** The master expects this many request slaves: a quorum is more than half of them. */
   synchronized void setExpectedSlaves(int expected) {
      quorum = expected / 2 + 1;
   }

   synchronized void addSlave(String name, IAgentController slave) {
      if (!names.contains(name)) {
         names.addElement(name);
      }
      slaves.put(name, slave);
   }

   synchronized void removeSlave(String name) {
      names.removeElement(name);
      slaves.remove(name);
   }

   public synchronized boolean haveQuorumOfSlavesConnected() {
      return names.size() >= quorum;
   }

   private synchronized String nextSlave() {
      if (names.isEmpty()) {
         return null;
      }
      next = (next + 1) % names.size();
      return (String) names.elementAt(next);
   }

   /** The request runs on a request slave's connector; the object and its status come back into bucket and rsd. */
   int dispatch(StringBucket bucket, String verb, ReturnStatusDescriptor rsd) throws RequestNotProcessedException {
      String failure = "";
      for (String name = nextSlave(); name != null; name = nextSlave()) {
         IAgentController slave = (IAgentController) slaves.get(name);
         if (slave == null) {
            continue;
         }
         StringHolder busObj = new StringHolder(bucket.content);
         StringHolder status = new StringHolder(rsd.toStringMessage().toString());
         int rc;
         try {
            rc = slave.doVerbFor(busObj, verb, status);
         } catch (org.omg.CORBA.SystemException e) {
            CxContext.log.logMsg(CxContext.msgs.generateMsg(14005, 6, name, e.toString()));
            failure = e.toString();
            removeSlave(name);
            continue;
         }
         bucket.content = busObj.value;
         ReturnStatusDescriptor result = new ReturnStatusDescriptor(new StringMessage(status.value, true));
         rsd.setStatus(result.getStatus());
         rsd.setErrorString(result.getErrorString());
         return rc;
      }
      throw new RequestNotProcessedException(CxContext.msgs.generateMsg(14004, 6, verb, failure));
   }
}
