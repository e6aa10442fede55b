package Server;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.EngineInterface;
import PrineVel.Exceptions.CxEngineDelObjNotFound;
import PrineVel.Exceptions.CxEngineDuplicateObject;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.Exceptions.EngineBootFailure;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.metadata.client.ReposAPIConstants;

import Server.RepositoryServices.ReposACL;
import Server.RepositoryServices.ReposMembership;
import Server.RepositoryServices.ReposRole;
import Server.RepositoryServices.ReposSysInfo;
import Server.RepositoryServices.RepositoryEntity;
import Server.SecurityServices.UserRegistry.Database.CwDBSecurityUser;

import IdlStubs.ICwServerException;
import IdlStubs.ICwServerNullException;
import IdlStubs.ICxConfig;
import IdlStubs.ICxConfigHelper;
import IdlStubs.ICxServerError;
import IdlStubs.IEnginePOA;
import IdlStubs.IInterchangeObject;
import IdlStubs.IInterchangeObjectHelper;
import IdlStubs.IRunTimeEntity;
import IdlStubs.IRunTimeEntityHelper;

import java.util.Collection;

import org.omg.CORBA.UserException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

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
   private Thread persistentMonitorThread;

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
            new Server.RepositoryServices.ReposNativeMapDefinition(),
            new Server.RepositoryServices.ReposDLM(),
            new Server.RepositoryServices.ReposRelnDefinition(),
            Server.RepositoryServices.ReposDBConnectionPoolManager.getInstance(),
            new Server.RepositoryServices.ReposBenchMark(),
            new Server.RepositoryServices.ReposCollaborationTemplate(),
            new Server.RepositoryServices.ReposCollaboration(),
            new Server.RepositoryServices.ReposConnector(),
            new Server.RepositoryServices.ReposBusObjSpecification(),
            new Server.RepositoryServices.ReposScheduleEntry(),
            new PrineVel.PersistentServices.PersistentMonitorServer(),
            new PrineVel.PersistentServices.PersistentMonitorConnectors(),
            new PrineVel.PersistentServices.PersistentMonitorCollaborations(),
            new PrineVel.PersistentServices.PersistentBusinessObject(PrineVel.PersistentServices.PersistentBusinessObject.WIP_OBJECTS),
            new PrineVel.PersistentServices.PersistentReceiveInbound(),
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
      CxContext.setSpecDir(new Server.RepositoryServices.ReposBusObjSpecification().retrieveSpecDirectory());
      if (CxContext.domainStateManager != null) {
         persistentMonitorThread = CxContext.domainStateManager.startPersistentMonitoring();
      }
      status = RUNNING;
      // The controllers whose agents connect over JMS listen on their queues from the start.
      String[] names = new Server.RepositoryServices.ReposConnector().retrieveAllNames();
      for (int i = 0; i < names.length; i++) {
         if ("JMS".equalsIgnoreCase(new Connector.ControllerEndConfig(names[i]).getProperty("DeliveryTransport"))) {
            getConnector(names[i]);
         }
      }
   }

   /** The thread of the PersistentMonitorHandler, or null when persistent monitoring is off. */
   public Thread getPersistentMonitorThread() {
      return persistentMonitorThread;
   }

   public String getServerName() {
      return serverName;
   }

   /** Whether the server was started with -design. */
   public boolean isDesignMode() {
      return designMode;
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

   /** Binds again, in the name server, every object that this server published there. */
   public void IupdateCosNameServerRepository() {
      CxCorbaConfig.rebindAll();
   }

   /** Security is off when a client holds the engine itself: there is no session to end. */
   public void logout() {
   }

   /** The server's exceptions as a client gets them: the message, its number (and its type). */
   private static ICxServerError serverError(InterchangeExceptions e) {
      return new ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
   }

   private static ICwServerException serverException(InterchangeExceptions e) {
      PrineVel.CxExceptionObject eo = e.getExceptionObject();
      return new ICwServerException(e.getMessage(), eo.getMsgNumber(), eo.getMsgType(), 0);
   }

   private static ICwServerNullException serverNullException(InterchangeExceptions e) {
      PrineVel.CxExceptionObject eo = e.getExceptionObject();
      return new ICwServerNullException(e.getMessage(), eo.getMsgNumber(), eo.getMsgType(), 0);
   }

   // ==== server operations ====

   /** The engine's status: booting, then running, shutting down and shut down. */
   public static final int BOOTING = 0;
   public static final int RUNNING = 1;
   public static final int SHUTTING_DOWN = 2;
   public static final int SHUT_DOWN = 3;

   private static final long startMillis = System.currentTimeMillis();
   private volatile int status = BOOTING;

   public static String getStartTime() {
      return new java.util.Date(startMillis).toString();
   }

   public String getICSVersion() {
      return InterchangeServerVersion.VERSION_NUMBER;
   }

   public void setStatus(int newStatus) {
      status = newStatus;
   }

   public String IgetServerVersion() {
      return InterchangeServerVersion.VERSION_NUMBER;
   }

   /** How long the server has run: "D days HH:MM:SS". */
   public String Iuptime() {
      long s = (System.currentTimeMillis() - startMillis) / 1000;
      return String.format("%d days %02d:%02d:%02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60);
   }

   public long IfreeMemory() {
      return Runtime.getRuntime().freeMemory();
   }

   public long ItotalMemory() {
      return Runtime.getRuntime().totalMemory();
   }

   public boolean IserverUp() {
      return status == RUNNING;
   }

   /** MESSAGING / MESSAGING_TYPE of the config ("" where unset). */
   public String IgetConfiguredMessaging() {
      try {
         String type = CxContext.config.getAttrValue("MESSAGING", "MESSAGING_TYPE");
         return type == null ? "" : type;
      }
      catch (CxConfigException e) {
         return "";
      }
   }

   public String IgetLocale() {
      return CxContext.getGlobalLocaleName();
   }

   public ICxConfig IgetCxConfig() throws ICwServerException {
      try {
         return ICxConfigHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(new IdlCxConfig(CxContext.config)));
      }
      catch (ServantNotActive | WrongPolicy e) {
         throw new ICwServerException(e.toString(), 0, 4, 0);
      }
   }

   /** Lets the requests in hand finish, then stops the ORB, which ends the server. */
   public void IshutdownGraceful() {
      shutdown(true);
   }

   public void IshutdownImmediate() {
      shutdown(false);
   }

   public void shutdownImmediate() {
      shutdown(false);
   }

   private synchronized void shutdown(final boolean graceful) {
      if (status >= SHUTTING_DOWN) {
         return;
      }
      status = SHUTTING_DOWN;
      CxContext.log.logMsg(CxContext.msgs.generateMsg(37000, 2, serverName, graceful ? "graceful" : "immediate"));
      // A request's own thread can't wait for the ORB to end, so another thread stops it.
      new Thread("Shutdown " + serverName) {
         public void run() {
            // A graceful shutdown writes a last snapshot of the monitored members first.
            if (graceful && persistentMonitorThread != null) {
               PrineVel.SystemManagement.PersistentMonitorHandler.shutdownGraceful(true);
               try {
                  persistentMonitorThread.join();
               } catch (InterruptedException e) {
               }
            }
            for (java.util.Enumeration e = new java.util.Vector(connectors.values()).elements(); e.hasMoreElements();) {
               ((Connector.BusObjManager) e.nextElement()).shutdownConnectorAgent();
            }
            CxCorbaConfig.getOrb().shutdown(graceful);
            status = SHUT_DOWN;
         }
      }.start();
   }

   public boolean IshutdownComplete() {
      return status == SHUT_DOWN;
   }

   /** Answers, so that a client knows the server is reachable. */
   public void testAlive() {
   }

   /** Deactivates a servant that the engine handed out, once the client is done with it. */
   public void Irelease(org.omg.CORBA.Object idlref) throws ICxServerError {
      try {
         POA root = CxCorbaConfig.getRootPOA();
         root.deactivate_object(root.reference_to_id(idlref));
      }
      catch (UserException e) {
         throw new ICxServerError(e.toString(), 0);
      }
   }




   // ==== interchange objects ====

   /** The registry key of an object of a type, e.g. "Collaboration:Orders". */
   private static String key(String objName, String objType) {
      return objType + ":" + objName;
   }

   public Object getInterchangeObject(String objName, String objType) throws CxEngineObjectNotFound {
      return getInterchangeObject(key(objName, objType));
   }

   public void putInterchangeObject(Object icObj, String objName, String objType) throws CxEngineDuplicateObject {
      engineObjRegistry.insert(key(objName, objType), icObj, serverName);
   }

   public void removeInterchangeObject(String objName, String objType) throws CxEngineDelObjNotFound {
      engineObjRegistry.delete(key(objName, objType));
   }

   /** Every object that the engine holds. */
   public IInterchangeObject[] IfindRunningObjects() throws ICwServerNullException {
      Object[] objects;
      Collection values = engineObjRegistry.values();
      synchronized (engineObjRegistry.getRegistryTable()) {
         objects = values.toArray();
      }
      IInterchangeObject[] found = new IInterchangeObject[objects.length];
      try {
         for (int i = 0; i < objects.length; i++) {
            found[i] = IInterchangeObjectHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(new IdlInterchangeObject(((RegistryEntry) objects[i]).objRef)));
         }
      }
      catch (ServantNotActive | WrongPolicy e) {
         throw new ICwServerNullException(e.toString(), 0, 4, 0);
      }
      return found;
   }

   /**
    * Loads the component that the key names, "Type:name": a Collaboration, Connector, Map or
    * Benchmark of the repository.
    */
   public void Iload(String key) throws ICxServerError {
      String type = key.substring(0, Math.max(key.indexOf(':'), 0));
      String name = key.substring(key.indexOf(':') + 1);
      try {
         if (type.equals("Collaboration")) {
            loadCollaboration(name, false);
         } else if (type.equals("Connector")) {
            getConnector(name);
         } else if (type.equals("Map")) {
            Server.RepositoryServices.ReposNativeMapDefinition map = new Server.RepositoryServices.ReposNativeMapDefinition().retrieve(name);
            loadMap(map.getSourceBusObj(), map.getDestBusObj());
         } else if (type.equals("Benchmark")) {
            loadBenchmark(name);
         } else {
            throw new ICxServerError(CxContext.msgs.generateMsg(37001, 6, key).getFormattedMsg(), 37001);
         }
      }
      catch (InterchangeExceptions e) {
         throw serverError(e);
      }
   }

   /** Unloads the loaded Collaboration, Connector or Map that the key names, "Type:name". */
   public void Iunload(String key) throws ICxServerError {
      String type = key.substring(0, Math.max(key.indexOf(':'), 0));
      String name = key.substring(key.indexOf(':') + 1);
      try {
         if (type.equals("Collaboration")) {
            unloadCollaboration(getCollaboration(name), true, false);
         } else if (type.equals("Connector") && connectors.containsKey(name)) {
            unloadConnector((Connector.BusObjManager) connectors.get(name));
         } else if (type.equals("Map")) {
            MapMetaData map = getMap(name, ReposAPIConstants.MAP);
            unloadMap(map.getSourceBusObj(), map.getDestBusObj(), false);
         } else {
            throw new ICxServerError(CxContext.msgs.generateMsg(37002, 6, key).getFormattedMsg(), 37002);
         }
      }
      catch (InterchangeExceptions e) {
         throw serverError(e);
      }
   }

   /** An object of the registry that was changed elsewhere is read again where it is used. */
   public void IobjectIsUpdated(String key) {
   }

   public IInterchangeObject IgetInterchangeObject(String key) throws ICxServerError, ICwServerNullException {
      try {
         return IInterchangeObjectHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(new IdlInterchangeObject(getInterchangeObject(key))));
      }
      catch (CxEngineObjectNotFound e) {
         throw new ICwServerNullException(e.getMessage(), e.getExceptionObject().getMsgNumber(), 4, 0);
      }
      catch (ServantNotActive | WrongPolicy e) {
         throw new ICxServerError(e.toString(), 0);
      }
   }

   public IRunTimeEntity IgetRunTimeEntity(String key) throws ICxServerError {
      try {
         return IRunTimeEntityHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(new IdlRunTimeEntity(getInterchangeObject(key))));
      }
      catch (CxEngineObjectNotFound e) {
         throw serverError(e);
      }
      catch (ServantNotActive | WrongPolicy e) {
         throw new ICxServerError(e.toString(), 0);
      }
   }




   // ==== collaborations ====

   /** Collaborations are loaded and unloaded one at a time, so that each name is loaded once. */
   private final Object collabLock = new Object();

   /**
    * Loads the repository's collaboration of that name, made from a template of the repository,
    * into the engine's registry; with startCollab it runs from now on. CxEngineDuplicateObject
    * when a collaboration of that name is loaded already; RepositoryException 2136 when the
    * collaboration or its template is not in the repository.
    */
   public Collaboration.CollaborationManager loadCollaboration(String collabName, boolean startCollab)
         throws PrineVel.Exceptions.InterchangeExceptions {
      synchronized (collabLock) {
         if (engineObjRegistry.find(key(collabName, "Collaboration")) != null) {
            throw new CxEngineDuplicateObject(CxContext.msgs.generateMsg(31000, 6, collabName).getFormattedMsg());
         }
         Server.RepositoryServices.ReposCollaboration collab = new Server.RepositoryServices.ReposCollaboration().retrieve(collabName);
         new Server.RepositoryServices.ReposCollaborationTemplate().retrieve(collab.getTemplateName());
         Collaboration.CollaborationManager manager = new Collaboration.CollaborationManager(collabName, startCollab);
         putInterchangeObject(manager, collabName, "Collaboration");
         if (CxContext.domainStateManager != null) {
            CxContext.domainStateManager.addMember(new PrineVel.SystemManagement.DomainMember(collabName, null, 1, () -> manager.isActive() ? 4 : 6, null));
         }
         CxContext.log.logMsg(CxContext.msgs.generateMsg(31001, 2, collabName, collab.getTemplateName()));
         return manager;
      }
   }

   /**
    * Unloads a loaded collaboration: it is shut down and leaves the registry. A running one is
    * unloaded only with sendRulesCollabShutdown (UnloadCollaborationException otherwise).
    * CxEngineObjectNotFound when the collaboration is not the one the engine holds under its name.
    */
   public void unloadCollaboration(Collaboration.CollaborationManager collab, boolean sendRulesCollabShutdown, boolean execTestEvent)
         throws CxEngineObjectNotFound, PrineVel.Exceptions.UnloadCollaborationException {
      synchronized (collabLock) {
         String name = collab == null ? "" : collab.getName();
         if (collab == null || engineObjRegistry.find(key(name, "Collaboration")) != collab) {
            throw new CxEngineObjectNotFound(CxContext.msgs.generateMsg(31002, 6, name));
         }
         if (collab.isActive() && !sendRulesCollabShutdown) {
            throw new PrineVel.Exceptions.UnloadCollaborationException(CxContext.msgs.generateMsg(31003, 6, name));
         }
         try {
            removeInterchangeObject(name, "Collaboration");
         }
         catch (CxEngineDelObjNotFound e) {
            throw new CxEngineObjectNotFound(e.getExceptionObject());
         }
         collab.unload();
         CxContext.log.logMsg(CxContext.msgs.generateMsg(31004, 2, name));
      }
   }

   /** The loaded collaboration of that name. */
   public Collaboration.CollaborationManager getCollaboration(String name) throws CxEngineObjectNotFound {
      return (Collaboration.CollaborationManager) getInterchangeObject(name, "Collaboration");
   }

   /** The loaded collaborations, each a CollaborationManager. */
   public java.util.Enumeration getCollaborations() {
      java.util.Vector collabs = new java.util.Vector();
      Collection values = engineObjRegistry.values();
      synchronized (engineObjRegistry.getRegistryTable()) {
         for (java.util.Iterator i = values.iterator(); i.hasNext(); ) {
            Object obj = ((RegistryEntry) i.next()).objRef;
            if (obj instanceof Collaboration.CollaborationManager) {
               collabs.addElement(obj);
            }
         }
      }
      return collabs.elements();
   }

   public IdlStubs.ICollaboration IgetCollaboration(String name) throws ICxServerError {
      try {
         return collabReference(getCollaboration(name));
      }
      catch (CxEngineObjectNotFound e) {
         throw serverError(e);
      }
   }

   public IdlStubs.ICollaboration IloadCollaboration(String name) throws ICxServerError {
      try {
         return collabReference(loadCollaboration(name, false));
      }
      catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverError(e);
      }
   }

   /** Unloads the collaboration that the reference stands for, shutting it down if it runs. */
   public void IunloadCollaboration(IdlStubs.ICollaboration idlColMgr, boolean execTestEvent) throws ICxServerError {
      try {
         Collaboration.IdlCollaboration servant = (Collaboration.IdlCollaboration) CxCorbaConfig.getRootPOA().reference_to_servant(idlColMgr);
         unloadCollaboration(servant.getObject(), true, execTestEvent);
      }
      catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverError(e);
      }
      catch (UserException | ClassCastException e) {
         throw new ICxServerError(e.toString(), 0);
      }
   }

   /** The names of the loaded collaborations. */
   public IdlStubs.IStringEnumeration IgetCollaborations() throws ICwServerNullException {
      java.util.Vector names = new java.util.Vector();
      for (java.util.Enumeration e = getCollaborations(); e.hasMoreElements(); ) {
         names.addElement(((Collaboration.CollaborationManager) e.nextElement()).getName());
      }
      try {
         return IdlStubs.IStringEnumerationHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(new IdlStringEnumeration(names)));
      }
      catch (ServantNotActive | WrongPolicy e) {
         throw new ICwServerNullException(e.toString(), 0, 4, 0);
      }
   }

   private IdlStubs.ICollaboration collabReference(Collaboration.CollaborationManager collab) throws ICxServerError {
      try {
         return IdlStubs.ICollaborationHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(new Collaboration.IdlCollaboration(collab)));
      }
      catch (ServantNotActive | WrongPolicy e) {
         throw new ICxServerError(e.toString(), 0);
      }
   }




   // ==== maps, relationships and DLMs ====

   /** The loaded maps, by map name. */
   private final java.util.Hashtable loadedMaps = new java.util.Hashtable();
   /** The managers of the registered DLMs, by DLM name. */
   private final java.util.Hashtable dlmManagers = new java.util.Hashtable();
   /** The relationship definition table: an entry for each relationship asked for, by name. */
   private final java.util.Hashtable relnDefinitionTable = new java.util.Hashtable();

   /** Every map of the repository, by name, each as a MapMetaData. */
   public java.util.Enumeration getAllMaps() throws PrineVel.Exceptions.MetaDataNotFoundException {
      java.util.Vector all = new java.util.Vector();
      try {
         java.util.Enumeration defs = new Server.RepositoryServices.ReposNativeMapDefinition().retrieveAll().elements();
         while (defs.hasMoreElements()) {
            all.addElement(new MapMetaData((Server.RepositoryServices.ReposNativeMapDefinition) defs.nextElement()));
         }
      } catch (PrineVel.Exceptions.RepositoryException e) {
         throw new PrineVel.Exceptions.MetaDataNotFoundException(e.getExceptionObject());
      }
      return all.elements();
   }

   /**
    * A loaded map. The name's kind is given as a component type code: ReposAPIConstants.MAP for the
    * map's own name, as the repository's delete asks whether a map is in use; a map not loaded, or
    * a name of another kind, is not found.
    */
   public MapMetaData getMap(String name, int nameType) throws PrineVel.Exceptions.MetaDataNotFoundException {
      MapMetaData map = nameType == ReposAPIConstants.MAP ? (MapMetaData) loadedMaps.get(name) : null;
      if (map == null) {
         throw new PrineVel.Exceptions.MetaDataNotFoundException(
               CxContext.msgs.generateMsg(32006, 6, name, String.valueOf(nameType)));
      }
      return map;
   }

   /**
    * Loads the repository's map from one business object to the other, registering its DLM (the
    * DLM of the map's name) where that is not registered yet.
    */
   public void loadMap(String fromBO, String toBO) throws PrineVel.Exceptions.InterchangeExceptions {
      synchronized (loadedMaps) {
         Server.RepositoryServices.ReposNativeMapDefinition def;
         try {
            def = new Server.RepositoryServices.ReposNativeMapDefinition().retrieve(fromBO, toBO);
         } catch (PrineVel.Exceptions.RepositoryException e) {
            if (e.getExceptionObject().getMsgNumber() != 2136) {
               throw e;
            }
            throw new PrineVel.Exceptions.MetaDataNotFoundException(CxContext.msgs.generateMsg(32000, 6, fromBO, toBO));
         }
         String name = def.getMapName();
         if (loadedMaps.containsKey(name)) {
            throw new PrineVel.Exceptions.CxEngineDuplicateObject(CxContext.msgs.generateMsg(32001, 6, name).getFormattedMsg());
         }
         if (!dlmManagers.containsKey(name)) {
            Server.RepositoryServices.ReposDLM dlm;
            try {
               dlm = new Server.RepositoryServices.ReposDLM().retrieve(name);
            } catch (PrineVel.Exceptions.RepositoryException e) {
               if (e.getExceptionObject().getMsgNumber() != 2136) {
                  throw e;
               }
               throw new PrineVel.Exceptions.MetaDataNotFoundException(CxContext.msgs.generateMsg(32002, 6, name));
            }
            registerDLM(dlm);
         }
         loadedMaps.put(name, new MapMetaData(def));
         CxContext.log.logMsg(CxContext.msgs.generateMsg(32003, 2, name, fromBO, toBO));
      }
   }

   /**
    * Unloads the loaded map from one business object to the other and drops its DLM. An unload
    * that the engine's own code asks for (programmaticCall) is not logged.
    */
   public void unloadMap(String fromBO, String toBO, boolean programmaticCall) throws PrineVel.Exceptions.InterchangeExceptions {
      synchronized (loadedMaps) {
         MapMetaData found = null;
         for (java.util.Enumeration e = loadedMaps.elements(); e.hasMoreElements() && found == null; ) {
            MapMetaData map = (MapMetaData) e.nextElement();
            if (map.getSourceBusObj().equals(fromBO) && map.getDestBusObj().equals(toBO)) {
               found = map;
            }
         }
         if (found == null) {
            throw new CxEngineObjectNotFound(CxContext.msgs.generateMsg(32004, 6, fromBO, toBO));
         }
         loadedMaps.remove(found.getMapName());
         dlmManagers.remove(found.getMapName());
         if (!programmaticCall) {
            CxContext.log.logMsg(CxContext.msgs.generateMsg(32005, 2, found.getMapName()));
         }
      }
   }

   /** Registers a DLM of the repository, whose class is loaded when an instance is first asked for. */
   public void registerDLM(Server.RepositoryServices.ReposDLM dlm) throws PrineVel.Exceptions.InterchangeExceptions {
      synchronized (dlmManagers) {
         if (dlmManagers.containsKey(dlm.getDLMName())) {
            throw new PrineVel.Exceptions.CxEngineDuplicateObject(
                  CxContext.msgs.generateMsg(32007, 6, dlm.getDLMName()).getFormattedMsg());
         }
         dlmManagers.put(dlm.getDLMName(), new DLM.DLMManager(dlm));
      }
   }

   public DLM.DLMManager getDlmManager(String key) throws CxEngineObjectNotFound {
      DLM.DLMManager manager = (DLM.DLMManager) dlmManagers.get(key);
      if (manager == null) {
         throw new CxEngineObjectNotFound(CxContext.msgs.generateMsg(32008, 6, key));
      }
      return manager;
   }

   /** An instance of a registered DLM, to be given back with releaseDLM. */
   public DLM.BaseDLM getDLM(String dlmName) throws CxEngineObjectNotFound, PrineVel.BaseRunTimes.RunTimeEntityException,
         PrineVel.Exceptions.LoaderFailure {
      return getDlmManager(dlmName).getDLM();
   }

   /** Gives an instance back to its DLM's manager; CxEngineObjectNotFound when the DLM is no longer registered. */
   public void releaseDLM(DLM.BaseDLM dlm) throws CxEngineObjectNotFound {
      getDlmManager(dlm.getDLMName()).releaseDLM(dlm);
   }

   /**
    * The entry of a relationship in the relationship definition table, read from the repository
    * into the table when it is not there yet.
    */
   public Server.RelationshipServices.RelationshipEntry getRelationshipEntry(String relType)
         throws PrineVel.Exceptions.MetaDataNotFoundException {
      synchronized (relnDefinitionTable) {
         Server.RelationshipServices.RelationshipEntry entry = (Server.RelationshipServices.RelationshipEntry) relnDefinitionTable.get(relType);
         if (entry == null) {
            try {
               entry = new Server.RelationshipServices.RelationshipEntry(new Server.RepositoryServices.ReposRelnDefinition().retrieve(relType));
            } catch (PrineVel.Exceptions.RepositoryException e) {
               if (e.getExceptionObject().getMsgNumber() != 2136) {
                  throw new PrineVel.Exceptions.MetaDataNotFoundException(e.getExceptionObject());
               }
               throw new PrineVel.Exceptions.MetaDataNotFoundException(CxContext.msgs.generateMsg(32009, 6, relType));
            }
            relnDefinitionTable.put(relType, entry);
         }
         return entry;
      }
   }

   public Server.RepositoryServices.ReposRelnDefinition getRelationship(String relType)
         throws PrineVel.Exceptions.MetaDataNotFoundException {
      return getRelationshipEntry(relType).getDefinition();
   }

   /** Puts a relationship's (new) definition in the relationship definition table, in place of the one there. */
   public void updateRelationshipDefinitionTable(Server.RepositoryServices.ReposRelnDefinition reln) {
      synchronized (relnDefinitionTable) {
         relnDefinitionTable.put(reln.getRelnName(), new Server.RelationshipServices.RelationshipEntry(reln));
      }
   }

   /** Empties the relationship definition table: each relationship is read again from the repository when next asked for. */
   public void removeRelationshipDefinitionTable() {
      synchronized (relnDefinitionTable) {
         relnDefinitionTable.clear();
      }
   }

   /** The relationship services of one role of a relationship. */
   public IdlStubs.IRelationshipServices IgetRelationshipServices(String roleName, String relnName) throws IdlStubs.ICwServerException {
      Server.RelationshipServices.RelationshipEntry entry;
      try {
         entry = getRelationshipEntry(relnName);
      } catch (PrineVel.Exceptions.MetaDataNotFoundException e) {
         throw serverException(e);
      }
      if (!entry.getDefinition().hasRole(roleName)) {
         PrineVel.CxExceptionObject msg = CxContext.msgs.generateMsg(32010, 6, roleName, relnName);
         throw new IdlStubs.ICwServerException(msg.getFormattedMsg(), msg.getMsgNumber(), msg.getMsgType(), 0);
      }
      try {
         org.omg.CORBA.Object ref = PrineVel.CorbaServices.CxCorbaConfig.getRootPOA().servant_to_reference(
               new Server.RelationshipServices.IdlRelationshipServices(entry, roleName));
         return IdlStubs.IRelationshipServicesHelper.narrow(ref);
      } catch (org.omg.PortableServer.POAPackage.ServantNotActive | org.omg.PortableServer.POAPackage.WrongPolicy e) {
         PrineVel.CxExceptionObject msg = CxContext.msgs.generateMsg(32011, 6, relnName, e.toString());
         throw new IdlStubs.ICwServerException(msg.getFormattedMsg(), msg.getMsgNumber(), msg.getMsgType(), 0);
      }
   }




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
         throw serverError(e);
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
         return IdlStubs.IBusObjSpecSessionHelper.narrow(serviceReference(new IdlBusObjSpecSession(CxContext.getSpecDir().getSpec(name), ft)));
      } catch (PrineVel.Exceptions.BusObjSpecNameNotFoundException e) {
         throw new IdlStubs.ICwServerException(e.getMessage(), e.getExceptionObject().getMsgNumber(), 4, 0);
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

   /** The loaded benchmarks by name: their coordinators, and the servants that clients reach them by. */
   private final java.util.Hashtable loadedBenchmarks = new java.util.Hashtable();
   private final java.util.Hashtable benchCoordinatorServants = new java.util.Hashtable();
   /** The trace objects that clients asked for, by business object and collaboration. */
   private final java.util.Hashtable traceInfos = new java.util.Hashtable();
   private PrineVel.SubmissionManagerInterface submissionManager;
   private PrineVel.SystemManagement.IdlDomainStateManager domainStateServant;
   private PrineVel.SystemManagement.IdlMonitorManager monitorManagerServant;
   private PrineVel.Tracing.IdlCxFlowTracing flowTracingServant;

   /** A reference for a servant of the root POA (activated on first use); 34005 when it can't be had. */
   private org.omg.CORBA.Object servicesReference(org.omg.PortableServer.Servant servant, String what) throws PrineVel.Exceptions.InterchangeExceptions {
      try {
         return PrineVel.CorbaServices.CxCorbaConfig.getRootPOA().servant_to_reference(servant);
      } catch (org.omg.PortableServer.POAPackage.ServantNotActive | org.omg.PortableServer.POAPackage.WrongPolicy e) {
         throw new PrineVel.Exceptions.InterchangeExceptions(CxContext.msgs.generateMsg(34005, 6, what, e.toString()));
      }
   }

   /** A SOAP session of the given session (none when security is off). */
   public IdlStubs.ITransportSession getSOAPSession(Server.SecurityServices.CwSessionContext sessionContext) throws IdlStubs.ICwServerException {
      try {
         return IdlStubs.ITransportSessionHelper.narrow(servicesReference(new Server.TransportServices.IdlTransportSession(sessionContext), "SOAP session"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverException(e);
      }
   }

   public IdlStubs.ITransportSession IgetSOAPSession(String key, String userName) throws IdlStubs.ICwServerException {
      return getSOAPSession(null);
   }

   public IdlStubs.ITransportSession IgetSOAPInterface() throws IdlStubs.ICwServerException {
      return getSOAPSession(null);
   }

   /**
    * Answers a SOAP request (see Server.TransportServices.SOAPRequestHandler) with the operations of the session's engine
    * when the session has one, else with this engine's.
    */
   public String SOAPRequest(String request, Server.SecurityServices.CwSessionContext sessionContext) throws IdlStubs.ICxServerError {
      try {
         return soapHandler(sessionContext).handle(request);
      } catch (javax.xml.parsers.ParserConfigurationException | javax.xml.transform.TransformerException e) {
         throw new IdlStubs.ICxServerError(CxContext.msgs.generateMsg(34013, 6, e.toString()).getFormattedMsg(), 34013);
      }
   }

   public byte[] SOAPRequestBlob(byte[] request, Server.SecurityServices.CwSessionContext sessionContext) throws IdlStubs.ICxServerError {
      try {
         return soapHandler(sessionContext).handle(request);
      } catch (javax.xml.parsers.ParserConfigurationException | javax.xml.transform.TransformerException e) {
         throw new IdlStubs.ICxServerError(CxContext.msgs.generateMsg(34013, 6, e.toString()).getFormattedMsg(), 34013);
      }
   }

   private Server.TransportServices.SOAPRequestHandler soapHandler(Server.SecurityServices.CwSessionContext sessionContext) {
      Object sessionEngine = sessionContext == null ? null : sessionContext.getEngineInterface();
      return new Server.TransportServices.SOAPRequestHandler(sessionEngine instanceof IdlStubs.IEngineOperations ? (IdlStubs.IEngineOperations) sessionEngine : this);
   }

   public String ISOAPRequest(String request) throws IdlStubs.ICxServerError {
      return SOAPRequest(request, null);
   }

   public byte[] ISOAPRequestBlob(byte[] request) throws IdlStubs.ICxServerError {
      return SOAPRequestBlob(request, null);
   }

   private PrineVel.SystemManagement.DomainStateManager servicesDomainStateManager() throws PrineVel.Exceptions.InterchangeExceptions {
      if (CxContext.domainStateManager == null) {
         throw new PrineVel.Exceptions.InterchangeExceptions(CxContext.msgs.generateMsg(34002, 6));
      }
      return CxContext.domainStateManager;
   }

   public synchronized IdlStubs.IDomainStateManager IgetDomainStateManager() throws IdlStubs.ICxServerError {
      try {
         if (domainStateServant == null) {
            domainStateServant = new PrineVel.SystemManagement.IdlDomainStateManager(servicesDomainStateManager());
         }
         return IdlStubs.IDomainStateManagerHelper.narrow(servicesReference(domainStateServant, "domain state manager"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverError(e);
      }
   }

   public synchronized IdlStubs.IMonitorManager IgetMonitorManager() throws IdlStubs.ICxServerError {
      try {
         if (monitorManagerServant == null) {
            monitorManagerServant = new PrineVel.SystemManagement.IdlMonitorManager(servicesDomainStateManager());
         }
         return IdlStubs.IMonitorManagerHelper.narrow(servicesReference(monitorManagerServant, "monitor manager"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverError(e);
      }
   }

   /** The server's trace, which the engine holds under "TraceHandle". */
   private PrineVel.Tracing.Trace servicesTrace() throws CxEngineObjectNotFound {
      Object trace = getInterchangeObject("TraceHandle");
      if (!(trace instanceof PrineVel.Tracing.Trace)) {
         throw new CxEngineObjectNotFound(CxContext.msgs.generateMsg(52, 6, "TraceHandle"));
      }
      return (PrineVel.Tracing.Trace) trace;
   }

   public synchronized IdlStubs.ICxFlowTracing IgetFlowTracing() throws IdlStubs.ICwServerException, IdlStubs.ICwServerNullException {
      try {
         if (flowTracingServant == null) {
            flowTracingServant = new PrineVel.Tracing.IdlCxFlowTracing(servicesTrace());
         }
         return IdlStubs.ICxFlowTracingHelper.narrow(servicesReference(flowTracingServant, "flow tracing"));
      } catch (CxEngineObjectNotFound e) {
         throw serverNullException(e);
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverException(e);
      }
   }

   /**
    * The trace object of a business object's flow through a collaboration: the same one each time
    * for the same two names. IdlStubs.ICwServerNullException when a name is empty.
    */
   public IdlStubs.IInterchangeTraceInfo IgetTraceObject(String bo, String colabName) throws IdlStubs.ICxServerError, IdlStubs.ICwServerNullException {
      if (bo == null || bo.length() == 0 || colabName == null || colabName.length() == 0) {
         PrineVel.CxExceptionObject eo = CxContext.msgs.generateMsg(34004, 6);
         throw new IdlStubs.ICwServerNullException(eo.getFormattedMsg(), 34004, 6, 0);
      }
      PrineVel.Tracing.IdlInterchangeTraceInfo info;
      try {
         synchronized (traceInfos) {
            String key = bo + "::" + colabName;
            info = (PrineVel.Tracing.IdlInterchangeTraceInfo) traceInfos.get(key);
            if (info == null) {
               info = new PrineVel.Tracing.IdlInterchangeTraceInfo(bo, colabName, servicesTrace().getMyTraceObject(bo, colabName));
               traceInfos.put(key, info);
            }
         }
         return IdlStubs.IInterchangeTraceInfoHelper.narrow(servicesReference(info, "trace object"));
      } catch (CxEngineObjectNotFound e) {
         throw serverNullException(e);
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverError(e);
      }
   }

   /** The trace objects that the engine holds now (those that clients asked for). */
   public IdlStubs.ITracingEnumeration IgetAllTraceObjects() throws IdlStubs.ICxServerError {
      java.util.Vector infos;
      synchronized (traceInfos) {
         infos = new java.util.Vector(traceInfos.values());
      }
      try {
         return IdlStubs.ITracingEnumerationHelper.narrow(servicesReference(new PrineVel.Tracing.IdlTracingEnumeration(infos), "trace objects"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverError(e);
      }
   }

   /** The test environment's support agent: only in a server started with -test (PrineVel.dynamicaspects.tesupport.TESupportLoader). */
   public IdlStubs.TESupportAgent IgetTESupportManager() throws IdlStubs.ICwServerException {
      try {
         return IdlStubs.TESupportAgentHelper.narrow(servicesReference(servicesTestSupport(PrineVel.dynamicaspects.tesupport.TESupportLoader.TE_SUPPORT_AGENT), "test support agent"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverException(e);
      }
   }

   /** The process test driver: only in a server started with -test (PrineVel.dynamicaspects.tesupport.TESupportLoader). */
   public IdlTestStubs.ItIProcessTestDriver ItIgetProcessTestDriver() throws IdlStubs.ICwServerNullException {
      try {
         return IdlTestStubs.ItIProcessTestDriverHelper.narrow(servicesReference(servicesTestSupport(PrineVel.dynamicaspects.tesupport.TESupportLoader.PROCESS_TEST_DRIVER), "process test driver"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverNullException(e);
      }
   }

   private org.omg.PortableServer.Servant servicesTestSupport(String key) throws PrineVel.Exceptions.InterchangeExceptions {
      Object support = engineObjRegistry.find(key);
      if (!(support instanceof org.omg.PortableServer.Servant)) {
         throw new PrineVel.Exceptions.InterchangeExceptions(CxContext.msgs.generateMsg(34003, 6, serverName));
      }
      return (org.omg.PortableServer.Servant) support;
   }

   /** The engine's submission manager, made on first use. */
   public synchronized PrineVel.SubmissionManagerInterface getSubmissionManager() throws CxEngineObjectNotFound {
      if (submissionManager == null) {
         submissionManager = new SubmissionManager();
      }
      return submissionManager;
   }

   /** The submission manager as the given session (none when security is off) reaches it. */
   public IdlStubs.ISubmission getSubmissionManager(Server.SecurityServices.CwSessionContext sessionContext) throws IdlStubs.ICxServerError {
      try {
         return IdlStubs.ISubmissionHelper.narrow(servicesReference(new IdlSubmission(getSubmissionManager(), sessionContext), "submission manager"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverError(e);
      }
   }

   public IdlStubs.ISubmission IgetSubmissionManager() throws IdlStubs.ICxServerError {
      return getSubmissionManager((Server.SecurityServices.CwSessionContext) null);
   }

   /** The coordinators of the loaded benchmarks. */
   public java.util.Enumeration getLoadedBenchmarks() throws CxEngineObjectNotFound {
      return loadedBenchmarks.elements();
   }

   /** The coordinator of the loaded benchmark of that name; CxEngineObjectNotFound (34000) when it is not loaded. */
   public PrineVel.BenchMark.BenchCoordinator getBenchCoordinator(String key) throws CxEngineObjectNotFound {
      PrineVel.BenchMark.BenchCoordinator coordinator = (PrineVel.BenchMark.BenchCoordinator) loadedBenchmarks.get(key);
      if (coordinator == null) {
         throw new CxEngineObjectNotFound(CxContext.msgs.generateMsg(34000, 6, key));
      }
      return coordinator;
   }

   /**
    * Loads the benchmark of that name from the repository (RepositoryException 2136 when it is not
    * there) and gives it a coordinator; PrineVel.Exceptions.CxEngineDuplicateObject (34001) when it is loaded already.
    */
   public void loadBenchmark(String requestedName) throws PrineVel.Exceptions.InterchangeExceptions {
      synchronized (loadedBenchmarks) {
         if (loadedBenchmarks.containsKey(requestedName)) {
            throw new PrineVel.Exceptions.CxEngineDuplicateObject(CxContext.msgs.generateMsg(34001, 6, requestedName).getFormattedMsg());
         }
         Server.RepositoryServices.ReposBenchMark benchMark = new Server.RepositoryServices.ReposBenchMark().retrieve(requestedName);
         loadedBenchmarks.put(requestedName, new PrineVel.BenchMark.BenchCoordinator(benchMark));
      }
      CxContext.log.logMsg(CxContext.msgs.generateMsg(34012, 2, requestedName));
   }

   /** The loaded benchmark of that name; a benchmark of the repository is loaded on first use. */
   private PrineVel.BenchMark.BenchCoordinator servicesBenchmark(String benchName) throws PrineVel.Exceptions.InterchangeExceptions {
      synchronized (loadedBenchmarks) {
         if (!loadedBenchmarks.containsKey(benchName)) {
            loadBenchmark(benchName);
         }
         return getBenchCoordinator(benchName);
      }
   }

   public IdlStubs.IBenchCoordinator IgetBenchCoordinator(String benchmarkName) throws IdlStubs.ICwServerException {
      try {
         PrineVel.BenchMark.IdlBenchCoordinator servant;
         synchronized (loadedBenchmarks) {
            PrineVel.BenchMark.BenchCoordinator coordinator = servicesBenchmark(benchmarkName);
            servant = (PrineVel.BenchMark.IdlBenchCoordinator) benchCoordinatorServants.get(benchmarkName);
            if (servant == null) {
               servant = new PrineVel.BenchMark.IdlBenchCoordinator(coordinator);
               benchCoordinatorServants.put(benchmarkName, servant);
            }
         }
         return IdlStubs.IBenchCoordinatorHelper.narrow(servicesReference(servant, "benchmark coordinator"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverException(e);
      }
   }

   /** The monitoring of a collaboration's flows during a benchmark (loaded on first use). */
   public IdlStubs.IFlowMonitorAdmin IgetFlowMonitorAdmin(String benchName, String collabName) throws IdlStubs.ICwServerException {
      try {
         servicesBenchmark(benchName);
         return IdlStubs.IFlowMonitorAdminHelper.narrow(servicesReference(new PrineVel.BenchMark.IdlFlowMonitorAdmin(), "flow monitor"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverException(e);
      }
   }

   // ==== security and connectors ====

   private IdlStubs.ISecurityAdminService adminService;
   private IdlStubs.ISecurityContext securityContext;

   /**
    * The security admin service. The engine is the IEngine of every client while security is off,
    * when a session's access check lets anyone have it; one servant serves them all.
    */
   public synchronized IdlStubs.ISecurityAdminService IgetAdminService() throws IdlStubs.ICwServerException {
      if (adminService == null) {
         Server.SecurityServices.IdlSecurityAdminService servant =
               new Server.SecurityServices.IdlSecurityAdminService(CxContext.getAdminService());
         adminService = IdlStubs.ISecurityAdminServiceHelper.narrow(securityReference(servant));
      }
      return adminService;
   }

   /**
    * The security context of the engine's caller. With security off there is no session: the
    * caller is the server's log-in user, as the access check takes a missing session to be, in
    * the context that a log-in with security off gets (a user name only).
    */
   public synchronized IdlStubs.ISecurityContext IgetSecurityContext() throws IdlStubs.ICwServerException {
      if (securityContext == null) {
         Server.SecurityServices.CwSessionContext context = new Server.SecurityServices.CwSessionContextProvider(
               InterchangeServerMain.getLogin(), java.util.Calendar.getInstance());
         securityContext = IdlStubs.ISecurityContextHelper.narrow(
               securityReference(new Server.SecurityServices.IdlSecurityContext(context)));
      }
      return securityContext;
   }

   /**
    * Changes the password of the engine's caller, the server's log-in user (see
    * IgetSecurityContext), once the old password is found right.
    */
   public void ChangePassword(String oldPass, String newPass) throws IdlStubs.ICwServerException {
      try {
         Server.SecurityServices.CwAdminService sas = CxContext.getAdminService();
         String userName = InterchangeServerMain.getLogin();
         if (!sas.checkPassword(userName, oldPass, false)) {
            throw new PrineVel.Exceptions.CwSecurityException(CxContext.msgs.generateMsg(81071, 6));
         }
         sas.changePassword(userName, newPass);
      }
      catch (PrineVel.Exceptions.CwSecurityException se) {
         throw new IdlStubs.ICwServerException(se.getMessage(), se.getExceptionObject().getMsgNumber(), 4, 0);
      }
   }

   /** A reference to the security servant, activated in the root POA. */
   private static org.omg.CORBA.Object securityReference(org.omg.PortableServer.Servant servant)
         throws IdlStubs.ICwServerException {
      try {
         return PrineVel.CorbaServices.CxCorbaConfig.getRootPOA().servant_to_reference(servant);
      }
      catch (org.omg.PortableServer.POAPackage.ServantNotActive | org.omg.PortableServer.POAPackage.WrongPolicy e) {
         throw new IdlStubs.ICwServerException(e.toString(), 0, 4, 0);
      }
   }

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
            if (CxContext.domainStateManager != null) {
               Connector.BusObjManager member = bom;
               CxContext.domainStateManager.addMember(new PrineVel.SystemManagement.DomainMember(name, null, 2, () -> member.getStatus().getStatus(), member.getStatistics()));
            }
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

   /** Unloads the connector of that name where it is loaded (see unloadConnector). */
   public void unload(String name) throws CxEngineObjectNotFound {
      Connector.BusObjManager connector = (Connector.BusObjManager) connectors.get(name);
      if (connector != null) {
         unloadConnector(connector);
      }
   }

   public IdlStubs.IConnector IgetConnector(String name) throws IdlStubs.ICxServerError {
      try {
         return Connector.IdlBusObjManager.IgetConnector(getConnector(name));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw serverError(e);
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
         throw serverError(e);
      }
      try {
         return Connector.IdlControllerWrapper.getIControllerWrapper(bom);
      } catch (Exception e) {
         CxContext.log.logMsg(e.toString());
         throw new IdlStubs.ICwServerNullException(CxContext.msgs.generateMsg(40, 2).getMsg(), 0, 12, 0);
      }
   }

}
