package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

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
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, true, new Table(MY_TABLE_NAME,
            "dlmName " + text + "(80) not null, version " + text + "(20), className " + text + "(255) not null", MY_IDX_NAME, "dlmName"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** The stored DLM of that name; RepositoryException 2136 when there is none. */
   public ReposDLM retrieve(String aDlmName) throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(aDlmName);
      return new ReposDLM(retrieveRow(PREDICATE_RETRIEVE, key, "DLM", aDlmName, true));
   }

   /** Deletes this DLM's row through the caller's session, within the caller's work. */
   public void delete(PersistentSession ps) throws RepositoryException {
      if (isTraceEnabled(2)) {
         printTrace("Deleting DLM " + dlmName);
      }
      deleteByKey(ps, deleteQuery, dlmName, "DLM", false);
   }

   public String getDLMName() {
      return dlmName;
   }

   /** The class that implements the DLM, a subclass of DLM.BaseDLM. */
   public String getClassName() {
      return className;
   }
}
