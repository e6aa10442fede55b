package Server.RepositoryServices;

import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.CxVector;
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
         Vector args = new Vector(4);
         args.addElement(msgPrefix + ": ");
         args.addElement("version");
         args.addElement(tableName);
         args.addElement(e.getMessage());
         throw new RepositoryException(msg.generateMsg(2118, 6, args));
      }
   }

   /** Whether this entity's table exists: its version row is in the version table. */
   public boolean schemaExists() throws RepositoryException {
      PersistentSession ps = getConnection();
      try {
         CxVector key = new CxVector(1);
         key.addElement(myTableName);
         ps.executeImmediate("select version from " + VERSION_TABLE_NAME + " where tableName = ?", key);
         boolean exists = ps.hasMoreElements();
         ps.release();
         return exists;
      } catch (PersistentSessionException e) {
         ps.release();
         Vector args = new Vector(3);
         args.addElement("");
         args.addElement("version of " + myTableName);
         args.addElement(e.getMessage());
         throw new RepositoryException(msg.generateMsg(2113, 6, args));
      }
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
