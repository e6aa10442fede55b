package Collaboration;

import IdlStubs.ICollaborationPOA;

import Server.SecurityServices.CwSessionContext;

/** The ICollaboration servant over a loaded collaboration, handed to a client (and its session). */
public class IdlCollaboration extends ICollaborationPOA {

   private final CollaborationManager collab;
   private CwSessionContext sessionContext;

   public IdlCollaboration(CollaborationManager collab) {
      this.collab = collab;
   }

   public void setSessionContext(CwSessionContext sessionContext) {
      this.sessionContext = sessionContext;
   }

   public CollaborationManager getObject() {
      return collab;
   }
}
