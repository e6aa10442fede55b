package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import java.util.Vector;

/**
 * A relationship: it ties together the business objects that stand for one thing in several
 * applications, each application's side being one of its roles. Its row of the table
 * CxReposRelnDefn holds its name, version and whether it is active (started); its roles are the
 * rows of CxReposRelnRole with its name.
 */
public class ReposRelnDefinition extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposRelnDefn";
   private static final String MY_IDX_NAME = "ReposRelnDefnIndex";
   private static final String ROLE_TABLE_NAME = "CxReposRelnRole";
   private static final String ROLE_IDX_NAME = "ReposRelnRoleIndex";

   private String ROLE_RETRIEVE;
   private String ROLE_RETRIEVE_ACCESSOR;
   private String deleteRolesQuery;

   private String relnName;
   private String version;
   private boolean active;
   private Vector roleNames = new Vector();

   public ReposRelnDefinition() {
      super();
      setEntityName("Relationship");
      initAccessors();
   }

   private void initAccessors() {
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "Reln Retrieve";
      PREDICATE_RETRIEVE = "Reln PredRetrieve";
      RETRIEVE_ACCESSOR = "select relnName, version, active from " + MY_TABLE_NAME;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where relnName = ?";
      deleteQuery = "delete from " + MY_TABLE_NAME + " where relnName = ?";
      ROLE_RETRIEVE = "Reln Role Retrieve";
      ROLE_RETRIEVE_ACCESSOR = "select roleName from " + ROLE_TABLE_NAME + " where relnName = ? order by roleName";
      deleteRolesQuery = "delete from " + ROLE_TABLE_NAME + " where relnName = ?";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
      try {
         ps.registerAccessor(ROLE_RETRIEVE, ROLE_RETRIEVE_ACCESSOR);
      } catch (PersistentSessionException pse) {
         throw new RepositoryException(pse.getExceptionObject());
      }
   }

   /** Creates the relationship table and its roles table, each with its version row. */
   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, true,
            new Table(MY_TABLE_NAME, "relnName " + text + "(80) not null, version " + text + "(20), active "
                  + (dbms == 1 ? "int" : "integer") + " not null", MY_IDX_NAME, "relnName"),
            new Table(ROLE_TABLE_NAME, "relnName " + text + "(80) not null, roleName " + text + "(80) not null", ROLE_IDX_NAME,
                  "relnName, roleName"));
   }

   /** The tables have had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** The stored relationship of that name with its roles; RepositoryException 2136 when there is none. */
   public ReposRelnDefinition retrieve(String aRelnName) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         CxVector key = new CxVector(1);
         key.addElement(aRelnName);
         ps.doService(PREDICATE_RETRIEVE, key);
         if (!ps.hasMoreElements()) {
            ps.release();
            throw failure(2136, "relationship", aRelnName);
         }
         CxVector row = (CxVector) ps.nextElement();
         ReposRelnDefinition found = new ReposRelnDefinition();
         found.relnName = (String) row.elementAt(0);
         found.version = (String) row.elementAt(1);
         found.active = ((Number) row.elementAt(2)).intValue() != 0;
         found.setEntityName(found.relnName);
         ps.doService(ROLE_RETRIEVE, key);
         while (ps.hasMoreElements()) {
            found.roleNames.addElement(((CxVector) ps.nextElement()).elementAt(0));
         }
         ps.release();
         return found;
      } catch (PersistentSessionException pse) {
         ps.release();
         throw retrieveFailure("relationship " + aRelnName, pse, true);
      }
   }

   /** Deletes this relationship's row and its roles through the caller's session, within the caller's work. */
   public void delete(PersistentSession ps) throws RepositoryException {
      if (isTraceEnabled(2)) {
         printTrace("Deleting relationship " + relnName);
      }
      deleteByKey(ps, deleteRolesQuery, relnName, "relationship", false);
      deleteByKey(ps, deleteQuery, relnName, "relationship", false);
   }

   public String getRelnName() {
      return relnName;
   }

   /** Whether the relationship is started: an active relationship is not deleted. */
   public boolean isActive() {
      return active;
   }

   public boolean hasRole(String roleName) {
      return roleNames.contains(roleName);
   }
}
