package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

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
      int dbms = getConfiguredDbms();
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, false, new Table(MY_TABLE_NAME, "templateName " + textType(dbms) + "(80) not null",
            MY_IDX_NAME, "templateName"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** The stored template of that name; RepositoryException 2136 when there is none. */
   public ReposCollaborationTemplate retrieve(String aName) throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(aName);
      CxVector row = retrieveRow(PREDICATE_RETRIEVE, key, "collaboration template", aName, true);
      ReposCollaborationTemplate found = new ReposCollaborationTemplate();
      found.templateName = (String) row.elementAt(0);
      found.setEntityName(found.templateName);
      return found;
   }

   /**
    * Deletes this template through the caller's session, inside whatever work it has begun;
    * RepositoryException 2136 when it was not there.
    */
   public void delete(PersistentSession ps) throws RepositoryException {
      if (isTraceEnabled(4)) {
         printTrace("Deleting " + getEntityName());
      }
      deleteByKey(ps, deleteQuery, templateName, "collaboration template", true);
   }
}
