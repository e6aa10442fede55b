/*
 * Builds a connector's snapshot from its domain member and the connector monitors, and queues it
 * as statistics for CxPersistentMonitorConnectors.
 */
package PrineVel.SystemManagement;

import PrineVel.CxVector;
import PrineVel.PersistentServices.PersistentMonitorConnectors;

/** The snapshot of a connector, for the table CxPersistentMonitorConnectors. */
class ConnPersistTask extends PersistTask {

   public void run() {
      enqueueStatistics("CxPersistentMonitorConnectors", getConnPersistInfo(domainMember));
   }

   /**
    * Static: callable without a task, given only the domain member.
    */
   static CxVector getConnPersistInfo(DomainMember dm) {
      return persistInfo(dm, PersistentMonitorConnectors.MONITORS);
   }
}
