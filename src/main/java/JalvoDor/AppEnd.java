package JalvoDor;

import PrineVel.BusObjSpecDirectory;
import PrineVel.ConnectorFrameworkVersion;
import PrineVel.Connectors.ConnectorConstants;
import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CwEnvPropsConfig;
import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxLogging;
import PrineVel.CxMsgFormat;
import PrineVel.CxProperty;
import PrineVel.CxPropertyAccessor;
import PrineVel.CxSecurityConfig;
import PrineVel.Exceptions.BenchMarkInitFailedException;
import PrineVel.Exceptions.BenchmarkRuntimeException;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.ClientTransportManager;
import PrineVel.Messaging.MetaDataProxy;
import PrineVel.Messaging.Socket.Protocol.CxAgentProtocol;
import PrineVel.SystemManagement.CxSCManager;
import PrineVel.XMLServices.CxConfigXMLDocHandler;
import PrineVel.security.WBIcrypto.PrivacyService;

import IdlAccessInterfaces.IInterchangeAccessSession;

import IdlPerformanceServices.IInterchangePerfMonitorSession;

import IdlStubs.IEngine;

import Server.SecurityServices.LoginClient.SecureLoginUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.omg.CORBA.ORB;
import org.xml.sax.SAXException;

/**
 * The <code>AppEnd</code> class constructs and is in charge of the Connector Agent side.
 */
public class AppEnd implements Runnable {

	public static final String COPYRIGHT = 
	  "\n\nLicensed Materials - Property of ExampleCo\n" +
	  "5724-C10, 5724-E30, 5724-I78\n" +
	  "(C) Copyright ExampleCo 1997, 2004. All Rights Reserved.\n" +
	  "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	  "restricted by GSA ADP Schedule Contract with ExampleCo.\n\n";

	public String homeDir;
	public String fileSeparator;
	public static final String COMMONMESSAGEFILENAME = System.getProperty("user.home") + AppEndConstants.FILE_SEPERATOR + AppEndConstants.DEFAULT_MSG_FILE_NAME;	

	protected static AppEnd theEnd;
	private AgentBusinessObjectManager theAgentBOM;

	private Thread myThread;

	private Thread appPollingThread;

	private Thread scAgentManagerThread;
	private AppPolling appPolling;
	private String configFile;
	private IEngine serverEngine;
	private String iXEndName = null;
	private String COMMON_AGENT_MSG_FILE = null;
	private String defaultLogFile = null;
	private String logDirectoryPath = null;
	private int servicePort = 0;
	
	private static ORB orb;
	private static AppEndConfig appEndConfig;

	/**
	 * Arguments forwarded to slave processes; -n, -r, -m, -y and -z are never copied here.
	 */
	private static String[] savedArgsForSlave;  
	private static String[] savedAppEndArgs;  
	/**
	 * The same array that is passed to init: the -y handler rewrites its entry in place, and
	 * reinit builds the restart arguments from it.
	 */
	private static String[] savedArgs;  

	private static int executionMode;
	private static int parallelProcessDegree;
	private static int agentRole;
	private static Hashtable cmdlineArgs;

	private static Thread shutdownHookThread;

	private static boolean agentExported = false;

	/**
	 * Static and volatile because goodBye is reached from the keyboard loop, from reinit and from
	 * the shutdown hook thread.
	 */
	private static volatile boolean alreadyBadeGoodbye = false;

	private static final String WBIA_MAIN = "wbia_main";

	private static String EndToEndPrivacy = "cw:endtoendprivacy";
	private static String keyStorePath = "cw:keystorefilepath";
	private static String keystorePassword = "cw:keystorepassword";
	private static String isEncrypted = "cw:isencrypted";

	private static PrivacyService privacyService = null;
	/**
	 * Sessions to log out at JVM exit (main's hook); SecureLoginUtility adds each of its log-ins,
	 * also in programs that do not run main.
	 */
	private static ArrayList engines = new ArrayList();

	/**
	 * Constructor called from the command line.
	 * @param savedArgs the command line arguments
	 * @see #main(String[])
	 */
	public AppEnd(String[] savedArgs) {
		//------------------------------------------
		// If running on the main thread, rename
		// it to wbia_main
		//------------------------------------------
		if (Thread.currentThread().getName().equalsIgnoreCase("main")) {
			// restartSerialAgent checks for this name to decide whether reinit may run directly on
			// the current thread.
			Thread.currentThread().setName(WBIA_MAIN);
		}
		// Set before init so getTheEnd() already works during initialisation, for example in
		// setMetaData and setI18nContext.
		theEnd = this;
		// init ends by calling run(), so this constructor returns only if run() catches a
		// non-fatal Throwable; otherwise the process exits inside it.
		init(savedArgs);
	}


	/**
	 * Full startup sequence, re-entered by reinit on the same instance after the static state is
	 * cleared. Order matters: defaults, then command line, then config file and metadata, then the
	 * command line again so that it wins.
	 */
	private void init(String[] savedArgs) {
		//------------------------------------
		// Cache agent arguments
		//------------------------------------
		this.savedArgs = savedArgs;
		// Three slots larger than the arguments; options that are not forwarded to slaves leave
		// further trailing slots null.
		savedArgsForSlave = new String[savedArgs.length + 3];	 //Increased by 3 for the slave argument
		savedAppEndArgs = new String[savedArgs.length];	 

		appEndConfig = AppEndConfig.getConfig();

		//------------------------------------
		// Store the home directory and file
		// separator for use by other methods
		//------------------------------------
		homeDir = System.getProperty("user.home");
		fileSeparator = System.getProperty("file.separator");
		

		//------------------------------------
		// Set the Global Msg Format
		//------------------------------------
		CxContext.setGlobalMessaging(homeDir + fileSeparator + AppEndConstants.DEFAULT_MSG_FILE_NAME, "");

		cmdlineArgs = new Hashtable();

		//------------------------------------
		// To set the global config,
		// we need to know the Config file, Data Exchange Name,
		// Interchange Server Location and the Interchange System.
		//------------------------------------
		readCmdlineArgs(savedArgs);

		// Defaults are written before the command-line pass so that pass overrides them.
		setDefaultParms();

		setCmdLineParms();

		// Needs the ConfigFile already resolved by setCmdLineParms; a bad config file exits here.
		setGlobals();

		//------------------------------------
		// Setup all configuration related properties.
		//------------------------------------
		if (isJavaConnector()) {
			CxContext.log.logMsg(
					3,
					getConnectorName(),
					CxContext.msgs.generateMsg(
							17000,
							2,
							getConnectorName(),
							getConfigFile(),
							getClassFileName() + ".class"));
		} else {
			CxContext.log.logMsg(
					3,
					getConnectorName(),
					CxContext.msgs.generateMsg(
							17000,
							2,
							getConnectorName(),
							getConfigFile(),
							getDLLFileName()));
		}

		// update the config properties from the config file
		appEndConfig.updateConfigProperties(configFile);

		//------------------------------------
		// File locking for stand-alone mode
		//------------------------------------
		if ( appEndConfig.isStandAlone() && 
				Integer.parseInt(appEndConfig.getConfigProp("RestartRetryAttemptNumber")) == 0){

			// Checked only on the first start. reinit runs init again in this same process, where
			// the lock from the first start still exists and would stop the restart; restart
			// arguments always carry -y1 or higher.
			String lockFile = homeDir + fileSeparator + getConnectorName() + ".lock";
			File file = new File(lockFile);
			try {
				// createNewFile is atomic, so a second agent with the same connector name and home
				// directory exits here. On IOException the agent continues without a lock.
				if (false == file.createNewFile()) {
					CxContext.log.logMsg(CxContext.msgs.generateMsg(17214,8,configFile,lockFile).getFormattedMsg());
					System.exit(-1);
				}
				// Removed only when the JVM terminates normally; after an abnormal end the
				// leftover file blocks the next start until it is deleted.
				file.deleteOnExit();
			} catch (IOException ioe) {
				CxContext.log.logMsg(ioe);
			}

		}

		// initialize Privacy Service
		initializePrivacyService();

		//------------------------------------
		// Set up the ORB and fetch the metadata
		//------------------------------------
		if (! appEndConfig.isStandAlone()) {
			// The ORB is configured before setMetaData opens the metadata transport.
			CxCorbaConfig.setOrb(
					(String) cmdlineArgs.get("ConnectorName"),
					null);
			setMetaData(false);
		} else {
			setMetaData(true);
		}


		//------------------------------------
		// Refresh Logging
		//------------------------------------
		if (configFile == null) {
			// Only without -c: logging moves to LOG_FILE under the log directory, and the name
			// comparison ignores case.
			String oldLogFile = CxContext.log.getLogFileName();
			String newLogFile = logDirectoryPath + fileSeparator + AppEndConfig.getConfig().getConfigProp("LOG_FILE");
			if (! newLogFile.equalsIgnoreCase(oldLogFile)) {
				CxContext.log.renameLogFile(newLogFile);
			}
		}
		//------------------------------------
		// Handle Master's shutdown when it has slaves
		//------------------------------------
		if (appEndConfig.isThisAMasterWithSlaves()) {
			registerShutdownHook();
		}

		//------------------------------------
		// Reset Log and Trace info
		//------------------------------------
		String configFileName = (String) cmdlineArgs.get("ConfigFile");
		// Skipped when -c is absent or names exactly the default file. The whole argument is
		// compared, so a path ending in InterchangeSystem.cfg still resets.
		if (configFileName != null && !configFileName.equalsIgnoreCase("InterchangeSystem.cfg")){
			resetLogAndTraceInfo();
		}


		// Read again after the log and trace names are reset, and before the second command-line
		// pass, so command-line values still win.
		appEndConfig.updateConfigProperties(configFile);

		//-------------------------------------
		// Set all meta data properties to cmdline
		// params which override all
		//-------------------------------------
		setCmdLineParms();

		//-------------------------------------
		// Set the log file to the correct value
		// since slaves will be created with its
		// name.
		//-------------------------------------
		if (! appEndConfig.isThisASlave()) {
			CxContext.log.resetLogFile(getLogFileName());
			CxContext.trace.resetTraceFile(appEndConfig.getConfigProp("TRACE_FILE"));
		}


		//------------------------------------
		// Setup all I18N related properties.
		//------------------------------------
		if (CxContext.getDefaultLocale() == null || CxContext.getDefaultEncoding() == null) {
			// Skipped once both are set. reinit does not clear them, so a restart in this process
			// keeps the locale and encoding of the first start.
			setI18nContext();
		}

		//------------------------------------
		// Trace all properties and resources
		// if tracing is enabled at level 5
		//------------------------------------
		if (appEndConfig.isTraceEnabled(5)) {
			appEndConfig.traceAllPropertiesAndResources();
		}

		//------------------------------------
		// Setup properties needed by AgentMessages.
		//------------------------------------
		setMessageFileName();

		//------------------------------------
		// Make some consistency checks on the inputs.
		//------------------------------------
		validateInputs();

		//------------------------------------
		// Start the JVM side execution
		//------------------------------------
		run();
	}

