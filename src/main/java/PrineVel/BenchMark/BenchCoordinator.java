package PrineVel.BenchMark;

import PrineVel.CxContext;
import PrineVel.Exceptions.BenchmarkUnsyncFailedException;

import Server.RepositoryServices.ReposBenchMark;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Coordinates one loaded benchmark of the server, defined in the repository: its participants
 * sync with it before they run and unsync with the samples they took.
 */
public class BenchCoordinator {

   private final ReposBenchMark benchMark;
   /** The participants synced and not yet unsynced, by name: whether each provides samples. */
   private final Hashtable synced = new Hashtable();

   public BenchCoordinator(ReposBenchMark benchMark) {
      this.benchMark = benchMark;
   }

   public String getName() {
      return benchMark.getName();
   }

   public void sync(String participantName, boolean isSampleProvider) {
      synced.put(participantName, Boolean.valueOf(isSampleProvider));
      CxContext.log.logMsg(CxContext.msgs.generateMsg(45160, 2, participantName, getName(), String.valueOf(isSampleProvider)));
   }

   /** Logs the participant's samples; BenchmarkUnsyncFailedException (45161) when it has not synced. */
   public void unsync(String participantName, double[] participantSamples) throws BenchmarkUnsyncFailedException {
      if (synced.remove(participantName) == null) {
         throw new BenchmarkUnsyncFailedException(CxContext.msgs.generateMsg(45161, 6, participantName, getName()));
      }
      CxContext.log.logMsg(CxContext.msgs.generateMsg(45162, 2, participantName, getName(), String.valueOf(participantSamples.length),
            Arrays.toString(participantSamples)));
   }
}
