package PrineVel.PersistentServices;

import PrineVel.CxExceptionObject;
import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentMonitorCollaborationsException;

/** The snapshots of the collaborations: the table CxPersistentMonitorCollabs. */
public class PersistentMonitorCollaborations extends PersistentMonitorEntity {

   /** The monitors whose values follow time stamp, name and version in a tuple. */
   public static final String[] MONITORS = {};

   public PersistentMonitorCollaborations() {
      super("CxPersistentMonitorCollabs", "collabName", MONITORS);
   }

   /** Inserts the tuples through the caller's session, which the caller commits. */
   public void insertCollabStats(PersistentSession ps, CxVector tuples) throws PersistentMonitorCollaborationsException {
      CxExceptionObject failure = insertRows(ps, tuples);
      if (failure != null) {
         throw new PersistentMonitorCollaborationsException(failure);
      }
   }
}
