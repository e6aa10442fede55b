package PrineVel.BenchMark;

import PrineVel.Exceptions.BenchmarkRuntimeException;
import PrineVel.Exceptions.BenchmarkUnsyncFailedException;

/** A component that takes part in a benchmark: its timer asks it for samples, then unsyncs it. */
public interface BenchParticipant {

   /** Takes the next sample; returns the number taken so far. */
   int getSample(String name) throws BenchmarkRuntimeException;

   /** Hands the samples taken to the coordinator and ends the participant's work. */
   void unsync(double[] samples) throws BenchmarkUnsyncFailedException;
}
