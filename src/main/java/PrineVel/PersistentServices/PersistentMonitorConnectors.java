package PrineVel.PersistentServices;

import PrineVel.CxExceptionObject;
import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentMonitorConnectorsException;

/** The snapshots of the connectors: the table CxPersistentMonitorConnectors. */
public class PersistentMonitorConnectors extends PersistentMonitorEntity {

   /** The monitors whose values follow time stamp, name and version in a tuple. */
   public static final String[] MONITORS = {"totalSubDevFromConnector", "totalSubDevToCollabs", "totalMapExecutions", "totalMapFailures", "totalDeliveryFailures", "totalConsumes", "currentConsumesPending"};

   public PersistentMonitorConnectors() {
      super("CxPersistentMonitorConnectors", "connectorName", MONITORS);
   }

   /** Inserts the tuples through the caller's session, which the caller commits. */
   public void insertConnStats(PersistentSession ps, CxVector tuples) throws PersistentMonitorConnectorsException {
      CxExceptionObject failure = insertRows(ps, tuples);
      if (failure != null) {
         throw new PersistentMonitorConnectorsException(failure);
      }
   }
}