	/** 
	 * Reads the parameters from the command line into command line hashtables.
	 * 
	 * @param args the command line arguments
	 */
	private void readCmdlineArgs(String[] args) {
		// Each argument is a dash, a letter, then the value with no space, e.g. -nMyConn.
		// Arguments not starting with '-' are ignored, and each must have at least two characters.
		// Unknown letters are skipped. A repeated option overwrites the earlier value but is saved
		// twice.
		String argStr = null;
		int agtArgsIndex = 0;
		int appArgsIndex = 0;

		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].charAt(0) == '-') {
					switch (args[i].charAt(1)) {
					case 'b' :
						cmdlineArgs.put(
								"RunAgentInBackGround",
								"true");
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'c' :
						argStr = args[i].substring(2);
						cmdlineArgs.put("ConfigFile", argStr);
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'd' :
						argStr = args[i].substring(2);
						cmdlineArgs.put("DLLFileName", argStr);
						// -d also marks the connector as native; validateInputs exits if -j or -l
						// is given as well.
						cmdlineArgs.put(
								"NativeConnector",
								"true");
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'f' :
						argStr = args[i].substring(2);
						cmdlineArgs.put(
								"PollFrequency",
								argStr);
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'j' :
						cmdlineArgs.put(
								"JavaConnector",
								"true");
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'l' :
						argStr = args[i].substring(2);
						cmdlineArgs.put("ClassFileName", argStr);
						cmdlineArgs.put(
								"JavaConnector",
								"true");
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'n' :
						argStr = args[i].substring(2);
						// -n without a value prints usage and exits. The name is never passed on
						// to slaves.
						if ((argStr == null)
								|| (argStr.equals(""))) {
							usage();
							System.exit(-1);
						} else {
							cmdlineArgs.put("ConnectorName", argStr);
							savedAppEndArgs[appArgsIndex++] = args[i];
						}
						break;

					case 'p' :
						argStr = args[i].substring(2);
						cmdlineArgs.put("ReposPassword", argStr);
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 't' :
						argStr = args[i].substring(2);
						// A bare -t selects SINGLE_THREADED, not the MULTI_THREADED default.
						if ((argStr != null)
								&& (!argStr.equals(""))) {
							cmdlineArgs.put(
									"ThreadingModel",
									argStr);
						} else {
							cmdlineArgs.put(
									"ThreadingModel",
									"SINGLE_THREADED");
						}
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'r' :
						argStr = args[i].substring(2);
						// Role and master name go only to savedAppEndArgs, not to slaves.
						cmdlineArgs.put("AgentRole", argStr);
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'm' :
						argStr = args[i].substring(2);
						cmdlineArgs.put("MasterName", argStr);
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'u' :
						argStr = args[i].substring(2);
						cmdlineArgs.put("AgentUserName",argStr);	
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'k' :
						argStr = args[i].substring(2);
						cmdlineArgs.put("AgentPassword",argStr);	
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 's' :
						argStr = args[i].substring(2);
						cmdlineArgs.put("InterchangeName", argStr);
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'a' :
						cmdlineArgs.put("AvoidTransportLayer","true");
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'v' :
						cmdlineArgs.put("RunAgentInVersionMode","true");
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;

					case 'x' :
						argStr = args[i].substring(2);
						// -x writes config properties directly and bypasses cmdlineArgs; this
						// happens before setDefaultParms runs.
						setConnParms(argStr);
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;
					case 'y':
						argStr = args[i].substring(2);
						cmdlineArgs.put("RestartRetryAttemptNumber", argStr);
						// Rewrites the cached argument in place so the next restart passes the
						// following attempt number, e.g. -y2 becomes -y3. args is this same array,
						// so savedAppEndArgs receives the incremented value. A non-numeric value
						// throws NumberFormatException.
						savedArgs[i] = "-y"+(Integer.parseInt(argStr) + 1);
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;
					case 'e':
						argStr = args[i].substring(2);
						cmdlineArgs.put("DirPathForLogs", argStr);
						savedArgsForSlave[agtArgsIndex++] = args[i];
						savedAppEndArgs[appArgsIndex++] = args[i];
						break;
					case 'z':		
						try {
							// A port that cannot be parsed or is out of range falls back to 0, and
							// run() then does not start the service-command thread.
							servicePort = Integer.parseInt((args[i].substring(2)).trim());
							if (servicePort < 0 || servicePort > 65537) {
								CxContext.log.logMsg(CxContext.msgs.generateMsg(9200, 2, String.valueOf(servicePort), "0"));
								servicePort = 0;
							}
						}
						catch (NumberFormatException nfe) {
							CxContext.log.logMsg(CxContext.msgs.generateMsg(9200, 2, (args[i].substring(2)).trim(), "0"));
							servicePort = 0;
						}
						break;
					case '?' :
						// Exits, so control never falls through to default.
						usage();
						System.exit(-1);

					default :
						break;
					}
				}
			}
		}
	}

	/**
	 * initializePrivacyService - Processes the security password from the Config file
	 * and creates the Privacy Service
	 */
	private static void initializePrivacyService() {
		
		// Runs after the config file is loaded and before setMetaData, so the privacy service is
		// stored before the metadata handshake. Without a security config only the password step
		// is skipped.
		CxSecurityConfig    securityConfig = CxContext.config.getSecurityConfig();
		
		// process the password
		if(securityConfig != null) securityConfig.processPassword();
		
		// create the privacy service
		privacyService = new PrivacyService(true); 
		
		// store the privacy service in AppEndConfig
		AppEndConfig.setPrivacyService(privacyService);
	}
	
	/**
	 * Displays command line usage.
	 */
	private void usage() {
		String usedMsg = CxContext.msgs.getMsg(17004);
		CxLogging.logStdOut( usedMsg );
	}

	/**
	 * This method creates the necessary global objects.
	 */
	private void setGlobals() {
		// Loads the global config, logging and tracing. Config errors and a failed version update
		// exit; I/O and XML parser errors are only printed and startup continues.
		boolean usingV3Config = false;
		String logFileName = null;
		String traceName = null;
		boolean updateVersion = false;
		CxConfigXMLDocHandler hand = null;
		
		CxContext.setSpecDir(new BusObjSpecDirectory());

		try {
			// The ConfigFile property (default home/InterchangeSystem.cfg).
			String configFileProp = getConfigFile();
			configFile = (String) cmdlineArgs.get("ConfigFile");

			// Without -c the ConfigFile property path is loaded with the infrastructure version;
			// with -c the file already resolved by setConfigFileName is used.
			if (configFile == null) {
				usingV3Config = false;
				CxContext.setGlobalConfig(configFileProp, CxContext.getInfrastructureVersion());
				if (null != CxContext.config) {
					CxContext.config.updateConfigFile(CxContext.getInfrastructureVersion());
				}
				hand = new CxConfigXMLDocHandler(configFileProp);				
			} else {
				usingV3Config = true;
				setConfigFileName(configFile);
				CxContext.setGlobalConfig(configFile);
				if (null != CxContext.config) {
					CxContext.config.updateConfigFile(CxContext.getInfrastructureVersion());
				}
				hand = new CxConfigXMLDocHandler(configFile);
			}
			if (null != CxContext.config) {
				CxContext.config.readSecurityProperties(hand);
			}
			// Command-line credentials replace those read from the security properties.
			String adapterUser = (String) cmdlineArgs.get("AgentUserName");
			String adapterPass = (String) cmdlineArgs.get("AgentPassword");
			CxSecurityConfig scs = CxContext.config.getSecurityConfig();
			if (adapterPass != null) {
				scs.setAdapterPassword(adapterPass);
			}
			if (adapterUser != null) {
				scs.setAdapterUsername(adapterUser);
			}
		} catch (CxConfigException ce) {
			CxLogging.logStdOut( ce.getMessage() );
			System.exit(-1);
		} catch (IOException ioe) {
			CxLogging.logStdOut( ioe.getMessage() );
		} catch (ParserConfigurationException e) {
			CxLogging.logStdOut( e.getMessage() );
		} catch (SAXException e) {
			CxLogging.logStdOut( e.getMessage() );
		}

		traceName = null;  

		defaultLogFile = (String) cmdlineArgs.get("ConnectorName")
				+ ".log";

		// The -e value is always joined to the home directory: home /opt/agent with -emylogs gives
		// /opt/agent/mylogs, and without -e it is /opt/agent/logs.
		logDirectoryPath = (String) cmdlineArgs.get("DirPathForLogs");
		if (logDirectoryPath == null) {
			logDirectoryPath = homeDir + fileSeparator + "logs";
		} else {
			logDirectoryPath = homeDir + fileSeparator + logDirectoryPath;
		}


		if (usingV3Config == true) {
			try {
				// Falls back to ConnectorName.log when LOGGING/LOG_FILE is missing or cannot be
				// read; the trace file falls back to STDOUT.
				logFileName = CxContext.config.getAttrValue("LOGGING", "LOG_FILE");
				if (logFileName == null) {
					logFileName = defaultLogFile;
				}
			} catch (CxConfigException e) {
				logFileName = defaultLogFile;
			}

			CxContext.setGlobalLogging(logDirectoryPath, logFileName, updateVersion);
			try {
				CxContext.setGlobalTracing();
				traceName = CxContext.config.getAttrValue("TRACING", "TRACE_FILE");
			} catch (CxConfigException e) {
				traceName = "STDOUT";
			}
			if (traceName == null) {  
				traceName = "STDOUT";
			}
			CxContext.trace.resetTraceFile(traceName);
		} else {
			CxContext.setGlobalLogging(logDirectoryPath, defaultLogFile, updateVersion);
			CxContext.setGlobalTracing();
		}

		//-------------------------------------
		// Update config file to latest version
		//-------------------------------------
		try {
			// One-shot: the flag is cleared after the rewrite so later calls do not update the
			// file again.
			if (CxContext.config.updateConfigFile) {
				CxContext.config.updateConfigFile(CxContext.getInfrastructureVersion());
				
				CxContext.config.update();
				CxContext.config.updateConfigFile = false;
			}
		} catch (CxConfigException ce) {
			CxLogging.logStdOut( ce.getMessage() );
			System.exit(-1);
		}

		CwEnvPropsConfig.setEnvProps();
	}

	/**
	 * Baseline values that the command line, config file and metadata may override.
	 * InterchangeName and ConnectorName must be set before the queue names, which read them back
	 * from the config.
	 */
	private void setDefaultParms() {

		appEndConfig.setConfigProp("CharacterEncoding", "ascii7");

		appEndConfig.setConfigProp("LogAtInterchangeEnd", "false");

		appEndConfig.setConfigProp("LOG_FILE", "STDOUT");

		appEndConfig.setConfigProp("TRACE_FILE", "STDOUT");

		appEndConfig.setConfigProp("AgentTraceLevel", "0");

		appEndConfig.setConfigProp("JavaConnector", "false");

		appEndConfig.setConfigProp("NativeConnector", "false");

		appEndConfig.setConfigProp("ThreadingModel", "MULTI_THREADED");

		appEndConfig.setConfigProp("ReposPassword", "null");

		String fileNameDefault = homeDir + fileSeparator + "InterchangeSystem.cfg";
		appEndConfig.setConfigProp("ConfigFile", fileNameDefault);

		appEndConfig.setConfigProp("DLLFileName", "AppConn");

		appEndConfig.setConfigProp("ConnectorName", "AppConn");

		fileNameDefault = homeDir + fileSeparator + AppEndConstants.DEFAULT_MSG_FILE_NAME;
		appEndConfig.setConfigProp("MessageFileName", fileNameDefault);

		appEndConfig.setConfigProp("InterchangeName", "ExampleInterchange");

		appEndConfig.setConfigProp("ClassFileName", "AppConn.class");
		appEndConfig.setConfigProp("ReadKeyboard", String.valueOf("true"));

		// With the defaults this gives IC/ExampleInterchange/AppConn and
		// AP/AppConn/ExampleInterchange. setAppEndName recomputes both when -n is given.
		String listenQueue = "IC" + "/"
				+ getInterchangeName() + "/" + getConnectorName();
		appEndConfig.setConfigProp("ListenQueue", listenQueue);

		String sendQueue = "AP" + "/"
				+ getConnectorName() + "/" + getInterchangeName();
		appEndConfig.setConfigProp("SendQueue", sendQueue);

		appEndConfig.setConfigProp("RunAgentInBackGround","false");
		AppEndConfig.getConfig().setConfigProp("PassPhrase","");
		appEndConfig.setConfigProp("CDKVersion",ConnectorFrameworkVersion.getVersion().toString());

		appEndConfig.setConfigProp("AgentRole","Master");
		appEndConfig.setConfigProp("DontSpawnSlaves","false");
		// Zero means first start; init takes the lock file only on attempt 0.
		appEndConfig.setConfigProp("RestartRetryAttemptNumber","0");
		appEndConfig.setConfigProp("AvoidTransportLayer","false");
		appEndConfig.setConfigProp("BrokerType", "ICS");
		appEndConfig.setConfigProp("EnableOidForFlowMonitoring", "false");
	}
	/**
	 * Sets the Metadata properties.
	 *
	 * @param mustHandShake unused
	 */
	public void setMetaData(boolean mustHandShake) {
		// Fills the config from the server through a metadata proxy, or locally when stand-alone.
		// Any transport or other failure is logged and exits the process.
		if (! appEndConfig.isStandAlone()) {
			ClientTransportManager transport = null;
			MetaDataProxy metaData = null;
			String deliveryTransport = null;
			String realTransportType = "IDL";
			String retHandShake = null;		
			try {
				// Slaves always use IDL. Only a master honours DeliveryTransport=JMS, compared
				// ignoring case.
				if (appEndConfig.isThisASlave()) {
					realTransportType = "IDL";
				} else {
					deliveryTransport = appEndConfig.getConfigProp("DeliveryTransport");
					if (deliveryTransport != null && deliveryTransport.equalsIgnoreCase("JMS")) {
						realTransportType = "JMS";
					} else {
						realTransportType = "IDL";
					}
				}
				int transportType = getDeliveryTransport(realTransportType);
				realTransportType = ConnectorConstants.getUpdatedTransportString(transportType);
				CxContext.trace.write(getConnectorName(),"ConnectorAgent","      ",
						"Using protocol "+ realTransportType +" to get the metadata. ");

				transport = new ClientTransportManager(null, transportType,false,appEndConfig.isThisASlave());
				metaData = transport.getMetaDataProxy();
				metaData.connect();

				if (AppEndConfig.traceLevel >= 1){
					CxLogging.logStdOut("Starting Privacy Handshaking with server ...");
				}
				retHandShake = metaData.privacyHandShake();
					
				// A null reply counts as success; only a reply starting with "Fail" aborts.
				if ((retHandShake != null) && (retHandShake.startsWith("Fail"))) {
						CxExceptionObject ceo = CxContext.msgs.generateMsg(84011,
																		6,
																		retHandShake);
						CxContext.log.logMsg(ceo);
						if (AppEndConfig.traceLevel >= 1){
							CxLogging.logStdOut("Privacy Handshaking with server did not complete successfully.");
						}
						throw new TransportException(ceo);
				}

				if (AppEndConfig.traceLevel >= 1) {
					CxLogging.logStdOut("Complete Privacy Handshaking with server successfully.");					
				}
				// get the config through the metadata proxy
				appEndConfig.getConfig().setupConfig(metaData);
				metaData.disconnect();
				metaData = null;
			} catch (TransportException transExcept) {
				CxContext.log.logMsg(3, getTheEnd().getConnectorName(),8, transExcept.getMessage());
				System.exit(-1);
			} catch (Throwable throwable) {
				CxContext.log.logMsg(3, getTheEnd().getConnectorName(),8, throwable.getMessage());
				CxContext.log.logMsg(throwable);
				System.exit(-1);
			}
		} else {
			appEndConfig.getConfig().setupConfig();
		}
		//---------------------------------------------------
		// Apply the BiDi default values when BiDi
		// transformation is enabled
		//---------------------------------------------------
		String bidiTransformation = appEndConfig.getConfigProp("BiDi.Transformation");
		boolean needsBIDI = false;
		String bidiApplication = null,bidiMetadata = null;
		// Only "true", in any case, enables BiDi; null or any other value leaves it off.
		if (bidiTransformation != null) {
			needsBIDI = Boolean.valueOf(bidiTransformation).booleanValue();
		}
		if(needsBIDI == true) {
			bidiApplication = appEndConfig.getConfigProp("BiDi.Application");
			bidiMetadata = appEndConfig.getConfigProp("BiDi.Metadata");
				appEndConfig.BiDiDefValTransformation(bidiApplication,bidiMetadata);
		}		
	}

	/**
	 * Converts a transport string to the transport type.
	 *
	 * @param transportStr  the delivery transport string
	 */

	private int getDeliveryTransport(String transportStr) {

		// JMS in any case maps to 4; null, IDL and every other string map to 1.
		int transport = 1;

		if (transportStr != null && !transportStr.equalsIgnoreCase("IDL")) {

			if (transportStr.equalsIgnoreCase("JMS")) {
				transport = 4;
			} else {
				transport = 1;
			}
		} else {
			transport = 1;
		}
		return transport;
	}

	public static void addEngine(Object engineObj) {
		engines.add(engineObj);
	}

	/**
	 * main method for the JVM side execution
	 * @param args command line arguments
	 */
	public static void main(String args[]) {
		try {
			// Created before the hook and before AppEnd, so neither addEngine nor the hook sees
			// null.
			engines = new ArrayList();
			// JVM shutdown hooks run concurrently and in no set order, so this logout may overlap
			// ShutdownHookThread. Each failure is ignored so the remaining sessions are still
			// logged out; other object types are skipped.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					for (int i = 0; i < engines.size(); i++) {
						Object engineObj = engines.get(i);
						if (engineObj != null) {
							try {
								if (engineObj instanceof IEngine)
									SecureLoginUtility.logout((IEngine) engineObj);
								else if (engineObj instanceof IInterchangeAccessSession)
									SecureLoginUtility.logout((IInterchangeAccessSession) engineObj);
								else if(engineObj instanceof IInterchangePerfMonitorSession)
									SecureLoginUtility.logout((IInterchangePerfMonitorSession) engineObj);
							} catch (Exception e) {
								// ignore
							}
						}
					}
				}
			});
			// Start the agent
			theEnd = new AppEnd(args);
		} catch (RuntimeException republished) {
			// Only RuntimeExceptions from startup reach here; main then returns without calling
			// System.exit.
			System.err.println(republished.toString());
			republished.printStackTrace();
		}
	}

	/**
	 * Closes the log, renames the old log file to the new path
	 * and reopens logging on it.
	 */
	private void refreshLogging(String newLogFilePath, String oldLogFilePath) {
		File newLogFile = new File(newLogFilePath);
		File oldLogFile = null;

		//Close the logging
		CxContext.log.closeLogFile();
		oldLogFile = new File(oldLogFilePath);
		oldLogFile.renameTo(newLogFile);
		CxContext.log.resetLogFile(newLogFilePath);
	}

	/**
	 * All parameters in the command line 
	 * are set into all possible configuration parameters.
	 */
	private void setCmdLineParms() {
		// Called twice by init, the second time after the config file and metadata, so
		// command-line values win. Hashtable key order is unspecified, so the order of these
		// setters is not fixed. Keys with no branch here, such as credentials, DirPathForLogs and
		// RunAgentInVersionMode, are read from cmdlineArgs directly.
		String parmName = null;
		String parmValue = null;

		Enumeration myEnum = cmdlineArgs.keys();
		while (myEnum.hasMoreElements()) {
			parmName = (String)myEnum.nextElement();
			parmValue = (String)cmdlineArgs.get(parmName);

			if ( parmName.equalsIgnoreCase("ConfigFile") ) { 
				setConfigFileName(parmValue);
			} else if ( parmName.equalsIgnoreCase("NativeConnector") ) {
				setDLLFileName(parmValue);
			} else if ( parmName.equalsIgnoreCase("RunAgentInBackGround") ) {
				setBackgroundMode();
			} else if ( parmName.equalsIgnoreCase("DLLFileName") ) {
				setDLLFileName(parmValue); 
			} else if ( parmName.equalsIgnoreCase("PollFrequency") ) {
				setPollFrequency(parmValue); 
			} else if (parmName.equalsIgnoreCase("JavaConnector"))  {
				setJavaConnector();
			} else if (parmName.equalsIgnoreCase("ClassFileName")) {
				setJavaConnectorClassName(parmValue);
			} else if (parmName.equalsIgnoreCase("ConnectorName"))  {
				setAppEndName(parmValue);
			} else if (parmName.equalsIgnoreCase("MasterName"))  {
				setMasterName(parmValue);
			} else if (parmName.equalsIgnoreCase("ReposPassword")) {
				setReposPassword(parmValue);
			} else if (parmName.equalsIgnoreCase("AvoidTransportLayer")) {
				avoidTransport();
			} else if (parmName.equalsIgnoreCase("InterchangeName")) {
				setServerName(parmValue);
			} else if (parmName.equalsIgnoreCase("ThreadingModel")) {
				setThreadingModel(parmValue);
			} else if (parmName.equalsIgnoreCase("AgentRole")) {
				setAgentRole(parmValue);
			} else if (parmName.equalsIgnoreCase("DontSpawnSlaves")) {
				setDontSpawnSlaves();
			} else if (parmName.equalsIgnoreCase("RestartRetryAttemptNumber")) {
				setRestartRetryAttemptNumber(parmValue);
			} 
		}
	}

	/**
	 * Sets the configuration file name from the command line properties.
	 *
	 * @param fileName  the configuration file name
	 */
	private void setConfigFileName(String fileName) {


		// fileName must not be null. A blank name selects InterchangeSystem.cfg in the home
		// directory.
		String myFileName = fileName.trim();

	    int traceLevel = AppEndConfig.traceLevel;
		if ((myFileName == null) || (myFileName.trim().length() == 0)) {
			myFileName = homeDir + fileSeparator + "InterchangeSystem.cfg";
			if (traceLevel >= 2) {
				CxContext.trace.write(getConnectorName(),"ConnectorAgent","      ",
						"Using Config file:" + myFileName);
			}
		} else {
			// relative names are resolved against the home directory
			if (!myFileName.startsWith("/") &&
					myFileName.charAt(1) != ':' &&
					!myFileName.startsWith("\\")) { 
				// E.g. home /opt/agent and cfg/a.cfg give /opt/agent/cfg/a.cfg; no separator is
				// added when home already ends with one.
				myFileName = homeDir +
						( homeDir.endsWith(fileSeparator) ? "" : fileSeparator ) +
						myFileName;
			}
			try {
				// Opened only to prove the file exists; a missing file prints an error and exits.
				FileInputStream inp = new FileInputStream(myFileName);
				inp.close();
			} catch (FileNotFoundException fnfe) {
				CxLogging.logStdOut(
						CxContext.msgs.generateMsg(
								17320,
								8,
								myFileName).getMsg());
				System.exit(-1);
			} catch (IOException ioe) {
				// the file is there; only its close failed
			}
		}
		appEndConfig.setConfigProp("ConfigFile", myFileName, " from Command Line.");
		// Kept in the field as well, because setGlobals and resetLogAndTraceInfo read it.
		this.configFile = myFileName;
	}

	/**
	 * Avoids transport layers ; no control messages.
	 * Useful for standalone mode.
	 */
	private void avoidTransport() {
		appEndConfig.setConfigProp("AvoidTransportLayer", "true", " from Command Line.");
	}

	/**
	 * Runs the agent in background mode: the main thread does not
	 * read keyboard commands but just waits.
	 */ 
	private void setBackgroundMode() {
		appEndConfig.setConfigProp(
				"RunAgentInBackGround",
				"true", " from Command Line.");
	}

	/**
	 * Marks that no slave processes are to be spawned.
	 */ 
	private void setDontSpawnSlaves() {
		appEndConfig.setConfigProp(
				"DontSpawnSlaves",
				"true", " from Command Line.");
	}

	/**
	 * The number of times the Agent has been restarted for this particular 
 	 * application.
	 */ 
	private void setRestartRetryAttemptNumber(String parm) {
		appEndConfig.setConfigProp(
				"RestartRetryAttemptNumber",
				parm, " from Command Line.");
	}


	/**
	 * Sets the existence of the Native connector. If both the DLL and Class names 
	 * are present an error occurs.
	 *
	 * @param dllName  the native connector DLL name
	 */
	private void setDLLFileName(String dllName) {
		appEndConfig.setConfigProp("DLLFileName",dllName, " from Command Line.");
		appEndConfig.setConfigProp("NativeConnector","true", " from Command Line.");
	}

	/**
	 * Sets the frequency for polling for control messages.
	 * @param freq the frequency for polling
	 */
	private void setPollFrequency(String freq) {
		if (freq != null) {
			appEndConfig.setConfigProp("PollFrequency", freq, " from Command Line.");
		}
	}

	/**
	 * flag Java conector to be true.
	 */
	private void setJavaConnector() {
		appEndConfig.setConfigProp(
				"JavaConnector",
				"true", " from Command Line.");
	}
	/**
	 * set the Java class name. Will set the java connector flag to true.
	 */
	private void setJavaConnectorClassName(String fileName) {
		appEndConfig.setConfigProp(
				"JavaConnector",
				"true", " from Command Line.");
		appEndConfig.setConfigProp(
				"ClassFileName",
				fileName, " from Command Line.");
	}
	/**
	 * Sets the connector name and the default listen and send queues.
	 */
	private void setAppEndName(String conName) {
		// A PollingSlave uses its master's queues: -rPollingSlave -mM on interchange S gives
		// IC/S/M and AP/M/S. AgentRole is read from cmdlineArgs, so it is available whatever the
		// setter order.
		appEndConfig.setConfigProp("ConnectorName",conName, " from Command Line.");

		// If running a Polling slave, need to modify the listen queue and send queue.
		String agentRole = getCmdLineArg("AgentRole");
		if (agentRole == null) {
			agentRole = "Master";
		}
		if (agentRole.equals("PollingSlave")) {
			String listenQueue = "IC" + "/"
					+ getInterchangeName() + "/" + getCmdLineArg("MasterName");
			appEndConfig.setConfigProp("ListenQueue", listenQueue);

			String sendQueue = "AP" + "/"
					+ getCmdLineArg("MasterName") + "/" + getInterchangeName();
			appEndConfig.setConfigProp("SendQueue", sendQueue);
		} else { 

			// this is to set the default listen queue
			String listenQueue = "IC" + "/"
					+ getInterchangeName() + "/" + conName;
			appEndConfig.setConfigProp("ListenQueue", listenQueue);

			// this is to set the default sendQueue 
			String sendQueue = "AP" + "/"
					+ conName + "/" + getInterchangeName();
			appEndConfig.setConfigProp("SendQueue", sendQueue);
		}

		String logFileName = appEndConfig.getConfigProp("LOG_FILE");

		// An empty or missing LOG_FILE is replaced by STDOUT.
		if ((logFileName == null) || (logFileName.equals(""))) {
			appEndConfig.setConfigProp("LOG_FILE",
					"STDOUT");	
			if (AppEndConfig.traceLevel >= 2) {
				CxContext.trace.write(getConnectorName(),"ConnectorAgent","      ",
						"Using Log file:" + "STDOUT");
			}
		}
	}

	/**
	 * All parameters are main messages are set.
	 * Either a message file is specified or the default message file is used.	
	 */
	private void setMessageFileName() {

		// Resolution order: the configured name; if missing or empty,
		// connectors/messages/ConnectorName.txt under home. A bare name without a separator goes
		// into that directory, so my.txt becomes home/connectors/messages/my.txt. If the result
		// cannot be opened, the default message file in home is used. The original source is kept
		// for tracing.
		String messageFileName = null;
		String messageFileSource = "UNKNOWN";
		CxProperty cfgProp = appEndConfig.getOneConfigProp("MessageFileName");

		if (cfgProp != null) {

			messageFileName = cfgProp.getFirstValue();
			CxPropertyAccessor cfgPropAccess = new CxPropertyAccessor(cfgProp);
			messageFileSource = cfgPropAccess.getValueFromWhere();
		}
		if (cfgProp == null || messageFileName== null || messageFileName.equals("")) {
			messageFileName = homeDir + fileSeparator + "connectors" + 
					fileSeparator +
					"messages" + fileSeparator +
					appEndConfig.getConfigProp("ConnectorName") + ".txt";
		} else if(messageFileName.indexOf(fileSeparator,0) == -1) {
			messageFileName = homeDir + fileSeparator + "connectors" +
					fileSeparator +
					"messages" + fileSeparator +
					messageFileName;
		}
		try {
			// Opened only to test that the file exists.
			FileInputStream inp = new FileInputStream(messageFileName);
		} catch (FileNotFoundException fnfe) {

			messageFileName = homeDir + fileSeparator + AppEndConstants.DEFAULT_MSG_FILE_NAME;
		}
		appEndConfig.setConfigProp("MessageFileName", messageFileName, messageFileSource);

		if (AppEndConfig.traceLevel >= 2) {
			CxContext.trace.write(getConnectorName(), "ConnectorAgent",
					"      ","Using Message file:" + messageFileName);
		}
	}

	/**
	 * Sets the AppEnd's repository password for use by native connectors.
	 *
	 * @param reposPassword the AppEnd's repository password
	 */
	private void setReposPassword(String reposPassword) {
		appEndConfig.setConfigProp("ReposPassword", reposPassword, " from Command Line.");
	}

	/**
	 * Sets the Interchange server name.
	 *
	 * @param serverName the Interchange server name
	 */
	private void setServerName(String serverName) {
		appEndConfig.setConfigProp("InterchangeName", serverName, " from Command Line.");
	}

	/**
	 * Sets the name of the master agent.
	 *
	 * @param masterName the master agent name
	 */
	private void setMasterName(String masterName) {
		appEndConfig.setConfigProp("MasterName", masterName, " from Command Line.");
	}

	/**
	 * Sets the AppEnd's threading model.
	 *
	 * @param threadModel the AppEnd's threading model 
	 */
	private void setThreadingModel(String threadModel) {
		// An empty value falls back to SINGLE_THREADED and is recorded without the command-line
		// source.
		if ((threadModel != null)
				&& (!threadModel.equals(""))) {
			appEndConfig.setConfigProp("ThreadingModel", threadModel, " from Command Line.");
		} else {
			appEndConfig.setConfigProp("ThreadingModel", "SINGLE_THREADED");
		}
	}

	/**
	 * Sets the AppEnd's role in a multi-process environment
	 *
	 * @param role the role of the agent
	 */
	private void setAgentRole(String role) {
		appEndConfig.setConfigProp("AgentRole", role, " from Command Line.");
	}

	private void setConnParms(String cdkConnParms) {
		// The -x value is comma-separated name=value pairs, e.g. -xA=1,B=two. A token without '='
		// throws NoSuchElementException, and with more than one '=' only the text up to the second
		// is kept.
		StringTokenizer stt = new StringTokenizer(cdkConnParms,",");
		while(stt.hasMoreTokens()) {	
			String propName_Value = null;
			propName_Value = stt.nextToken();
			StringTokenizer sttProp = new StringTokenizer(propName_Value,"=");	// Each entry is name=value
			String propName = sttProp.nextToken();
			String propValue = sttProp.nextToken();
			appEndConfig.setConfigProp(propName,propValue, " from Command Line.");
		}
	}

	/**
	 * Creates the agent business object manager, starts the polling and
	 * service threads and then either reads keyboard commands or, in
	 * background mode, just waits.
	 */
	public void run() {
		try {
			theAgentBOM = new AgentBusinessObjectManager();
			appEndConfig.setManager(theAgentBOM);

			// Create the polling thread
			if ((!appEndConfig.avoidTransport() ) && 
					(appEndConfig.isThisAMasterWithoutSlaves() || appEndConfig.isThisAPollingSlave() || appEndConfig.isStandAlone())) {
				// Only polling agents get a polling thread: stand-alone, master without slaves or
				// polling slave, and never with -a. The later start uses the same condition, so
				// the thread is never null there.
				appPolling = new AppPolling(this,theAgentBOM);
				appPollingThread = new Thread(appPolling);
				appPollingThread.setName("appPolling");
			}

			//----------------------------------------------------------------
			// Perform the connector performance benchmark if requested
			//----------------------------------------------------------------
			if ( (! appEndConfig.isStandAlone()) &&
					theAgentBOM.isBenchmarkConfigured() &&
					appEndConfig.isAMaster()  ) {	

				try {
					// Only for non-stand-alone masters; benchmark failures are logged and startup
					// continues.
					theAgentBOM.runBenchmark();
				} catch (BenchMarkInitFailedException be) {
					CxContext.log.logMsg(be);
				} catch (BenchmarkRuntimeException bre) {
					CxContext.log.logMsg(bre);
				}
			}

			//----------------------------------------------------------------
			// Wait for the connection to be up before starting the
			// polling thread
			//----------------------------------------------------------------
			if ((!appEndConfig.avoidTransport() ) && 
					(appEndConfig.isStandAlone() ||appEndConfig.isThisAMasterWithoutSlaves() || appEndConfig.isThisAPollingSlave())) {

				// No timeout: polls every 300 ms and ignores interrupts until the connection and
				// application report ready. With delayed init the thread starts at once.
				if (!theAgentBOM.delayInit) {
					while (theAgentBOM.getConnState() != 4 || theAgentBOM.getAppState() != 1) {
						try {
							Thread.sleep(300); // wait for connection before kicking off app callback
						} catch (InterruptedException e) {
						}
					}
				}
				appPollingThread.start(); 
			}

			//----------------------------------------------------------------
			// Here, in servicePort > 0 case, we start up the CxSCManager thread
			// to accept service commands from SCManager
			//----------------------------------------------------------------
			if((servicePort > 0) && (servicePort < 65537)) {
				CxAgentProtocol protocol = new CxAgentProtocol(theAgentBOM);
				CxSCManager scAgentMgr = new CxSCManager(servicePort, protocol);
				scAgentManagerThread = new Thread(scAgentMgr, "scAgentManager");
				scAgentManagerThread.start();
			}
			//---------------------------------------------------------------
			// With delayed initialization, wait in the application calls.
			//---------------------------------------------------------------
			if ((appEndConfig.isThisAMasterWithoutSlaves() || appEndConfig.isThisASlave() 
					|| appEndConfig.isStandAlone()) && theAgentBOM.delayInit) {
				((AppCalls)theAgentBOM.theNativeInterface).mainSingleThreadWait();
			}

			//---------------------------------------------------------------
			// In background mode the main thread just waits; otherwise
			// it reads keyboard commands until 'q' is entered.
			//---------------------------------------------------------------
			boolean terminated = false;
			char keyChar;

			if(("true".equalsIgnoreCase(appEndConfig.getConfigProp("RunAgentInBackGround")))) {
				theAgentBOM.logMsg(CxContext.msgs.generateMsg(17051,2,appEndConfig.getConfigProp("ConnectorName")).getFormattedMsg(),2);
				// Nothing notifies this private lock, so the main thread parks here until it is
				// interrupted, then falls through to System.exit.
				Object toSleep = new Object();
				synchronized(toSleep) {
					try {
						toSleep.wait();
					} catch (InterruptedException e) {}
				}
			} else
			{
				theAgentBOM.logMsg(CxContext.msgs.generateMsg(17007,2).getFormattedMsg(),2);
				try {
					while (!terminated) {
						int key = System.in.read();
						// The end of the input (a slave's master has gone) ends the agent as 'q' does.
						keyChar = key < 0 ? 'q' : (char) key;
						if (appEndConfig.isStandAlone() ||
								appEndConfig.isThisAMasterWithoutSlaves() || appEndConfig.isThisAPollingSlave()) { 
							// Each key goes to the local poller (none with -a), or is forwarded to
							// the polling slave when this master has slaves.
							if (appPolling != null)
								appPolling.gotKey(appPollingThread,keyChar);
						} else if (appEndConfig.isThisAMasterWithSlaves()) {
							try {
								theAgentBOM.getAgentMaster().sendCharToPollingSlave(keyChar);
							} catch (AgentMasterException ame ) {
								theAgentBOM.logMsg(ame.getMessage());
							}
						}
						// If goodBye fails, the loop keeps reading keys.
						if (keyChar == 'q') {
							try {
								goodBye();
								terminated = true;
							} catch (ActionFailedException afe) {
								theAgentBOM.logMsg(afe.getFormattedMessage(),6);
							}
						}
					} // while
				} catch (IOException e) {
					theAgentBOM.logMsg( e.getMessage(), 6 );
				}
			} // else
			// Reached after 'q', after an interrupt in background mode, or on a stdin error; the
			// exit status is always -1.
			System.exit(-1);
		} catch (OutOfMemoryError oome) {
			// Logging may itself run out of memory; the inner catch ensures the exit still
			// happens.
			try {
				CxContext.log.logMsg(oome);
			} catch (OutOfMemoryError innerOutOfMemoryError) {
				// ignore
			}
			System.exit(-1);
		} catch (Throwable throwable) {
			// Other Throwables are only logged, and run returns to init and the constructor.
			CxContext.log.logMsg(throwable);
		}
	}

	/** 
	 * Say goodbye and cleanup: shuts down the slaves, if any, and
	 * terminates the agent business object manager.
	 */
	public void goodBye() throws ActionFailedException {
		goodBye(theAgentBOM);
	}

	/** 
	 * Say goodbye and cleanup: shuts down the slaves, if any, and
	 * terminates the given agent business object manager.
	 * 
	 * @param theMgr the AgentBOM to shut down
	 */
	public void goodBye(AgentBusinessObjectManager theMgr) throws ActionFailedException {

		// Set before any work, so only the first call from the 'q' key, the shutdown hook or
		// reinit does anything, even if that call returns early or throws; reinit sets it back
		// for the restarted agent.
		if (alreadyBadeGoodbye) return;
		alreadyBadeGoodbye = true;

		if (theMgr == null)  return;

		// first shutdown slaves, if any
		if (appEndConfig.isThisAMasterWithSlaves()) {
			try {
				AgentMaster agentMaster = AgentMaster.getAgentMaster();
				if (agentMaster != null) {
					agentMaster.shutdown();
				}
			} catch (AgentMasterException e) {
				throw new ActionFailedException(e.getExceptionObject());
			}
		}

		// Notify the agent BOM to terminate 
		theMgr.terminate();
	}

	/**
	 * Retrieves the repository password from the config properties.
	 *
	 * @return the repository password 
	 */
	private String getReposPassword() {
		return appEndConfig.getConfigProp("ReposPassword");
	}

	/**
	 * Retrieves the config filename from the config properties
	 *
	 * @return the config filename
	 */
	private String getConfigFile() {
		return appEndConfig.getConfigProp("ConfigFile");
	}

	/**
	 * Performs a check on all inputs and aborts the Connector if any inconsistencies
	 * occur. If there is no Pollfrequency assigned a warning is issued and a default
	 * Pollfrequncy is assigned.
	 */
	private void validateInputs() {

		// A missing or invalid PollFrequency becomes 10000 and a warning is logged. "key" polling
		// needs the keyboard, so with ReadKeyboard=false it becomes "no". Exactly one of Java and
		// native must be set; otherwise the agent exits.
		String pollFrequency = null;
		if ((pollFrequency = appEndConfig.getConfigProp("PollFrequency")) == null) {
			CxContext.log.logMsg(CxContext.msgs.generateMsg(14210,4,"null","10000"));
			appEndConfig.setConfigProp("PollFrequency", "10000");
		} else {
			if (! AppPolling.isPollFreqValid(pollFrequency)) {
				CxContext.log.logMsg(CxContext.msgs.generateMsg(14210,4,pollFrequency,"10000"));
				appEndConfig.setConfigProp("PollFrequency", "10000");
			}
			if (pollFrequency.equalsIgnoreCase("key")) {
				if (("false").equalsIgnoreCase(appEndConfig.getConfigProp("ReadKeyboard"))) {
					CxContext.log.logMsg(CxContext.msgs.generateMsg(17013,4));
					appEndConfig.setConfigProp("PollFrequency", "no");
				}
			}
		}
		if(isJavaConnector() && isNativeConnector()) {
			CxContext.log.logMsg(CxContext.msgs.generateMsg(
					17011,
					8,
					getDLLFileName(),
					getClassFileName()));
			System.exit(-1);
		}
		if ((!isJavaConnector()) && (!isNativeConnector())) {
			CxContext.log.logMsg(CxContext.msgs.generateMsg(
					17014,
					8 ));
			System.exit(-1);
		}
	}

	/**
	 * Retrieves the Interchange name from the config properties
	 *
	 * @return the data exchange name
	 */
	public String getInterchangeName() {
		return appEndConfig.getConfigProp("InterchangeName");
	}

	/**
	 * Retrieves whether or not a poll frequency was set in the config properties
	 *
	 * @return whether or not poll frequency was set
	 */
	public boolean isPollFrequencySet() {
		return Boolean.valueOf(appEndConfig.getConfigProp("PollFrequencySet")).booleanValue();
	}

	/**
	 * Retrieves the polling frequency from the config properties
	 *
	 * @return the polling frequency
	 */
	public String getPollFrequency() {
		return appEndConfig.getConfigProp("PollFrequency");
	}

	/**
	 * Return true if this connector is a Java Connector from the config properties.
	 *
	 * @return whether or not this is a Java Connector
	 */
	public boolean isJavaConnector() {
		String myString = appEndConfig.getConfigProp("JavaConnector");
		if ( myString != null ) {
			return Boolean.valueOf(myString).booleanValue();
		} else {
			return false;
		}
	}
	/**
	 * Retrieves the Connector name from the config properties
	 *
	 * @return connector name
	 */
	public String getConnectorName() {
		return appEndConfig.getConfigProp("ConnectorName");
	}

	/**
	 * Retrieves the Java connector file name from the config properties
	 */
	public String getClassFileName() {
		return appEndConfig.getConfigProp("ClassFileName");
	}

	/**
	 * Retrieves the native connector DLL file name  from the config properties
	 */
	public String getDLLFileName() {
		return appEndConfig.getConfigProp("DLLFileName");
	}

	/**
	 * Retrieves the log file name from the config properties
	 */
	public String getLogFileName() {
		return appEndConfig.getConfigProp("LOG_FILE");
	}

	/**
	* Sets the log file name in the config properties
	*/
	public void setLogFileName(String fName, String fSource) {
		appEndConfig.setConfigProp("LOG_FILE", fName, fSource);
	}

	/**
	* Sets the trace file name in the config properties
	*/
	public void setTraceFileName(String fName, String fSource) {
		appEndConfig.setConfigProp("TRACE_FILE", fName, fSource);
	}


	/**
	 * Return true if this connector is a Native Connector from the config properties.
	 */
	public boolean isNativeConnector() {
		String myString = appEndConfig.getConfigProp("NativeConnector");
		if ( myString != null ) {
			return Boolean.valueOf(myString).booleanValue();
		} else {
			return false;
		}
	}
	/**
	 * Allow access to single created instance of self.
	 */
	public static AppEnd getTheEnd() {
		return theEnd;
	} 

	/**
	 * Return the agent business object manager.
	 */
	public AgentBusinessObjectManager getTheAgentBOM() {
		return theAgentBOM;
	} 

	/** 
	 * Return True the connector is in version mode.
	 */
	public boolean isConnectorInVersionMode() {
		String inVersionMode = (String)cmdlineArgs.get("RunAgentInVersionMode");
		if (inVersionMode != null && inVersionMode.equals("true")) {
			return true;
		}
		return false;
	}

	/**
	 * Return the value of a command line parameter.
	 */
	public String getCmdLineArg(String in) {
		return (String)cmdlineArgs.get(in);
	}

	/**
	 * Return the arguments to be passed to a slave
	 */
	public String[] getSavedArgsForSlave() {
		return savedArgsForSlave;
	}

	/**
	 * Return the contents of arguments passed to the Connector Agent
	 */
	public String[] getsavedAppEndArgs() {
		return savedAppEndArgs;
	}

	/**
	 * Return the polling object
	 */
	public AppPolling getAppPolling() {
		return appPolling;
	}

	/**
	 * Return the polling thread
	 */
	public Thread getAppPollingThread() {
		return appPollingThread;
	}

	/**
	 * Restarts the agent, directly when on the main thread,
	 * otherwise on a separate restart thread.
	 */
	public void restartSerialAgent() {

		// On the renamed main thread reinit runs here; elsewhere a RestartThread runs it and the
		// caller waits. With RestartRetryAttemptNumber 2, for example, the thread is named
		// "Restart Thread - name- retry #3".
		if (Thread.currentThread().getName().equals(WBIA_MAIN)) {
			try {
				reinit();
			} catch (Throwable t) {
				CxContext.log.logMsg(t);
				System.exit(-1);
			}
		} else {
			Thread reStartThread = new RestartThread(this, "Restart Thread - " + getConnectorName() + "- retry #" + ( Integer.parseInt(appEndConfig.getConfigProp("RestartRetryAttemptNumber")) + 1));
			reStartThread.start();
			try {
				reStartThread.join();
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Tears the agent down and calls init again in the same process, or exits once the retries are
	 * used up. With RestartRetryCount 3, the starts with -y1, -y2 and -y3 restart, and the reinit
	 * during -y3 exits.
	 */
	final void reinit() throws Exception {

		String[] restartArgs = null;
		int interArrivalTime = 0;
		long millis=0;
		int restartAttemptCount = 0;
		int attemptNumber =0; 

		AgentBusinessObjectManager theMgr = AgentBusinessObjectManager.getTheMgr();

		interArrivalTime =Integer.valueOf(appEndConfig.getConfigProp("RestartRetryInterval")).intValue();
		// The interval is in minutes, e.g. 5 gives 300000 ms. The product is int arithmetic, so it
		// is correct only up to 35791 minutes.
		millis=interArrivalTime * 60* 1000;
		restartAttemptCount =Integer.valueOf(appEndConfig.getConfigProp("RestartRetryCount")).intValue();

		attemptNumber = Integer.parseInt(appEndConfig.getConfigProp("RestartRetryAttemptNumber"));

		try {

			ClientTransportManager tm = (ClientTransportManager) theMgr.getTransportManager();
			// Only on the final attempt of a stand-alone agent; a transport error here is ignored.
			if (  (attemptNumber  == restartAttemptCount) && (appEndConfig.isStandAlone())     &&							tm!=null ) {
				try {
					tm.getServerProxy().setClientDomainState(10);
				} catch (TransportException t_e){ }
			}
			if (tm != null) {
				// Connections stop being accepted only when not stand-alone; the session is
				// stopped in every case.
				if (!appEndConfig.isStandAlone()) {
					tm.stopAcceptConnections();
				}
				tm.getServerProxy().stopSession();
			}
			if (appPollingThread != null) {
				// Sets dieNow and interrupts the old thread; the field is cleared first, so
				// getAppPollingThread no longer returns it.
				appPolling.dieNow = true; // Kill off poller if running
				Thread deadThread = appPollingThread;
				appPollingThread = null;
				deadThread.interrupt();
			}

			Thread deadAppThread = ((AppCalls)theMgr.theNativeInterface).getAppCallingThread();
			if (deadAppThread != null) {
				((AppCalls)theMgr.theNativeInterface).setAppCallingThread(null);
				deadAppThread.interrupt();
			}	
		} catch (TransportException e) {
			theMgr.logMsg(e.getFormattedMessage(), 6);
		}
		// Retries are used up: log and exit without further teardown.
		if ( attemptNumber  == restartAttemptCount ) {
			CxContext.log.logMsg(
					3,
					getConnectorName(),
					CxContext.msgs.generateMsg(
							17518,
							8,
							Integer.toString(restartAttemptCount),
							getConnectorName())
			);
			System.exit(-1);
		} else {
			try {
				CxContext.log.logMsg(
						3,
						getConnectorName(),
						CxContext.msgs.generateMsg(
								17514,
								2,
								Integer.toString(attemptNumber +1),
								getConnectorName())
				);
				CxContext.log.logMsg(
						3,
						getConnectorName(),
						CxContext.msgs.generateMsg(
								17516,
								2,
								Integer.toString(interArrivalTime),
								getConnectorName())
				);
				Thread.currentThread().sleep(millis);
			} catch (InterruptedException ie){ }

			String [] cmdLineRestartArg = null;

			// Only the first restart adds -y1; later ones reuse savedArgs, whose -y entry the -y
			// handler has already advanced. E.g. {-nX} restarts as {-nX,-y1}, and parsing that
			// turns the array into {-nX,-y2} for the next restart.
			if(attemptNumber  ==0) {
				cmdLineRestartArg = new String [] {
					"-y" + (attemptNumber +1)
				};
			} else {
				cmdLineRestartArg = new String [] {};
			}

			restartArgs=new String [savedArgs.length+cmdLineRestartArg.length];

			System.arraycopy(savedArgs,0,restartArgs,0,savedArgs.length);
			if(attemptNumber  ==0) {
				System.arraycopy(cmdLineRestartArg,0,restartArgs,savedArgs.length,cmdLineRestartArg.length);
			}

			try {
				goodBye(theMgr);
			} catch (ActionFailedException afe) {
				theMgr.logMsg(afe.getFormattedMessage(), 6);
			}
		}

		// Clears instance and static state so init rebuilds it. shutdownHookThread and engines are
		// kept, so no hook is registered twice.
		alreadyBadeGoodbye = false;
		theAgentBOM = null;
		appPolling = null;
		myThread = null;
		appPollingThread = null;
		serverEngine = null;
		orb = null;
		iXEndName = null;
		homeDir = null;
		fileSeparator = null;
		cmdlineArgs = null;
		appEndConfig = null;
		savedArgsForSlave = null;
		savedArgs = null;
		System.gc();
		setagentExportStatus(false);

		// Now restart
		init(restartArgs);
	}
	
	/**
	 * Set the logfile and tracefile name from config file
	 */
	private void resetLogAndTraceInfo() {
		// Records the config file as the source of the log and trace names; a failed lookup only
		// prints the error and keeps the old value.
		String oSrc = null;
		if (configFile == null) {
			oSrc = " from Config file  " + "InterchangeSystem.cfg";
		} else {
			oSrc = " from Config file " + configFile;
		}
		try {
			setLogFileName(CxContext.config.getAttrValue(
					"LOGGING", "LOG_FILE"),oSrc);
		} catch (CxConfigException ce) {
			CxLogging.logStdOut(ce.getMessage());
		}

		try {
			setTraceFileName(CxContext.config.getAttrValue(
					"TRACING", "TRACE_FILE"),oSrc);
		} catch (CxConfigException ce) {
			CxLogging.logStdOut(ce.getMessage());
		}
	}

	/**
	 * register shutdown hook
	 */
	private void registerShutdownHook() {
         // shutdownHookThread is static and not cleared by reinit, so the hook is added at most
         // once per process, even across restarts.
         if (shutdownHookThread == null) {
                shutdownHookThread = new ShutdownHookThread(this, "Agent shutdown hook thread");
                Runtime.getRuntime().addShutdownHook(shutdownHookThread);
         }
	}

	/**
	 * Sets the value of a boolean indicating whether
	 * an agent has been exported as a CORBA object.
	 */ 
	public static void setagentExportStatus(boolean status) {
		agentExported = status;
	}


	/**
	 * Gets the agentExportStatus ..
	 */ 
	public static boolean getagentExportStatus() {
		return agentExported;
	}

	private void setI18nContext() {

		// The JVM default locale and stdin encoding are recorded as defaults first; the configured
		// Locale and CharacterEncoding then override them.
		Locale defaultLocale = Locale.getDefault();

		InputStreamReader isr = new InputStreamReader(System.in);
		String inputEncoding = isr.getEncoding();

		CxContext.setDefaultLocale(defaultLocale);
		CxContext.setDefaultEncoding(inputEncoding);

		String localeStr = appEndConfig.getConfigProp("Locale");
		String encoding = appEndConfig.getConfigProp("CharacterEncoding");

		Locale locale;
		String language;
		String country;

		if (localeStr == null) {

			locale = defaultLocale;

		} else if (localeStr.length() >= 5) {

			// Locale text is language, one separator, then country: en_US gives en and US.
			// Anything shorter than five characters keeps the default locale.
			language = localeStr.substring(0, 2);
			country = localeStr.substring(3);
			locale = new Locale(language, country);

		} else {

			locale = defaultLocale;

		}

		if (encoding == null) {

			encoding = inputEncoding;
			if (AppEndConfig.traceLevel >= 2) {
				CxContext.trace.write(getConnectorName(),"ConnectorAgent","      ",
						"Using system default encoding" + encoding);
			}
		}

		CxContext.setLocale(locale);
		CxContext.setGlobalLocale(locale);
		CxContext.setGlobalMessaging(homeDir + fileSeparator + AppEndConstants.DEFAULT_MSG_FILE_NAME, "");
		COMMON_AGENT_MSG_FILE = getTheEnd().homeDir + AppEndConstants.FILE_SEPERATOR + "connectors" +  
				AppEndConstants.FILE_SEPERATOR + "messages" + AppEndConstants.FILE_SEPERATOR + "CwConnectorAgentMessages.txt";
		AgentBusinessObjectManager.commonMsgFile = new CxMsgFormat(COMMON_AGENT_MSG_FILE, "");
		CxContext.setEncoding(encoding);

		if (AppEndConfig.traceLevel >= 2) {
			CxContext.trace.write(getConnectorName(), "ConnectorAgent",
					"      ","Locale is" + locale.toString() + "; encoding is" + encoding);
		}
	}
	public AppEndConfig getAppEndConfig(){
		return appEndConfig;
	}
}
