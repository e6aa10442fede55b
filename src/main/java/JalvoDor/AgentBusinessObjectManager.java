/*
 * Runs the agent side of a connector. The constructor picks either a local connector interface or
 * an AgentMaster. It then initializes the connector, sets up the client transport and its sessions
 * to the controller, and registers with the activation service. After that, controller calls such
 * as poll, DoVerbFor, SubscribeTo, connectionEstablished and initDone drive the connector, and
 * checkStatus turns negative connector return codes into logging, termination, a serial restart or
 * process exit. Connection and application state are static integers that setConnState and
 * setAppState log and relay to the controller proxy once it exists. The BenchParticipant methods
 * configure benchmark sampling and workload threads and sync their results through a bench admin
 * proxy.
 */
package JalvoDor;

import PrineVel.Activation.ActivationException;
import PrineVel.Activation.ActivationFactory;
import PrineVel.Activation.ActivationService;
import PrineVel.BenchMark.BenchAdminProxy;
import PrineVel.BenchMark.BenchCoordinator;
import PrineVel.BenchMark.BenchParticipant;
import PrineVel.BenchMark.BenchSourceObjectCreator;
import PrineVel.BenchMark.BenchTimer;
import PrineVel.BusObjSpecDirectory;
import PrineVel.BusinessObject;
import PrineVel.ConnectorFrameworkVersion;
import PrineVel.Connectors.ConnStatus;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxLogging;
import PrineVel.CxMsgFormat;
import PrineVel.CxStringBuffer;
import PrineVel.CxVector;
import PrineVel.CxVersion;
import PrineVel.Exceptions.BenchInputFileException;
import PrineVel.Exceptions.BenchMarkInitFailedException;
import PrineVel.Exceptions.BenchMarkSyncFailedException;
import PrineVel.Exceptions.BenchmarkRuntimeException;
import PrineVel.Exceptions.BenchmarkShutdownException;
import PrineVel.Exceptions.BenchmarkUnsyncFailedException;
import PrineVel.Exceptions.CxObjectInvalidAttrException;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.InvalidBenchBOException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.AccessRequestProxy;
import PrineVel.Messaging.ClientTransportManager;
import PrineVel.Messaging.CwConnectorMonitorInfo;
import PrineVel.Messaging.CwConnectorSubInfo;
import PrineVel.Messaging.DeliveryProxy;
import PrineVel.Messaging.IIOP.IDLController;
import PrineVel.Messaging.IIOP.IDLMasterControllerProxy;
import PrineVel.Messaging.ServerProxy;
import PrineVel.Messaging.jms.CMEProxy;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;

import IdlStubs.AgentSubInfo;

import Server.RepositoryServices.ReposBenchBusObj;
import Server.RepositoryServices.ReposBenchMark;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Agent side manager that relays business objects between the connector and the controller.
 */
public class AgentBusinessObjectManager implements Agent, BenchParticipant {

	private final static String copyright = "(C) Copyright Example Vendor 1997, 2004.";

	/**
	 * Every connector call goes through this interface. setupAppCalls sets it to an AppCalls
	 * wrapper around theRealNativeInterface with the chosen threading model. It stays null for a
	 * master with slaves, where requests go to agentMaster instead.
	 */
	public AppSideOperations theNativeInterface;

	/**
	 * Java or native connector interface chosen by setupNativeInterface; getAgentSubInfo reads
	 * subscriptions from it only when it is the Java kind.
	 */
	private AppSideOperations theRealNativeInterface;

	/**
	 * Static application state: 0 once setAppState logs disconnected, 1 once it logs connected.
	 * poll and terminate act only when it is 1.
	 */
	private static int appState = 0;

	/**
	 * Static connection state, so getStaticConnState can read it without an instance. setConnState
	 * names 4, 6, 8 and 12 as active, inactive, paused and recovering. The value 9 marks a serial
	 * restart in progress, and the starting value 10 is logged as unavailable by the constructor.
	 */
	private static int connState = 10;

	/**
	 * True when a master that is not stand-alone finds a recognised BenchMarkType. runBenchmark
	 * clears it if configuration fails, and it starts the agent throughput threads only while this
	 * is set.
	 */
	private boolean benchMarking = false;

	private int deliveryTransport = 0;

	private int requestTransport = 1;

	/**
	 * Created once by setupTransport. It supplies the controller, request, delivery, CME and bench
	 * admin proxies, and checkStatus and shutDown test it for null before use.
	 */
	private ClientTransportManager clientTransportMngr = null;

	/**
	 * Filled in by checkStatus from the delivery proxy when it checks whether message transport
	 * failed.
	 */
	private EventMsgInterface theEMI;

	/**
	 * Proxy to the controller. setConnState, setAppState, logMsg and trace all test it for null
	 * because they can run before setupTransport assigns it.
	 */
	private ServerProxy controllerProxy;

	/**
	 * Set only for a master without slaves, a polling slave or a stand-alone agent; deliverBusObj
	 * sends business objects through it.
	 */
	private DeliveryProxy deliveryProxy;

	private AccessRequestProxy requestProxy;

	/**
	 * Configuration singleton read when the class loads. Many branches here ask it for the agent's
	 * role (stand-alone, master with or without slaves, polling or request slave, serial) or for a
	 * property.
	 */
	private static AppEndConfig appEndConfig = AppEndConfig.getConfig();

	/**
	 * Used by poll when ContainerManagedEvents is JMS. setupTransport assigns it only alongside
	 * deliveryProxy, and calls initGED on it when it is not null.
	 */
	private CMEProxy cmeProxy;

	/**
	 * Created lazily by whichever of activationRegister or activationUnregister runs first, and
	 * reused by the other.
	 */
	private ActivationService activationService;

	private static final String APPENDCONFINFO = "AppEndConfInfo";
	/**
	 * Property names and their accepted values. getTypeForDeliveryTransport compares the values
	 * without case, while getTypeForRequestTransport compares IDL exactly.
	 */
	private static final String REQUESTTRANSPORT =
		"RequestTransport";
	private static final String DELIVERYTRANSPORT =
		"DeliveryTransport";
	private static final String IDL =
		"IDL";
	private static final String MQ =
		"MQ";
	private static final String HTTP =
		"HTTP";
	private static final String HTTPS =
		"HTTPS";
	private static final String JMS =
		"JMS";
	private static final String WMQI_JMS =
		"WMQI-JMS";
	/**
	 * Set to true by setupAppCalls only for the MAIN_SINGLE_THREADED threading model.
	 */
	public boolean delayInit = false;

	/**
	 * Raised by CancelSub, SubscribeTo and updateSubscription after a subscription change; nothing
	 * in this class clears it.
	 */
	public boolean busObjSpecsCacheInvalid = false;
	/**
	 * True only after setupTransport creates its sessions without error. initDone retries
	 * setupTransport for delivery transport 0 while this is false, and goes active only once it is
	 * true.
	 */
	private boolean isMessagingInitialized = false;
	private boolean bootTimeConnectionFlag = true;
	/**
	 * Delivery transport code captured in the constructor before setupTransport.
	 * connectionEstablished passes it to maintainConnection for every role except slaves, which
	 * pass 1.
	 */
	private int originalDeliveryTransport = 0;

	// Set once subscriptions have been obtained from the controller
	private boolean subscriptionsObtained;

	private static final String cbeTraceDelim = ": ";

	// Common base event data for the CEI events
	private CBEEngineData cbeData = null;
	/**
	 * Handle from armStart, held across the connector's DoVerbFor and reset to -1 after armStop.
	 */
	private int transactionHandle = -1;
	/* Bench properties */
	private double[] agentSamples;
	private String benchmarkName;
	private String benchmarkType;
	/**
	 * Size of agentSamples, taken from NumSamples, or 50 when that does not parse.
	 */
	private int numSamples;

	public static int benchTraceLevel;
	/**
	 * Timer thread created by spawnSamplingThread and started by runBenchmark after the sync with
	 * the coordinator.
	 */
	private Thread benchTimerThread;

	private AgentBenchmarkWorkerThread agentBenchmarkWorkerThread;

	/**
	 * Built by createBOGenerator and handed to the worker thread by spawnBenchmarkThread.
	 */
	private BenchSourceObjectCreator myWorkloadGenerator;
	/**
	 * Static count of requests seen during a benchmark. It is a double to match agentSamples, into
	 * which getSample copies it, and increments are made under the instance lock.
	 */
	public static double objectsProcessedCount = 0;
	private CxVector benchBusObjNames;
	private CxVector benchBusObjSizes;

	// these variables get updated by the configureBenchProperties method
	private boolean bench_botm;
	/**
	 * With bench_botm (BusinessObjectThroughputBenchMark with GenericToApp mapping), DoVerbFor
	 * counts each request and returns 0 without calling the connector. With bench_agtm
	 * (AgentThroughputBenchMark), a master counts each request after processing it.
	 */
	private boolean bench_agtm;

	// BO used for benchmarking
	private CxVector benchBusObjs;
	/**
	 * Index of the next free slot in agentSamples, advanced by getSample.
	 */
	private int sampleCount;
	/**
	 * Obtained in configureBenchProperties; runBenchmark treats a null value as a sign that
	 * configuration has not run yet.
	 */
	private BenchAdminProxy benchAdminProxy;

	/**
	 * Sequence number appended to generated event ids. Together with the connector name and the
	 * millisecond timestamp, it keeps ids generated by this instance apart even within the same
	 * millisecond.
	 */
	private int idNum = 1;

	/**
	 * Path of the shared agent message file: home directory, connectors, messages, then the file
	 * name, joined with the framework's separator constant.
	 */
	private static final String COMMON_AGENT_MSG_FILE = AppEnd
			.getTheEnd().homeDir
			+ AppEndConstants.FILE_SEPERATOR
			+ "connectors"
			+ AppEndConstants.FILE_SEPERATOR
			+ "messages"
			+ AppEndConstants.FILE_SEPERATOR
			+ "CwConnectorAgentMessages.txt";
    /**
     * Formatter for the shared agent message file, built once when the class loads.
     */
    public static CxMsgFormat commonMsgFile =
		new CxMsgFormat(COMMON_AGENT_MSG_FILE, "", null);
    /**
     * Set only for a master with slaves, which routes requests and subscription changes through
     * it.
     */
    private AgentMaster agentMaster;
	private static AgentBusinessObjectManager theMgr;
	/**
	 * Volatile so that a shutDown started on one thread is seen by callers on other threads.
	 */
	private static volatile boolean shuttingDown;
	/**
	 * Pause between checks in the handshake wait loops of setupTransport and initDone.
	 */
	private static long AGENT_HANDSHAKE_WAITTIME = 1000; // milliseconds

	/**
	 * Records itself as the process-wide manager, then builds either an AgentMaster or the local
	 * interface with its AppCalls wrapper. The order matters: init needs theNativeInterface, the
	 * delivery transport must be known before setupTransport, and activation registration and the
	 * benchmark check come last. A failed AgentMaster or an unknown DeliveryTransport ends the
	 * process with exit code -1.
	 */
	public AgentBusinessObjectManager() {
		if (AppEndConfig.traceLevel >= 1)
			this.trace("AgentBusObjManager");
		theMgr = this;

		// A master with slaves has no local connector here; requests go through agentMaster
		// instead of theNativeInterface.
		if (appEndConfig.isThisAMasterWithSlaves()) {
			try {
				this.agentMaster = new AgentMaster(this);
			} catch (AgentMasterException e) {
				this.logMsg(
					CxContext.msgs
						.generateMsg(
							14001,
							8,
							e.getFormattedMessage())
						.getFormattedMsg(),
					8);
				System.exit(-1);
			}
		} else {
			setupNativeInterface();
			setupAppCalls();
		}
		
		// Stand-alone agents start inactive. Others start at 10, which is assigned directly
		// without relaying and logged as unavailable until initDone applies a real state.
		if (appEndConfig.isStandAlone()) {
			connState = 6;
		} else {
			connState = 10;
			this.logMsg(
				CxContext.msgs
					.generateMsg(
						17064,
						2,
						ConnStatus.UNAVAILABLE_STRING)
					.getFormattedMsg(),
				2);
		}

		// A master with slaves that is not stand-alone skips init, since it has no local connector
		// to initialize.
		if (appEndConfig.isStandAlone()
				|| !appEndConfig.isThisAMasterWithSlaves()) {
			init();
		}
		// getTypeForDeliveryTransport returns -1 for a missing or unrecognised DeliveryTransport,
		// for example FTP. Without a known transport the process exits.
		if (this.getTypeForDeliveryTransport() == -1) {
			this.logMsg(
				CxContext.msgs
					.generateMsg(
						14322,
						8,
						ConnStatus.UNKNOWN_STRING)
					.getFormattedMsg(),
				8);
			System.exit(-1);
		}

		originalDeliveryTransport = getTypeForDeliveryTransport();
		// When avoidTransport is set, setupTransport is skipped here and controllerProxy stays
		// null, so the null checks in the state and logging methods apply.
		if (!appEndConfig.avoidTransport()) {
			setupTransport();
		}
		
		if (!appEndConfig.isStandAlone()) {
			this.activationRegister();
		}

		// Only a master that is not stand-alone checks for a benchmark; slaves and stand-alone
		// agents leave benchMarking false.
		if (appEndConfig.isAMaster() && !appEndConfig.isStandAlone()) {
			benchMarking = checkForBenchProperty();
		}
	}

