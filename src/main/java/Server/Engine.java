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
            new Server.RepositoryServices.ReposConnector(),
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

   /** The connectors' controllers, by name: each loaded from the repository when first asked for. */
   private final java.util.Hashtable connectors = new java.util.Hashtable();

   /**
    * The controller of the connector: the loaded one, or else the one loaded now from the
    * repository. CxEngineObjectNotFound (36000) where the repository has no connector of that name
    * or can't be read.
    */
   public Connector.BusObjManager getConnector(String name) throws CxEngineObjectNotFound {
      synchronized (connectors) {
         Connector.BusObjManager bom = (Connector.BusObjManager) connectors.get(name);
         if (bom == null) {
            try {
               bom = new Connector.BusObjManager(name);
            } catch (PrineVel.Exceptions.RepositoryException e) {
               throw new CxEngineObjectNotFound(CxContext.msgs.generateMsg(36000, 6, name, e.getExceptionObject().getMsg()));
            }
            connectors.put(name, bom);
         }
         return bom;
      }
   }

   /** The controllers of all the connectors of the repository (each loaded where it is not yet). */
   public java.util.Enumeration getAllConnectors() {
      try {
         String[] names = new Server.RepositoryServices.ReposConnector().retrieveAllNames();
         for (int i = 0; i < names.length; i++) {
            try {
               getConnector(names[i]);
            } catch (CxEngineObjectNotFound e) {
               CxContext.log.logMsg(e.getExceptionObject());
            }
         }
      } catch (PrineVel.Exceptions.RepositoryException e) {
         CxContext.log.logMsg(CxContext.msgs.generateMsg(36005, 6, e.getMessage()));
      }
      synchronized (connectors) {
         return new java.util.Vector(connectors.values()).elements();
      }
   }

   /**
    * Stops the controller and drops it with its CORBA objects; a later getConnector loads the
    * connector afresh from the repository. CxEngineObjectNotFound (36000) where it is not loaded.
    */
   public void unloadConnector(Connector.BusObjManager connector) throws CxEngineObjectNotFound {
      if (!connectors.remove(connector.getName(), connector)) {
         throw new CxEngineObjectNotFound(CxContext.msgs.generateMsg(36000, 6, connector.getName(), "not loaded"));
      }
      connector.deactivate();
      Connector.IdlBusObjManager.IremoveConnector(connector.getName());
      Connector.IdlControllerWrapper.removeIControllerWrapper(connector.getName());
   }

   public IdlStubs.IConnector IgetConnector(String name) throws IdlStubs.ICxServerError {
      try {
         return Connector.IdlBusObjManager.IgetConnector(getConnector(name));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw new IdlStubs.ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
      } catch (Exception e) {
         throw new IdlStubs.ICxServerError(e.toString(), 0);
      }
   }

   /** The CORBA object of the controller of the connector that serves the source application. */
   public IdlStubs.IControllerWrapper IgetConnController(String sourceApp) throws IdlStubs.ICxServerError, IdlStubs.ICwServerNullException {
      Connector.BusObjManager bom;
      try {
         bom = getConnector(sourceApp);
      } catch (CxEngineObjectNotFound e) {
         throw new IdlStubs.ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
      }
      try {
         return Connector.IdlControllerWrapper.getIControllerWrapper(bom);
      } catch (Exception e) {
         CxContext.log.logMsg(e.toString());
         throw new IdlStubs.ICwServerNullException(CxContext.msgs.generateMsg(40, 2).getMsg(), 0, 12, 0);
      }
   }

}
