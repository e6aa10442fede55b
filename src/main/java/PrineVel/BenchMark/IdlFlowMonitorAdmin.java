package PrineVel.BenchMark;

import IdlStubs.IFlowMonitorAdminPOA;

/** The monitoring of one collaboration's flows during a loaded benchmark, as remote clients reach it. */
public class IdlFlowMonitorAdmin extends IFlowMonitorAdminPOA {

   private final BenchCoordinator coordinator;
   private final String collabName;

   public IdlFlowMonitorAdmin(BenchCoordinator coordinator, String collabName) {
      this.coordinator = coordinator;
      this.collabName = collabName;
   }
}
