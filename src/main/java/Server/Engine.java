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




   // ==== monitoring, tracing, SOAP, tests and benchmarks ====




   // ==== security and connectors ====



}
