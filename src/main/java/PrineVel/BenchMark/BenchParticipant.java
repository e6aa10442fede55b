package PrineVel.BenchMark;

import PrineVel.Exceptions.BenchmarkRuntimeException;

/** A component that takes part in a benchmark: its timer asks it for samples. */
public interface BenchParticipant {

   /** Takes the next sample; returns the number taken so far. */
   int getSample(String name) throws BenchmarkRuntimeException;
}
