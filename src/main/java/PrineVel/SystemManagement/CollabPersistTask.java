/*
 * Builds a collaboration's snapshot from its domain member and the collaboration monitors, and
 * queues it as statistics for CxPersistentMonitorCollabs.
 */
package PrineVel.SystemManagement;

import PrineVel.CxVector;
import PrineVel.PersistentServices.PersistentMonitorCollaborations;

/** The snapshot of a collaboration, for the table CxPersistentMonitorCollabs. */
class CollabPersistTask extends PersistTask {

   public void run() {
      enqueueStatistics("CxPersistentMonitorCollabs", getCollabPersistInfo(domainMember));
   }

   /**
    * Static, so it needs no task instance.
    */
   static CxVector getCollabPersistInfo(DomainMember dm) {
      return persistInfo(dm, PersistentMonitorCollaborations.MONITORS);
   }
}