	/**
	 * Creates the client transport manager once, takes its proxies, and starts accepting
	 * connections unless stand-alone. It then waits until the agent object is exported and opens
	 * sessions. Only masters without slaves, polling slaves and stand-alone agents get delivery
	 * and CME proxies. A transport failure exits a stand-alone agent and pauses others; a session
	 * failure leaves isMessagingInitialized false and sets state 6 (stand-alone) or 8.
	 */
	private void setupTransport() {
		boolean setupTransportAsDeliveryProxy =
			appEndConfig.isThisAMasterWithoutSlaves()
				|| appEndConfig.isThisAPollingSlave();
		if (AppEndConfig.traceLevel >= 1)
			this.trace("setupTransport");
		try {
			// Guarded so that a second call from initDone reuses the manager and only retries the
			// sessions.
			if (clientTransportMngr == null) {
				if (appEndConfig.isStandAlone()) {
					clientTransportMngr =
						new ClientTransportManager(
							this,
							this.getTypeForDeliveryTransport());
				} else {
					clientTransportMngr =
						new ClientTransportManager(
							this,
							this.getTypeForDeliveryTransport(),
							setupTransportAsDeliveryProxy,
							appEndConfig.isThisASlave());
				}
			}
			controllerProxy = clientTransportMngr.getServerProxy();
			requestProxy = clientTransportMngr.getAccessRequestProxy();
			// Request slaves and masters with slaves skip this, so their deliveryProxy and
			// cmeProxy stay null.
			if (setupTransportAsDeliveryProxy || appEndConfig.isStandAlone()) {
				deliveryProxy = clientTransportMngr.getDeliveryProxy();
				cmeProxy = clientTransportMngr.getCMEProxy();
				if (cmeProxy != null) {
					cmeProxy.initGED();
				}
			}
			if (!appEndConfig.isStandAlone()) {
				clientTransportMngr.startAcceptConnections();
			}
		} catch (TransportException transportException) {
			// A stand-alone agent has no controller to fall back on, so a transport failure ends
			// the process after logging message 9052.
			if(appEndConfig.isStandAlone()){

			    this.logMsg(CxContext.msgs
							  .generateMsg(9052,
							               6,
							               transportException.getMessage())
							  .getFormattedMsg(),
					              6);
				System.exit(-1);
			} else {
				this.logMsg(
					CxContext.msgs
						.generateMsg(
							9049,
							6)
						.getFormattedMsg(),
					6);
				// Non-stand-alone agents are paused instead, which leaves initDone able to retry
				// messaging later.
				setConnState(8);
			}
		}
		if (!appEndConfig.isStandAlone()) {
			// Sessions open only after the agent object has been exported. The check repeats every
			// AGENT_HANDSHAKE_WAITTIME milliseconds with no upper limit, and an interrupt just
			// repeats the check.
			while (! (AppEnd.getTheEnd ().getagentExportStatus())){
				try {
	    	      if (AppEndConfig.traceLevel >= 1)
		  	         this.trace ("SetupTransport waiting for agent object to be exported");
					Thread.sleep (AGENT_HANDSHAKE_WAITTIME);
				} catch (InterruptedException e) {
				}
			}
		}
		try {
			// If the transport manager could not be built above, controllerProxy is still null
			// here, and the resulting error is handled by the Throwable branch below.
			controllerProxy.createSession();
			if (!appEndConfig.isStandAlone()) {
				requestProxy.createSession();
			}
			// A stand-alone agent opens only the controller session; request and delivery sessions
			// are opened for other roles.
			if ((deliveryProxy != null) & !appEndConfig.isStandAlone()) {
			    deliveryProxy.createSession();
			}
			isMessagingInitialized = true;
		} catch (TransportException te) {
			this.logMsg(te.getFormattedMessage(), 6);
			isMessagingInitialized = false;
			if(appEndConfig.isStandAlone()){
				setConnState(6);
			} else {
				setConnState(8);
			}
		} catch (Throwable t) {
			this.logMsg(
				CxContext.msgs.generateMsg(9048, 6,
					                      t.toString()).getFormattedMsg(),
					                      6);
			isMessagingInitialized = false;
			if(appEndConfig.isStandAlone()){
			   setConnState(6);
		    }else{
			   setConnState(8);
	        }
		}
	}
	/*  This method creates the real native interface appropriate for the
 	 *  system in which this agent is running
 	 */

	private void setupNativeInterface() {
		// Normally AppEnd says whether the connector is Java or native. In version mode, the
		// JavaConnector and NativeConnector command-line arguments decide instead, Java first. If
		// neither is exactly "true", the process exits after logging message 80013. Outside
		// version mode, if neither check holds, the field is left null.
		if (!AppEnd.getTheEnd().isConnectorInVersionMode()) {
			if (AppEnd.getTheEnd().isJavaConnector()) {
				theRealNativeInterface = new BusObjJavaInterface(this);
			} else if (AppEnd.getTheEnd().isNativeConnector()) {
				theRealNativeInterface = new BusObjNativeInterface(this);
			}
		} else {
			String javaConnectorValue =
				AppEnd.getTheEnd().getCmdLineArg("JavaConnector");
			if (javaConnectorValue != null
				&& javaConnectorValue.equals("true")) {
				theRealNativeInterface = new BusObjJavaInterface(this);
			} else {
				String nativeConnectorValue =
					AppEnd.getTheEnd().getCmdLineArg("NativeConnector");
				if (nativeConnectorValue != null
					&& nativeConnectorValue.equals("true")) {
					theRealNativeInterface = new BusObjNativeInterface(this);
				} else {
					// Connector type information not present
					this.logMsg(
						CxContext.msgs.generateMsg(80013,
							                      6, 
							                      (Vector) null, (String) null).getFormattedMsg(),
						                          6);
			        System.exit(-1);                        
				}
			}
		}
	}

	/*  This method determines the type of threading model to establish between the
 	 *  connector proxy and the connector.
 	 */

	private void setupAppCalls() {
		// Maps ThreadingModel, without case, to 0 for SINGLE_THREADED, 1 for MULTI_THREADED and 2
		// for MAIN_SINGLE_THREADED; a missing or other value gives 1. For example,
		// "main_single_threaded" yields 2 and sets delayInit.
		String threadingModelString =
			appEndConfig.getConfigProp("ThreadingModel");
		int threadingModel = 1;
		if (threadingModelString == null) {
			threadingModel = 1;
		} else {
			if (threadingModelString
				.equalsIgnoreCase("SINGLE_THREADED")) {
				threadingModel = 0;
			} else if (
				threadingModelString
					.equalsIgnoreCase("MULTI_THREADED")) {
				threadingModel = 1;
			} else if (
				threadingModelString
					.equalsIgnoreCase("MAIN_SINGLE_THREADED")) {
				delayInit = true;
				threadingModel = 2;
			} else {
				threadingModel = 1;
			}
		}

		theNativeInterface =
			new AppCalls(theRealNativeInterface, threadingModel);
	}
	/*
	 *  return the name of the Connector
	 */

	public String getName() {
		return getConnName();
	}

	private String getConnName() {
		return appEndConfig.getConfigProp("ConnectorName");
	}
	/*
	 *  return the request transport. Defaults to MQ if RequestTransport key not specified
	 *  in config file.
	 */

	private int getTypeForRequestTransport() {
		// Only an exact, case-sensitive IDL gives 1; any other value, or none, gives 0. For
		// example, "idl" gives 0.
		int requestTransport = 0;
		String requestTransportString =
			appEndConfig.getConfigProp(REQUESTTRANSPORT);
		if (requestTransportString != null
			&& requestTransportString.equals(IDL)) {
			requestTransport = 1;
		}
		if (AppEndConfig.traceLevel >= 1)
			this.trace(
				"getTypeForRequestTransport = "
					+ requestTransportString);
		return requestTransport;
	}

	/**
	 * return the delivery transport. Returns -1 if the DeliveryTransport key is
	 * not specified in the config file or has an unknown value.
	 */
	public int getTypeForDeliveryTransport() {
		// Case-insensitive mapping: MQ 0, IDL 1, HTTP 2, HTTPS 3, JMS 4, WMQI-JMS 5. Anything
		// else, or a missing property, stays -1, which the constructor treats as fatal.
		int deliveryTransport = -1;
		String deliveryTransportString =
			appEndConfig.getConfigProp(DELIVERYTRANSPORT);
		if (deliveryTransportString != null) {
			if (deliveryTransportString.equalsIgnoreCase(IDL)) {
				deliveryTransport = 1;
			} else if (deliveryTransportString.equalsIgnoreCase(JMS)) {
				deliveryTransport = 4;
			} else if (deliveryTransportString.equalsIgnoreCase(HTTP)) {
				deliveryTransport = 2;
			} else if (deliveryTransportString.equalsIgnoreCase(HTTPS)) {
				deliveryTransport = 3;
			} else if (deliveryTransportString.equalsIgnoreCase(WMQI_JMS)) {
				deliveryTransport = 5;
			} else if (deliveryTransportString.equalsIgnoreCase(MQ)) {
				deliveryTransport = 0;
			}
		}
		if (AppEndConfig.traceLevel >= 1)
			this.trace(
				"getTypeForDeliveryTransport = "
					+ deliveryTransportString);
		return deliveryTransport;
	}

	/**
	 * checks for BenchMarkType property
	 *
	 */
	public boolean checkForBenchProperty() { // need to check BenchMarkType
		// True only for one of the six benchmark type names, compared without case; a missing
		// property or any other name gives false.
		String benchMark =
			AppEndConfig.getConfig().getConfigProp(
				"BenchMarkType");
		if (benchMark == null)
			return false;
		else if (
			benchMark.equalsIgnoreCase(
				"AgentThroughputBenchMark")
				|| benchMark.equalsIgnoreCase(
					"BusinessProcessThroughputBenchMark")
				|| benchMark.equalsIgnoreCase(
					"CollaborationThroughputBenchMark")
				|| benchMark.equalsIgnoreCase(
					"BusinessObjectThroughputBenchMark")
				|| benchMark.equalsIgnoreCase(
					"AccessResponseTimeBenchMark")
				|| benchMark.equalsIgnoreCase(
					"AccessThroughputBenchMark"))
			return true;
		else
			return false;
	}
	/*
	 *  Poll for Business Object.
	 */
	public int poll() {
		// Polls only when the connection state is 4 and the app state is 1; otherwise it traces
		// the reason and returns -1. With ContainerManagedEvents set to JMS, the CME proxy runs a
		// transaction instead of the connector's poll, mapping success to 0 and a
		// TransportException to -1. The result goes to checkStatus at level 6, so a -2 or -3 can
		// still terminate or restart the agent.
		int pollBOReturnResult = -1;
		if ((connState == 4)
			&& (appState == 1)) {
			if (AppEndConfig.traceLevel >= 1) {
				this.trace(
					CxContext.msgs
						.generateMsg(
							17009,
							1)
						.getFormattedMsg());
			}

			String cmeString =
				appEndConfig.getConfigProp(
					"ContainerManagedEvents");
			if ((cmeString != null)
				&& (cmeString.trim().equalsIgnoreCase("JMS"))) {
				try {
					cmeProxy.doTransaction();
					pollBOReturnResult = 0;
				} catch (TransportException e) {
					pollBOReturnResult = -1;
				}
			} else {
				pollBOReturnResult = theNativeInterface.poll();
			}
			checkStatus(
				pollBOReturnResult,
				6,
				"poll()");
		} else {
			if (connState == 8) {
				if (AppEndConfig.traceLevel >= 1) {
					this.trace(
								CxContext.msgs.generateMsg(17061,
							                              2).getFormattedMsg());
				}
			}
			// This chain is separate from the paused check above, so in state 8 with app state 0
			// both the paused and disconnected messages are traced.
			if (connState == 12) {
				if (AppEndConfig.traceLevel >= 1) {
					this.trace(CxContext.msgs
								.generateMsg(17213,
							                 2)
								.getFormattedMsg());
				}
			} else if (connState == 6) {
				if (AppEndConfig.traceLevel >= 1) {
					this.trace(CxContext.msgs
								   .generateMsg(17062,
							                    2)
								   .getFormattedMsg());
				}
			} else if (appState == 0) {
				if (AppEndConfig.traceLevel >= 1) {
					this.trace(CxContext.msgs
							 	.generateMsg(17063,
							               	 2)
								 .getFormattedMsg());
				}
			}
			pollBOReturnResult = -1;
		}
		return pollBOReturnResult;
	}
	/** ****************************************************
	 * Initializes ARM and CEI support and the application connector.
	 *****************************************************/
	private void init() {
		// ARM and CEI start first so the CEI start events bracket connector initialization:
		// START_INITIATED before the connector's init and START_COMPLETED after it. A master with
		// slaves skips the connector call but still sets app state 1. Because checkStatus gets
		// level 8, any negative result from init also exits a slave or restarts a serial agent.
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("init");
		}

