package Server.RepositoryServices;

import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.CxVector;
import PrineVel.CxVersion;
import PrineVel.EngineGlobals;
import PrineVel.EngineInterface;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.Tracing.Trace;
import PrineVel.Tracing.TraceObject;

import java.util.Vector;

/**
 * The base of the repository's entities: each maps to one table of the repository database. A
 * subclass names its table and its statements in the protected fields; the sessions it gets from
 * getConnection() have the RETRIEVE and PREDICATE_RETRIEVE accessors and its special accessors
 * registered. Each table's version is a row of the version table CxReposVersion, written when the
 * table is created; the boot creates the tables whose version row is missing.
 */
public abstract class RepositoryEntity {

   /** The table that holds the version of each entity's table. */
   protected static final String VERSION_TABLE_NAME = "CxReposVersion";
   private static final String VERSION_IDX_NAME = "ReposVersionIndex";
   private static final String VERSION_TABLE_VERSION = "4.2.1";

   private static final String TRACE_NAME = "Repository Services";
   /** The logical id of the repository's sessions. */
   private static final int REPOSITORY_SESSIONS = 2;

   protected String myTableName;
   protected String RETRIEVE;
   protected String PREDICATE_RETRIEVE;
   protected String RETRIEVE_ACCESSOR;
   protected String RETRIEVE_ACCESSOR_WITH_PREDICATE;
   protected String updateQuery;
   protected String writeQuery;
   protected String deleteQuery;
   /** Put before the entity's name in its messages. */
   protected String msgPrefix = getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
   /** Set when a field changed since the entity was built or stored. */
   protected boolean dirty;
   protected CxMsgFormat msg = CxContext.msgs;

   private int reposObjType;
   private String entityName;
   private Trace trace;
   private TraceObject traceObject;

   protected RepositoryEntity() {
      EngineInterface engine = EngineGlobals.getEngine();
      if (engine != null) {
         try {
            trace = (Trace) engine.getInterchangeObject("TraceHandle");
            traceObject = trace.getMyTraceObject(TRACE_NAME);
         } catch (InterchangeExceptions e) {
            trace = null;
         }
      }
   }

   /** Registers the entity's own named accessors on a session. */
   public abstract void registerSpecialAccessors(PersistentSession ps) throws RepositoryException;

   /** Creates the entity's table (and its version row) through the given session. */
   public abstract void createSchema(PersistentSession ps) throws RepositoryException;

   /** Brings an existing table and its default rows up to date. */
   public abstract void upgrade() throws RepositoryException;

   protected void setReposObjType(int type) {
      reposObjType = type;
   }

   protected void setEntityName(String name) {
      entityName = name;
   }

   protected String getEntityName() {
      return entityName;
   }

   protected boolean isTraceEnabled() {
      return isTraceEnabled(1);
   }

   protected boolean isTraceEnabled(int level) {
      return traceObject != null && traceObject.isEnabled(level);
   }

   protected void printTrace(String text) {
      if (trace != null) {
         trace.write(TRACE_NAME, myTableName == null ? "" : myTableName, ":" + text);
      }
   }

   /**
    * A session of the repository with this entity's accessors registered. The caller gives it
    * back with release().
    */
   protected PersistentSession getConnection() throws RepositoryException {
      PersistentSession ps;
      try {
         ps = EngineGlobals.getPersistentSession(REPOSITORY_SESSIONS);
      } catch (PersistentSessionException e) {
         throw new RepositoryException(e.getExceptionObject());
      }
      try {
         ps.registerAccessor(RETRIEVE, RETRIEVE_ACCESSOR);
         ps.registerAccessor(PREDICATE_RETRIEVE, RETRIEVE_ACCESSOR_WITH_PREDICATE);
         registerSpecialAccessors(ps);
      } catch (PersistentSessionException e) {
         ps.release();
         throw new RepositoryException(e.getExceptionObject());
      } catch (RepositoryException e) {
         ps.release();
         throw e;
      }
      return ps;
   }

   /**
    * The DBMS of the repository, from DB_CONNECTIVITY/DBMS: 1 for sqlserver, 3 for oracle, 5 for
    * db2, and 0 for any other or none.
    */
   protected int getConfiguredDbms() {
      String dbms = null;
      try {
         dbms = CxContext.config.getAttrValue("DB_CONNECTIVITY", "DBMS");
      } catch (CxConfigException e) {
      }
      if (dbms == null) {
         return 0;
      }
      dbms = dbms.trim();
      if (dbms.equalsIgnoreCase("sqlserver")) {
         return 1;
      } else if (dbms.equalsIgnoreCase("oracle")) {
         return 3;
      } else if (dbms.equalsIgnoreCase("db2")) {
         return 5;
      }
      return 0;
   }

