package Server.RepositoryServices;

import PrineVel.CxVector;
import PrineVel.Exceptions.InterchangeExceptions;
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
      if (isTraceEnabled(6)) {
         printTrace("Creating schema for table " + MY_TABLE_NAME);
      }
      try {
         int dbms = getConfiguredDbms();
         if (dbms == 1) {
            ps.executeImmediate("create table " + MY_TABLE_NAME + " (mapName nvarchar(80) not null, version nvarchar(20),"
                  + " sourceBusObj nvarchar(80) not null, destBusObj nvarchar(80) not null)");
            ps.executeImmediate("create unique clustered index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(mapName)");
         } else if (dbms == 3) {
            ps.executeImmediate("create table " + MY_TABLE_NAME + " (mapName varchar(80) not null, version varchar(20),"
                  + " sourceBusObj varchar(80) not null, destBusObj varchar(80) not null)");
            ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME + "(mapName)");
         } else if (dbms == 5) {
            ps.executeImmediate("create table " + MY_TABLE_NAME + " (mapName varchar(80) not null, version varchar(20),"
                  + " sourceBusObj varchar(80) not null, destBusObj varchar(80) not null)");
            ps.executeImmediate("create unique index " + MY_IDX_NAME + " on " + MY_TABLE_NAME
                  + "(mapName) cluster allow reverse scans");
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

   /** The stored map of that name; RepositoryException 2136 when there is none. */
   public ReposNativeMapDefinition retrieve(String aMapName) throws RepositoryException {
      CxVector key = new CxVector(1);
      key.addElement(aMapName);
      Vector found = query(PREDICATE_RETRIEVE, key, "map " + aMapName);
      if (found.isEmpty()) {
         throw notFound(aMapName);
      }
      return (ReposNativeMapDefinition) found.firstElement();
   }

   /**
    * The stored map from the source business object to the destination one (the first by name
    * where there are several); RepositoryException 2136 when there is none.
    */
   public ReposNativeMapDefinition retrieve(String aSourceBusObj, String aDestBusObj) throws RepositoryException {
      CxVector key = new CxVector(2);
      key.addElement(aSourceBusObj);
      key.addElement(aDestBusObj);
      Vector found = query(MAP_BY_BUSOBJS_RETRIEVE, key, "map from " + aSourceBusObj + " to " + aDestBusObj);
      if (found.isEmpty()) {
         throw notFound("from " + aSourceBusObj + " to " + aDestBusObj);
      }
      return (ReposNativeMapDefinition) found.firstElement();
   }

   /** Every stored map, by name. */
   public Vector retrieveAll() throws RepositoryException {
      return query(RETRIEVE, null, "maps");
   }

   private Vector query(String accessor, CxVector key, String what) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         ps.doService(accessor, key);
         Vector found = new Vector();
         while (ps.hasMoreElements()) {
            found.addElement(new ReposNativeMapDefinition((CxVector) ps.nextElement()));
         }
         ps.release();
         return found;
      } catch (PersistentSessionException pse) {
         ps.release();
         Vector args = new Vector(3);
         args.addElement(msgPrefix + ": ");
         args.addElement(what);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2113, 6, args));
      }
   }

   private RepositoryException notFound(String what) {
      Vector args = new Vector(3);
      args.addElement(msgPrefix + ": ");
      args.addElement("map");
      args.addElement(what);
      return new RepositoryException(msg.generateMsg(2136, 6, args));
   }

   /**
    * Deletes this map's row through the caller's session, within the caller's work; with
    * deleteDLM, also the row of its DLM, where there is one.
    */
   public void delete(PersistentSession ps, boolean deleteDLM) throws RepositoryException {
      if (isTraceEnabled(2)) {
         printTrace("Deleting map " + mapName);
      }
      try {
         Vector key = new Vector(1);
         key.addElement(mapName);
         ps.executeImmediate(deleteQuery, key);
      } catch (PersistentSessionException pse) {
         Vector args = new Vector(4);
         args.addElement(msgPrefix + ": ");
         args.addElement("map");
         args.addElement(mapName);
         args.addElement(pse.getMessage());
         throw new RepositoryException(msg.generateMsg(2117, 6, args));
      }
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
