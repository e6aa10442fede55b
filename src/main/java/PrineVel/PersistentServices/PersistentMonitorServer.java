package PrineVel.PersistentServices;

import PrineVel.CxExceptionObject;
import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentMonitorServerException;

/** The snapshots of the server: the table CxPersistentMonitorServer. */
public class PersistentMonitorServer extends PersistentMonitorEntity {

   /** The monitors whose values follow time stamp, name and version in a tuple. */
   public static final String[] MONITORS = {"failedCalls", "totalCalls", "failedEvents", "totalEvents"};

   public PersistentMonitorServer() {
      super("CxPersistentMonitorServer", "serverName", MONITORS);
   }

   /** Inserts the tuples through the caller's session, which the caller commits. */
   public void insertServerStats(PersistentSession ps, CxVector tuples) throws PersistentMonitorServerException {
      CxExceptionObject failure = insertRows(ps, tuples);
      if (failure != null) {
         throw new PersistentMonitorServerException(failure);
      }
   }
}
