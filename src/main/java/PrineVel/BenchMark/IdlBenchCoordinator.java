/*
 * Exposes a BenchCoordinator to remote callers. Sync passes straight through; any
 * InterchangeExceptions from unsync becomes an ICwServerException that carries the message, its
 * number and its type.
 */
package PrineVel.BenchMark;

import IdlStubs.IBenchCoordinatorPOA;
import IdlStubs.ICwServerException;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.InterchangeExceptions;

/** The coordinator of a loaded benchmark, as remote clients reach it. */
public class IdlBenchCoordinator extends IBenchCoordinatorPOA {

   private final BenchCoordinator coordinator;

   public IdlBenchCoordinator(BenchCoordinator coordinator) {
      this.coordinator = coordinator;
   }

   public void Isync(String participantName, boolean isSampleProvider) {
      coordinator.sync(participantName, isSampleProvider);
   }

   public void Iunsync(String participantName, double[] samples) throws ICwServerException {
      try {
         // Unsync of a participant that never synced lands here as BenchmarkUnsyncFailedException
         // (45161).
         coordinator.unsync(participantName, samples);
      } catch (InterchangeExceptions e) {
         CxExceptionObject eo = e.getExceptionObject();
         throw new ICwServerException(e.getMessage(), eo.getMsgNumber(), eo.getMsgType(), 0);
      }
   }
}
