/*
 * Wraps the server engine for one logged-in session: the constructor registers this object on the
 * session context and gets a CORBA reference to a security context servant built from it. Most
 * methods forward straight to the engine. A few first ask the authorization service through
 * checkAccess with the session context and turn a refusal into the exception type their interface
 * declares. Methods that hand out collaboration, repository, connector or relationship objects
 * attach the session context to the servant behind the returned reference. logout removes the user
 * context when security is enabled and logs the logout.
 */
package Server.SecurityServices;

import Collaboration.CollaborationManager;
import Collaboration.IdlCollaboration;

import Connector.BusObjManager;
import Connector.IdlBusObjManager;

import PrineVel.BaseRunTimes.RunTimeEntityException;
import PrineVel.BenchMark.BenchCoordinator;
import PrineVel.CachingServices.Cacheable;
import PrineVel.CachingServices.ObjectCache;
import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.EngineInterface;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Exceptions.CxEngineDuplicateObject;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.LoaderFailure;
import PrineVel.Exceptions.MetaDataNotFoundException;
import PrineVel.Exceptions.UnloadCollaborationException;
import PrineVel.PersistentServices.ConnectionCache;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.PersistentServices.SessionPool;
import PrineVel.SubmissionManagerInterface;

import DLM.BaseDLM;
import DLM.DLMManager;

import IdlStubs.IBOFormatter;
import IdlStubs.IBenchCoordinator;
import IdlStubs.IBusObjSpecSession;
import IdlStubs.ICollaboration;
import IdlStubs.ICollaborationHelper;
import IdlStubs.IConnector;
import IdlStubs.IControllerWrapper;
import IdlStubs.ICwServerException;
import IdlStubs.ICwServerNullException;
import IdlStubs.ICxConfig;
import IdlStubs.ICxFlowTracing;
import IdlStubs.ICxServerError;
import IdlStubs.IDomainStateManager;
import IdlStubs.IEnginePOA;
import IdlStubs.IFlowMonitorAdmin;
import IdlStubs.IInterchangeObject;
import IdlStubs.IInterchangeTraceInfo;
import IdlStubs.IMapService;
import IdlStubs.IMonitorManager;
import IdlStubs.IRelationshipServices;
import IdlStubs.IReposSession;
import IdlStubs.IReposSessionHelper;
import IdlStubs.IRunTimeEntity;
import IdlStubs.ISecurityAdminService;
import IdlStubs.ISecurityAdminServiceHelper;
import IdlStubs.ISecurityContext;
import IdlStubs.ISecurityContextHelper;
import IdlStubs.IStringEnumeration;
import IdlStubs.ISubmission;
import IdlStubs.ITracingEnumeration;
import IdlStubs.ITransportSession;
import IdlStubs.IUtilityService;
import IdlStubs.TESupportAgent;

import IdlTestStubs.IconnectionCache;
import IdlTestStubs.ItIProcessTestDriver;

import Server.Engine;
import Server.MapMetaData;
import Server.RegistryService;
import Server.RelationshipServices.IdlRelationshipServices;
import Server.RelationshipServices.RelationshipEntry;
import Server.RepositoryServices.ReposDLM;
import Server.RepositoryServices.ReposRelnDefinition;
import Server.RepositoryServices.ReposSession;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.SystemException;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * CwEngineInterceptor Class  - This class will implement the EngineInterface,
 * the goal of this class will be to provide security to the CorbaObjects that
 * are passsed back to the client after a successful login.
 * This will allow object such as the Collaboration the retrieve etc be secured.
 * since the user has passed a loin credential
 */


public class CwEngineInterceptor extends IEnginePOA implements EngineInterface, CwLogout
{
       public static final String copyrights = "Licensed Material - Property of Example Corp. Example(R) Servers(R) Version 4.1. (C) Copyright Example Corp. 1997-2002 - All Rights Reserved.";

