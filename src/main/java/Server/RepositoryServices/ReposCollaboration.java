package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

/**
 * A collaboration object of the repository, made from a collaboration template: one row of the
 * table CxReposCollaboration, which names the template.
 */
public class ReposCollaboration extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposCollaboration";
   private static final String MY_IDX_NAME = "ReposCollaborationIndex";

   private String collabName;
   private String templateName;

   public ReposCollaboration() {
      super();
      setEntityName("Collaboration");
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "Collaboration Retrieve";
      PREDICATE_RETRIEVE = "Collaboration PredRetrieve";
      RETRIEVE_ACCESSOR = "select collabName, templateName from " + MY_TABLE_NAME;
      RETRIEVE_ACCESSOR_WITH_PREDICATE = RETRIEVE_ACCESSOR + " where collabName = ?";
      deleteQuery = "delete from " + MY_TABLE_NAME + " where collabName = ?";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, false, new Table(MY_TABLE_NAME,
            "collabName " + text + "(80) not null, templateName " + text + "(80) not null", MY_IDX_NAME, "collabName"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** The stored collaboration of that name; RepositoryException 2136 when there is none. */
   public ReposCollaboration retrieve(String aName) throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(aName);
      CxVector row = retrieveRow(PREDICATE_RETRIEVE, key, "collaboration", aName, true);
      ReposCollaboration found = new ReposCollaboration();
      found.collabName = (String) row.elementAt(0);
      found.templateName = (String) row.elementAt(1);
      found.setEntityName(found.collabName);
      return found;
   }

   /**
    * Deletes this collaboration through the caller's session, inside whatever work it has begun;
    * RepositoryException 2136 when it was not there.
    */
   public void delete(PersistentSession ps) throws RepositoryException {
      if (isTraceEnabled(4)) {
         printTrace("Deleting " + getEntityName());
      }
      deleteByKey(ps, deleteQuery, collabName, "collaboration", true);
   }

   /** The template that this collaboration is made from. */
   public String getTemplateName() {
      return templateName;
   }
}
