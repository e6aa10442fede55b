package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

/**
 * A benchmark defined in the repository: its name, its type (e.g. CollaborationThroughputBenchMark)
 * and its status, 0 while it runs. One row of the table CxReposBenchMark.
 */
public class ReposBenchMark extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposBenchMark";
   private static final String MY_IDX_NAME = "ReposBenchMarkIndex";

   private String benchName;
   private String benchType;
   private int status;

   public ReposBenchMark() {
      super();
      setEntityName("BenchMark");
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "BenchMark Retrieve";
      PREDICATE_RETRIEVE = "BenchMark PredRetrieve";
      RETRIEVE_ACCESSOR = "select benchName, benchType, status from " + MY_TABLE_NAME;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where benchName = ?";
      deleteQuery = "delete from " + MY_TABLE_NAME + " where benchName = ?";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, false, new Table(MY_TABLE_NAME, "benchName " + text + "(80) not null, benchType "
            + text + "(80), status " + (dbms == 5 ? "integer" : "int") + " not null", MY_IDX_NAME, "benchName"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** The stored benchmark of that name; RepositoryException 2136 when there is none. */
   public ReposBenchMark retrieve(String aName) throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(aName);
      CxVector row = retrieveRow(PREDICATE_RETRIEVE, key, "benchmark", aName, false);
      ReposBenchMark found = new ReposBenchMark();
      found.benchName = (String) row.elementAt(0);
      found.benchType = (String) row.elementAt(1);
      found.status = ((Number) row.elementAt(2)).intValue();
      found.setEntityName(found.benchName);
      return found;
   }

   /**
    * Deletes this benchmark through the caller's session (inside the caller's work);
    * RepositoryException 2136 when it was not there.
    */
   public void deleteBenchmark(PersistentSession ps) throws RepositoryException {
      if (isTraceEnabled(4)) {
         printTrace("Deleting benchmark " + benchName);
      }
      deleteByKey(ps, deleteQuery, benchName, "benchmark", true);
   }

   public String getName() {
      return benchName;
   }

   public int getStatus() {
      return status;
   }
}
