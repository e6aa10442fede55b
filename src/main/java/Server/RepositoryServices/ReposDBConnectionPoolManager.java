package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;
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
      if (isTraceEnabled(6)) {
         printTrace("Creating schema for table " + MY_TABLE_NAME);
      }
      try {
         int dbms = getConfiguredDbms();
         if (dbms == 1) {
            ps.executeImmediate("create table " + MY_TABLE_NAME + " (connName nvarchar(80) not null, dbServer nvarchar(255) not null,"
                  + " dbName nvarchar(80), userName nvarchar(80), password nvarchar(255), schemaName nvarchar(80))");
            ps.executeImmediate("create unique clustered index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(connName)");
         } else if (dbms == 3) {
            ps.executeImmediate("create table " + MY_TABLE_NAME + " (connName varchar(80) not null, dbServer varchar(255) not null,"
                  + " dbName varchar(80), userName varchar(80), password varchar(255), schemaName varchar(80))");
            ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(connName)");
         } else if (dbms == 5) {
            ps.executeImmediate("create table " + MY_TABLE_NAME + " (connName varchar(80) not null, dbServer varchar(255) not null,"
                  + " dbName varchar(80), userName varchar(80), password varchar(255), schemaName varchar(80))");
            ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(connName) cluster allow reverse scans");
         } else {
            throw new RepositoryException(msg.generateMsg(2139, 6));
         }
         insertVersion(ps, MY_TABLE_NAME, REPOSITORY_VERSION_NUMBER);
      } catch (InterchangeExceptions ie) {
         throw new RepositoryException(msg.generateMsg(2006, 8, ie.getMessage()));
      }
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /**
    * Adds a session pool for each defined connection to the cache, under the connection's name.
    * No connection is opened here: a pool connects when it is first asked for a session.
    */
   public void loadDBConnections(ConnectionCache cache) throws RepositoryException {
      PersistentSession ps = getConnection();
      Vector rows = new Vector();
      try {
         ps.doService(RETRIEVE);
         while (ps.hasMoreElements()) {
            rows.addElement(ps.nextElement());
         }
         ps.release();
      } catch (PersistentSessionException pse) {
         ps.release();
         Vector args = new Vector(3);
         args.addElement(msgPrefix + ": ");
         args.addElement("database connections");
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2113, 6, args));
      }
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
      PersistentSession ps = getConnection();
      try {
         if (isTraceEnabled(4)) {
            printTrace("Deleting database connection " + connName);
         }
         CxVector key = new CxVector(1);
         key.addElement(connName);
         ps.executeImmediate(deleteQuery, key);
         if (ps.getUpdateCount() <= 0) {
            Vector args = new Vector(3);
            args.addElement(msgPrefix + ": ");
            args.addElement("database connection");
            args.addElement(connName);
            throw new RepositoryException(msg.generateMsg(2136, 6, args));
         }
         ps.release();
      } catch (InterchangeExceptions ie) {
         ps.release();
         Vector args = new Vector(4);
         args.addElement(msgPrefix + ": ");
         args.addElement("database connection");
         args.addElement(connName);
         args.addElement(ie.getMessage());
         throw new RepositoryException(msg.generateMsg(2117, 6, args));
      }
   }
}
