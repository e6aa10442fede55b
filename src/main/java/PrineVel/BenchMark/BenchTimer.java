/*
 * Runs once on its own thread: it waits the steady-state time, takes numSamples samples spaced
 * evenly across the running time, then unsyncs the participant with no sample array.
 */
package PrineVel.BenchMark;

import PrineVel.CxContext;
import PrineVel.Exceptions.BenchmarkRuntimeException;
import PrineVel.Exceptions.BenchmarkUnsyncFailedException;

/**
 * A benchmark's clock: after the steady-state wait, it takes the participant's samples at even
 * intervals over the running time, then unsyncs the participant.
 */
public class BenchTimer implements Runnable {

   private final BenchParticipant participant;
   private final int runningSeconds;
   private final int steadyStateSeconds;
   private final int numSamples;

   public BenchTimer(BenchParticipant participant, int runningSeconds, int steadyStateSeconds, int numSamples) {
      this.participant = participant;
      this.runningSeconds = runningSeconds;
      this.steadyStateSeconds = steadyStateSeconds;
      this.numSamples = numSamples;
   }

   public void run() {
      // An interrupt during any wait ends the run silently, without unsyncing the participant.
      try {
         Thread.sleep(steadyStateSeconds * 1000L);
         // For example, 60 running seconds and 4 samples give 15000 ms between samples; zero or
         // fewer samples skip both the division and the loop.
         long interval = numSamples <= 0 ? 0 : runningSeconds * 1000L / numSamples;
         for (int i = 0; i < numSamples; i++) {
            Thread.sleep(interval);
            participant.getSample("BenchTimer");
         }
         participant.unsync(null);
      } catch (InterruptedException e) {
      } catch (BenchmarkRuntimeException | BenchmarkUnsyncFailedException e) {
         CxContext.log.logMsg(e);
      }
   }
}
