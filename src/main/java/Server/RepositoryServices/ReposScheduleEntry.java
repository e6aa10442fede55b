package Server.RepositoryServices;

import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import java.util.Vector;

/**
 * The scheduled actions on the repository's components: one row of CxReposSchedule each, naming
 * the component by its name, its type (the entry's subtype) and its version, and the action.
 */
public class ReposScheduleEntry extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposSchedule";
   private static final String MY_IDX_NAME = "ReposScheduleIndex";

   public ReposScheduleEntry() {
      super();
      setEntityName("ScheduleEntry");
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "Schedule Retrieve";
      PREDICATE_RETRIEVE = "Schedule PredRetrieve";
      RETRIEVE_ACCESSOR = "select entityName, entityType, entityVersion, action from " + MY_TABLE_NAME;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where entityType = ? and entityName = ?";
      deleteQuery = "delete from " + MY_TABLE_NAME + " where entityType = ? and entityName = ?";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, false, new Table(MY_TABLE_NAME, "entityName " + text + "(80) not null, entityType "
            + (dbms == 5 ? "integer" : "int") + " not null, entityVersion " + text + "(20), action " + text + "(80) not null", MY_IDX_NAME,
            "entityType, entityName, entityVersion, action"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /**
    * Deletes every scheduled action on the component of that type, name and version (of any
    * version where none is given) through the caller's session, within the caller's work.
    */
   public void deleteAll(PersistentSession ps, int subType, String name, String version) throws RepositoryException {
      if (isTraceEnabled(4)) {
         printTrace("Deleting the schedule of " + name);
      }
      Vector params = new Vector(3);
      params.addElement(Integer.valueOf(subType));
      params.addElement(name);
      if (version != null) {
         params.addElement(version);
      }
      try {
         ps.executeImmediate(version == null ? deleteQuery : deleteQuery + " and entityVersion = ?", params);
      } catch (PersistentSessionException pse) {
         throw failure(2117, "schedule of", name, pse);
      }
   }
}
