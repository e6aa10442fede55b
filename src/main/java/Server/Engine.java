package Server;

import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.EngineInterface;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.Exceptions.EngineBootFailure;
import PrineVel.PersistentServices.PersistentSession;

import Server.RepositoryServices.ReposACL;
import Server.RepositoryServices.ReposMembership;
import Server.RepositoryServices.ReposRole;
import Server.RepositoryServices.ReposSysInfo;
import Server.RepositoryServices.RepositoryEntity;
import Server.SecurityServices.UserRegistry.Database.CwDBSecurityUser;

import IdlStubs.IEnginePOA;

/**
 * The server's engine: it boots the repository and holds the server's objects in its registry.
 * It is also the IEngine servant, published under the server's name when security is off.
 */
public class Engine extends IEnginePOA implements EngineInterface {

   private final String serverName;
   private final boolean ignoreErrors;
   private final boolean designMode;
   private final boolean testMode;
   private final int servicePort;
   private final RegistryService engineObjRegistry = new RegistryService();

   public Engine(String serverName, boolean ignoreErrors, boolean designMode, boolean testMode, int servicePort) {
      this.serverName = serverName;
      this.ignoreErrors = ignoreErrors;
      this.designMode = designMode;
      this.testMode = testMode;
      this.servicePort = servicePort;
      EngineGlobals.setEngine(this);
   }

   /**
    * Registers the trace, opens the repository and brings its tables up: a table that is not
    * there yet is created, then every entity upgrades its rows (the role table before the ACL,
    * whose default rights name the Administrator role).
    */
   public void bootInit() throws EngineBootFailure, Exception {
      engineObjRegistry.insert("TraceHandle", CxContext.trace, serverName);
      EngineGlobals.initRepositoryPool();
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      try {
         RepositoryEntity.createVersionSchema(ps);
         RepositoryEntity[] entities = {
            new ReposSysInfo(),
            new ReposRole(),
            new ReposMembership(),
            new CwDBSecurityUser(),
            new ReposACL(),
            Server.RepositoryServices.ReposDBConnectionPoolManager.getInstance(),
         };
         for (int i = 0; i < entities.length; i++) {
            if (!entities[i].schemaExists()) {
               entities[i].createSchema(ps);
            }
            entities[i].upgrade();
         }
      }
      finally {
         ps.release();
      }
   }

   public String getServerName() {
      return serverName;
   }

   public RegistryService getEngineObjRegistry() {
      return engineObjRegistry;
   }

   public Object getInterchangeObject(String key) throws CxEngineObjectNotFound {
      Object obj = engineObjRegistry.find(key);
      if (obj == null) {
         throw new CxEngineObjectNotFound(CxContext.msgs.generateMsg(52, 6, key));
      }
      return obj;
   }

   public void IupdateCosNameServerRepository() {
   }

   public void logout() {
   }

   // ==== server operations ====




   // ==== interchange objects ====




   // ==== collaborations ====




   // ==== maps, relationships and DLMs ====




   // ==== repository sessions and services ====

   private PrineVel.PersistentServices.ConnectionCache connectionCache;
   private final Object connectionCacheLock = new Object();
   private final java.util.Hashtable objectCaches = new java.util.Hashtable();
   private final Object servicesLock = new Object();
   private PrineVel.PersistentServices.IdlConnectionCache idlConnectionCache;
   private IdlBOFormatter boFormatter;
   private IdlMapService mapService;
   private IdlUtilityService utilityService;

   /** A session of the repository (every logical id is served by its pool), to be given back with release(). */
   public PrineVel.PersistentServices.PersistentSession getPersistentSession(int logicalId)
         throws PrineVel.Exceptions.InterchangeExceptions {
      return EngineGlobals.getPersistentSession(logicalId);
   }

   /** A session of the connection pool of that id (0: the repository's), to be given back with release(). */
   public PrineVel.PersistentServices.PersistentSession getPersistentSession(int poolId, int logicalId)
         throws PrineVel.Exceptions.InterchangeExceptions {
      return getSessionPool(poolId).getSession();
   }

   /** The connection pool of that id in the connection cache; message 33000 when there is none. */
   public PrineVel.PersistentServices.SessionPool getSessionPool(int pid) throws PrineVel.Exceptions.InterchangeExceptions {
      PrineVel.PersistentServices.SessionPool pool = getConnectionCache().getPool(pid);
      if (pool == null) {
         throw new PrineVel.Exceptions.PersistentSessionException(CxContext.msgs.generateMsg(33000, 6, String.valueOf(pid)));
      }
      return pool;
   }

   public int createDynamicSessionPool(String poolName, String dbServer, String database, String username, String password)
         throws PrineVel.Exceptions.InterchangeExceptions {
      return createDynamicSessionPool(poolName, dbServer, database, username, password, null);
   }

   /**
    * The id of the connection pool of that name: the pool that the connection cache has already,
    * or else a new pool whose sessions log in to the database server dbServer (a JDBC URL) as
    * username and work in the database and schema given (either may be null). The new pool's
    * first connection is opened here, so that a database that can't be reached is found at once
    * (message 33001) and no pool is added for it.
    */
   public int createDynamicSessionPool(String poolName, String dbServer, String database, String username, String password,
         String schemaName) throws PrineVel.Exceptions.InterchangeExceptions {
      PrineVel.PersistentServices.ConnectionCache cache = getConnectionCache();
      synchronized (cache) {
         int id = cache.getPoolId(poolName);
         if (id >= 0) {
            return id;
         }
         PrineVel.PersistentServices.SessionPool pool =
               new PrineVel.PersistentServices.SessionPool(dbServer, username, password, database, schemaName);
         try {
            pool.getSession().release();
         } catch (PrineVel.Exceptions.PersistentSessionException e) {
            throw new PrineVel.Exceptions.PersistentSessionException(CxContext.msgs.generateMsg(33001, 6, poolName, e.getMessage()));
         }
         id = cache.addPool(poolName, pool);
         CxContext.log.logMsg(CxContext.msgs.generateMsg(33003, 2, poolName, String.valueOf(id)));
         return id;
      }
   }

