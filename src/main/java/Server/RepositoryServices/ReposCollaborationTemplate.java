package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import java.util.Vector;

/**
 * A collaboration template of the repository, from which its collaboration objects are made: one
 * row of the table CxReposCollabTemplate.
 */
public class ReposCollaborationTemplate extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposCollabTemplate";
   private static final String MY_IDX_NAME = "ReposCollabTemplateIndex";

   private String templateName;

   public ReposCollaborationTemplate() {
      super();
      setEntityName("CollaborationTemplate");
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "CollabTemplate Retrieve";
      PREDICATE_RETRIEVE = "CollabTemplate PredRetrieve";
      RETRIEVE_ACCESSOR = "select templateName from " + MY_TABLE_NAME;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where templateName = ?";
      deleteQuery = "delete from " + MY_TABLE_NAME + " where templateName = ?";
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
            ps.executeImmediate("create table " + MY_TABLE_NAME + " (templateName nvarchar(80) not null)");
         } else if (dbms == 3 || dbms == 5) {
            ps.executeImmediate("create table " + MY_TABLE_NAME + " (templateName varchar(80) not null)");
         } else {
            throw new RepositoryException(msg.generateMsg(2139, 6));
         }
         ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(templateName)");
         insertVersion(ps, MY_TABLE_NAME, REPOSITORY_VERSION_NUMBER);
      } catch (InterchangeExceptions ie) {
         throw new RepositoryException(msg.generateMsg(2006, 8, ie.getMessage()));
      }
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** The stored template of that name; RepositoryException 2136 when there is none. */
   public ReposCollaborationTemplate retrieve(String aName) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         CxVector key = new CxVector(1);
         key.addElement(aName);
         ps.doService(PREDICATE_RETRIEVE, key);
         if (!ps.hasMoreElements()) {
            ps.release();
            Vector args = new Vector(3);
            args.addElement(msgPrefix + ": ");
            args.addElement("collaboration template");
            args.addElement(aName);
            throw new RepositoryException(msg.generateMsg(2136, 6, args));
         }
         CxVector row = (CxVector) ps.nextElement();
         ps.release();
         ReposCollaborationTemplate found = new ReposCollaborationTemplate();
         found.templateName = (String) row.elementAt(0);
         found.setEntityName(found.templateName);
         return found;
      } catch (PersistentSessionException pse) {
         ps.release();
         Vector args = new Vector(3);
         args.addElement(msgPrefix + ": ");
         args.addElement("collaboration template " + aName);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2113, 6, args));
      }
   }

   /**
    * Deletes this template through the caller's session, inside whatever work it has begun;
    * RepositoryException 2136 when it was not there.
    */
   public void delete(PersistentSession ps) throws RepositoryException {
      Vector v = new Vector(1);
      v.addElement(templateName);
      try {
         if (isTraceEnabled(4)) {
            printTrace("Deleting " + getEntityName());
         }
         ps.executeImmediate(deleteQuery, v);
      } catch (PersistentSessionException pse) {
         Vector args = new Vector(4);
         args.addElement(msgPrefix + ": ");
         args.addElement("collaboration template");
         args.addElement(templateName);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2117, 6, args));
      }
      if (ps.getUpdateCount() <= 0) {
         Vector args = new Vector(3);
         args.addElement(msgPrefix + ": ");
         args.addElement("collaboration template");
         args.addElement(templateName);
         throw new RepositoryException(msg.generateMsg(2136, 6, args));
      }
   }
}
