package PrineVel;

import java.io.File;

/**
 * Common constants
 *
 * 
 */

public interface CxConstant { // by default all public in an interface

	//////////////////////////
	//   Copyright
	//////////////////////////

	String copyright = 
		"(C) Copyright Sample Vendor 1997, 2003.";

	
	
	//////////////////////////
	//   String Encoding
	/////////////////////////
	
	String ENCODING_UTF8 = "UTF8";

	//////////////////////////
	//   String Tokens
	/////////////////////////

	/**
	 Verb for performing a create operation
	 */
	String VERB_CREATE = "Create";

	/**
	 Verb for performing an update operation
	 */
	String VERB_UPDATE = "Update";

	/**
	 Verb for performing a delete operation
	 */
	String VERB_DELETE = "Delete";

	/**
	 Verb for performing an retrieve operation
	 */
	String VERB_RETRIEVE = "Retrieve";

	/**
	 Verb for performing an retrieve by content operation
	 */
	String VERB_RETRIEVEBYCONTENT =
		"RetrieveByContent";

	// Placeholder flow context used when no flow information is available
	final static FlowExecContext UNKNOWN_FLOW_CONTEXT =
		new FlowExecContext(
			"<OBJECT EVENT ID UNAVAILABLE>",
			0,
			"<ORIGINATOR DEFINITION NAME UNAVAILABLE>",
			"<KEY INFORMATION UNAVAILABLE>",
			"<VERB INFORMATION UNAVAILABLE>",
			"<CONNECTOR ORIGINATOR INFORMATION UNAVAILABLE>",
			"<SERVER ORIGINATOR INFORMATION UNAVAILABLE>",
			"<START DATE INFORMATION UNAVAILABLE>",
			"<TIME ZONE INFORMATION UNAVAILABLE>",
			"<VERSION INFORMATION UNAVAILABLE>",
			"<COLLABORATION ORIGINATOR INFORMATION UNAVAILABLE>",
			"<ORIGINATOR TYPE INFORMATION UNAVAILABLE>");

	//////////////////////////////////////////////////////////////////
	// Configuration Properties and Installed Directories
	//////////////////////////////////////////////////////////////////

	String MAP_PACKAGE_PREFIX = "NativeMaps";
	String COLLAB_T_PACKAGE_PREFIX = "UserCollaborations";

	String DLM_HOME_DIRECTORY = "DLMs";
	
	String COLLAB_T_HOME_DIRECTORY = "collaborations";

	/**
	 * Relative path built with File.separator, so the value depends on the platform, for example
	 * "DLMs/messages" on Unix and "DLMs\messages" on Windows.
	 */
	String DLM_MSGS_DIRECTORY =
		DLM_HOME_DIRECTORY + File.separator + "messages";
	String DLM_CLASS_DIRECTORY =
		DLM_HOME_DIRECTORY + File.separator + "classes";
	/**
	 * Path to the default maps class directory
	 */
	String DLM_DEFAULT_CLASS_DIRECTORY =
		DLM_CLASS_DIRECTORY + File.separator + MAP_PACKAGE_PREFIX;

	String COLLAB_T_MSGS_DIRECTORY =
		COLLAB_T_HOME_DIRECTORY + File.separator + "messages";
	String COLLAB_T_CLASS_DIRECTORY =
		COLLAB_T_HOME_DIRECTORY + File.separator + "classes";
	/**
	 * Ends in the package prefix, giving "collaborations/classes/UserCollaborations" on Unix, so
	 * this directory matches the package name.
	 */
	String COLLAB_T_DEFAULT_CLASS_DIRECTORY =
		COLLAB_T_CLASS_DIRECTORY + File.separator + COLLAB_T_PACKAGE_PREFIX;

	String GENERIC_USER_MAPMESSAGE_FILE = "UserMapMessages.txt";

	String GENERIC_CW_MAPMESSAGE_FILE = "CwMapMessages.txt";

	// The deploy and export commands put things in the system directory.
	String DEPLOY_WORK_DIRECTORY =
		"repository" + File.separator + "system";
	/**
	 * Aliases the deploy directory, so export and deploy always share one work directory; changing
	 * DEPLOY_WORK_DIRECTORY moves both.
	 */
	String EXPORT_WORK_DIRECTORY = DEPLOY_WORK_DIRECTORY;
	String GENERIC_CW_MESSAGE_FILE = "messages" +
		File.separator + "WBIAdapterRuntime.txt";
	
	//////////////////////////////////////////////////////////////////////
	// Common logic and data values
	/////////////////////////////////////////////////////////////////////

	String TRUE_STRING = "true";
	String FALSE_STRING = "false";

	/**
	 Placeholder enum value for a function that is not yet
	 implemented, meaning it has no dedicated enum value.
	 @see #NEW
	 */
	int NOT_IMPLEMENTED = 9999;
	/**
	 Enum value that indicates that an object is new
	 @see #NOT_IMPLEMENTED
	 */
	int NEW = 1000;
	/**
	 Undefined enum value
	 */
	int UNKNOWN = -6;
	/**
	 No specific value
	 */
	int NONE = 4;

	//////////////////////////////////////////////////////////////////
	// Logging
	//////////////////////////////////////////////////////////////////