   /** Closes the idle connections of every connection pool; the pools open new ones when asked again. */
   public void closePersistentConnections() {
      getConnectionCache().closeConnections();
   }

   /** The engine's cache of the item's class, made at the first call for that class. */
   public PrineVel.CachingServices.ObjectCache findCache(PrineVel.CachingServices.Cacheable cacheItem) {
      synchronized (objectCaches) {
         String cachedClass = cacheItem.getClass().getName();
         PrineVel.CachingServices.ObjectCache cache = (PrineVel.CachingServices.ObjectCache) objectCaches.get(cachedClass);
         if (cache == null) {
            cache = new PrineVel.CachingServices.ObjectCache();
            objectCaches.put(cachedClass, cache);
         }
         return cache;
      }
   }

   /**
    * The engine's connection pools: the repository's (id 0), then one for each database
    * connection defined in the repository, read at the first call (a failure to read them is
    * logged, message 33002), then those made by createDynamicSessionPool.
    */
   public PrineVel.PersistentServices.ConnectionCache getConnectionCache() {
      synchronized (connectionCacheLock) {
         if (connectionCache == null) {
            PrineVel.PersistentServices.ConnectionCache cache =
                  new PrineVel.PersistentServices.ConnectionCache(EngineGlobals.getRepositoryPool());
            try {
               Server.RepositoryServices.ReposDBConnectionPoolManager.getInstance().loadDBConnections(cache);
            } catch (PrineVel.Exceptions.RepositoryException e) {
               CxContext.log.logMsg(CxContext.msgs.generateMsg(33002, 4, e.getMessage()));
            }
            connectionCache = cache;
         }
         return connectionCache;
      }
   }

   /**
    * A repository session for the user, who logs in with the password as at the engine's log-in
    * (with security off every user may).
    */
   public Server.RepositoryServices.ReposSession getRepositorySession(String userName, String password)
         throws IdlStubs.ICxServerError {
      try {
         return new Server.RepositoryServices.ReposSession(CxContext.getAuthService().login(userName, password, false));
      } catch (PrineVel.Exceptions.CwSecurityException e) {
         throw new IdlStubs.ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
      }
   }

   public IdlStubs.IReposSession IgetRepositorySession(String userName, String password) throws IdlStubs.ICxServerError {
      Server.RepositoryServices.ReposSession session = getRepositorySession(userName, password);
      try {
         return IdlStubs.IReposSessionHelper.narrow(serviceReference(session));
      } catch (Exception e) {
         throw new IdlStubs.ICxServerError(e.toString(), 0);
      }
   }

   public IdlStubs.IBusObjSpecSession IgetBusObjSpecSession(String name, String ft) throws IdlStubs.ICwServerException {
      try {
         return IdlStubs.IBusObjSpecSessionHelper.narrow(serviceReference(new IdlBusObjSpecSession(name, ft)));
      } catch (Exception e) {
         throw new IdlStubs.ICwServerException(e.toString(), 0, 4, 0);
      }
   }

   public IdlTestStubs.IconnectionCache IgetConnectionCache() throws IdlStubs.ICwServerNullException {
      try {
         synchronized (connectionCacheLock) {
            if (idlConnectionCache == null) {
               idlConnectionCache = new PrineVel.PersistentServices.IdlConnectionCache(getConnectionCache());
            }
         }
         return IdlTestStubs.IconnectionCacheHelper.narrow(serviceReference(idlConnectionCache));
      } catch (Exception e) {
         throw new IdlStubs.ICwServerNullException(e.toString(), 0, 4, 0);
      }
   }

   public IdlStubs.IBOFormatter IgetBOFormatter() throws IdlStubs.ICxServerError {
      try {
         synchronized (servicesLock) {
            if (boFormatter == null) {
               boFormatter = new IdlBOFormatter();
            }
         }
         return IdlStubs.IBOFormatterHelper.narrow(serviceReference(boFormatter));
      } catch (Exception e) {
         throw new IdlStubs.ICxServerError(e.toString(), 0);
      }
   }

   public IdlStubs.IMapService IgetMapService() throws IdlStubs.ICxServerError, IdlStubs.ICwServerNullException {
      try {
         synchronized (servicesLock) {
            if (mapService == null) {
               mapService = new IdlMapService(this);
            }
         }
         return IdlStubs.IMapServiceHelper.narrow(serviceReference(mapService));
      } catch (Exception e) {
         throw new IdlStubs.ICxServerError(e.toString(), 0);
      }
   }

   public IdlStubs.IUtilityService IgetUtilityService() throws IdlStubs.ICxServerError {
      try {
         synchronized (servicesLock) {
            if (utilityService == null) {
               utilityService = new IdlUtilityService(this);
            }
         }
         return IdlStubs.IUtilityServiceHelper.narrow(serviceReference(utilityService));
      } catch (Exception e) {
         throw new IdlStubs.ICxServerError(e.toString(), 0);
      }
   }

   /** The reference of a servant of this group, activated on the root POA at its first call. */
   private static org.omg.CORBA.Object serviceReference(org.omg.PortableServer.Servant servant) throws Exception {
      return PrineVel.CorbaServices.CxCorbaConfig.getRootPOA().servant_to_reference(servant);
   }


   // ==== monitoring, tracing, SOAP, tests and benchmarks ====




   // ==== security and connectors ====



}
