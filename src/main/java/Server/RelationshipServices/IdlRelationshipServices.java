package Server.RelationshipServices;

import IdlStubs.IRelationshipServicesPOA;

import Server.SecurityServices.CwSessionContext;

/** The IRelationshipServices servant: one role of a relationship that the engine holds, for one session. */
public class IdlRelationshipServices extends IRelationshipServicesPOA {

   private final RelationshipEntry entry;
   private final String roleName;
   private CwSessionContext sessionContext;

   public IdlRelationshipServices(RelationshipEntry entry, String roleName) {
      this.entry = entry;
      this.roleName = roleName;
   }

   public void setSessionContext(CwSessionContext sessionContext) {
      this.sessionContext = sessionContext;
   }
}
