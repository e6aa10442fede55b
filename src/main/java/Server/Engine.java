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
            new Server.RepositoryServices.ReposBenchMark(),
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

   private static IdlStubs.ICxServerError servicesServerError(PrineVel.Exceptions.InterchangeExceptions e) {
      return new IdlStubs.ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
   }

   private static IdlStubs.ICwServerException servicesServerException(PrineVel.Exceptions.InterchangeExceptions e) {
      PrineVel.CxExceptionObject eo = e.getExceptionObject();
      return new IdlStubs.ICwServerException(e.getMessage(), eo.getMsgNumber(), eo.getMsgType(), 0);
   }

   /** A SOAP session of the given session (none when security is off). */
   public IdlStubs.ITransportSession getSOAPSession(Server.SecurityServices.CwSessionContext sessionContext) throws IdlStubs.ICwServerException {
      try {
         return IdlStubs.ITransportSessionHelper.narrow(servicesReference(new Server.TransportServices.IdlTransportSession(sessionContext), "SOAP session"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw servicesServerException(e);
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
         throw servicesServerError(e);
      }
   }

   public synchronized IdlStubs.IMonitorManager IgetMonitorManager() throws IdlStubs.ICxServerError {
      try {
         if (monitorManagerServant == null) {
            monitorManagerServant = new PrineVel.SystemManagement.IdlMonitorManager(servicesDomainStateManager());
         }
         return IdlStubs.IMonitorManagerHelper.narrow(servicesReference(monitorManagerServant, "monitor manager"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw servicesServerError(e);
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
         PrineVel.CxExceptionObject eo = e.getExceptionObject();
         throw new IdlStubs.ICwServerNullException(e.getMessage(), eo.getMsgNumber(), eo.getMsgType(), 0);
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw servicesServerException(e);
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
         PrineVel.CxExceptionObject eo = e.getExceptionObject();
         throw new IdlStubs.ICwServerNullException(e.getMessage(), eo.getMsgNumber(), eo.getMsgType(), 0);
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw servicesServerError(e);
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
         throw servicesServerError(e);
      }
   }

   /** The test environment's support agent: only in a server started with -test (PrineVel.dynamicaspects.tesupport.TESupportLoader). */
   public IdlStubs.TESupportAgent IgetTESupportManager() throws IdlStubs.ICwServerException {
      try {
         return IdlStubs.TESupportAgentHelper.narrow(servicesReference(servicesTestSupport(PrineVel.dynamicaspects.tesupport.TESupportLoader.TE_SUPPORT_AGENT), "test support agent"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw servicesServerException(e);
      }
   }

   /** The process test driver: only in a server started with -test (PrineVel.dynamicaspects.tesupport.TESupportLoader). */
   public IdlTestStubs.ItIProcessTestDriver ItIgetProcessTestDriver() throws IdlStubs.ICwServerNullException {
      try {
         return IdlTestStubs.ItIProcessTestDriverHelper.narrow(servicesReference(servicesTestSupport(PrineVel.dynamicaspects.tesupport.TESupportLoader.PROCESS_TEST_DRIVER), "process test driver"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         PrineVel.CxExceptionObject eo = e.getExceptionObject();
         throw new IdlStubs.ICwServerNullException(e.getMessage(), eo.getMsgNumber(), eo.getMsgType(), 0);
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
         throw servicesServerError(e);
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
         throw servicesServerException(e);
      }
   }

   /** The monitoring of a collaboration's flows during a benchmark (loaded on first use). */
   public IdlStubs.IFlowMonitorAdmin IgetFlowMonitorAdmin(String benchName, String collabName) throws IdlStubs.ICwServerException {
      try {
         return IdlStubs.IFlowMonitorAdminHelper.narrow(servicesReference(new PrineVel.BenchMark.IdlFlowMonitorAdmin(servicesBenchmark(benchName), collabName), "flow monitor"));
      } catch (PrineVel.Exceptions.InterchangeExceptions e) {
         throw servicesServerException(e);
      }
   }

   // ==== security and connectors ====



}