   /** Records the version of a newly created table in the version table. */
   protected void insertVersion(PersistentSession ps, String tableName, String version) throws RepositoryException {
      Vector params = new Vector(2);
      params.addElement(tableName);
      params.addElement(version);
      try {
         ps.executeImmediate("insert into " + VERSION_TABLE_NAME + " (tableName, version) values (?, ?)", params);
      } catch (PersistentSessionException e) {
         throw failure(2118, "version", tableName, e);
      }
   }

   /** The type of an entity's text columns on a DBMS (see getConfiguredDbms): nvarchar on sqlserver, else varchar. */
   protected static String textType(int dbms) {
      return dbms == 1 ? "nvarchar" : "varchar";
   }

   /** A table of an entity's schema: its name, its column definitions and its unique index. */
   protected static final class Table {

      private final String name;
      private final String columns;
      private final String indexName;
      private final String indexColumns;

      public Table(String name, String columns, String indexName, String indexColumns) {
         this.name = name;
         this.columns = columns;
         this.indexName = indexName;
         this.indexColumns = indexColumns;
      }
   }

   /**
    * Creates an entity's tables on the DBMS of getConfiguredDbms's code dbms, for which the caller
    * wrote their column definitions: each table followed by its unique index, then the version
    * row of each. A clustered index is "clustered" on sqlserver and "cluster allow reverse scans"
    * on db2. Another DBMS than 1, 3 or 5 gives RepositoryException 2139; that or any other failure
    * is given as 2006.
    */
   protected void createTables(PersistentSession ps, int dbms, String version, boolean clustered, Table... tables)
         throws RepositoryException {
      if (isTraceEnabled(6)) {
         String names = tables[0].name;
         for (int i = 1; i < tables.length; i++) {
            names += (i == tables.length - 1 ? " and " : ", ") + tables[i].name;
         }
         printTrace("Creating schema for " + (tables.length == 1 ? "table " : "tables ") + names);
      }
      try {
         if (dbms != 1 && dbms != 3 && dbms != 5) {
            throw new RepositoryException(msg.generateMsg(2139, 6));
         }
         for (Table t : tables) {
            ps.executeImmediate("create table " + t.name + " (" + t.columns + ")");
            String index = " index " + t.indexName + " on " + t.name + "(" + t.indexColumns + ")";
            if (clustered && dbms == 1) {
               ps.executeImmediate("create unique clustered" + index);
            } else if (clustered && dbms == 5) {
               ps.executeImmediate("create unique" + index + " cluster allow reverse scans");
            } else {
               ps.executeImmediate("create unique" + index);
            }
         }
         for (Table t : tables) {
            insertVersion(ps, t.name, version);
         }
      } catch (InterchangeExceptions ie) {
         throw new RepositoryException(msg.generateMsg(2006, 8, ie.getMessage()));
      }
   }

