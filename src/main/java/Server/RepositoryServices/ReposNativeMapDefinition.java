package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import java.util.Vector;

/**
 * A native map: it turns a business object of one type (its source) into one of another type (its
 * destination). Its compiled form is the DLM of the same name (ReposDLM). One row of the table
 * CxReposNativeMap; no two maps have the same name.
 */
public class ReposNativeMapDefinition extends RepositoryEntity {

   private static final String REPOSITORY_VERSION_NUMBER = "4.2.1";
   private static final String MY_TABLE_NAME = "CxReposNativeMap";
   private static final String MY_IDX_NAME = "ReposNativeMapIndex";

   private String MAP_BY_BUSOBJS_RETRIEVE;
   private String MAP_BY_BUSOBJS_RETRIEVE_ACCESSOR;

   private String mapName;
   private String version;
   private String sourceBusObj;
   private String destBusObj;

   public ReposNativeMapDefinition() {
      super();
      setEntityName("NativeMap");
      initAccessors();
   }

   private ReposNativeMapDefinition(CxVector row) {
      this();
      mapName = (String) row.elementAt(0);
      version = (String) row.elementAt(1);
      sourceBusObj = (String) row.elementAt(2);
      destBusObj = (String) row.elementAt(3);
      setEntityName(mapName);
   }

   private void initAccessors() {
      myTableName = MY_TABLE_NAME;
      RETRIEVE = "NativeMap Retrieve";
      PREDICATE_RETRIEVE = "NativeMap PredRetrieve";
      RETRIEVE_ACCESSOR = "select mapName, version, sourceBusObj, destBusObj from " + MY_TABLE_NAME + " order by mapName";
      RETRIEVE_ACCESSOR_WITH_PREDICATE = "select mapName, version, sourceBusObj, destBusObj from " + MY_TABLE_NAME
            + " where mapName = ?";
      deleteQuery = "delete from " + MY_TABLE_NAME + " where mapName = ?";
      MAP_BY_BUSOBJS_RETRIEVE = "NativeMap BusObjs Retrieve";
      MAP_BY_BUSOBJS_RETRIEVE_ACCESSOR = "select mapName, version, sourceBusObj, destBusObj from " + MY_TABLE_NAME
            + " where sourceBusObj = ? and destBusObj = ? order by mapName";
   }

   public void registerSpecialAccessors(PersistentSession ps) throws RepositoryException {
      try {
         ps.registerAccessor(MAP_BY_BUSOBJS_RETRIEVE, MAP_BY_BUSOBJS_RETRIEVE_ACCESSOR);
      } catch (PersistentSessionException pse) {
         throw new RepositoryException(pse.getExceptionObject());
      }
   }

   public void createSchema(PersistentSession ps) throws RepositoryException {
      int dbms = getConfiguredDbms();
      String text = textType(dbms);
      createTables(ps, dbms, REPOSITORY_VERSION_NUMBER, true, new Table(MY_TABLE_NAME, "mapName " + text + "(80) not null, version "
            + text + "(20), sourceBusObj " + text + "(80) not null, destBusObj " + text + "(80) not null", MY_IDX_NAME, "mapName"));
   }

   /** The table has had one form only: nothing to bring up to date. */
   public void upgrade() throws RepositoryException {
   }

   /** The stored map of that name; RepositoryException 2136 when there is none. */
   public ReposNativeMapDefinition retrieve(String aMapName) throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(aMapName);
      return new ReposNativeMapDefinition(retrieveRow(PREDICATE_RETRIEVE, key, "map", aMapName, true));
   }

   /**
    * The stored map from the source business object to the destination one (the first by name
    * where there are several); RepositoryException 2136 when there is none.
    */
   public ReposNativeMapDefinition retrieve(String aSourceBusObj, String aDestBusObj) throws RepositoryException {
      CxVector key = new CxVector(2);
      key.addElement(aSourceBusObj);
      key.addElement(aDestBusObj);
      String name = "from " + aSourceBusObj + " to " + aDestBusObj;
      return new ReposNativeMapDefinition(retrieveRow(MAP_BY_BUSOBJS_RETRIEVE, key, "map", name, true));
   }

   /** Every stored map, by name. */
   public Vector retrieveAll() throws RepositoryException {
      Vector rows = retrieveRows(RETRIEVE, null, "maps", true);
      Vector found = new Vector();
      for (int i = 0; i < rows.size(); i++) {
         found.addElement(new ReposNativeMapDefinition((CxVector) rows.elementAt(i)));
      }
      return found;
   }

   /**
    * Deletes this map's row through the caller's session, within the caller's work; with
    * deleteDLM, also the row of its DLM, where there is one.
    */
   public void delete(PersistentSession ps, boolean deleteDLM) throws RepositoryException {
      if (isTraceEnabled(2)) {
         printTrace("Deleting map " + mapName);
      }
      deleteByKey(ps, deleteQuery, mapName, "map", false);
      if (deleteDLM) {
         ReposDLM dlm;
         try {
            dlm = new ReposDLM().retrieve(mapName);
         } catch (RepositoryException e) {
            if (e.getExceptionObject().getMsgNumber() == 2136) {
               return;
            }
            throw e;
         }
         dlm.delete(ps);
      }
   }

   public String getMapName() {
      return mapName;
   }

   public String getSourceBusObj() {
      return sourceBusObj;
   }

   public String getDestBusObj() {
      return destBusObj;
   }
}