        /**
         * Engine read from EngineGlobals in the constructor; it is the target of every forwarding
         * method in this class.
         */
        private Engine engine;
    	/**
    	 * Context of the logged-in user. It is the subject of each checkAccess call here, it is
    	 * stored on the servants this class creates or looks up, and logout reads the user name
    	 * and session id from it.
    	 */
    	private CwSessionContext mySessionContext = null;
    	/**
    	 * Reference built once in the constructor and returned as is by IgetSecurityContext.
    	 */
    	private ISecurityContext securityContext = null;


     /**
        * CwEngineInterceptor Constructor
        */
        public CwEngineInterceptor (CwSessionContext mySessionContext) throws ICxServerError {
           engine = EngineGlobals.getEngine();
           this.mySessionContext =mySessionContext;
           // Registers this interceptor as the session's engine interface before the security
           // context servant is built from the same session context.
           this.mySessionContext.setEngineInterface(this);
           IdlSecurityContext sContext = new IdlSecurityContext(this.mySessionContext);
           try {
               // servant_to_reference gets a reference for the servant from the root POA, and
               // narrow types it as ISecurityContext so IgetSecurityContext can return it without
               // further work.
               org.omg.CORBA.Object obj = CxCorbaConfig.getRootPOA().servant_to_reference(sContext);
               securityContext = ISecurityContextHelper.narrow(obj);
           }catch(ServantNotActive sn){
               // Each POA or CORBA failure is rethrown as ICxServerError carrying only the
               // original message, with message number 0, so a caller sees one exception type for
               // any failed setup.
               throw new ICxServerError(sn.getMessage(), 0);
           }catch(WrongPolicy wp){
               throw new ICxServerError(wp.getMessage(), 0);
           }catch(SystemException se){
               throw new ICxServerError(se.getMessage(), 0);
           }
        }

     /**
      * Forwards to the engine without an access check, like most EngineInterface methods in this
      * class.
      */
     public void closePersistentConnections()
     {
         engine.closePersistentConnections();
     }

     public ObjectCache findCache(Cacheable cacheItem)
     {
         return engine.findCache(cacheItem);
     }


     public java.util.Enumeration getAllConnectors()
     {
         return engine.getAllConnectors();
     }

     public Enumeration getAllMaps() throws MetaDataNotFoundException
     {
         return engine.getAllMaps();
     }


     /**
      * Looks up the manager by name with type "Collaboration", wraps it in a new IdlCollaboration
      * servant bound to this session, and returns a reference to that servant. Each call creates a
      * new servant.
      */
     public ICollaboration IgetCollaboration(String name) throws ICxServerError {
	    ICollaboration collabRef=null;
	    CxContext.getAuthService();

	    try {

    	    CollaborationManager collabMgr = null;
    	    collabMgr = (CollaborationManager) engine.getInterchangeObject(name,"Collaboration");
    	    IdlCollaboration iCollabImpl = new IdlCollaboration (collabMgr);
    	    // The context is set before the reference exists, so no client can reach the servant
    	    // before the context is in place.
    	    iCollabImpl.setSessionContext(this.mySessionContext);
    		org.omg.CORBA.Object collabObj = CxCorbaConfig.getRootPOA().servant_to_reference (iCollabImpl);
    		collabRef = ICollaborationHelper.narrow(collabObj);
    		return collabRef;

        }catch(Exception e) {
            // Any failure, including a lookup miss, a failed cast or a POA error, becomes
            // ICxServerError with message number 0, and the original exception type is lost.
            throw new ICxServerError (e.getMessage(), 0);
        }
     }

     public Enumeration getCollaborations()

     {
         return engine.getCollaborations();
     }

     public BusObjManager getConnector(String name) throws CxEngineObjectNotFound

     {
         return engine.getConnector(name);
     }

     public MapMetaData getMap(String fromBOName,int fromLogicalId)
        throws MetaDataNotFoundException

     {
         return engine.getMap(fromBOName,fromLogicalId);
     }



     public PersistentSession getPersistentSession(int logicalId)
     throws InterchangeExceptions

     {
         return engine.getPersistentSession(logicalId);
     }