   /**
    * The rows (each a CxVector) that an accessor gives for the key (null: none), read through a
    * session of its own that is released on every path. A session error gives retrieveFailure.
    */
   protected Vector retrieveRows(String accessor, CxVector key, String what, boolean prefixed) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         ps.doService(accessor, key);
         Vector rows = new Vector();
         while (ps.hasMoreElements()) {
            rows.addElement(ps.nextElement());
         }
         ps.release();
         return rows;
      } catch (PersistentSessionException pse) {
         ps.release();
         throw retrieveFailure(what, pse, prefixed);
      }
   }

   /**
    * The first row that an accessor gives for the key, read as retrieveRows reads it (its 2113 about
    * what and name); RepositoryException 2136 about what and name when there is none.
    */
   protected CxVector retrieveRow(String accessor, CxVector key, String what, String name, boolean prefixed)
         throws RepositoryException {
      Vector rows = retrieveRows(accessor, key, what + " " + name, prefixed);
      if (rows.isEmpty()) {
         throw failure(2136, what, name);
      }
      return (CxVector) rows.firstElement();
   }

   /**
    * Runs an insert, update or delete through a session of its own, released on every path, and
    * gives the number of rows it changed. A failing statement gives RepositoryException failNumber
    * about what and name.
    */
   protected int executeStatement(String sql, Vector params, int failNumber, String what, String name) throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         ps.executeImmediate(sql, params);
         int count = ps.getUpdateCount();
         ps.release();
         return count;
      } catch (PersistentSessionException pse) {
         ps.release();
         throw failure(failNumber, what, name, pse);
      }
   }

   /**
    * Runs a delete of the rows of one key through the caller's session, within whatever work it
    * has begun. A failing statement gives RepositoryException 2117 about what and key; where
    * mustFind, deleting no row gives 2136.
    */
   protected void deleteByKey(PersistentSession ps, String sql, String key, String what, boolean mustFind) throws RepositoryException {
      Vector params = new Vector(1);
      params.addElement(key);
      try {
         ps.executeImmediate(sql, params);
      } catch (PersistentSessionException pse) {
         throw failure(2117, what, key, pse);
      }
      if (mustFind && ps.getUpdateCount() <= 0) {
         throw failure(2136, what, key);
      }
   }

   /** RepositoryException msgNumber about a row of the entity; its arguments: msgPrefix, what, name. */
   protected RepositoryException failure(int msgNumber, String what, String name) {
      return new RepositoryException(msg.generateMsg(msgNumber, 6, msgPrefix + ": ", what, name));
   }

   /** RepositoryException msgNumber about a row of the entity; its arguments: msgPrefix, what, name, the cause's message. */
   protected RepositoryException failure(int msgNumber, String what, String name, InterchangeExceptions cause) {
      return new RepositoryException(msg.generateMsg(msgNumber, 6, msgPrefix + ": ", what, name, cause.getMessage()));
   }

   /**
    * RepositoryException 2113, what could not be retrieved; its arguments: msgPrefix where
    * prefixed (else empty), what, the cause's message.
    */
   protected RepositoryException retrieveFailure(String what, InterchangeExceptions cause, boolean prefixed) {
      return new RepositoryException(msg.generateMsg(2113, 6, prefixed ? msgPrefix + ": " : "", what, cause.getMessage()));
   }

   /** Whether this entity's table exists: its version row is in the version table. */
   public boolean schemaExists() throws RepositoryException {
      return tableVersion() != null;
   }

   /** The version of this entity's table, as the version table holds it; RepositoryException 2136 when it has none. */
   public CxVersion getEntityVersion() throws RepositoryException {
      String version = tableVersion();
      if (version == null) {
         throw failure(2136, "version of", myTableName);
      }
      return new CxVersion(version);
   }

   /** The version row's version of this entity's table, or null where there is no row. */
   private String tableVersion() throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         CxVector key = new CxVector(1);
         key.addElement(myTableName);
         ps.executeImmediate("select version from " + VERSION_TABLE_NAME + " where tableName = ?", key);
         String version = ps.hasMoreElements() ? (String) ((CxVector) ps.nextElement()).elementAt(0) : null;
         ps.release();
         return version;
      } catch (PersistentSessionException e) {
         ps.release();
         throw retrieveFailure("version of " + myTableName, e, false);
      }
   }

   /** Every row of the entity's table, each a CxVector whose first element is the entity's name. */
   public Vector retrieveAllRows() throws RepositoryException {
      return retrieveRows(RETRIEVE, null, myTableName, true);
   }

   /**
    * Creates the version table unless it is there already. The boot calls this first, before any
    * entity's schemaExists or createSchema.
    */
   public static void createVersionSchema(PersistentSession ps) throws RepositoryException {
      try {
         ps.executeImmediate("select count(*) from " + VERSION_TABLE_NAME);
         return;
      } catch (PersistentSessionException absent) {
      }
      CxMsgFormat msg = CxContext.msgs;
      try {
         ps.executeImmediate("create table " + VERSION_TABLE_NAME + " (tableName varchar(80) not null, version varchar(20) not null)");
         ps.executeImmediate("create unique index " + VERSION_IDX_NAME + " on " + VERSION_TABLE_NAME + "(tableName)");
         Vector params = new Vector(2);
         params.addElement(VERSION_TABLE_NAME);
         params.addElement(VERSION_TABLE_VERSION);
         ps.executeImmediate("insert into " + VERSION_TABLE_NAME + " (tableName, version) values (?, ?)", params);
      } catch (PersistentSessionException e) {
         throw new RepositoryException(msg.generateMsg(2006, 8, e.getMessage()));
      }
   }
}
