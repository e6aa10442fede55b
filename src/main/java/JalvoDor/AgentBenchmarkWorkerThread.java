package JalvoDor;

import PrineVel.BenchMark.BenchSourceObjectCreator;
import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.InvalidBenchBOException;

import Server.RepositoryServices.ReposBenchBusObj;

/** The workload of an agent throughput benchmark: it delivers objects of the workload's types, one after another, until stopped. */
public class AgentBenchmarkWorkerThread extends Thread {

   private final AgentBusinessObjectManager manager;
   private final BenchSourceObjectCreator creator;
   private final CxVector busObjs;
   private volatile boolean stopped;

   public AgentBenchmarkWorkerThread(AgentBusinessObjectManager manager, BenchSourceObjectCreator creator, CxVector busObjs) {
      this.manager = manager;
      this.creator = creator;
      this.busObjs = busObjs;
   }

   public void stopThread() {
      stopped = true;
      interrupt();
   }

   public void run() {
      try {
         while (!stopped && !busObjs.isEmpty()) {
            for (int i = 0; i < busObjs.size() && !stopped; i++) {
               manager.deliverBusObj(creator.getBusinessObject(((ReposBenchBusObj) busObjs.elementAt(i)).getBusObjName()));
            }
         }
      } catch (InvalidBenchBOException e) {
         CxContext.log.logMsg(e);
      }
   }
}
