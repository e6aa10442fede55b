package PrineVel;

import PrineVel.Exceptions.CxEngineObjectNotFound;

/** The engine as the server's own code sees it: Server.Engine and the per-session CwEngineInterceptor. */
public interface EngineInterface {

   public String getServerName();

   public Object getInterchangeObject(String key) throws CxEngineObjectNotFound;

   // ==== server operations ====




   // ==== interchange objects ====




   // ==== collaborations ====




   // ==== maps, relationships and DLMs ====




   // ==== repository sessions and services ====

   public PrineVel.PersistentServices.PersistentSession getPersistentSession(int logicalId) throws PrineVel.Exceptions.InterchangeExceptions;

   public PrineVel.PersistentServices.PersistentSession getPersistentSession(int poolId, int logicalId) throws PrineVel.Exceptions.InterchangeExceptions;

   public PrineVel.PersistentServices.SessionPool getSessionPool(int pid) throws PrineVel.Exceptions.InterchangeExceptions;

   public int createDynamicSessionPool(String poolName, String dbServer, String database, String username, String password)
         throws PrineVel.Exceptions.InterchangeExceptions;

   public int createDynamicSessionPool(String poolName, String dbServer, String database, String username, String password,
         String schemaName) throws PrineVel.Exceptions.InterchangeExceptions;

   public void closePersistentConnections();

   public PrineVel.CachingServices.ObjectCache findCache(PrineVel.CachingServices.Cacheable cacheItem);

   public PrineVel.PersistentServices.ConnectionCache getConnectionCache();

   // ==== monitoring, tracing, SOAP, tests and benchmarks ====




   // ==== security and connectors ====



}
