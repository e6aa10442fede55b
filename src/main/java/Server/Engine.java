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
import PrineVel.PersistentServices.PersistentSession;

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
            new Server.RepositoryServices.ReposCollaborationTemplate(),
            new Server.RepositoryServices.ReposCollaboration(),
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
      status = RUNNING;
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

   /** Binds again, in the name server, every object that this server published there. */
   public void IupdateCosNameServerRepository() {
      CxCorbaConfig.rebindAll();
   }

   /** Security is off when a client holds the engine itself: there is no session to end. */
   public void logout() {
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
         throw new ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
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
         throw new ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
      }
   }

   public IdlStubs.ICollaboration IloadCollaboration(String name) throws ICxServerError {
      try {
         return collabReference(loadCollaboration(name, false));
      }
      catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw new ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
      }
   }

   /** Unloads the collaboration that the reference stands for, shutting it down if it runs. */
   public void IunloadCollaboration(IdlStubs.ICollaboration idlColMgr, boolean execTestEvent) throws ICxServerError {
      try {
         Collaboration.IdlCollaboration servant = (Collaboration.IdlCollaboration) CxCorbaConfig.getRootPOA().reference_to_servant(idlColMgr);
         unloadCollaboration(servant.getObject(), true, execTestEvent);
      }
      catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw new ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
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




   // ==== repository sessions and services ====




   // ==== monitoring, tracing, SOAP, tests and benchmarks ====




   // ==== security and connectors ====



}
