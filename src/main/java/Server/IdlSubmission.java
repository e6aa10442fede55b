/*
 * Servant for the ISubmission interface that holds an engine submission manager and one session's
 * context, both fixed in the constructor and never replaced afterwards.
 */
package Server;

import PrineVel.SubmissionManagerInterface;

import IdlStubs.ISubmissionPOA;

import Server.SecurityServices.CwSessionContext;

/** The engine's submission manager as one session reaches it. */
public class IdlSubmission extends ISubmissionPOA {

   private final SubmissionManagerInterface submissionManager;
   private final CwSessionContext sessionContext;

   public IdlSubmission(SubmissionManagerInterface submissionManager, CwSessionContext sessionContext) {
      this.submissionManager = submissionManager;
      this.sessionContext = sessionContext;
   }
}