     public PersistentSession getPersistentSession(int poolId, int logicalId)
     throws InterchangeExceptions

     {
         return engine.getPersistentSession(poolId,logicalId);
     }


     public SubmissionManagerInterface getSubmissionManager()
     throws CxEngineObjectNotFound

     {
         return engine.getSubmissionManager();
     }

     public void setStatus(int newStatus)
     {
         engine.setStatus(newStatus);
     }

     public void shutdownImmediate()
     {
         engine.shutdownImmediate();
     }

     public void unloadCollaboration(CollaborationManager collab, boolean sendRulesCollabShutdown, boolean execTestEvent)
     throws CxEngineObjectNotFound, UnloadCollaborationException

     {
         // unloading shuts the collaboration down, so it takes the right to stop it
         try {
             // The check runs before the engine is touched, so a refused user leaves the
             // collaboration loaded.
             CxContext.getAuthService().checkAccess(this.mySessionContext, 3, collab.getName(), 5);
         } catch (CwSecurityException scwe) {
             // A refusal is rethrown as UnloadCollaborationException built from the security
             // exception's exception object, one of the two checked types this method declares.
             throw new UnloadCollaborationException(scwe.getExceptionObject());
         }

         engine.unloadCollaboration(collab,sendRulesCollabShutdown,execTestEvent);
     }


     public void unloadConnector(BusObjManager connector)
     throws CxEngineObjectNotFound
     {
         engine.unloadConnector(connector);
	 }



   /** IDL Methods
	* The following methods are methods for IEngine.idl
	*
	*/
	public String IgetServerVersion() {
        // Returns a literal kept in this class instead of asking the engine, unlike getICSVersion
        // further down.
        return "4.3.0.0";
    }

    public IInterchangeObject[] IfindRunningObjects() throws ICwServerNullException {
        return engine.IfindRunningObjects();
    }


    public void IobjectIsUpdated(String key) throws ICxServerError {
    	//DO Nothing.
	}

    public IInterchangeObject IgetInterchangeObject(String key) throws ICxServerError, ICwServerNullException {
        return engine.IgetInterchangeObject(key);
    }


    public void Iload(String key) throws ICxServerError {
        // Loading by key is forwarded with no access check, whereas Iunload checks collaboration
        // keys first.
        engine.Iload(key);
    }

    public void Iunload(String key) throws ICxServerError {
        // a collaboration takes the right to stop it, as in unloadCollaboration
        if (key.startsWith("Collaboration:")) {
            try {
                // The collaboration name is everything after the first colon: for key
                // "Collaboration:OrderSync" the name checked is "OrderSync". Keys of other types,
                // or with the prefix in a different case, skip the check.
                CxContext.getAuthService().checkAccess(this.mySessionContext, 3, key.substring(key.indexOf(':') + 1), 5);
            } catch (CwSecurityException scwe) {
                // The security exception's own message number is passed through, unlike the number
                // 0 used for most other failures in this class.
                throw new ICxServerError(scwe.getMessage(), scwe.getExceptionObject().getMsgNumber());
            }
        }
        // Reached only when the key is not a collaboration key or the check passed.
        engine.Iunload(key);
    }


    public IRelationshipServices IgetRelationshipServices(String roleName, String relnName)	throws ICwServerException {

		try{
            // Unlike the servant-wrapping getters, this one gets an existing reference from the
            // engine, finds its servant through the root POA, stores this session on it and
            // returns the same reference.
            IRelationshipServices iRelation = engine.IgetRelationshipServices(roleName, relnName);
            // The cast assumes the servant is an IdlRelationshipServices; any other servant, or a
            // reference the root POA cannot map, ends in the catch below.
            IdlRelationshipServices idlRelation = (IdlRelationshipServices) CxCorbaConfig.getRootPOA().reference_to_servant(iRelation);
            idlRelation.setSessionContext(this.mySessionContext);
            return iRelation;
        }catch(Exception e){
            // Every failure becomes ICwServerException with message number 0 and the further
            // arguments 4 and 0.
            throw new ICwServerException(e.getMessage(), 0, 4, 0);
        }
    }


