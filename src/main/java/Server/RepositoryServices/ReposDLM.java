package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import java.util.Vector;

/**
 * A DLM: the compiled form of a map, which the engine loads at run time. Its row names the class
 * that implements it, found under DLMs/classes of the server's home (DLM.DLMManager loads it).
 * One row of the table CxReposDLM; a map's DLM has the map's name.
 */
public class ReposDLM extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposDLM";
   private static final String MY_IDX_NAME = "ReposDLMIndex";

   private String dlmName;
   private String version;
   private String className;

   public ReposDLM() {
      super();
      setEntityName("DLM");
      initAccessors();
   }

   private ReposDLM(CxVector row) {
      this();
      dlmName = (String) row.elementAt(0);
      version = (String) row.elementAt(1);
      className = (String) row.elementAt(2);
      setEntityName(dlmName);
   }

   private void initAccessors() {
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "DLM Retrieve";
      PREDICATE_RETRIEVE = "DLM PredRetrieve";
      RETRIEVE_ACCESSOR = "select dlmName, version, className from " + MY_TABLE_NAME;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where dlmName = ?";
      deleteQuery = "delete from " + MY_TABLE_NAME + " where dlmName = ?";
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
                  + " (dlmName nvarchar(80) not null, version nvarchar(20), className nvarchar(255) not null)");
            ps.executeImmediate("create unique clustered index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(dlmName)");
         } else if (dbms == 3) {
            ps.executeImmediate("create table " + MY_TABLE_NAME
                  + " (dlmName varchar(80) not null, version varchar(20), className varchar(255) not null)");
            ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(dlmName)");
         } else if (dbms == 5) {
            ps.executeImmediate("create table " + MY_TABLE_NAME
                  + " (dlmName varchar(80) not null, version varchar(20), className varchar(255) not null)");
            ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME
                  + "(dlmName) cluster allow reverse scans");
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

   /** The stored DLM of that name; RepositoryException 2136 when there is none. */
   public ReposDLM retrieve(String aDlmName) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         CxVector key = new CxVector(1);
         key.addElement(aDlmName);
         ps.doService(PREDICATE_RETRIEVE, key);
         if (!ps.hasMoreElements()) {
            ps.release();
            Vector args = new Vector(3);
            args.addElement(msgPrefix + ": ");
            args.addElement("DLM");
            args.addElement(aDlmName);
            throw new RepositoryException(msg.generateMsg(2136, 6, args));
         }
         ReposDLM found = new ReposDLM((CxVector) ps.nextElement());
         ps.release();
         return found;
      } catch (PersistentSessionException pse) {
         ps.release();
         Vector args = new Vector(3);
         args.addElement(msgPrefix + ": ");
         args.addElement("DLM " + aDlmName);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2113, 6, args));
      }
   }

   /** Deletes this DLM's row through the caller's session, within the caller's work. */
   public void delete(PersistentSession ps) throws RepositoryException {
      if (isTraceEnabled(2)) {
         printTrace("Deleting DLM " + dlmName);
      }
      try {
         Vector key = new Vector(1);
         key.addElement(dlmName);
         ps.executeImmediate(deleteQuery, key);
      } catch (PersistentSessionException pse) {
         Vector args = new Vector(4);
         args.addElement(msgPrefix + ": ");
         args.addElement("DLM");
         args.addElement(dlmName);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2117, 6, args));
      }
   }

   public String getDLMName() {
      return dlmName;
   }

   /** The class that implements the DLM, a subclass of DLM.BaseDLM. */
   public String getClassName() {
      return className;
   }
}
