package PrineVel.SystemManagement;

import IdlStubs.IMonitorManagerPOA;

/** The monitors of the domain's members, as remote monitoring clients reach them. */
public class IdlMonitorManager extends IMonitorManagerPOA {

   private final DomainStateManager domainStateManager;

   public IdlMonitorManager(DomainStateManager domainStateManager) {
      this.domainStateManager = domainStateManager;
   }
}