    public IReposSession IgetRepositorySession(String userName, String password) throws ICxServerError {
        // This call is outside the try, so whatever getRepositorySession throws reaches the caller
        // unconverted.
        ReposSession reposSession = engine.getRepositorySession(userName, password);
        reposSession.setSessionContext(mySessionContext);
        try {
            // The servant gets its reference only after the session context is set, the same order
            // as in the constructor.
            org.omg.CORBA.Object reposSessionRefr = CxCorbaConfig.getRootPOA().servant_to_reference(reposSession);
            return IReposSessionHelper.narrow(reposSessionRefr);

        }catch(ServantNotActive sn){
            throw new ICxServerError(sn.getMessage(), 0);
        }catch(WrongPolicy wp){
            throw new ICxServerError(wp.getMessage(), 0);
        }catch(SystemException se){
            throw new ICxServerError(se.getMessage(), 0);
        }catch(Throwable t){
            // The final Throwable catch converts anything else, errors included, so the caller
            // only sees ICxServerError.
            throw new ICxServerError(t.getMessage(), 0);
        }
    }


    public IBusObjSpecSession IgetBusObjSpecSession(String name, String ft) throws ICwServerException {
        return engine.IgetBusObjSpecSession(name, ft);
    }


    public ITracingEnumeration IgetAllTraceObjects() throws ICxServerError {
    	return engine.IgetAllTraceObjects();
	}


    public IInterchangeTraceInfo IgetTraceObject(String bo, String colabName) throws SystemException, ICxServerError, ICwServerNullException {
        return engine.IgetTraceObject(bo, colabName);
	}


    public ICollaboration IloadCollaboration (String name) throws ICxServerError {
		try{
            IdlCollaboration iCollabImpl;
            ICollaboration collabRef;
    	    org.omg.CORBA.Object collabObj;
    		// The engine loads the collaboration by name, passing false, and the new manager gets
    		// the same wrapping as in IgetCollaboration: a servant holding this session, turned
    		// into a reference.
    		CollaborationManager collabMgr = engine.loadCollaboration(name,false);
    		iCollabImpl = new IdlCollaboration (collabMgr);
    	    iCollabImpl.setSessionContext(this.mySessionContext);
    		collabObj = CxCorbaConfig.getRootPOA().servant_to_reference (iCollabImpl);
    		collabRef = ICollaborationHelper.narrow(collabObj);
            return collabRef;
        }catch(Exception e){
            // Load failures and POA failures alike become ICxServerError with message number 0.
            throw new ICxServerError(e.getMessage(), 0);
        }
    }


    public IRunTimeEntity IgetRunTimeEntity(String key) throws ICxServerError {
		return engine.IgetRunTimeEntity(key);
	}

    public IConnector IgetConnector(String name) throws ICxServerError {
		try{
            // IdlBusObjManager.IgetConnector supplies the reference for the engine's connector,
            // and the servant behind it is then looked up and given this session, as in
            // IgetRelationshipServices. An unknown name fails in getConnector and is reported
            // through the catch.
            IConnector ic = IdlBusObjManager.IgetConnector(engine.getConnector(name));
            IdlBusObjManager connector = (IdlBusObjManager) CxCorbaConfig.getRootPOA().reference_to_servant(ic);
            connector.setSessionContext(mySessionContext);
            return ic;
        }catch(Exception e){
            throw new ICxServerError(e.getMessage(), 0);
        }
	}

    public IDomainStateManager IgetDomainStateManager() throws ICxServerError {
        return engine.IgetDomainStateManager();
    }

    public IMonitorManager IgetMonitorManager() throws ICxServerError {
        try {
            // The server name is the resource checked. The final argument differs between the
            // guarded operations, and the two shutdown calls share one. A refusal surfaces as
            // ICxServerError with the security message number, and the monitor manager is not
            // returned.
            CxContext.getAuthService().checkAccess(this.mySessionContext,
                                                        1,
                                                        engine.getServerName(),
                                                        4);
        } catch (CwSecurityException scwe) {
        	throw new ICxServerError(scwe.getMessage(), scwe.getExceptionObject().getMsgNumber());
        }

        return engine.IgetMonitorManager();
	}


