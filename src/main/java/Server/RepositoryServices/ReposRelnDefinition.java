package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.InterchangeExceptions;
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
      if (isTraceEnabled(6)) {
         printTrace("Creating schema for tables " + MY_TABLE_NAME + " and " + ROLE_TABLE_NAME);
      }
      try {
         int dbms = getConfiguredDbms();
         if (dbms == 1) {
            ps.executeImmediate("create table " + MY_TABLE_NAME
                  + " (relnName nvarchar(80) not null, version nvarchar(20), active int not null)");
            ps.executeImmediate("create unique clustered index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(relnName)");
            ps.executeImmediate("create table " + ROLE_TABLE_NAME
                  + " (relnName nvarchar(80) not null, roleName nvarchar(80) not null)");
            ps.executeImmediate("create unique clustered index " + ROLE_IDX_NAME + " on " + ROLE_TABLE_NAME
                  + "(relnName, roleName)");
         } else if (dbms == 3) {
            ps.executeImmediate("create table " + MY_TABLE_NAME
                  + " (relnName varchar(80) not null, version varchar(20), active integer not null)");
            ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(relnName)");
            ps.executeImmediate("create table " + ROLE_TABLE_NAME
                  + " (relnName varchar(80) not null, roleName varchar(80) not null)");
            ps.executeImmediate("create unique index " + ROLE_IDX_NAME + " on " + ROLE_TABLE_NAME + "(relnName, roleName)");
         } else if (dbms == 5) {
            ps.executeImmediate("create table " + MY_TABLE_NAME
                  + " (relnName varchar(80) not null, version varchar(20), active integer not null)");
            ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME
                  + "(relnName) cluster allow reverse scans");
            ps.executeImmediate("create table " + ROLE_TABLE_NAME
                  + " (relnName varchar(80) not null, roleName varchar(80) not null)");
            ps.executeImmediate("create unique index " + ROLE_IDX_NAME + " on " + ROLE_TABLE_NAME
                  + "(relnName, roleName) cluster allow reverse scans");
         } else {
            throw new RepositoryException(msg.generateMsg(2139, 6));
         }
         insertVersion(ps, MY_TABLE_NAME, REPOSITORY_VERSION_NUMBER);
         insertVersion(ps, ROLE_TABLE_NAME, REPOSITORY_VERSION_NUMBER);
      } catch (InterchangeExceptions ie) {
         throw new RepositoryException(msg.generateMsg(2006, 8, ie.getMessage()));
      }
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
            Vector args = new Vector(3);
            args.addElement(msgPrefix + ": ");
            args.addElement("relationship");
            args.addElement(aRelnName);
            throw new RepositoryException(msg.generateMsg(2136, 6, args));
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
         Vector args = new Vector(3);
         args.addElement(msgPrefix + ": ");
         args.addElement("relationship " + aRelnName);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2113, 6, args));
      }
   }

   /** Deletes this relationship's row and its roles through the caller's session, within the caller's work. */
   public void delete(PersistentSession ps) throws RepositoryException {
      if (isTraceEnabled(2)) {
         printTrace("Deleting relationship " + relnName);
      }
      try {
         Vector key = new Vector(1);
         key.addElement(relnName);
         ps.executeImmediate(deleteRolesQuery, key);
         ps.executeImmediate(deleteQuery, key);
      } catch (PersistentSessionException pse) {
         Vector args = new Vector(4);
         args.addElement(msgPrefix + ": ");
         args.addElement("relationship");
         args.addElement(relnName);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2117, 6, args));
      }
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
