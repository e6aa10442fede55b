package JalvoDor;

import PrineVel.BenchMark.BenchSourceObjectCreator;
import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.InvalidBenchBOException;
import PrineVel.ReturnStatusDescriptor;

import Server.RepositoryServices.ReposBenchBusObj;

/**
 * The workload of an agent throughput benchmark: it hands objects of the workload's types to the
 * agent as requests for its connector, one after another, until stopped; the agent counts them.
 */
public class AgentBenchmarkWorkerThread extends Thread {

   private final AgentBusinessObjectManager manager;
   private final BenchSourceObjectCreator creator;
   private final CxVector busObjs;
   private volatile boolean stopped;

   public AgentBenchmarkWorkerThread(AgentBusinessObjectManager manager, BenchSourceObjectCreator creator, CxVector busObjs) {
      super("agentBenchmarkWorker");
      this.manager = manager;
      this.creator = creator;
      this.busObjs = busObjs;
   }

   public void stopThread() {
      stopped = true;
   }

   public void run() {
      try {
         while (!stopped && !busObjs.isEmpty()) {
            for (int i = 0; i < busObjs.size() && !stopped; i++) {
               BusinessObject bo = creator.getBusinessObject(((ReposBenchBusObj) busObjs.elementAt(i)).getBusObjName());
               StringBucket request = new StringBucket();
               request.content = bo.toStringMessage().toString();
               manager.DoVerbFor(request, bo.getVerb(), false, bo.getName(), new ReturnStatusDescriptor());
            }
         }
      } catch (InvalidBenchBOException e) {
         CxContext.log.logMsg(e);
      }
   }
}