		boolean armInit =
			appEndConfig.getARMFlag();
		if (armInit) {
			// Initialize the ARM
			appEndConfig.setARMEngine(new ARMEngine());
			// Second phase of ARM initialization.
			appEndConfig.getARMEngine().armInit();
		}

		if (appEndConfig.getCEIFlag()) {
			// Build the CEI event data and report that the adapter start has begun.
			String connectorVersion = "UNDETERMINED";
			// A separate interface instance is built only to read the connector version for the
			// CEI event data. The version stays UNDETERMINED in version mode or when neither
			// connector kind applies.
			AppSideOperations appOps = null;

			if (!AppEnd.getTheEnd().isConnectorInVersionMode()) {
				if (AppEnd.getTheEnd().isJavaConnector()) {
					appOps = new BusObjJavaInterface(this);
				} else if (AppEnd.getTheEnd().isNativeConnector()) {
					appOps = new BusObjNativeInterface(this);
				}
			}
			if (appOps != null) {
				connectorVersion =
					appOps.getAppConnector().getVersion();
			}

			// Fields are joined with '#': application name with connector version, then OS name
			// with OS version. For example, application App at version 1.0 gives App#1.0.
			cbeData =
				new CBEEngineData(
					JavaConnectorUtil.getConfigProp(
						"ApplicationName")
						+ "#" + connectorVersion,
					"ConnectorFrameWorkVersion",
					ConnectorFrameworkVersion.getVersion().toString(),
					System.getProperty("os.name")
						+ "#" + System.getProperty("os.version"),
					JavaConnectorUtil.getConfigProp("BrokerType"),
					this.getClass().getName());

				try {
					CBEEventEngine.traceCEI("CBEEventEngine.cbeAdapterStartEvent", CBEEventEngine.cbeAdapterStartEvent(cbeData, true, "START_INITIATED"));
				}
				catch ( CBEException cbeEx )
				{
					CBEEventEngine.traceCEIException("CBEEventEngine.cbeAdapterStartEvent", cbeEx);
				}
			}

		if (!appEndConfig.isThisAMasterWithSlaves()) {
			checkStatus(
				theNativeInterface.init(
					ConnectorFrameworkVersion.getVersion()),
				8,
				"init()");
		}

