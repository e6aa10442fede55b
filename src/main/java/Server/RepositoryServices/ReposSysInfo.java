package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import java.util.Vector;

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
      if (isTraceEnabled(6)) {
         printTrace("Creating schema for table " + MY_TABLE_NAME);
      }
      try {
         int dbms = getConfiguredDbms();
         if (dbms == 1 || dbms == 3 || dbms == 5) {
            ps.executeImmediate("create table " + MY_TABLE_NAME
                  + " (infoName varchar(80) not null, infoValue varchar(255), description varchar(255))");
            ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(infoName)");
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

   /** The stored entry of that name; RepositoryException 2136 when there is none. */
   public ReposSysInfo retrieve(String aName) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         CxVector key = new CxVector(1);
         key.addElement(aName);
         ps.doService(PREDICATE_RETRIEVE, key);
         if (!ps.hasMoreElements()) {
            ps.release();
            Vector args = new Vector(3);
            args.addElement(msgPrefix + ": ");
            args.addElement("system entry");
            args.addElement(aName);
            throw new RepositoryException(msg.generateMsg(2136, 6, args));
         }
         CxVector row = (CxVector) ps.nextElement();
         ps.release();
         ReposSysInfo found = new ReposSysInfo((String) row.elementAt(0), (String) row.elementAt(1), (String) row.elementAt(2));
         found.dirty = false;
         return found;
      } catch (PersistentSessionException pse) {
         ps.release();
         Vector args = new Vector(3);
         args.addElement("");
         args.addElement("system entry " + aName);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2113, 6, args));
      }
   }

   /** Inserts this entry. */
   public void write() throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         if (isTraceEnabled(2)) {
            printTrace("Writing " + getEntityName());
         }
         CxVector v = new CxVector(3);
         v.addElement(name);
         v.addElement(value);
         v.addElement(description);
         ps.executeImmediate(writeQuery, v);
         ps.release();
         dirty = false;
      } catch (PersistentSessionException pse) {
         ps.release();
         Vector args = new Vector(4);
         args.addElement(msgPrefix + ": ");
         args.addElement("system entry");
         args.addElement(name);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2118, 6, args));
      }
   }

   public String getValue() {
      return value;
   }
}