	String TIME_PREFIX_STRING = "[Time: ";
	/**
	 * Starts with "] " to close the time prefix, so it only reads correctly right after
	 * TIME_PREFIX_STRING and a time value, giving "[Time: t] [System: s] ".
	 */
	String SYSTEM_PREFIX_STRING = "] [System: ";
	String CLOSE_BRACKET_STRING = "] ";

	String SUBSYS_PREFIX_STRING = "[SS: ";

	String THREAD_NAME_PREFIX_STRING = "[Thread: ";

	String TYPE_PREFIX_STRING = "[Type: ";
	/**
	 * These prefixes are left open; CLOSE_BRACKET_STRING supplies the matching "] ".
	 */
	String MSG_PREFIX_STRING = "[Mesg: ";
	String MSG_ID_PREFIX_STRING = "[MsgID: ";
	/**
	 * Unlike TYPE_PREFIX_STRING, this is already closed, so it yields "[Type: Trace] " with its
	 * trailing space.
	 */
	String TRACE_PREFIX_STRING = TYPE_PREFIX_STRING + "Trace] ";
	/**
	    String used internally  by an agent or connector to decorate
	    trace or flow trace information that belongs to a flow
	*/
	String FLOWTRACE_PREFIX_STRING = TYPE_PREFIX_STRING + "Flow Trace] ";

	/**
	    Prefix for the event ID of the current flow.
	    @see #FLOWTRACE_PREFIX_STRING
	*/
	String FID_PREFIX_STRING = "[FID: ";
	String BO_PREFIX_STRING = "[BO: ";
	String BOD_PREFIX_STRING = "[BOD: ";

	String STACK_TRACE_PREFIX_STRING = "[Stack: ";

	//////////////////////////////////////////////////////////////////
	// Resource Classes
	//////////////////////////////////////////////////////////////////

	/** 
	 * Position of resource class name in internal resource classes string array
	 * @see internalResourceClasses
	 */

	int RES_CLASS_NAME_NDX = 0;
	/** 
	 * Position of resource class tag in internal resource classes string array
	 * @see internalResourceClasses
	 */
	int RES_CLASS_TAG_NDX = 1;

	/**
	 * Row index into internalResourceClasses, unlike RES_CLASS_NAME_NDX and RES_CLASS_TAG_NDX,
	 * which pick the column;
	 * internalResourceClasses[RES_CLASS_CALL_TRIGGERED_REQS_NDX][RES_CLASS_TAG_NDX] is "CTR".
	 */
	int RES_CLASS_EVENT_TRIGGERED_REQS_NDX = 0;
	/**
	 * Must stay equal to the position of the call-triggered row in internalResourceClasses;
	 * reordering the rows without updating these indices swaps the two classes.
	 */
	int RES_CLASS_CALL_TRIGGERED_REQS_NDX = 1;

	/** Resource class name for event triggered requests */
	String EVENT_TRIGGERED_REQUESTS_RESCLASS_STR =
		"Event Triggered Requests";

	/** Resource class name for call-triggered requests */
	String CALL_TRIGGERED_REQUESTS_RESCLASS_STR =
		"Call Triggered Requests";

	/** 
	 * Resource class tag for event triggered requests 
	 * @see RES_CLASS_TAG_NDX
	 */
	String EVENT_TRIGGERED_REQUESTS_TAG_STR = "ETR";

	/** 
	 * Resource class tag for call-triggered requests 
	 * @see RES_CLASS_TAG_NDX
	 */
	String CALL_TRIGGERED_REQUESTS_TAG_STR = "CTR";

	/** 
	 * Array of internal resource class name+tag string pairs
	 * @see RES_CLASS_NAME_NDX
	 * @see RES_CLASS_TAG_NDX
	 */
	String[][] internalResourceClasses = new String[][]{
		{EVENT_TRIGGERED_REQUESTS_RESCLASS_STR, EVENT_TRIGGERED_REQUESTS_TAG_STR},
		{CALL_TRIGGERED_REQUESTS_RESCLASS_STR, CALL_TRIGGERED_REQUESTS_TAG_STR}
	};

	//////////////////////////////////////////////////////////////////
	// Constants related to starting agent container JVMs
	//////////////////////////////////////////////////////////////////

	// javaw on Windows, java elsewhere
	String JAVA_EXECUTABLE = System.getProperty("os.name").indexOf("Windows") >= 0 ? "javaw" : "java"; 

	/**
	 * Options for starting agent container JVMs; they are plain strings and are not checked
	 * against the running JVM.
	 */
	String JAVA_OPT_SERVER = "-server";
	String JAVA_OPT_NOCLASSGC = "-Xnoclassgc";

	// this passes along the home directory
	String JAVA_DEF_USERHOME = "-Duser.home=" + System.getProperty("user.home");

	// explicitly sets the class path.
	String JAVA_CLASSPATH = "-Djava.class.path=" + System.getProperty("java.class.path");
	String JAVA_CONNECTOR_AGENT_ENTRYPOINT_CLASS = "AppEndWrapper";

	/**
	 * Read once, when this interface is initialized, and passed as a system property named LIBPATH
	 * rather than java.library.path.
	 */
	String JAVA_LIBPATH_AIX = "-DLIBPATH=" + System.getProperty("java.library.path");

	//////////////////////////////////////////////////////////////////
	// error codes for invoke services
	//////////////////////////////////////////////////////////////////
	int TRANSPORT_EXCEPTION = -9;

	String SERIALIZATION_VERSION = "4.2.0.0";

	String EMPTY_STRING = "";

}
