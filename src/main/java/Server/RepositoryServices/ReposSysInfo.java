/*
 * Holds one named system value and its description as a row of CxReposSysInfo. The constructors
 * call initAccessors, and getConnection needs those accessors to be set before it can register
 * them. retrieve reads one row by name and returns a new instance marked not dirty. write inserts
 * this instance's fields through a session of its own.
 */
package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

/**
 * A named value of the repository about the system itself (for example CwAuthCheck), with a
 * description: one row of the table CxReposSysInfo.
 */
public class ReposSysInfo extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposSysInfo";
   private static final String MY_IDX_NAME = "ReposSysInfoIndex";

   private String name;
   private String value;
   private String description;

   /**
    * Builds a lookup handle: its name, value and description stay null, so it serves only to call
    * retrieve.
    */
   public ReposSysInfo() {
      super();
      setEntityName("SysInfo");
      initAccessors();
   }

   public ReposSysInfo(String aName, String aValue, String aDescription) {
      super();
      setEntityName(aName);
      name = aName;
      value = aValue;
      description = aDescription;
      initAccessors();
      // Marked dirty because an entry built from values has not been stored yet.
      dirty = true;
   }

   private void initAccessors() {
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "SysInfo Retrieve";
      PREDICATE_RETRIEVE = "SysInfo PredRetrieve";
      RETRIEVE_ACCESSOR = "select infoName, infoValue, description from " + MY_TABLE_NAME;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where infoName = ?";
      writeQuery = "insert into " + MY_TABLE_NAME + " (infoName, infoValue, description) values (?, ?, ?)";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      // The columns are varchar on every DBMS, not textType, and clustered is false, so the index
      // is a plain unique one. A DBMS other than 1, 3 or 5 still fails with 2139, reported as
      // 2006.
      createTables(ps, getConfiguredDbms(), REPOSITORY_VERSION_NUMBER, false, new Table(MY_TABLE_NAME,
            "infoName varchar(80) not null, infoValue varchar(255), description varchar(255)", MY_IDX_NAME, "infoName"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** The stored entry of that name; RepositoryException 2136 when there is none. */
   public ReposSysInfo retrieve(String aName) throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(aName);
      // prefixed is false, so a session error's 2113 message has no class-name prefix. No matching
      // row gives 2136.
      CxVector row = retrieveRow(PREDICATE_RETRIEVE, key, "system entry", aName, false);
      ReposSysInfo found = new ReposSysInfo((String) row.elementAt(0), (String) row.elementAt(1), (String) row.elementAt(2));
      // The constructor set dirty, but this row matches what is stored.
      found.dirty = false;
      return found;
   }

   /** Inserts this entry. */
   public void write() throws RepositoryException {
      if (isTraceEnabled(2)) {
         printTrace("Writing " + getEntityName());
      }
      CxVector v = new CxVector(3);
      v.addElement(name);
      v.addElement(value);
      v.addElement(description);
      // This only inserts: a name already present breaks the unique index on infoName, and the
      // failure comes back as 2118.
      executeStatement(writeQuery, v, 2118, "system entry", name);
      // Reached only when the insert succeeded, because executeStatement throws on failure.
      dirty = false;
   }

   public String getValue() {
      return value;
   }
}
