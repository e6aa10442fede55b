package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.ConnectionCache;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.PersistentServices.SessionPool;

import java.util.Vector;

/**
 * The database connections defined in the repository, one row of the table CxReposDBConnPool
 * each: its name, the JDBC URL of its database server, the database and schema its sessions work
 * in, and the user they log in as. The engine makes one session pool of each (loadDBConnections).
 * One instance serves them all (getInstance).
 */
public class ReposDBConnectionPoolManager extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposDBConnPool";
   private static final String MY_IDX_NAME = "ReposDBConnPoolIndex";

   private static ReposDBConnectionPoolManager instance;

   private ReposDBConnectionPoolManager() {
      super();
      setEntityName("DBConnection");
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "DBConnection Retrieve";
      PREDICATE_RETRIEVE = "DBConnection PredRetrieve";
      RETRIEVE_ACCESSOR = "select connName, dbServer, dbName, userName, password, schemaName from " + MY_TABLE_NAME;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where connName = ?";
      deleteQuery = "delete from " + MY_TABLE_NAME + " where connName = ?";
   }

   public static synchronized ReposDBConnectionPoolManager getInstance() {
      if (instance == null) {
         instance = new ReposDBConnectionPoolManager();
      }
      return instance;
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, true, new Table(MY_TABLE_NAME, "connName " + text + "(80) not null, dbServer "
            + text + "(255) not null, dbName " + text + "(80), userName " + text + "(80), password " + text + "(255), schemaName " + text
            + "(80)", MY_IDX_NAME, "connName"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /**
    * Adds a session pool for each defined connection to the cache, under the connection's name.
    * No connection is opened here: a pool connects when it is first asked for a session.
    */
   public void loadDBConnections(ConnectionCache cache) throws RepositoryException {
      Vector rows = retrieveRows(RETRIEVE, null, "database connections", true);
      for (int i = 0; i < rows.size(); i++) {
         CxVector row = (CxVector) rows.elementAt(i);
         if (isTraceEnabled(2)) {
            printTrace("Loading database connection " + row.elementAt(0));
         }
         cache.addPool((String) row.elementAt(0), new SessionPool((String) row.elementAt(1), (String) row.elementAt(3),
               (String) row.elementAt(4), (String) row.elementAt(2), (String) row.elementAt(5)));
      }
   }

   /** Deletes the connection of that name; RepositoryException 2117 (of 2136 when there is none). */
   public void deleteDBConnection(String connName) throws RepositoryException {
      if (isTraceEnabled(4)) {
         printTrace("Deleting database connection " + connName);
      }
      CxVector key = new CxVector(1);
      key.addElement(connName);
      if (executeStatement(deleteQuery, key, 2117, "database connection", connName) <= 0) {
         throw failure(2117, "database connection", connName, failure(2136, "database connection", connName));
      }
   }
}
