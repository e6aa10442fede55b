package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import java.util.Vector;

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
      if (isTraceEnabled(6)) {
         printTrace("Creating schema for table " + MY_TABLE_NAME);
      }
      try {
         int dbms = getConfiguredDbms();
         if (dbms == 1) {
            ps.executeImmediate("create table " + MY_TABLE_NAME
                  + " (benchName nvarchar(80) not null, benchType nvarchar(80), status int not null)");
         } else if (dbms == 3) {
            ps.executeImmediate("create table " + MY_TABLE_NAME
                  + " (benchName varchar(80) not null, benchType varchar(80), status int not null)");
         } else if (dbms == 5) {
            ps.executeImmediate("create table " + MY_TABLE_NAME
                  + " (benchName varchar(80) not null, benchType varchar(80), status integer not null)");
         } else {
            throw new RepositoryException(msg.generateMsg(2139, 6));
         }
         ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(benchName)");
         insertVersion(ps, MY_TABLE_NAME, REPOSITORY_VERSION_NUMBER);
      } catch (InterchangeExceptions ie) {
         throw new RepositoryException(msg.generateMsg(2006, 8, ie.getMessage()));
      }
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** The stored benchmark of that name; RepositoryException 2136 when there is none. */
   public ReposBenchMark retrieve(String aName) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         CxVector key = new CxVector(1);
         key.addElement(aName);
         ps.doService(PREDICATE_RETRIEVE, key);
         if (!ps.hasMoreElements()) {
            ps.release();
            Vector args = new Vector(3);
            args.addElement(msgPrefix + ": ");
            args.addElement("benchmark");
            args.addElement(aName);
            throw new RepositoryException(msg.generateMsg(2136, 6, args));
         }
         CxVector row = (CxVector) ps.nextElement();
         ps.release();
         ReposBenchMark found = new ReposBenchMark();
         found.benchName = (String) row.elementAt(0);
         found.benchType = (String) row.elementAt(1);
         found.status = ((Number) row.elementAt(2)).intValue();
         found.setEntityName(found.benchName);
         return found;
      } catch (PersistentSessionException pse) {
         ps.release();
         Vector args = new Vector(3);
         args.addElement("");
         args.addElement("benchmark " + aName);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2113, 6, args));
      }
   }

   /**
    * Deletes this benchmark through the caller's session (inside the caller's work);
    * RepositoryException 2136 when it was not there.
    */
   public void deleteBenchmark(PersistentSession ps) throws RepositoryException {
      Vector args = new Vector(4);
      args.addElement(msgPrefix + ": ");
      args.addElement("benchmark");
      args.addElement(benchName);
      try {
         if (isTraceEnabled(4)) {
            printTrace("Deleting benchmark " + benchName);
         }
         CxVector key = new CxVector(1);
         key.addElement(benchName);
         ps.executeImmediate(deleteQuery, key);
         if (ps.getUpdateCount() <= 0) {
            throw new RepositoryException(msg.generateMsg(2136, 6, args));
         }
      } catch (PersistentSessionException pse) {
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2117, 6, args));
      }
   }

   public String getName() {
      return benchName;
   }

   public int getStatus() {
      return status;
   }
}