		if (AppEndConfig.traceLevel >= 1) {
			this.trace("Initialized App Connector");
		}
		setAppState(1);
		if (appEndConfig.getCEIFlag()) {
			try
			{
				CBEEventEngine.traceCEI("CBEEventEngine.cbeAdapterStartEvent", CBEEventEngine.cbeAdapterStartEvent(cbeData, true, "START_COMPLETED"));
			}
			catch (CBEException cbeEx)
			{
				CBEEventEngine.traceCEIException("CBEEventEngine.cbeAdapterStartEvent", cbeEx);
			}
		}
	}
	/*
	 *  Terminate the App Connector
	 */

	public void terminate() {
		// Acts only when the app state is 1, so a second call just traces and returns. A -2 from
		// the connector is reported as a CEI timeout event rather than passed to checkStatus,
		// whose -2 case would call terminate again. Other results go to checkStatus at level 8.
		// The app state drops to 0 before the stop event, and ARM is ended only when an app id was
		// obtained (not -1).
		int status;
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("terminate");
		}
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("Termination requested");
		}
		if (appState == 1) {
			if (!appEndConfig.isThisAMasterWithSlaves()) {
				status = theNativeInterface.terminate();
				if (status == -2) {
					if (appEndConfig.getCEIFlag()) {
						try
						{
							CBEEventEngine.traceCEI("CBEEventEngine.cbeAdapterTimeoutEvent", CBEEventEngine.cbeAdapterTimeoutEvent(cbeData, false, "CLOSED"));
						}
						catch (CBEException cbeEx)
						{
							CBEEventEngine.traceCEIException("CBEEventEngine.cbeAdapterTimeoutEvent", cbeEx);
						}
					}
				} else {
					checkStatus(
						status,
						8,
						"terminate()");
				}
			}
				
			setAppState(0);
			if (appEndConfig.getCEIFlag()) {
				try
				{
					CBEEventEngine.traceCEI("CBEEventEngine.cbeAdapterStopEvent", CBEEventEngine.cbeAdapterStopEvent(cbeData, true, " STOP_COMPLETED"));
				}
				catch (CBEException cbeEx)
				{
					CBEEventEngine.traceCEIException("CBEEventEngine.cbeAdapterStopEvent", cbeEx);
				}
			}

			if (appEndConfig.getARMEngine() != null
					&& appEndConfig.getARMFlag() && appEndConfig.getARMEngine().getArmAppId() != -1) {
				appEndConfig.getARMEngine().armEnd();
			}

			if (AppEndConfig.traceLevel >= 1) {
				this.trace("Terminated App Connector");
			}
		} else {
			if (AppEndConfig.traceLevel >= 1) {
				this.trace("App Connector already terminated. Returning");
			}
		}
	}
	/*
	 *  Suspend the App Connector
	 */
	public void suspend() {
		// Does nothing when inactive (6). Otherwise it suspends the slaves or the local connector
		// and moves to paused (8).
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("suspend");
		}
		if (connState == 6) {
			return;
		}
		if (appEndConfig.isThisAMasterWithSlaves()) {
			agentMaster.suspend();
		}
		if (!appEndConfig.isThisAMasterWithSlaves()) {
			theNativeInterface.suspend();
		}
		setConnState(8);
	}
	/*
	 *  Resume the App Connector
	 */

	public void resume() {
		// There is no check of the current state, so an inactive agent is also made active. A
		// master resumes its slaves before the state change, while the local connector is resumed
		// after it.
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("resume");
		}
		if (appEndConfig.isThisAMasterWithSlaves()) {
			agentMaster.resume();
		}

		setConnState(4);

		if (!appEndConfig.isThisAMasterWithSlaves()) {
			theNativeInterface.resume();
		}
	}
	/*
	 *  Activate the App Connector
	 */

	public void activate() {
		// Moves to active and logs message 80009 whatever the current state; the local connector
		// is not called.
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("activate");
		}
		if (appEndConfig.isThisAMasterWithSlaves()) {
			agentMaster.activate();
		}
		setConnState(4);
		this.logMsg(
			CxContext.msgs
				.generateMsg(80009, 
							 2,
					         (Vector) null, (String) null)
				.getFormattedMsg(),
			2);
	}

	/*
	 *  Deactivation the App Connector
	 */
	public void deactivate() {
	 	// Returns early if already inactive. Otherwise only the slaves of a master are told; the
	 	// local connector is not called, and only the state changes.
	 	if (AppEndConfig.traceLevel >= 1) {
		    this.trace("deactivate");
		}
		if (connState == 6) {
			if (AppEndConfig.traceLevel >= 1) {
				this.trace("Already Inactive; returning");
			}
		} else {
			if (AppEndConfig.traceLevel >= 1) {
				this.trace("Deactivating");
			}
			if (appEndConfig.isThisAMasterWithSlaves()) {
				agentMaster.deactivate();
			}
			setConnState(6);

			if (AppEndConfig.traceLevel >= 1) {
				this.trace("Deactivated");
			}
		}
	}

	/**
	 * Replaces the shared business object spec directory with a new one.
	 */
	private void reloadConfig() {
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("reloadConfig");
		}
		CxContext.setSpecDir(
			new BusObjSpecDirectory());
	}

	/*
	 * Check the return status from the Connector.
	 * Negative values are logged; -2 and -3 terminate the connector and
	 * either restart a serial agent or exit.
	 */
	public void checkStatus(int status, int msgLevel, String stage) {
		// Statuses of 0 or more do nothing. For -3 it logs 17059, clears the app state,
		// deactivates and terminates, then restarts a serial agent in state 9 or exits. For -2 it
		// does the same, with message 17058 and CEI timeout and stop events. For -1 it logs 17050
		// and exits only when delivery is MQ and the delivery proxy reports a failed message
		// transport. Other negatives are logged with their code. Afterwards, level 8 exits slaves
		// and restarts serial agents that are not already restarting.
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("checkStatus");
		}
		if (status < 0) {
			switch (status) {
				case -3 :
					this.logMsg(
						CxContext.msgs
							.generateMsg(
								17059,
								msgLevel,
								stage)
							.getFormattedMsg(),
						msgLevel);
					// The app state is cleared before terminate, so terminate finds nothing
					// connected and does not call the connector again.
					setAppState(0);
					this.deactivate();
					this.terminate();
					if (appEndConfig.getCEIFlag())
					{
						try
						{
							CBEEventEngine.traceCEI("CBEEventEngine.cbeAdapterStopEvent", CBEEventEngine.cbeAdapterStopEvent(cbeData, false, " PAUSE_INITIATED"));
						}
						catch (CBEException cbeEx)
						{
							CBEEventEngine.traceCEIException("CBEEventEngine.cbeAdapterStopEvent", cbeEx);
						}
					}
					if (appEndConfig.isSerial()) {
						setConnState(9);
						AppEnd.getTheEnd().restartSerialAgent();
					} else {
						if (appEndConfig.getCEIFlag())
						{
							try
							{
								CBEEventEngine.traceCEI("CBEEventEngine.cbeAdapterStopEvent", 
									CBEEventEngine.cbeAdapterStopEvent(cbeData, false, " ABORT_INITIATED"));
							}
							catch (CBEException cbeEx)
							{
								CBEEventEngine.traceCEIException("CBEEventEngine.cbeAdapterStopEvent", cbeEx);
							}
						}

						if (appEndConfig.getARMEngine() != null
								&& appEndConfig.getARMFlag() && appEndConfig.getARMEngine().getArmAppId()
								!= -1) {
							appEndConfig.getARMEngine().armEnd();
						}
						System.exit(-1);
					}
					break;
				case -2 :
					this.logMsg(CxContext.msgs
									.generateMsg(17058,
						                         msgLevel,
						                         stage)
									.getFormattedMsg(),
							    msgLevel);
					if (appEndConfig.getCEIFlag())
					{
						try
						{
							CBEEventEngine.traceCEI("CBEEventEngine.cbeAdapterTimeoutEvent", CBEEventEngine.cbeAdapterTimeoutEvent(cbeData, false, "CLOSED"));
						}
						catch (CBEException cbeEx)
						{
							CBEEventEngine.traceCEIException("CBEEventEngine.cbeAdapterTimeoutEvent", cbeEx);
						}
					}
					// Here deactivate and terminate run while the app state is still 1, so
					// terminate does call the connector's terminate. The app state is cleared only
					// afterwards.
					this.deactivate();
					this.terminate();
					if (appEndConfig.getCEIFlag())
					{
						try
						{
							CBEEventEngine.traceCEI("CBEEventEngine.cbeAdapterStopEvent", CBEEventEngine.cbeAdapterStopEvent(cbeData, false, " STOP_COMPLETED"));
						}
						catch (CBEException cbeEx)
						{
							CBEEventEngine.traceCEIException("CBEEventEngine.cbeAdapterStopEvent", cbeEx);
						}
					}
					setAppState(0);

					if (appEndConfig.isSerial()) {
						setConnState(9);
						AppEnd.getTheEnd().restartSerialAgent();
					} else {
						System.exit(-1);
					}
					break;
				case -1 :
					this.logMsg(
						CxContext.msgs
							.generateMsg(
								17050,
								msgLevel,
								stage)
							.getFormattedMsg(),
						msgLevel);
					//If there is an issue with persistent messaging, it could be that the Interchange
					// Server is down.
					if ((this.getTypeForDeliveryTransport() == 0)
						&& (this.getTypeForDeliveryTransport() == 0)
						&& clientTransportMngr != null) {
						// The delivery proxy is cast to EventMsgInterface to ask whether message
						// transport failed. This path calls the connector's terminate directly,
						// bypassing the app state check in terminate.
						theEMI =
							(EventMsgInterface) clientTransportMngr
								.getDeliveryProxy();
						if (theEMI != null && theEMI.getMessageTransportFailed() == true) {
							// Gracefully exit and ensure that app resources
							// are cleaned up
							setAppState(0);
							this.deactivate();
							theNativeInterface.terminate();
							if (appEndConfig.getCEIFlag())
							{
								try
								{
								CBEEventEngine.traceCEI("CBEEventEngine.cbeAdapterStopEvent", CBEEventEngine.cbeAdapterStopEvent(cbeData, false, " ABORT_INITIATED"));
								}
								catch (CBEException cbeEx)
								{
									CBEEventEngine.traceCEIException("CBEEventEngine.cbeAdapterStopEvent", cbeEx);
								}
							}

							if (appEndConfig.getARMEngine() != null
									&& appEndConfig.getARMFlag() && appEndConfig.getARMEngine().getArmAppId() != -1) {
								appEndConfig.getARMEngine().armEnd();
							}
							System.exit(-1);
						}
					}
					break;
				default :
					this.logMsg(
						CxContext.msgs
							.generateMsg(
								17060,
								msgLevel,
								stage,
								Integer.toString(
									status))
							.getFormattedMsg(),
						msgLevel);
					break;
			}
			// Runs after the switch, so a serial agent already restarted above is in state 9 and
			// is not restarted a second time.
			if (msgLevel == 8) {
				// A slave exits; a serial agent is restarted
				if (appEndConfig.isThisASlave()) {
					System.exit(-1);
				}
				if (appEndConfig.isSerial()
					&& getConnState()
						!= 9) {
					if (controllerProxy == null) {
						// controllerProxy did not get instantiated yet, so we explicitly
						// set the connection state here since there is no consequence of it
						// being set through the method call.
						connState = 9;
					} else {
						setConnState(9);
					}
					AppEnd.getTheEnd().restartSerialAgent();
				}
			}
		}
	}
	/*
	 * Get the connections state.
	 */
	public int getConnState() {
		return connState;
	}

	/**
	 * Static accessor for callers that have no manager instance.
	 */
	public static int getStaticConnState() {
		return connState;
	}

	/**
	 * Stores the state first, then logs a readable name for 4, 6, 8 and 12; 9 and 10 are not
	 * logged. It relays the state to the controller unless this is a slave, the agent is
	 * stand-alone, or the proxy is not built yet. A TransportException during the relay is
	 * ignored.
	 */
	public void setConnState(int state) {
		connState = state;
		switch(connState){
			case 4:
				this.logMsg(CxContext.msgs
					            .generateMsg(17064,
				                             2,
							                 "active")
					            .getFormattedMsg(),
					        2);
				break;
            case 6:
				this.logMsg(CxContext.msgs
					            .generateMsg(17064,
						                     2,
						                     "inactive")
					            .getFormattedMsg(),
					        2);
				break;
			case 8:
				this.logMsg(CxContext.msgs
					            .generateMsg(17064,
						                     2,
						                     "paused")
					            .getFormattedMsg(),
					   	        2);
				break;
			case 12:
				this.logMsg(CxContext.msgs
					            .generateMsg(17064,
						                     2,
						                     "recovering")
					            .getFormattedMsg(),
					        2);
				break;
		}
		try{
			if (!appEndConfig.isThisASlave()) {
				if (controllerProxy != null) {
					/* do this _only_ if controllerProxy has been instantiated. */
					if (!appEndConfig.isStandAlone()) {
					   controllerProxy.setClientDomainState(connState);
					}
				}
			}
		}catch(TransportException exc){
			// The state is not relayed when the controller cannot be reached.
		}
	}
	/*
	 * Get the application state.
	 */
	public int getAppState() {
		return appState;
	}

	
	/*
	 * Log specified message to the Interchange Server.
	 */
	public void logMsg(String msg) {
		// -1 is out of range, so the message is logged at level 2.
		logMsg(msg, -1);
	}

	/*
	 * Log specified message to the Interchange Server at the given level.
	 */
	public void logMsg(String msg, int lvl) {
		// Levels outside 1 to 10 become 2, so 0 or 11 log at level 2. Slaves send the message to
		// the controller and fall back to standard output when there is no proxy or the send
		// fails. Other roles log through the three-argument form under the connector name.
		switch (lvl) {
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
			case 10 :
				break;
			default :
				lvl = 2;
		}
		if (appEndConfig.isThisASlave()) {
			if (controllerProxy == null) {
				CxLogging.logStdOut(3, getConnName(), msg, false);
			} else {
				try {
					controllerProxy.logMsg(msg, lvl);
				} catch (TransportException e) {
					CxLogging.logStdOut(3, getConnName(), msg, false);
				}
			}
		} else {
			logMsg(getConnName(), msg, lvl);
		}
	}

	/*
	 * Log the message locally under the given connector name and, if
	 * LogAtInterchangeEnd is set, also at the Interchange Server.
	 */
	public void logMsg(String connectorName, String msg, int lvl) {
		switch (lvl) {
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
			case 10 :
				break;
			default :
				lvl = 2;
		}
		// The message is always written to the local log first; the copy sent to the controller
		// below is best effort, and a TransportException from it is dropped.
		CxContext.log.logMsg(3, connectorName, msg, false);

		String logAtInterchangeEnd =
			appEndConfig.getConfigProp("LogAtInterchangeEnd");
		if (!logAtInterchangeEnd.equalsIgnoreCase("True")) {
			return;
		}
		if (controllerProxy != null) {
			try {
				controllerProxy.logMsg(msg, lvl);
			} catch (TransportException e) {
			}
		}
	}

	/*
	 * This will take a BusinessObject and send this to the
	 * Interchange Server using the delivery transport indicated
	 * in the configuration.
	 */
	public int deliverBusObj(BusinessObject busObj) {
		// Traces the object, requires an event id when DuplicateEventElimination is true, and
		// prefixes or generates the id through setObjectEventId. It then hands the object to the
		// delivery proxy with flag 1 (elimination) or 0. Any TransportException, including the
		// missing-id case, makes it return -1 after printing the stack trace.
		if (AppEndConfig.traceLevel
			>= 5) {
			this.trace("Business Object before delivering :" + busObj.dump());
		} else if ("Keys".equalsIgnoreCase(appEndConfig.boTrace)){
			this.trace("Business Object before delivering :" + busObj.dumpBOKeys());
		}
		 else if ("Full".equalsIgnoreCase(appEndConfig.boTrace)){
			this.trace("Business Object before delivering :" + busObj.dump());
		}
		int status = 0;

		// Attach an EventId to the BusinessObject before delivery.
		try {
			String eventId = busObj.getObjectEventId();
			int duplicateEliminationFlag = 0;
			String duplicateElimination =
				appEndConfig.getConfigProp(
					"DuplicateEventElimination");
			if (duplicateElimination != null
				&& duplicateElimination.trim().equalsIgnoreCase("true")) {
				// In elimination mode a missing or blank id is refused here, so it never reaches
				// the id generation in setObjectEventId.
				if (eventId == null || eventId.trim().equals("")) {
					String eventIdNotSetMsg =
						"The ObjectEventId is NOT set for the BO in GED mode.";
					CxContext.log.logMsg(eventIdNotSetMsg);
					throw new TransportException(
						new CxExceptionObject("", 0, 0, eventIdNotSetMsg));
				}
				duplicateEliminationFlag = 1;
			}
			setObjectEventId(busObj, eventId);
			status =
				deliveryProxy.deliverBusObj(
					busObj,
					duplicateEliminationFlag);
		} catch (TransportException e) {
			status = -1;
			e.printStackTrace();
		}

		if (AppEndConfig.traceLevel >= 1) {
			this.trace("deliverBusObj returning " + status);
		}

		return status;
	}

	/**
	 * An ignore or blank event id is replaced by a new one: connector name, '_', current
	 * milliseconds, '_', then the next idNum. For example, two calls in the same millisecond give
	 * Conn_1000_1 and Conn_1000_2. Otherwise the given id is kept, prefixed with the connector
	 * name and '_' unless EnableOidForFlowMonitoring is exactly "true". Attribute errors are
	 * logged as message 17105.
	 */
	public void setObjectEventId(BusinessObject busObj, String eventId) {
		try {
			CxStringBuffer sBuf = new CxStringBuffer();
			String connName =								// EventId needs to be unique wrt adapters
			   JavaConnectorUtil.getConfigProp("ConnectorName");
			String configProp = JavaConnectorUtil.getConfigProp("EnableOidForFlowMonitoring");
			boolean isFlowMonEnable = false;
			if ("true".equals(configProp)) {
				isFlowMonEnable = true;
			}
			if (BusinessObject.isIgnoreValue(eventId)
				|| BusinessObject.isBlankValue(eventId)) {
				sBuf.append(connName);
				sBuf.append("_");
				sBuf.append(System.currentTimeMillis());	// Append timestamp
				sBuf.append("_");
				sBuf.append(idNum++);						// Append local sequential num
				busObj.setAttrValue("ObjectEventId", sBuf.toString());
			} else {
				// With flow monitoring on, the id passes through unprefixed, so E1 stays E1;
				// otherwise it becomes Conn_E1.
				if (!isFlowMonEnable) {
					sBuf.append(connName);					// Appending connector name to avoid collisions
					sBuf.append("_");
				}
				sBuf.append(eventId);
				busObj.setObjectEventId(sBuf.toString());
			}
		} catch (CxObjectNoSuchAttributeException cxObjEx) {
			this.logMsg(CxContext.msgs
							.generateMsg(17105,
			6, busObj.getName(), cxObjEx.getMessage())
							.getFormattedMsg(),
			6);
		} catch (CxObjectInvalidAttrException cxObjEx) {
			this.logMsg(CxContext.msgs.generateMsg(17105,
			             6, busObj.getName(), cxObjEx.getMessage())
						  .getFormattedMsg(),
			  6);
		}
	}

	/*
	 * This will take a BusinessObject and send this to be processed
	 *  in the Interchange Server collaboration component synchronously.
	 *
	 */
	public void consumeSync(
		String collabName,
		BusinessObject busObj,
		ReturnStatusDescriptor rtnObj) {
		// A null object sets status -1 with an error string and returns without calling the
		// controller. Otherwise the event id is prefixed or generated as for delivery, and the
		// request proxy runs the named collaboration synchronously and fills rtnObj. Any
		// InterchangeExceptions becomes status -1 with its text. The object is traced both before
		// and after the call.
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("consumeSync");
		}
		if (busObj == null) {
			rtnObj.setStatus(-1);
			rtnObj.setErrorString("Invalid Business Object");
			return;
		}

		String busEventId = busObj.getObjectEventId();
		setObjectEventId(busObj, busEventId);
		try {
			if (AppEndConfig.traceLevel >= 5) {			
				this.trace("ConsumeSync: BusinessObject before executing Collaboration :" + collabName + busObj.dump());
			} else if ("Keys".equalsIgnoreCase(appEndConfig.boTrace)) {
				this.trace("ConsumeSync: BusinessObject before executing Collaboration :" + collabName + busObj.dumpBOKeys());
			} else if ("Full".equalsIgnoreCase(appEndConfig.boTrace)) {
				this.trace("ConsumeSync: BusinessObject before executing Collaboration :" + collabName + busObj.dump());
			}
			requestProxy.consumeSync(collabName, busObj, rtnObj);
  	    } catch (InterchangeExceptions re) {
			rtnObj.setErrorString(re.toString());
			rtnObj.setStatus(-1);
		}

		if (AppEndConfig.traceLevel >= 1) {
			this.trace( "consumeSync returning " + rtnObj.toStringMessage().toString());
		}

		if (AppEndConfig.traceLevel >= 5) {			
		   this.trace("ConsumeSync: BusinessObject after executing Collaboration :" + collabName + busObj.dump());
		} else if ("Keys".equalsIgnoreCase(appEndConfig.boTrace)) {
		   this.trace("ConsumeSync: BusinessObject after executing Collaboration :" + collabName + busObj.dumpBOKeys());
		} else if ("Full".equalsIgnoreCase(appEndConfig.boTrace)) {
		   this.trace("ConsumeSync: BusinessObject after executing Collaboration :" + collabName + busObj.dump());
		}
	}

	/**
	 * Handles one request from the controller. In BO throughput benchmarking it only counts the
	 * request and returns 0. With a local connector, it optionally deserializes the content for
	 * tracing, brackets the connector call with ARM start and stop, and restarts a serial or
	 * stand-alone agent on -2 or -3. A master with slaves dispatches to a slave, mapping
	 * AgentMasterException to status -1 and RequestNotProcessedException to -8. A CEI request
	 * event with the final status is emitted at the end.
	 */
	public int DoVerbFor(StringBucket contentObject, String verb,
						 boolean deliveryFlag, String objectName,
						 ReturnStatusDescriptor rtnObj)
	{
		
		BusinessObject bo = null;
		int doVerbForReturnStatus = -1;
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("DoVerbFor");
		}
		// Incremented under the instance lock, the same lock getSample takes when it reads the
		// count.
		if (bench_botm) {
			synchronized (this) {
				objectsProcessedCount++;
			}
			if (benchTraceLevel > 4)
				CxContext.trace.write("BenchMark " + benchmarkName, "   ",
								" : doVerbFor  : num objects processed : "
								+ objectsProcessedCount);
			return 0;
		}

		if (theNativeInterface != null) {

			if ( (AppEndConfig.traceLevel >= 5)
				||("Keys".equalsIgnoreCase(
							appEndConfig.boTrace))
				|| ("Full".equalsIgnoreCase(
							appEndConfig.boTrace)))
			{

				try
				{
					// The single content string is used when present; otherwise content_list is
					// deserialized.
					if (contentObject.content != null)
					{
						bo = new BusinessObject(new StringMessage(contentObject.content));
					}
					else
					{
						bo = new BusinessObject(new StringMessage(contentObject.content_list));
					}
				}
				catch (Exception e)
				{
					this.trace("DoverbFor: Unable to Deserialize Business Object for tracing");

					if (appEndConfig.getCEIFlag())
					{
						BusinessObject cbeRequestAbortedEventbo = null;

						try
						{
							CBEEventEngine.traceCEI("CBEEventEngine.cbeRequestEvent", 
								CBEEventEngine.cbeRequestEvent(cbeData, 
									false /*failed*/, 
									cbeRequestAbortedEventbo));			
						} 
						catch (CBEException cbeEx)
						{
							CBEEventEngine.traceCEIException("CBEEventEngine.cbeRequestEvent", cbeEx);
						}
					}

					// A failure to deserialize for tracing aborts the request with -1 before the
					// connector sees it.
					return -1;
				}


				if ( (AppEndConfig.traceLevel >= 5)
						|| ("Full".equalsIgnoreCase(
								appEndConfig.boTrace)))
				{
					this.trace("DoverbFor: Business Object before delivering to the Agent :" +
							bo.dump());
				}
				else
				{
					this.trace("DoverbFor: Business Object before delivering to the Agent :" +
							bo.dumpBOKeys());
				}

				if (AppEndConfig.traceLevel >= 5)
					trace( "[9543] DoVerbFor cookie="+verb+" name="+bo.getName()+" verb="+bo.getVerb());
			}

			// bo is null here unless tracing deserialized it, so armStart receives a null object
			// when tracing is off.
			if (appEndConfig.getARMEngine() != null
				&& appEndConfig.getARMFlag())
				transactionHandle =
					appEndConfig.getARMEngine().armStart(
						"Service Request",
						bo);

			doVerbForReturnStatus = theNativeInterface.DoVerbFor(contentObject, verb,
											deliveryFlag, rtnObj);
			if (appEndConfig.getARMEngine() != null
				&& appEndConfig.getARMFlag())
				appEndConfig.getARMEngine().armStop(
					transactionHandle,
					doVerbForReturnStatus);
			// Cleared so that the handle from this request is not passed to a later armStop.
			transactionHandle = -1;

			if (AppEndConfig.traceLevel >= 5)
				trace( "[9543] DoVerbFor cookie="+verb+" rc="+
				    					doVerbForReturnStatus+" rtnObj.status="+
										rtnObj.getStatus()+" rtnObj.message="+
										rtnObj.getErrorString());

			// If this is a stand-alone or a serial agent, check the return status
			if (((appEndConfig.isSerial()) || (appEndConfig.isStandAlone()) )
				&& (this.getConnState() != 9))
			{
				if ( doVerbForReturnStatus == -2
						|| doVerbForReturnStatus == -3 )
				{
					this.trace("Error in AgentBOM.DoVerbFor - rtnObj.status = "
							+ rtnObj.getStatus() + " rtnObj.message = " +
							rtnObj.getErrorString());
					this.trace("Agent is trying to restart ...");
					terminate();
					setConnState(9);
					AppEnd.getTheEnd().restartSerialAgent();
				}
			}
		} else if (appEndConfig.isThisAMasterWithSlaves()) {
			try {
				doVerbForReturnStatus =
					agentMaster.dispatchRequest(
						contentObject,
						verb,
						deliveryFlag,
						objectName,
						rtnObj);
			} catch (AgentMasterException exc) {
				rtnObj.setErrorString(exc.getFormattedMessage());
				rtnObj.setStatus(-1);
			} catch (RequestNotProcessedException exc) {
				rtnObj.setErrorString(exc.getFormattedMessage());
				rtnObj.setStatus(-8);
			}
		}
		// Counted after processing, and only on a master during AgentThroughputBenchMark.
		if (bench_agtm && appEndConfig.isAMaster())
			synchronized (this) {
				objectsProcessedCount++;
			}

		// The after-delivery trace runs only when the connector returned 1, for example a status
		// of 0 skips it.
		if (((AppEndConfig.traceLevel >= 5)
			|| ("Keys".equalsIgnoreCase(
						appEndConfig.boTrace))
			|| ("Full".equalsIgnoreCase(
							appEndConfig.boTrace)))
			&& (doVerbForReturnStatus == 1))
		{
				// This trace runs after the connector has processed the request, so a failed
				// deserialize here still returns the request's status.
				try
				{
					if (contentObject.content != null)
					{
						bo = new BusinessObject(new StringMessage(contentObject.content));
					}
					else
					{
						bo = new BusinessObject(new StringMessage(contentObject.content_list));
					}
				}
				catch (Exception e)
				{
					this.trace("DoVerbFor: Unable to Deserialize Business Object for tracing");

					if (appEndConfig.getCEIFlag())
					{
						BusinessObject cbeRequestAbortedEventbo = null;

						try
						{
							CBEEventEngine.traceCEI("CBEEventEngine.cbeRequestEvent", 
								CBEEventEngine.cbeRequestEvent(cbeData, 
									false /*failed*/, 
									cbeRequestAbortedEventbo));			
						} 
						catch (CBEException cbeEx)
						{
							CBEEventEngine.traceCEIException("CBEEventEngine.cbeRequestEvent", cbeEx);
						}
					}

					return doVerbForReturnStatus;
				}

			if ((AppEndConfig.traceLevel >= 5)
				|| ("Full".equalsIgnoreCase(
							appEndConfig.boTrace)))
			{
				this.trace(
						"DoverbFor: Business Object after delivery to the agent :"
						+ bo.dump());
			}
			else
			{
				this.trace(
						"DoverbFor: Business Object after delivery to the agent :"
						+ bo.dumpBOKeys());
			}
		}

		if (appEndConfig.getCEIFlag())
		{
			try
			{
				CBEEventEngine.traceCEI("CBEEventEngine.cbeRequestEvent", 
					CBEEventEngine.cbeRequestEvent(cbeData, 
						CBEEventEngine.ceiStatus(doVerbForReturnStatus),
						bo));
			}
			catch (CBEException cbeEx)
			{
	   			CBEEventEngine.traceCEIException("CBEEventEngine.cbeRequestEvent", cbeEx);
			}
		}
		return doVerbForReturnStatus;
	}
	
	/**
	 * Follows the same flow as the five-argument form, but the connector also receives a_boList
	 * and type. After a status of 1, each entry of a_boList is traced instead of the request
	 * content. A master with slaves still dispatches through the five-argument dispatchRequest, so
	 * a_boList and type are not passed on.
	 */
	public int DoVerbFor (StringBucket a_contentObject, String a_verb,
			 boolean a_deliveryFlag, String a_objectName,
			 ReturnStatusDescriptor a_rtnObj, ArrayList a_boList, int type) {

		BusinessObject bo = null;
		int doVerbForReturnStatus = -1;
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("DoVerbFor");
		}
		if (bench_botm) {
			synchronized (this) {
				objectsProcessedCount++;
			}
			if (benchTraceLevel > 4)
				CxContext.trace.write ("BenchMark " + benchmarkName, "   ",
						" : doVerbFor  : num objects processed : "
						+ objectsProcessedCount);
			return 0;
		}
		if (theNativeInterface != null){
			if ( (AppEndConfig.traceLevel >= 5)
					||("Keys".equalsIgnoreCase(
							appEndConfig.boTrace))
							|| ("Full".equalsIgnoreCase(
									appEndConfig.boTrace))) {
				try {
					if (a_contentObject.content != null) {
						bo = new BusinessObject(new StringMessage(a_contentObject.content));
					}
					else 	{
						bo = new BusinessObject(new StringMessage(a_contentObject.content_list));
					}
				}
				catch (Exception e) {
					this.trace("DoverbFor: Unable to Deserialize Business Object for tracing");
					if (appEndConfig.getCEIFlag())
					{
						BusinessObject cbeRequestAbortedEventbo = null;

						try
						{
							CBEEventEngine.traceCEI("CBEEventEngine.cbeRequestEvent", 
									CBEEventEngine.cbeRequestEvent(cbeData, 
											false /*failed*/, 
											cbeRequestAbortedEventbo));			
						} 
						catch (CBEException cbeEx)
						{
							CBEEventEngine.traceCEIException("CBEEventEngine.cbeRequestEvent", cbeEx);
						}
					}
					return -1;
				}
				if ( (AppEndConfig.traceLevel >= 5)
						|| ("Full".equalsIgnoreCase(
						appEndConfig.boTrace)))	{
					this.trace("DoverbFor: Business Object before delivering to the Agent :" +
							bo.dump());
				}else {
					this.trace("DoverbFor: Business Object before delivering to the Agent :" +
							bo.dumpBOKeys());
				}
				if (AppEndConfig.traceLevel >= 5)
					this.trace( "[9543] DoVerbFor cookie="+a_verb+" name="+bo.getName()+" verb="+bo.getVerb());
			}
			if (appEndConfig.getARMEngine() != null
					&& appEndConfig.getARMFlag())
				transactionHandle =
				appEndConfig.getARMEngine().armStart(
						"Service Request",
						bo);

			doVerbForReturnStatus = theNativeInterface.DoVerbFor(a_contentObject, a_verb,
					a_deliveryFlag, a_rtnObj, a_boList, type);
			if (appEndConfig.getARMEngine() != null
					&& appEndConfig.getARMFlag())
				appEndConfig.getARMEngine().armStop(
						transactionHandle,
						doVerbForReturnStatus);
			transactionHandle = -1;

			if (AppEndConfig.traceLevel >= 5)
				trace( "[9543] DoVerbFor cookie="+a_verb+" rc="+
						doVerbForReturnStatus+" rtnObj.status="+
						a_rtnObj.getStatus()+" rtnObj.message="+
						a_rtnObj.getErrorString());

			// If this is a stand-alone or a serial agent, check the return status
			if (((appEndConfig.isSerial()) || (appEndConfig.isStandAlone()) )
					&& (this.getConnState() != 9))
			{
				if ( doVerbForReturnStatus == -2
						|| doVerbForReturnStatus == -3 )	{
					this.trace("Error in AgentBOM.DoVerbFor - rtnObj.status = "
							+ a_rtnObj.getStatus() + " rtnObj.message = " +
							a_rtnObj.getErrorString());
					this.trace("Agent is trying to restart ...");
					terminate();
					setConnState(9);
					AppEnd.getTheEnd().restartSerialAgent();
				}
			}
		} else if (appEndConfig.isThisAMasterWithSlaves()) {
			try {
				doVerbForReturnStatus =
					agentMaster.dispatchRequest(
							a_contentObject,
							a_verb,
							a_deliveryFlag,
							a_objectName,
							a_rtnObj);
			} catch (AgentMasterException exc) {
				a_rtnObj.setErrorString(exc.getFormattedMessage());
				a_rtnObj.setStatus(-1);
			} catch (RequestNotProcessedException exc) {
				a_rtnObj.setErrorString(exc.getFormattedMessage());
				a_rtnObj.setStatus(-8);
			}
		}
		if (bench_agtm && appEndConfig.isAMaster())
			synchronized (this) {
				objectsProcessedCount++;
			}
		
		//Trace all the returned Business Object
		if(((AppEndConfig.traceLevel >= 5)
				|| ("Keys".equalsIgnoreCase(
						appEndConfig.boTrace))
						|| ("Full".equalsIgnoreCase(
										appEndConfig.boTrace)))
				&& (doVerbForReturnStatus == 1))
		{
			// Each entry is cast to BusinessObject, so the list must hold only business objects.
			for(int boListIndex=0;boListIndex<a_boList.size();boListIndex++){
				if ((AppEndConfig.traceLevel >= 5)
						|| ("Full".equalsIgnoreCase(
								appEndConfig.boTrace)))
				{
					this.trace(
							"DoverbFor: Business Object "+boListIndex+" of "+a_boList.size()+
							" after delivery to the agent :"
							+ ((BusinessObject)a_boList.get(boListIndex)).dump());
				}
				else
				{
					this.trace(
							"DoverbFor: Business Object "+boListIndex+" of "+a_boList.size()+
							" after delivery to the agent :"
							+ ((BusinessObject)a_boList.get(boListIndex)).dumpBOKeys());
				}
			}
		}

		if (appEndConfig.getCEIFlag())
		{
			try
			{
				CBEEventEngine.traceCEI("CBEEventEngine.cbeRequestEvent", 
					CBEEventEngine.cbeRequestEvent(cbeData, 
						CBEEventEngine.ceiStatus(doVerbForReturnStatus),
						bo));
			}
			catch (CBEException cbeEx)
			{
	   			CBEEventEngine.traceCEIException("CBEEventEngine.cbeRequestEvent", cbeEx);
			}
		}
		return doVerbForReturnStatus;
	}
	/*
	 * Cancel the subscription for the given Business Object and verb,
	 * either through the agent master or the native interface.
	 */
	public int CancelSub(String boName, String cookie, String aVerb) {
		// Returns 0 without any change while inactive. A master with slaves forwards the cancel
		// and returns -1, since only the local path sets result. In both cases the spec cache is
		// flagged invalid.
		int result = -1;

		if (connState == 6) {
			return 0;
		}	
		if (AppEndConfig.traceLevel >= 1) {
				this.trace("CancelSub "+boName+"."+aVerb);
		}
		if (appEndConfig.isThisAMasterWithSlaves()) {
			agentMaster.cancelSub(boName, cookie, aVerb);
		} else {
			result = theNativeInterface.CancelSub(boName, cookie, aVerb);
		}
		setBusObjSpecsCacheInvalid(true);
		return result;
	}

	public boolean getBusObjSpecsCacheInvalid() {
		return busObjSpecsCacheInvalid;
	}

	public void setBusObjSpecsCacheInvalid(boolean value) {
		busObjSpecsCacheInvalid = value;
	}

	/*
	 * Subscribe to the given Business Object and verb, either through the
	 * agent master or the native interface.
	 */
	public int SubscribeTo(String boName, String aVerb, int perfTrace) {
		// Refused with -1 when inactive, unless stand-alone. A master with slaves posts the
		// subscription to its slaves and returns -1; otherwise the connector's result is returned.
		// addAllsubs calls this for each subscription received from the controller.
		int result = -1;

		if (true == appEndConfig.isStandAlone()
			|| connState != 6) {
			if (AppEndConfig.traceLevel >= 1) {
				this.trace(
					"SubscribeTo "
						+ boName
						+ "."
						+ aVerb
						+ "With Trace"
						+ perfTrace);
			}
			if (appEndConfig.isThisAMasterWithSlaves()) {
				agentMaster.postNewSub(boName, aVerb, perfTrace);
			} else {
				result =
					theNativeInterface.SubscribeTo(
							boName, aVerb, perfTrace);
			}
			setBusObjSpecsCacheInvalid(true);
		} else {
			result = -1;
		}
		return result;
	}

	/*
	 * Update the subscription for the given Business Object and verb,
	 * either through the agent master or the native interface.
	 */
	public int updateSubscription(
		String boName,
		String verb,
		int perfTrace,
		int id) {
		// Has no state check. It uses the same master or local split as SubscribeTo, returns -1
		// for masters, and always flags the spec cache invalid.
		int result = -1;
		if (AppEndConfig.traceLevel >= 1) {
			this.trace(
				"Update Subscription status for "
					+ " "
					+ boName
					+ "."
					+ verb
					+ "to "
					+ " "
					+ "value"
					+ " "
					+ Integer.toString(perfTrace));
		}
		if (appEndConfig.isThisAMasterWithSlaves()) {
			agentMaster.postUpdateSub(boName, verb, perfTrace, id);
		} else {
			result =
				theNativeInterface.updateSubscription(
					boName,
					verb,
					perfTrace,
					id);
		}
		setBusObjSpecsCacheInvalid(true);
		return result;
	}
	
	/**
	 * Applies the state the controller reports after the handshake. For a master with slaves given
	 * 4 with DontSpawnSlaves false, it first waits for a quorum of request slaves, then passes the
	 * status to agentMaster. Status 4 retries messaging setup when needed and goes active only if
	 * messaging is up; 6, 8 and 12 are applied directly. A polling slave given 10 waits for the
	 * master controller to be active, then calls itself with 4.
	 */
	public void initDone(int status) {
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("initDone " + status);
		}

		if (appEndConfig.isThisAMasterWithSlaves()
			&& status == 4) {
			if (appEndConfig
				.getConfigProp("DontSpawnSlaves")
				.equalsIgnoreCase("false")) {
			    try {
			    	AgentRequestDispatcher myRequestDispatcher =
							AgentRequestDispatcher
									.getRequestDispatcher();
					// The interrupt handler sits outside the loop, so an interrupt ends the wait
					// early and initDone carries on.
					while (true) {
						if (myRequestDispatcher
								.haveQuorumOfSlavesConnected()) {
							break;
						} else {
							if (AppEndConfig.traceLevel >= 1) {
								this
										.trace("Waiting for a quorum of "
												+ "request slave handshakes to complete ...");
							}
							Thread
									.sleep(AGENT_HANDSHAKE_WAITTIME);
						}
					}
				} catch (InterruptedException e) {
				}
			}
		}
		if (appEndConfig.isThisAMasterWithSlaves()) {
			agentMaster.initDone(status);
		}

		switch (status) {

			case 4 :
				// Only delivery transport 0 retries a failed setup. With messaging still not
				// initialized, the state is left unchanged.
				if (deliveryTransport == 0
					&& !isMessagingInitialized) {
					setupTransport();
				}
				if (isMessagingInitialized) {
					setConnState(4);
				}
				break;
			case 6 :
				setConnState(6);
				break;
			case 8 :
				setConnState(8);
				break;
			case 12 :
				setConnState(12);
				break;
			default :
				if (appEndConfig.isThisAPollingSlave()
					&& (status == 10)) {
					// Wait for the master controller handshake
					while (true) {
						// Assumes a polling slave's controller proxy is an
						// IDLMasterControllerProxy. Interrupts are swallowed inside the loop, so
						// this wait continues until the master reports 4.
						if (((IDLMasterControllerProxy) controllerProxy)
								.getMasterConnStatus()
								!= 4) {
							try {
								if (AppEndConfig.traceLevel >= 1) {
									this
											.trace(
													"Polling slave waiting for master-controller "
															+ "handshake to complete prior to initiating handshake with controller...");
								}
								Thread
										.sleep(AGENT_HANDSHAKE_WAITTIME);
							} catch (InterruptedException e) {
							}
						} else {
							break;
						}
					}
					this.initDone(4);
					break;
				}
				if (AppEndConfig.traceLevel >= 1) {
					this.trace("Received invalid conn state:" + status);
				}
		}
	}
	
	/*
	 * getAppConnector - This method returns the AppConnector
	 */
	public ConnectorInterface getAppConnector() {
		// Returns null for a master with slaves, which has no local interface.
		if (theNativeInterface != null) {
			return theNativeInterface.getAppConnector();
		}
		return null;
	}
	
	/*
	 *  trace()
	 *  Write the specified string to the trace.
	 */
	public void trace(String msg) {
	     // Uses a three-space prefix and no suffix.
	     this.trace("   ", msg, null);
	}

	public void trace(
		String before,
		String msg,
		String after) {

		// Slaves forward traces to the master when the master proxy reports connected state 1.
		// They write locally, with the extra flag set, when not connected or when forwarding
		// fails. Other roles always write locally. The message is prefixed with ':' in local
		// writes.
		if (appEndConfig.isThisASlave()) {
			if (controllerProxy != null
				&& ((IDLMasterControllerProxy) controllerProxy).getConnectedState() == 1) {
				try {
					((IDLMasterControllerProxy) controllerProxy)
						.traceInMaster(
							before,
							msg,
							after);
				} catch (TransportException te) {
					CxContext
						.trace
						.write(
							AppEnd.getTheEnd().getConnectorName(),
							"ConnectorAgent",
							before,
							":" + msg,
							after,
							true);
				}
			} else {
				CxContext
					.trace
					.write(
						AppEnd.getTheEnd().getConnectorName(),
						"ConnectorAgent",
						before,
						":" + msg,
						after,
						true);
			}
		} else {
			CxContext
					.trace
					.write(
						AppEnd.getTheEnd().getConnectorName(),
						"ConnectorAgent",
						before,
						":" + msg,
						after);
		}
	}
	/*
	 * Get the Collaboration names.
	 */

	public String[] getCollabNames() {
		// Returns null when the request proxy throws a TransportException.
		if (AppEndConfig.traceLevel >= 1) {
			this.trace("getCollabNames");
		}
		String[] collaborationNames = null;
		try {
			collaborationNames = requestProxy.getCollabNames();
		} catch (TransportException te) {
		}
		return collaborationNames;
	}
	/*
	 * Set the application state.  Either Disconnected or Connected.
	 */

	public void setAppState(int state) {
		// Logs 0 as disconnected and 1 as connected, and logs other values not at all. It then
		// relays the state to the controller under the same conditions as setConnState, ignoring
		// transport failures.
		appState = state;
		switch(appState){
			case 0:
				this.logMsg(CxContext.msgs
					             .generateMsg(17066,
				                              2,
				                              "disconnected")
					             .getFormattedMsg(),
				            2);
				break;
            case 1:
				this.logMsg(CxContext.msgs
					            .generateMsg(17066,
						                     2,
						                     "connected")
					            .getFormattedMsg(),
					        2);
				break;
		}
		if (!appEndConfig.isThisASlave()) {
			if (controllerProxy != null) {
				/* do this _only_ if controllerProxy has been instantiated. */
				if (!appEndConfig.isStandAlone()) {
					try {
						controllerProxy.setAppDomainState(appState);
					} catch (TransportException exc) {
						// The state is not relayed when the controller cannot be reached.
					}
				}
			}
		}

	}

	/**
	 * 
	 * Returns the AgentSubInfo[]
	 * 
	 */
	public AgentSubInfo[] getAgentSubInfo() {

		// Only the Java interface exposes a subscription table; for any other interface the result
		// is null. Each verb under each business object name becomes one AgentSubInfo, and a null
		// verb becomes an empty string. For example, {Customer: [Create, Update]} gives
		// Customer/Create and Customer/Update.
		CxVector agentSubInfos = new CxVector();
		CxVector boNames = new CxVector();
		Hashtable subTable;
		if (theRealNativeInterface instanceof BusObjJavaInterface) {
			subTable =
				((BusObjJavaInterface) theRealNativeInterface)
					.getSubHandler()
					.getsubTable();
			Enumeration enumerationB = subTable.keys();
			while (enumerationB.hasMoreElements()) {
				String aName = (String) enumerationB.nextElement();
				boNames.addElement(aName);
			}

			Enumeration enumerationBO = boNames.elements();
			while (enumerationBO.hasMoreElements()) {
				String aBoName = (String) enumerationBO.nextElement();
				Enumeration enumeration =
					((CxVector) subTable.get(aBoName))
						.elements();
				while (enumeration.hasMoreElements()) {
					String aVerb =
						((SubscriptionInfo) enumeration
							.nextElement())
							.verb;
					aBoName = (aBoName == null) ? "" : aBoName;
					aVerb = (aVerb == null) ? "" : aVerb;
					agentSubInfos.addElement(
						new AgentSubInfo(aBoName, aVerb));
				}
			}
		} else {
			return null;
		}
		// The collected entries are copied into a typed array because CxVector holds plain
		// objects.
		int length = agentSubInfos.size();
		AgentSubInfo[] result = new AgentSubInfo[length];
		for (int i = 0; i < length; i++) {
			result[i] = (AgentSubInfo) agentSubInfos.elementAt(i);
		}
		return result;
	}

	/*
	 * Called when the connection to the controller goes down.
	 */
	public void connectionDropped() {
		// For IDL (1) or JMS (4) delivery, the state is set to paused by direct assignment, so it
		// is logged but not relayed to the controller; other transports keep their state. Slaves
		// also log message 80012.
		if (AppEndConfig.traceLevel >= 1)
			this.trace("connectionDropped called");

		if ((clientTransportMngr.getTypeForDeliveryTransport() == 1)
			|| (clientTransportMngr.getTypeForDeliveryTransport() == 4)) {
			if (AppEndConfig.traceLevel >= 1)
				this.trace("InterChange Server is currently unavailable and the connector will not poll");

			this.logMsg(
				CxContext.msgs.generateMsg(17064, 
											           2,
									 				   "paused").getFormattedMsg(),
							   2);
			connState = 8;
		}

		if (appEndConfig.isThisASlave()) {
			this.logMsg(
				CxContext.msgs.generateMsg(80012, 
							              6,
							              (Vector) null, (String) null).getFormattedMsg(),
				6);
		}
	}

	/**
	 * Called when a connection to the controller is established. Relay
	 * information about the application and connection states to the
	 * controller and get all subscriptions. The relay outgoing calls are
	 * not made for standalone agents.
	 */
	public void connectionEstablished() {
		// Stand-alone agents set up subscriptions from configuration and go active through
		// initDone(4) without any controller calls.
		if (appEndConfig.isStandAlone()) {
			appEndConfig.setupSubscriptions();
			initDone(4);
			return;
		}
		if (AppEndConfig.traceLevel >= 1)
			this.trace("connectionEstablished called");

		if (AppEndConfig.traceLevel >= 1)
			this.trace("Relaying the application connection and agent states to the controller");

		// Slaves do not relay states. For others, a failed relay ends this method before
		// subscriptions are loaded.
		if (!appEndConfig.isThisASlave()) {
			try {
				controllerProxy.setAppDomainState(appState);
				controllerProxy.setClientDomainState(connState);
			} catch (TransportException e) {
				return;
			}
		}

		if (AppEndConfig.traceLevel >= 1)
			this.trace("Getting all subscriptions");

		// Get all subscriptions from ServerProxy
		try {
			// A master with slaves saves the subscriptions for its slaves and also subscribes
			// through SubscribeTo. Request slaves load none. Any failure while loading pauses the
			// agent and returns before the heartbeat starts.
			if (appEndConfig.isThisAMasterWithSlaves()) {
				CwConnectorSubInfo[] subInfos =
					controllerProxy.getAllSubscriptions();
				appEndConfig.saveSubs(subInfos);
				addAllsubs(subInfos);
			} else if (!appEndConfig.isThisARequestSlave()) {
				addAllsubs(controllerProxy.getAllSubscriptions());
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			setConnState(8);
			return;
		}
		if (AppEndConfig.traceLevel >= 1)
			this.trace(
				"Maintain heart-beat connection being called");
		// Slaves maintain the heartbeat with transport 1; other roles use the delivery transport
		// read at construction.
		if (appEndConfig.isThisASlave()) {
			controllerProxy.maintainConnection(1);
		} else {
			controllerProxy.maintainConnection(
				originalDeliveryTransport);
		}

		if (AppEndConfig.traceLevel >= 1)
			this.trace(
				"Maintain heart-beat connection has returned");
	}

	/**
	 * A null or empty array only traces. Otherwise subscriptionsObtained is set before each entry
	 * is subscribed in order, so it becomes true even if some SubscribeTo calls return -1.
	 */
	private void addAllsubs(CwConnectorSubInfo[] subInfos) {
		if (subInfos != null && subInfos.length > 0) {
			subscriptionsObtained = true;
			for (int i = 0; i < subInfos.length; i++) {
				CwConnectorSubInfo subInfo = subInfos[i];
				this.SubscribeTo(
					subInfo.boName,
					subInfo.verb,
					subInfo.perfTraceLevel);
			}
		} else {
			if (AppEndConfig.traceLevel >= 1)
				this.trace("No Subscriptions added");
		}
	}

	public boolean anySubscriptionsObtained() {
		return subscriptionsObtained;
	}

	/*
	 * Always returns null.
	 */
	public CxVersion getVersion() {
		return null;
	}
		
	/*
	 * Get the the adapter version.
	 */
	public String getAdapterVersion() {
		// Returns null when there is no local interface or no connector behind it.
		String adapterVersion = null;
		if (theNativeInterface != null) {
			ConnectorInterface aConnector =
				theNativeInterface.getAppConnector();
			if (aConnector != null)
				adapterVersion = aConnector.getVersion();
		}

		return adapterVersion;
	}

	/**
	 * A master with slaves returns its master's serialized monitors and wraps failures in a
	 * TransportException. All other roles return an empty array rather than null.
	 */
	public byte[] getSerializedAgentMonitors() throws TransportException {
		byte[] buf = null;
		if (AppEndConfig.getConfig().isThisAMasterWithSlaves()) {
			try {
				buf = agentMaster.getSerializedAgentMonitors();
			} catch (AgentMasterException ex) {
				throw new TransportException(
					new CxExceptionObject(
						"",
						0,
						0,
						ex.getMessage()));
			}
		} else {
			buf = new byte[0];
		}

		return buf;

	}

	/**
	 * A master with slaves gets its array from agentMaster. Other roles wrap the connector's perf
	 * monitor string in a one-element array.
	 */
	public CwConnectorMonitorInfo[] getSerializedAgentPerfMonitors()
		throws AgentMasterException {
		CwConnectorMonitorInfo[] buf = null;
		if (appEndConfig.isThisASlave()) {
			if (theNativeInterface != null) {
				theNativeInterface.getPerfMonitors();
			}
		}
		if (appEndConfig.isThisAMasterWithSlaves()) {
			buf = agentMaster.getSerializedAgentPerfMonitors();
		} else {
			String agentPerfInfo = theNativeInterface.getPerfMonitors();
			buf = new CwConnectorMonitorInfo[1];
			buf[0] = new CwConnectorMonitorInfo(agentPerfInfo);
		}
		return buf;
	}

	public Object getTransportManager() {
		return this.clientTransportMngr;
	}

	public AppSideOperations getTheSingleThreadedNativeInterface() {
		return theRealNativeInterface;
	}

	public Object getConfig() {
		return appEndConfig;
	}

	/**
	 * Only the first caller proceeds. The slaves are shut down first; then the connector is
	 * terminated, connections stop being accepted (errors only logged), the CEI stop event and ARM
	 * end are issued, and the process exits with 0. An AgentMasterException aborts as an
	 * ActionFailedException with shuttingDown still set, so later calls return at once.
	 */
	public void shutDown() throws ActionFailedException {
		// Multiple threads may be trying to shutdown
		if ( AgentBusinessObjectManager.shuttingDown == true ){
			return;
		}else {
			AgentBusinessObjectManager.shuttingDown = true;
		}
		   // If this is a master with slaves, shut down the slaves first
        if (appEndConfig.isThisAMasterWithSlaves()) {
			try {
				agentMaster.shutdown();
			} catch (AgentMasterException e) {
				throw new ActionFailedException(e.getExceptionObject());
			}
		}
        
	
		// Now, we shut down this process
		
		this.terminate();

		if (clientTransportMngr != null) {
			try {
				clientTransportMngr.stopAcceptConnections();
			} catch (Exception e) {
				CxContext.log.logMsg(e);
			}
		}

		if (appEndConfig.getCEIFlag())
		{
			try
			{
				CBEEventEngine.traceCEI("CBEEventEngine.cbeAdapterStopEvent", CBEEventEngine.cbeAdapterStopEvent(cbeData, true, " STOP_COMPLETED"));
			}
			catch (CBEException cbeEx)
			{
				CBEEventEngine.traceCEIException("CBEEventEngine.cbeAdapterStopEvent", cbeEx);
			}
		}

		if (appEndConfig.getARMEngine() != null
				&& appEndConfig.getARMFlag() && appEndConfig.getARMEngine().getArmAppId() != -1) {
			appEndConfig.getARMEngine().armEnd();
		}

		System.exit(0);
	}

	public AgentMaster getAgentMaster() {
		return this.agentMaster;
	}

	public IDLController getSlaveIDLController(String appInstance) {
		return agentMaster.getSlaveIDLController(appInstance);
	}
	
	/**
	 * Returns the most recently constructed manager, which the constructor records before anything
	 * else.
	 */
	public static final AgentBusinessObjectManager getTheMgr() {
		return theMgr;
	}

	/**
	 * this method is declared in the BenchParticipant interface initializes
	 * local variables specific to benchMarks
	 * 
	 */
	public void configureBenchProperties(ReposBenchMark benchMark)
			throws BenchMarkInitFailedException {
		// Sleeps 3 seconds at a time until the connection is active, then takes the bench admin
		// proxy from the transport manager. It reads the benchmark name and type, derives
		// bench_botm and bench_agtm, and for sample providers allocates the sample array and
		// prepares the timer. PollFrequency defaults to 100 and is written back to the config. For
		// AgentThroughputBenchMark it builds the workload generator before the worker thread that
		// uses it.
		AppEndConfig config = AppEndConfig.getConfig();
		/* Wait until the connector is active before getting the bench admin proxy. */
		while (getConnState() != 4) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException intr) {
			}
		}
		benchAdminProxy = clientTransportMngr.getBenchAdminProxy();

		benchmarkName = config.getConfigProp("BenchmarkName");
		benchmarkType = config
				.getConfigProp("BenchMarkType");

		String benchObjectMapDirection = config
				.getConfigProp("ObjectMapDirection");
		String objMapDirection = null;
		// A missing ObjectMapDirection counts as GenericToApp, so a BO throughput run without it
		// sets bench_botm.
		if (benchObjectMapDirection == null) {
			objMapDirection = "GenericToApp".trim();
		} else {
			objMapDirection = benchObjectMapDirection.trim();
		}

		if (benchmarkType
				.equalsIgnoreCase("BusinessObjectThroughputBenchMark")
				&& objMapDirection
						.equalsIgnoreCase("GenericToApp")) {
			bench_botm = true;
		} else {
			bench_botm = false;
		}

		if (benchmarkType
				.equalsIgnoreCase("AgentThroughputBenchMark")) {
			bench_agtm = true;
		} else {
			bench_agtm = false;
		}

		boolean isSampleProvider = false;
		String sProp = config
				.getConfigProp("IsSampleProvider");

		if (sProp != null)
			isSampleProvider = new Boolean(sProp).booleanValue();

		// Agent throughput runs always provide samples, whatever IsSampleProvider says.
		if (bench_agtm)
			isSampleProvider = true;

		String tmp = config.getConfigProp("NumSamples");

		if (isSampleProvider) {
			tmp = config.getConfigProp("NumSamples");
			try {
				// A missing or unparsable NumSamples falls back to 50 and logs message 80005. The
				// value sizes agentSamples and the timer's sample count.
				numSamples = Integer.parseInt(tmp);
			} catch (NumberFormatException nfe) {
				numSamples = 50;
				CxContext.log.logMsg("BenchMark   " + benchmarkName
						+ " " + getConnName()
						+ CxContext.msgs.generateMsg(80005, 6));
			}

			agentSamples = new double[numSamples];

			spawnSamplingThread();
		}

		tmp = config.getConfigProp("isWorkloadGenerator");

		try {
			Boolean.valueOf(tmp).booleanValue();

			String pollFrequency = config
					.getConfigProp("PollFrequency");

			// A missing PollFrequency becomes "100" before it is stored back into the
			// configuration.
			if (pollFrequency == null) {
				Integer def_val = new Integer(100);
				pollFrequency = def_val.toString();
			}

			config.setConfigProp("PollFrequency",
					pollFrequency);

			tmp = config
					.getConfigProp("NumObjectsPerPoll");

			if (tmp == null) {
				tmp = "1";
			}
		} catch (NullPointerException e) {
			CxExceptionObject args = CxContext.msgs.generateMsg(
					45150, 8,
					benchmarkName, getConnName(), "IsWorkLoadGenerator : "
							+ e.getMessage());
			throw new BenchMarkInitFailedException(args);
		}

		if (benchmarkType
				.equalsIgnoreCase("AgentThroughputBenchMark")) {
			// Must create the BOs now because the spawnBenchmarkThread()
			// needs them.
			this.createBOGenerator();
			this.spawnBenchmarkThread();
		}
	}

	public void spawnBenchmarkThread() throws BenchMarkInitFailedException {
		// Builds the worker from the workload generator and benchmark objects, which
		// createBOGenerator must have set first.
		agentBenchmarkWorkerThread = new AgentBenchmarkWorkerThread(this,
				myWorkloadGenerator, benchBusObjs);

		// The worker thread is started in runBenchmark().
	}

	/**
	 * connector does not have a coordinator so just return null.
	 * 
	 * @return the coordinator
	 */
	public BenchCoordinator findCoordinator() throws BenchmarkRuntimeException {
		return null;
	}

	/**
	 * Sync with a coordinator - connectors use coordinator proxy to do sync
	 * 
	 * @throws BenchMarkSyncFailedException
	 *  
	 */
	public void syncWithCoordinator() throws BenchMarkSyncFailedException {
		// A missing IsSampleProvider, or any value other than true, sends false. Transport errors
		// become BenchMarkSyncFailedException.
		AppEndConfig config = AppEndConfig.getConfig();
		String tmp = config
				.getConfigProp("IsSampleProvider");
		boolean isSampleProvider = new Boolean(tmp).booleanValue();

		try {
			benchAdminProxy.sync(isSampleProvider);
		} catch (TransportException exc) {
			throw new BenchMarkSyncFailedException(exc.getExceptionObject());
		}
	}

	/**
	 * create a time thread to control sampling frequencies
	 * 
	 * @throws BenchMarkInitFailedException
	 */
	public void spawnSamplingThread() throws BenchMarkInitFailedException {
		// BenchTimeInMinutes and BenchMinutesTillSteadyState are converted to seconds for the
		// timer, so 10 and 2 give 600 and 120. Either value missing or unparsable fails
		// initialization with message 45150. numSamples must already be set.
		AppEndConfig config = AppEndConfig.getConfig();
		String tmpRunMin = config
				.getConfigProp("BenchTimeInMinutes");
		String tmpSteadyState = config
				.getConfigProp("BenchMinutesTillSteadyState");
		int runningMinutes = 0;
		int steadyStateMinutes = 0;

		try {
			runningMinutes = Integer.parseInt(tmpRunMin);
			steadyStateMinutes = Integer.parseInt(tmpSteadyState);
		} catch (NumberFormatException nfe) {
			CxExceptionObject args = CxContext.msgs.generateMsg(
					45150, 8,
					benchmarkName, getConnName(), nfe.getMessage());
			throw new BenchMarkInitFailedException(args);
		}

		// numSamples was set earlier
		BenchTimer myTimer = new BenchTimer(this, runningMinutes * 60,
				steadyStateMinutes * 60, numSamples);
		benchTimerThread = new Thread(myTimer);

		// The thread is started in runBenchmark() after syncWithCoordinator().
	}

	/**
	 * Records the current count of processed objects as the next sample and
	 * returns the number of samples taken.
	 */
	public int getSample(String str) throws BenchmarkRuntimeException {
		// Copies the counter under the same lock that the DoVerbFor increments take. With
		// numSamples 50, the 50th call fills index 49 and returns 50.
		synchronized (this) {
			agentSamples[sampleCount] = objectsProcessedCount;
		}
		++sampleCount;
		return sampleCount;
	}

	/**
	 * ensure that the worker thread is finished with its task
	 */
	public void benchShut() throws BenchmarkShutdownException {
		// The worker thread only exists for the agent throughput benchmark.
		if (agentBenchmarkWorkerThread != null) {
			try {
				agentBenchmarkWorkerThread.stopThread();
			} catch (Exception e) {
				throw new BenchmarkShutdownException(e.getMessage());
			}
		}
	}

	/**
	 * sign off with coordinator; only done for the business object and agent
	 * throughput benchmarks, which send their array of samples to the coordinator.
	 */
	public void unsync(double[] samples) throws BenchmarkUnsyncFailedException {
		// Sends agentSamples, not the samples argument, to the bench admin proxy. A missing or
		// empty sample array fails with message 45153, and other benchmark types do nothing.
		if (bench_agtm || bench_botm) {
			if (agentSamples == null || agentSamples.length == 0) {
				CxExceptionObject args = CxContext.msgs.generateMsg(
						45153,
						6, benchmarkName);
				throw new BenchmarkUnsyncFailedException(args);
			}

			try {
				benchAdminProxy.unsync(agentSamples);

			} catch (TransportException exc) {
				throw new BenchmarkUnsyncFailedException(
						exc.getExceptionObject());
			}
			// The worker thread is shut down only after the unsync() call
			// has been made.
			try {
				this.benchShut();
			} catch (BenchmarkShutdownException se) {
				CxContext.log.logMsg(se);
			}
		}
	}

	/**
	 * Create source BO's and initialize the connector level's bus obj source for
	 * benchmarking
	 * 
	 */
	public void createBOGenerator() throws BenchMarkInitFailedException {
		// Splits WorkloadBusObjVector on ReposBenchBusObj.END_OF_OBJ, loads each named bench
		// object, and records names and sizes in parallel vectors. Without a BenchInputFile
		// (missing or blank), the generator is built from those names and sizes; otherwise it is
		// built from the file. Repository and generator failures become
		// BenchMarkInitFailedException.
		AppEndConfig config = AppEndConfig.getConfig();
		String fileName = config
				.getConfigProp("BenchInputFile");

		benchBusObjNames = new CxVector();
		benchBusObjSizes = new CxVector();

		if (benchBusObjs == null)
			benchBusObjs = new CxVector();

		// okay, we have the BO name(s) and the sizes(s); now create a
		// BenchSourceObjectCreator for this thread.
		String benchBusObjName = config
				.getConfigProp("WorkloadBusObjVector");

		try {
			StringTokenizer boKids = new StringTokenizer(benchBusObjName,
					ReposBenchBusObj.END_OF_OBJ);
			while (boKids.hasMoreTokens()) {
				String boName = boKids.nextToken();
				ReposBenchBusObj thisBench = new ReposBenchBusObj(boName);
				benchBusObjs.addElement(thisBench);
			}
		} catch (RepositoryException re) {
			throw new BenchMarkInitFailedException(re.getFormattedMessage());
		}
		if (benchBusObjs == null) {
			// BO does not exist.
			CxExceptionObject args = CxContext.msgs.generateMsg(
					45151, 8,
					benchmarkName, getConnName());
			throw new BenchMarkInitFailedException(args);
		}

		// Names and sizes are kept at matching indexes, which the size check below relies on.
		for (int i = 0; i < benchBusObjs.size(); i++) {
			ReposBenchBusObj thisBench = (ReposBenchBusObj) benchBusObjs
					.elementAt(i);
			String myBusObjName = thisBench.getBusObjName();
			int myBusObjSize = thisBench.getSize();

			benchBusObjNames.addElement(myBusObjName);
			benchBusObjSizes.addElement(new Integer(myBusObjSize));
		}

		if (fileName == null || fileName.trim().length() <= 0) {
			try {
				myWorkloadGenerator = new BenchSourceObjectCreator(
						benchBusObjNames, benchBusObjSizes, false, null,
						null, null);
			} catch (InvalidBenchBOException ne) {
				CxExceptionObject ex = ne.getExceptionObject();
				throw new BenchMarkInitFailedException(ex);
			}
		} else {
			try {
				myWorkloadGenerator = new BenchSourceObjectCreator(fileName);
			} catch (BenchInputFileException ife) {
				CxExceptionObject ex = ife.getExceptionObject();
				throw new BenchMarkInitFailedException(ex);
			}
		}
		// Without an input file the BOs are generated from the configured
		// names and sizes; report any generated BO whose size differs.
		if (fileName == null) {
			BusinessObject aBO = null;
			int myBusObjActualSize = 0;
			String myBusObjName = null;

			int myBusObjSize = 0;

			for (int i = 0; i < benchBusObjNames.size(); i++) {
				myBusObjName = (String) benchBusObjNames.elementAt(i);
				myBusObjSize = ((Integer) benchBusObjSizes.elementAt(i))
						.intValue();

				try {
					aBO = myWorkloadGenerator.getBusinessObject(myBusObjName);
				} catch (InvalidBenchBOException e) {
					throw new BenchMarkInitFailedException(e
							.getExceptionObject());
				}

				String boBuffer = aBO.toStringMessage().toString();
				// The actual size is the length of the serialized string message. A mismatch is
				// only logged at level 4: a configured 1000 against an actual 998 logs both
				// numbers and carries on.
				myBusObjActualSize = boBuffer.length();

				if ((myBusObjSize != myBusObjActualSize)) {
					CxExceptionObject args = CxContext.msgs.generateMsg(
							45155, 4,
							benchmarkName, myBusObjName,
							new Integer(myBusObjSize).toString(),
							new Integer(myBusObjActualSize).toString());
					CxContext.log.logMsg(args);
				}
			}
		}
	}

	public String getParticipantName() {
		return getConnName();
	}

	/**
	 * Get ready for the benchmark run - will be called by a coordinator (or
	 * connector if there is no coordinator).
	 */
	public void runBenchmark() throws BenchMarkInitFailedException,
			BenchmarkRuntimeException {
		// Configure the benchmark if it has not been configured yet.
		if (benchAdminProxy == null) {
			// The benchmark is configured here if that has not happened yet. If it fails,
			// benchMarking is cleared: the sync below still runs, but no thread starts.
			try {
				this.configureBenchProperties(null);
			} catch (BenchMarkInitFailedException isfe) {
				CxContext.log.logMsg(isfe);
				benchMarking = false;
			}
		}

		// A sync failure is rethrown as a BenchmarkRuntimeException before any thread starts.
		try {
			syncWithCoordinator();
		} catch (BenchMarkSyncFailedException sfe) {
			CxExceptionObject exc = sfe.getExceptionObject();
			throw new BenchmarkRuntimeException(exc);
		}

		// For a BO throughput run, the timer exists only when this agent was a sample provider, so
		// other agents start nothing here.
		if (bench_botm && benchTimerThread != null) {
			benchTimerThread.start();
		}

		// Agent throughput runs start both the timer and the worker, and only while benchMarking
		// is still set.
		if (bench_agtm && benchMarking) {
			benchTimerThread.start();
			agentBenchmarkWorkerThread.start();
		}
	}

	public boolean isBenchmarkConfigured() {
		return benchMarking;
	}

	// This methods registers all the connector agents with the
	// activation daemon.
	public void activationRegister() {

		// Registration happens only for non-slaves with OADAutoRestartAgent set to true (absent:
		// none). The activation service is created once and reused for unregistering, and
		// failures are only logged.
		if (("true".equalsIgnoreCase(appEndConfig
			.getConfigProp("OADAutoRestartAgent")))
			&& (!appEndConfig.isThisASlave())) {
			if (AppEndConfig.traceLevel >= 1) {
				this.trace(
					"Activation Service: Register the Connector Agent "
						+ getConnName());
			}
			try {
				if (activationService == null) {
					activationService =
						ActivationFactory.getActivationObj(
							"OAD",
							"Connector");
				}
				activationService.register();
			} catch (ActivationException e) {
				CxExceptionObject msg =
					CxContext.msgs.generateMsg(
						24100,
						6,
						e.getMessage());
				CxContext.log.logMsg(msg);
			}
		}
	}

	// This methods unregisters all the connector agents with the
	// activation daemon.
	public void activationUnregister() {

		// Unlike registration, this runs for every role and ignores OADAutoRestartAgent. Failures
		// are only logged, as message 24101.
		if (AppEndConfig.traceLevel >= 1) {
			this.trace(
				"Activation Service: Unregister the Connector Agent "
					+ getConnName());
		}
		try {
			if (activationService == null) {
				activationService =
					ActivationFactory.getActivationObj(
						"OAD",
						"Connector");
			}
			activationService.unregister();
		} catch (ActivationException e) {
			CxExceptionObject msg =
				CxContext.msgs.generateMsg(
					24101,
					6,
					e.getMessage());
			CxContext.log.logMsg(msg);
		}
	}

	public void updateResources(byte[] messages) throws TransportException {
		try {
			// Any failure, checked or not, is rethrown as a TransportException that carries only
			// its message.
			appEndConfig.updateResources(messages);
		} catch (Exception e) {
			throw new TransportException(
				new CxExceptionObject("", 0, 0, e.getMessage()));
		}
	}
}
