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
