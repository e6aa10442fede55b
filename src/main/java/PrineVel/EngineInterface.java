/*
 * Declares what the server's code can ask of the engine: its name, version, status and shutdown; a
 * registry of interchange objects under a key or a name and type; collaborations, maps,
 * relationships and DLMs; repository sessions, session pools, caches and connections; submissions
 * and benchmarks; and connectors. Each getter that looks something up by a string name, key or
 * type declares CxEngineObjectNotFound or MetaDataNotFoundException.
 */
package PrineVel;

import PrineVel.Exceptions.CxEngineObjectNotFound;

/** The engine as the server's own code sees it: Server.Engine and the per-session CwEngineInterceptor. */
public interface EngineInterface {

   public String getServerName();

   /**
    * Looks up by key alone, beside the name-and-type form below; both declare
    * CxEngineObjectNotFound.
    */
   public Object getInterchangeObject(String key) throws CxEngineObjectNotFound;

   // ==== server operations ====

   public String getICSVersion();

   public void setStatus(int newStatus);

   public void shutdownImmediate();




   // ==== interchange objects ====

   public Server.RegistryService getEngineObjRegistry();

   public Object getInterchangeObject(String objName, String objType) throws CxEngineObjectNotFound;

   /**
    * Stores an object under the name and type pair that getInterchangeObject(objName, objType)
    * takes, and declares CxEngineDuplicateObject.
    */
   public void putInterchangeObject(Object icObj, String objName, String objType) throws PrineVel.Exceptions.CxEngineDuplicateObject;




   // ==== collaborations ====

   public java.util.Enumeration getCollaborations();

   public Collaboration.CollaborationManager getCollaboration(String name) throws CxEngineObjectNotFound;

   /**
    * Like unloadConnector, it takes the manager object that the matching getter returns, not its
    * name.
    */
   public void unloadCollaboration(Collaboration.CollaborationManager collab, boolean sendRulesCollabShutdown, boolean execTestEvent)
         throws CxEngineObjectNotFound, PrineVel.Exceptions.UnloadCollaborationException;




   // ==== maps, relationships and DLMs ====

   public java.util.Enumeration getAllMaps() throws PrineVel.Exceptions.MetaDataNotFoundException;

   public Server.MapMetaData getMap(String name, int nameType) throws PrineVel.Exceptions.MetaDataNotFoundException;

   /**
    * Unlike getMap, which takes one name and a nameType, loading and unloading name a map by its
    * from and to business objects.
    */
   public void loadMap(String fromBO, String toBO) throws PrineVel.Exceptions.InterchangeExceptions;

   public void unloadMap(String fromBO, String toBO, boolean programmaticCall) throws PrineVel.Exceptions.InterchangeExceptions;

   /**
    * Relationships are fetched by type, as a repository definition here or as a RelationshipEntry
    * below; both declare MetaDataNotFoundException.
    */
   public Server.RepositoryServices.ReposRelnDefinition getRelationship(String relType)
         throws PrineVel.Exceptions.MetaDataNotFoundException;

   public Server.RelationshipServices.RelationshipEntry getRelationshipEntry(String relType)
         throws PrineVel.Exceptions.MetaDataNotFoundException;

   public void updateRelationshipDefinitionTable(Server.RepositoryServices.ReposRelnDefinition reln);

   public void removeRelationshipDefinitionTable();

   public void registerDLM(Server.RepositoryServices.ReposDLM dlm) throws PrineVel.Exceptions.InterchangeExceptions;

   /**
    * Besides a missing DLM, it declares failures of the run-time entity and of loading.
    */
   public DLM.BaseDLM getDLM(String dlmName) throws CxEngineObjectNotFound, PrineVel.BaseRunTimes.RunTimeEntityException,
         PrineVel.Exceptions.LoaderFailure;

   public void releaseDLM(DLM.BaseDLM dlm) throws CxEngineObjectNotFound;

   public DLM.DLMManager getDlmManager(String key) throws CxEngineObjectNotFound;




   // ==== repository sessions and services ====

   public PrineVel.PersistentServices.PersistentSession getPersistentSession(int logicalId) throws PrineVel.Exceptions.InterchangeExceptions;

   /**
    * Adds a pool id to the logical id of the one-argument form.
    */
   public PrineVel.PersistentServices.PersistentSession getPersistentSession(int poolId, int logicalId) throws PrineVel.Exceptions.InterchangeExceptions;

   public PrineVel.PersistentServices.SessionPool getSessionPool(int pid) throws PrineVel.Exceptions.InterchangeExceptions;

   public int createDynamicSessionPool(String poolName, String dbServer, String database, String username, String password)
         throws PrineVel.Exceptions.InterchangeExceptions;

   /**
    * Same as the overload above with a schema name added; both return an int.
    */
   public int createDynamicSessionPool(String poolName, String dbServer, String database, String username, String password,
         String schemaName) throws PrineVel.Exceptions.InterchangeExceptions;

   public void closePersistentConnections();

   public PrineVel.CachingServices.ObjectCache findCache(PrineVel.CachingServices.Cacheable cacheItem);

   public PrineVel.PersistentServices.ConnectionCache getConnectionCache();

   // ==== monitoring, tracing, SOAP, tests and benchmarks ====

   public SubmissionManagerInterface getSubmissionManager() throws CxEngineObjectNotFound;

   /**
    * Benchmarks are listed, fetched by key or loaded by name; the listing itself declares
    * CxEngineObjectNotFound.
    */
   public java.util.Enumeration getLoadedBenchmarks() throws CxEngineObjectNotFound;

   public PrineVel.BenchMark.BenchCoordinator getBenchCoordinator(String key) throws CxEngineObjectNotFound;

   public void loadBenchmark(String requestedName) throws PrineVel.Exceptions.InterchangeExceptions;

   // ==== security and connectors ====

   public Connector.BusObjManager getConnector(String name) throws CxEngineObjectNotFound;

   public java.util.Enumeration getAllConnectors();

   /**
    * Takes the connector object that getConnector returns, not its name.
    */
   public void unloadConnector(Connector.BusObjManager connector) throws CxEngineObjectNotFound;

}
