package Server.RepositoryServices;

import Server.SecurityServices.CwSessionContext;

import IdlStubs.IReposSessionPOA;

/**
 * A tool's session on the repository (IReposSession): it belongs to the session context of the
 * user who opened it.
 */
public class ReposSession extends IReposSessionPOA {

   private CwSessionContext sessionContext;

   public ReposSession(CwSessionContext sessionContext) {
      this.sessionContext = sessionContext;
   }

   /** Gives the session to the context of the caller, whose engine session asked for it. */
   public void setSessionContext(CwSessionContext sessionContext) {
      this.sessionContext = sessionContext;
   }
}
