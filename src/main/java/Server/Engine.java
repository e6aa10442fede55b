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




   // ==== maps, relationships and DLMs ====




   // ==== repository sessions and services ====




   // ==== monitoring, tracing, SOAP, tests and benchmarks ====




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



}
