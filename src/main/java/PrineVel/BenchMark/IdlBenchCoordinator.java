package PrineVel.BenchMark;

import IdlStubs.IBenchCoordinatorPOA;

/** The coordinator of a loaded benchmark, as remote clients reach it. */
public class IdlBenchCoordinator extends IBenchCoordinatorPOA {

   private final BenchCoordinator coordinator;

   public IdlBenchCoordinator(BenchCoordinator coordinator) {
      this.coordinator = coordinator;
   }
}