	public void IunloadCollaboration(ICollaboration idlColMgr,boolean execTestEvent) throws ICxServerError {
		CollaborationManager colMgr=null;
       	CxContext.getAuthService();

		try{
			org.omg.PortableServer.Servant remoteColMgr = null;
			// The reference is mapped back to its servant and cast to IdlCollaboration to reach
			// the CollaborationManager it wraps; a reference whose servant is not an
			// IdlCollaboration fails here.
			remoteColMgr = CxCorbaConfig.getRootPOA().reference_to_servant(idlColMgr);
            colMgr = ((IdlCollaboration) remoteColMgr).getObject();
            // Unloading goes through this class's own unloadCollaboration with
            // sendRulesCollabShutdown fixed to true, so the same access check applies to the CORBA
            // path.
            unloadCollaboration(colMgr,true,execTestEvent);
        }catch(Exception e) {
            // A refused check arrives as UnloadCollaborationException and, like any other failure,
            // is reduced to its message with message number 0.
            throw new ICxServerError(e.getMessage(), 0);
        }
	}



	/**
	 * IgetCollaborations:
	 * Retreives a list of the collaborations currently running on this server in String form.
	 */
	public IStringEnumeration IgetCollaborations() throws ICwServerNullException {
		return engine.IgetCollaborations();
	}


	/**
	 * IgetSubmissionManager:
	 * Retreives a ISubmission Interface for this user.
	 */
    public ISubmission IgetSubmissionManager() throws ICxServerError {
		// Passes the session context to the engine, which the no-argument getSubmissionManager
		// does not.
		return engine.getSubmissionManager(this.mySessionContext);
	}

    public ICxConfig IgetCxConfig() throws ICwServerException, ICwServerNullException {
        return engine.IgetCxConfig();
    }

    public ICxFlowTracing IgetFlowTracing() throws ICwServerException, ICwServerNullException {
        return engine.IgetFlowTracing();
    }

    public IMapService IgetMapService() throws ICxServerError, ICwServerNullException {
        return engine.IgetMapService();
    }

    public void IshutdownImmediate() throws ICwServerException {
        try {
            CxContext.getAuthService().checkAccess(this.mySessionContext,
                                                        1,
                                                        engine.getServerName(),
                                                        2);
            // The shutdown call sits inside the try after the check, so it runs only when
            // checkAccess returns normally; exceptions other than CwSecurityException are not
            // caught here.
            engine.IshutdownImmediate();
        } catch (CwSecurityException scwe) {
        	throw new ICwServerException(scwe.getMessage(), scwe.getExceptionObject().getMsgNumber(), 4, 0);
        }
    }

    public boolean IshutdownComplete() {
        return engine.IshutdownComplete();
    }

    public void IshutdownGraceful() throws ICwServerException {
        try {
            CxContext.getAuthService().checkAccess(this.mySessionContext,
                                                        1,
                                                        engine.getServerName(),
                                                        2);
            // Guarded by the same check arguments as IshutdownImmediate.
            engine.IshutdownGraceful();
        } catch (CwSecurityException scwe) {
        	throw new ICwServerException(scwe.getMessage(), scwe.getExceptionObject().getMsgNumber(), 4, 0);
        }
    }

    public boolean IserverUp() {
        return engine.IserverUp();
    }

    public IControllerWrapper IgetConnController( String sourceApp) throws ICxServerError, ICwServerNullException {
        return engine.IgetConnController(sourceApp);
    }

    public long IfreeMemory() throws SystemException {
        return engine.IfreeMemory();
    }
    public long ItotalMemory() throws SystemException {
        return engine.ItotalMemory();
    }

    public String Iuptime() throws SystemException {
        return engine.Iuptime();
    }

    public String IgetConfiguredMessaging() throws SystemException {
        return engine.IgetConfiguredMessaging();
    }

