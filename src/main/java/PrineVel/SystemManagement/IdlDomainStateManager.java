package PrineVel.SystemManagement;

import IdlStubs.IDomainStateManagerPOA;

/** The domain state manager as its remote clients reach it. */
public class IdlDomainStateManager extends IDomainStateManagerPOA {

   private final DomainStateManager domainStateManager;

   public IdlDomainStateManager(DomainStateManager domainStateManager) {
      this.domainStateManager = domainStateManager;
   }
}