    public ItIProcessTestDriver ItIgetProcessTestDriver() throws SystemException, ICwServerNullException {
        return engine.ItIgetProcessTestDriver();
    }

    public IconnectionCache IgetConnectionCache() throws SystemException, ICwServerNullException {
        try {
            CxContext.getAuthService().
                    checkAccess(mySessionContext,
                                1,
                                engine.getServerName(),
                                8);
        } catch (CwSecurityException scwe) {
            // Here a refusal is reported as ICwServerNullException, the checked type this method
            // declares.
            throw new ICwServerNullException(scwe.getMessage(), scwe.getExceptionObject().getMsgNumber(), 4, 0);
        }
        return engine.IgetConnectionCache();
    }

    public IBOFormatter IgetBOFormatter() throws ICxServerError {
        return engine.IgetBOFormatter();
    }

    public IBenchCoordinator IgetBenchCoordinator(String benchmarkName) throws ICwServerException {
        try {
            // The benchmark name plays no part in the check, which is made against the server
            // name.
            CxContext.getAuthService().
                    checkAccess(mySessionContext,
                                1,
                                engine.getServerName(),
                                6);
        } catch (CwSecurityException scwe) {
            throw new ICwServerException(scwe.getMessage(), scwe.getExceptionObject().getMsgNumber(), 4, 0);
        }
        return engine.IgetBenchCoordinator(benchmarkName);
    }

    public IUtilityService IgetUtilityService() throws ICxServerError {
        return engine.IgetUtilityService();
    }

    public ISecurityAdminService IgetAdminService() throws ICwServerException {
        ISecurityAdminService remoteAdminService = null;
        try {
            // Only this access check stands before a new servant is built.
            CxContext.getAuthService().checkAccess(this.mySessionContext,
                                                        1,
                                                        engine.getServerName(),
                                                        3);
        } catch (CwSecurityException scwe) {
        	throw new ICwServerException(scwe.getMessage(), scwe.getExceptionObject().getMsgNumber(), 4, 0);
        }

		// Each call builds a new IdlSecurityAdminService over the admin service from CxContext and
		// gets a reference for it from the root POA.
		IdlSecurityAdminService remoteObjImpl = new IdlSecurityAdminService(CxContext.getAdminService());
		try {
			remoteAdminService = (ISecurityAdminServiceHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(remoteObjImpl)));
		}catch (ServantNotActive snae) {
			System.err.println (snae.getMessage());
		}catch(WrongPolicy wp) {
			System.err.println (wp.getMessage());
		}
        return remoteAdminService;
    }

    public CollaborationManager getCollaboration(java.lang.String name)
                 throws CxEngineObjectNotFound

    {
        return engine.getCollaboration(name);
    }


    public ReposRelnDefinition getRelationship(String relType) throws MetaDataNotFoundException
    {
        return engine.getRelationship(relType);
    }

    public RelationshipEntry getRelationshipEntry(String relType) throws MetaDataNotFoundException
    {
        return engine.getRelationshipEntry(relType);
    }

    public void updateRelationshipDefinitionTable(ReposRelnDefinition reln)
    {
        engine.updateRelationshipDefinitionTable(reln);
    }


    /**
     * Both createDynamicSessionPool overloads forward the pool and database details to the engine
     * and return the int it gives back; the second overload adds a schema name.
     */
    public int  createDynamicSessionPool(String poolName, String dbServer,
                                          String database, String username, String password)
        throws InterchangeExceptions
    {
        return engine.createDynamicSessionPool(poolName, dbServer, database, username, password);
    }

    public int createDynamicSessionPool(String poolName, String dbServer,
                                          String database, String username, String password,
                                          String schemaName)
        throws InterchangeExceptions
    {
        return engine.createDynamicSessionPool(poolName, dbServer, database, username, password, schemaName);
    }

    public String getStartTime() {
        // Read through a static method of Engine, not from the engine instance held here.
        return Engine.getStartTime();
    }

   /* api call in Engine to delete the reltable */
    public void removeRelationshipDefinitionTable()
    {
        engine.removeRelationshipDefinitionTable();
    }


/**
 * Return the EngineObjRegsitry of this Engine Object.
 * @return RegistryService eng_reg registry service object associated with this Engine.
 */
   public RegistryService getEngineObjRegistry(){
	   return engine.getEngineObjRegistry();
   }

  /** Returns a reference to an interchange object
 * @param key String
 * @return Object Object for the key value passed in.
 */
    public Object getInterchangeObject(String key) throws CxEngineObjectNotFound

    {
        // The two getInterchangeObject overloads and putInterchangeObject give direct access to
        // the engine's object registry with no access check.
        return engine.getInterchangeObject(key);
    }

 /** Get a reference to the engine objects ConnectionCache.
 *  @param  none
 *  @return ConnectionCache
 */
    public ConnectionCache getConnectionCache()

    {
        return (engine.getConnectionCache());

    }

    public String getServerName()
    {
        return engine.getServerName();
    }

    public Enumeration getLoadedBenchmarks()
                               throws CxEngineObjectNotFound

    {
        return engine.getLoadedBenchmarks();
    }

    public BenchCoordinator getBenchCoordinator(String key)
                            throws CxEngineObjectNotFound

    {
        return engine.getBenchCoordinator(key);
    }


    public void releaseDLM(BaseDLM dlm)
                    throws CxEngineObjectNotFound

    {
        engine.releaseDLM(dlm);
    }



    public BaseDLM getDLM(String dlmName)
                   throws CxEngineObjectNotFound,
                          RunTimeEntityException,
                          LoaderFailure

    {
        return engine.getDLM(dlmName);
    }


    public void loadBenchmark(String requestedName)
                       throws InterchangeExceptions

    {
        engine.loadBenchmark(requestedName);
    }

    public SessionPool getSessionPool(int pid) throws InterchangeExceptions

    {
        return engine.getSessionPool(pid);
    }

    public Object getInterchangeObject(String objName, String objType) throws CxEngineObjectNotFound

    {
        return engine.getInterchangeObject(objName, objType);
    }

    public void putInterchangeObject(Object icObj, String objName, String objType) throws CxEngineDuplicateObject

    {
        engine.putInterchangeObject(icObj,objName,objType);
    }


    public void loadMap(String fromBO,
                        String toBO)

    throws InterchangeExceptions

    {
        // Map load and unload are forwarded unchanged, programmaticCall included.
        engine.loadMap(fromBO,toBO);
    }



    public void unloadMap(String fromBO, String toBO, boolean programmaticCall)
    throws InterchangeExceptions

    {
        engine.unloadMap(fromBO,toBO,programmaticCall);
    }


    public void registerDLM (ReposDLM dlm)

    throws InterchangeExceptions

    {
        engine.registerDLM(dlm);
    }



    public DLMManager getDlmManager(String key)
    throws CxEngineObjectNotFound

    {
        return engine.getDlmManager(key);
    }

    /**
     * ChangePassword:
     * Checks the old password of the session user and sets the new one.
     */
     public void ChangePassword(String oldPass, String newPass) throws ICwServerException {
		 try{
		     CwAdminService sas = CxContext.getAdminService();
             // The user name comes from the session context, so a caller can only verify and
             // change the password of the account it is logged in as.
             String userName = mySessionContext.getUserName();
             // If checkPassword returns false, the new password is never set; the thrown
             // CwSecurityException is caught just below and converted like any other security
             // failure.
             if (!sas.checkPassword(userName, oldPass,false)) {
                 throw new CwSecurityException(CxContext.msgs.generateMsg(81071, 6));
             }
             // A CwSecurityException from changePassword takes the same path and reaches the
             // caller as ICwServerException with its message number.
             sas.changePassword(userName, newPass);
		 }catch(CwSecurityException se){
			  throw new ICwServerException(se.getMessage(),
                                           se.getExceptionObject().getMsgNumber(),
                                           4, 0);
		 }
	 }


    public String getICSVersion(){
        return engine.getICSVersion();
    }

    public void testAlive()
    {
        engine.testAlive();
    }

    /**
	 * IgetSOAPSession
	 * Returns a reference to a SOAP Session to the Engine
	 * @return ITransportSession for this session context
	 */
	public ITransportSession IgetSOAPSession(String key, String userName)
		throws ICwServerException
	{
		// The session is taken from this interceptor's context; IgetSOAPInterface makes the same
		// engine call.
		return engine.getSOAPSession(mySessionContext);
	}

	/**
	 * IgetSOAPInterface
	 * Returns a reference to a SOAP Session to the Engine
	 * @return ITransportSession for this session context
	 */
	public ITransportSession IgetSOAPInterface()
		throws ICwServerException
	{
		return engine.getSOAPSession(mySessionContext);
	}

	public String IgetLocale() throws SystemException {
		return engine.IgetLocale();
	}

	public String ISOAPRequest(String request) throws ICxServerError {
		// Each SOAP request is handed to the engine with this session context, as text here and as
		// bytes in ISOAPRequestBlob.
		return engine.SOAPRequest(request,mySessionContext);
	}

    public byte[] ISOAPRequestBlob(byte[] request) throws ICxServerError {
		return engine.SOAPRequestBlob(request,mySessionContext);
	}

    /**
	 * Logout
	 * Will "Logout" this user form the application. When security is on, the user
	 * context is deleted and its clean up is started.
	 */
	public void logout(){
		CwAdminService sas = CxContext.getAdminService();
        String userName ="";
        // Defaults that remain in place if the catch below runs before the lookups succeed.
        int sessionID = 0;

		try {
            CwSessionContext sessionContext = mySessionContext;
            userName = sessionContext.getUserName();
            sessionID = sessionContext.getSessionId();
            sas = CxContext.getAdminService();

		    // With security disabled the user context is left in place and only the logout message
		    // is logged.
		    if (CxContext.getAuthService().getSecurity()) {
                // deleteUserContext returns a context, and that returned object, not the one held
                // by this interceptor, is handed to the security clean-up.
                sessionContext =  sas.deleteUserContext(userName,sessionID);
                sas.getSecurityCleanUp().startCleanUp(sessionContext);
            }

            Vector vt = new Vector(1);
            vt.addElement(userName);
            // The logout is recorded in the user's log through the admin service with message
            // 81101 and the user name as its one argument.
            sas.logMsg(userName, CxContext.msgs.generateMsg(81101, 2, vt));

        } catch (CwSecurityException sce) {
            Vector vt = new Vector(2);
			vt.addElement(userName);
            vt.addElement(sce.getMessage());
            // A security failure is written twice, to the server log through CxContext.log and to
            // the user's log through the admin service, with the user name and the error text as
            // arguments; logout itself then returns normally.
            CxContext.log.logMsg(CxContext.msgs.generateMsg(81095, 6, vt));
			sas.logMsg(userName, CxContext.msgs.generateMsg(81095, 6, vt));
		}

	}

    /**
	 * IupdateCosNameServerRepository
	 * @param none
	 */
    public void IupdateCosNameServerRepository(){
        engine.IupdateCosNameServerRepository();
    }

	public final void Irelease(org.omg.CORBA.Object idlref) throws ICxServerError {
		// Declared final, so subclasses cannot change how a reference is released; the engine does
		// the work.
		engine.Irelease(idlref);
	}

    public IFlowMonitorAdmin IgetFlowMonitorAdmin(String benchName, String collabName) throws ICwServerException {
        return engine.IgetFlowMonitorAdmin(benchName , collabName );
    }

    public TESupportAgent IgetTESupportManager() throws ICwServerException {
        return (engine.IgetTESupportManager());
    }
    /**
     * Retrieves a reference to the security context for the current user
     */

    public ISecurityContext IgetSecurityContext() throws ICwServerException{
        // Returns the reference built in the constructor; no access check is made and no new
        // object is created per call.
        return securityContext;
    }


}
