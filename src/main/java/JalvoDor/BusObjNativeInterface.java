package JalvoDor;

import PrineVel.BusObjSpec;
import PrineVel.BusinessObject;
import PrineVel.ConnectorFrameworkVersion;
import PrineVel.CxConstant;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxListBuffer;
import PrineVel.CxMsgFormat;
import PrineVel.CxVector;
import PrineVel.CxVersion;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.CxObjectInvalidAttrException;
import PrineVel.Exceptions.SerializationVersionFormatException;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
    This class is a connector-Agent-specific part of the Connector Framework
    which, upon the Framework's request loads the Connector Specific part of the
    Connector
	(a dll or a shared library written in a native language),
	which in turn works with the Connector Agent to provide the Application Connector
	functionality that is specific to the application that this Agent serves.
	<P>
	The methods in this class are invoked by the Connector Framework or by JNI-loaded native library.
	
	@see AppEnd
 */
public class BusObjNativeInterface implements AppSideOperations
{
	private static final String copyright = "(C) Copyright Example Vendor 1997, 2003.";
	
	private CxMsgFormat msgs;
	private int idNum = 0;

	private AgentBusinessObjectManager theAgentBOM;
	/**   It creates an instance of this class, loads the native application connector library
	 * and sets the Bus Obj Mgr that services the given BusObj request.
	 * @param theAgentBOM  The instance of AgentBusinessObjectManager (the BOM) that provides the services
	 * of handling the delivered BusObjs and BusObjSpecs.
	 */
	public BusObjNativeInterface(AgentBusinessObjectManager theAgentBOM)   {
		this.theAgentBOM = theAgentBOM;

		String dllName;

		if ( AppEnd.getTheEnd().isConnectorInVersionMode() ) {
			dllName = AppEnd.getTheEnd().getCmdLineArg ("DLLFileName");
		}
		else {
			dllName = AppEnd.getTheEnd().getDLLFileName();
		}
		
		try {
			System.loadLibrary("CwConnector");
			System.loadLibrary(dllName);
		} catch ( UnsatisfiedLinkError e ) {
			if ( AppEnd.getTheEnd().isConnectorInVersionMode() ) {
        		System.out.println(
			 			"Unable to load " + dllName + ". " + e.getMessage());
    		} else {		
				logMsg ( CxContext.msgs.generateMsg(17015, 8, dllName, e.getMessage())
					.getFormattedMsg() , 8);
			}
			System.exit(-1);
		}

		if (AppEndConfig.traceLevel >= 2)
				theAgentBOM.trace("Loaded App Connector: " + dllName);
	
		if ( AppEnd.getTheEnd().isConnectorInVersionMode() ) {
			System.out.println("The version of the application specific part of the connector is " + n_getVersion()) ;
			System.exit(0);

		}
		String fileName = AppEndConfig.getConfig().getConfigProp ("MessageFileName");
		if (fileName == null) {
              msgs = null;
        } else {
              msgs = new CxMsgFormat(fileName, "");
        }


    }
    public void setMessagingFile()  {

		String messagesFile =  AppEndConfig.getConfig().getConfigProp ("MessageFileName");
			msgs = null;
			msgs = new CxMsgFormat(messagesFile, "");
	}

	public String getPerfMonitors()   {
  		return n_getPerfMonitors();
	}
	protected native String n_getPerfMonitors();

	private static String javaJNIInterfaceVersion = "4.1.1.0";   // version of the interface Java to App Connector
	/** 
	 * Passes a subscription request to the app connector.
	 *
	 * @param BOName  a business object name that appears in the subscription request from Interchange Agent.
	 * @param maxVersion the latest BO version supported by the Interchange Agent.
	 * @param order the subscription order.
     * @return An integer status indicating success or failure
	 */
	public int SubscribeTo ( String BOName, String maxVersion, int order) {
		if (AppEndConfig.traceLevel >= 2)
			theAgentBOM.trace("Received Subscription Request.");
		return n_SubscribeTo ( BOName, maxVersion, order);
	}
	/**
	 * Pass the subscription to the app connector.
	 *
	 * @param BOName  a business object name that appears in the subscription request from Interchange Agent.
	 * @param maxVersion the latest BO version supported by the Interchange Agent.
	 * @param order the subscription order.
	 */
	protected synchronized native int n_SubscribeTo (String BOName, String maxVersion, int order);

	/**
	 * Asks the application connector if it's subscribed to a specific BusObj and verb.
	 *
	 * @param BusObjName  A business object name that appears in the subscription request from Interchange Agent.
	 * @param verb the verb for which the subscription is desired.
	 * @return boolean value
	 */
	public boolean isSubscribed (String BusObjName, String verb ) {
		if (AppEndConfig.traceLevel >= 2)
			theAgentBOM.trace("Checking if subscribed to BO=" + BusObjName + ", Verb=" + verb);
		return n_isSubscribed( BusObjName, verb);
	}	

	private synchronized native boolean n_isSubscribed(String bo, String verb);

	private String getCDKVersion()  {
		return n_CDKVersion();
	}
	private String getCJNIVersion()   {
		return n_CJNIVersion();
    }

	protected synchronized native String  n_CDKVersion();
	protected synchronized native String n_CJNIVersion();


	/**
	 * Passes a subscription update to the application connector.
	 *
	 * @param BOName  A business object name that appears in the subscription request from Interchange Agent.
	 * @param Verb the verb for which the subscription is desired.
	 * @param filterType the filter type for the subscription.
	 * @param filterMediaType the filter media type for the subscription.
	 * @return An integer status indicating success or failure of the operation.
	 */
	public int updateSubscription ( String BOName, String Verb, int filterType, int filterMediaType) {
		if (AppEndConfig.traceLevel >= 2)
			theAgentBOM.trace("Received Update Subscription Request.");
		return  n_UpdateSubscription ( BOName, Verb, filterType, filterMediaType);
	}

	protected synchronized native int n_UpdateSubscription(String BOName, String Verb, int filterType, int filterMediaType);

	/**
	 * Cancels a subscription to a particular BusObj.
	 * 
	 * @param boName  A business object name that appears in the subscription request from Interchange Agent.
	 * @param verb passed to the app connector; when null, the latest version string is passed instead.
	 * @param filterId the filter of the subscription.
	 * @return An integer status indicating success or failure of the operation.
	 */
	public int CancelSub ( String boName, String verb, String filterId) {
		if (AppEndConfig.traceLevel >= 2)
			theAgentBOM.trace("Received Subscription Cancellation.");
		if (verb == null) {
			verb = CxVersion.LATESTVERSION.toString();
		}
		return n_CancelSub ( boName, verb, filterId);
	}
	protected synchronized native int n_CancelSub (String boName, String verb, String filterId);
	/**
	 * Passes a business object to the app connector's doVerbFor operation.
	 * @param theObj  the business object content.
	 * @param verb name of a verb, which is part of the service to be performed.
	 * @param doingDup passed on to the app connector.
	 * @param retStatus the status returned by the App Connector.
	 * @return An integer status indicating success or failure of the operation.
	 */

	public int DoVerbFor( StringBucket theObj, String verb, boolean doingDup, ReturnStatusDescriptor retStatus) {
		int retcode;

		if (AppEndConfig.traceLevel >= 2)
			theAgentBOM.trace("Calling App Connector doVerbFor Operation.");	


		if ( theObj.content == null) {
			// the native side works on a string; hand it the list content as one and copy any change back
			CxListBuffer oldContent = theObj.content_list;
			String contentStr = theObj.content_list.toString();
			theObj.content_list = null;
			theObj.content = contentStr;
			retcode = n_DoVerbFor ( theObj, doingDup, retStatus);
			if ( theObj.content != contentStr ) {
				oldContent.setLength(0);
				oldContent.append ( theObj.content);
			}
			theObj.content = null;
			theObj.content_list = oldContent;
			oldContent = null;	
			contentStr = null ;	
		} else {
			retcode = n_DoVerbFor ( theObj, doingDup, retStatus);
		}

		return retcode;
	}   

	public int DoVerbFor ( StringBucket theObj, String verb, boolean dup, ReturnStatusDescriptor retStatus, ArrayList returnBOs, int chunkSize) {
		return CxConstant.NOT_IMPLEMENTED;
		
	}

	protected synchronized native int n_DoVerbFor ( StringBucket theObj, boolean dup, ReturnStatusDescriptor retStatusObj);

	
	/**
	 * Delivers a business object received from the application connector to the Interchange.
	 * @param  obj  Business object BusObj
	 * @return An integer status indicating success or failure of the operation.
	 */
	public int GotEventFromApp ( String obj ) {
		int retcode = -1;
		if (AppEndConfig.traceLevel >= 2)
			theAgentBOM.trace("Received BusObj from App Connector.");	
		if ( theAgentBOM.getConnState() != 4 ) {
			logMsg( CxContext.msgs.generateMsg ( 80007, 6, (Vector) null, (String) null).getFormattedMsg() , 6);
			retcode = -9;
		}
		else {
			BusinessObject bo;
			if (AppEndConfig.traceLevel >= 2)
				theAgentBOM.trace("Posting to Interchange.");
			try {
					StringMessage msgObj = new StringMessage ( obj, true );
					bo = new BusinessObject ( msgObj );
					msgObj = null;
			        retcode = theAgentBOM.deliverBusObj (bo);
			}   
			catch (BusObjSpecNameNotFoundException ex) {
 					logMsg( CxContext.msgs.generateMsg ( 63, 6, ex.getMessage()).getFormattedMsg() , 6);
 					return -1;
		    }
			catch (CxObjectInvalidAttrException ex){
					logMsg( CxContext.msgs.generateMsg ( 17020, 6,"unknown",  ex.getMessage()).getFormattedMsg() , 6);
			}
            catch (SerializationVersionFormatException ex) {
					logMsg( CxContext.msgs.generateMsg ( 17020, 6,"unknown",  ex.getMessage()).getFormattedMsg() , 6);
			}
			bo = null;
		}
		return retcode;
	}
	/**
	 * Initializes the application connector and passes it all business object specs.
 	 * @return Integer status value that is 0 if the method executed correctly, or failure otherwise.
	 */
	public int init (CxVersion version){
		Enumeration theEnum = CxContext.getSpecDir().getSpecList();

		if (AppEndConfig.traceLevel >= 2) 
			theAgentBOM.trace("Initializing App Connector.");

		// if the interface version is different, return an error code

		String CJNIversion = getCJNIVersion(); // from dll

    	if ( !javaJNIInterfaceVersion.equalsIgnoreCase ( CJNIversion )) {
                logMsg( 
				CxContext.msgs.generateMsg ( 17200, 6, javaJNIInterfaceVersion, CJNIversion).getFormattedMsg(), 6);
                return -1;
       }
		 else {
				  if (AppEndConfig.traceLevel >= 2) 
					logMsg ( CxContext.msgs.generateMsg ( 17201, 2, javaJNIInterfaceVersion, CJNIversion).getFormattedMsg() , 2);
		}

		String CDK_version = getCDKVersion();	
		int retcode =  n_init ( CDK_version, AppEnd.getTheEnd().getDLLFileName());
		if (retcode == 0)  {
			logMsg (CxContext.msgs.generateMsg ( 17016, 2, AppEnd.getTheEnd().getConnectorName(),
				n_getVersion(), 
				ConnectorFrameworkVersion.getVersion().toString(), 
				CDK_version).getFormattedMsg() , 2);

			// resets the restart retry attempt counter
			AppEnd.getTheEnd().getAppEndConfig().setConfigProp("RestartRetryAttemptNumber", "0");
			while (theEnum.hasMoreElements()) 
				gotBusObjSpec ((((BusObjSpec)theEnum.nextElement())).toStringMessage().toString());
		}
		theEnum  = null;
		return retcode;
	}
	protected synchronized native int n_init (String apVersion, String fileName);

	protected synchronized native String n_getVersion();

	/**
	 * Passes a business object spec to the connector.
 	 *
     * @param BObjSpecStr the value of Business Object Spec
	 */
	public void  gotBusObjSpec (String BObjSpecStr) {
		n_gotBusObjSpec (BObjSpecStr);
		BObjSpecStr = null;
		return;
	}
	private synchronized native void n_gotBusObjSpec (String BObjSpecStr);
	/**
	 * Terminates the connector.
	 * @return An integer status indicating the status of termination, which is either successful(0) or failure otherwise.
	 */
 	public int terminate() { 
		if (AppEndConfig.traceLevel >= 2) 
			theAgentBOM.trace("Terminating App Connector.");
		return n_terminate();
	}
	/**
	 * Terminates the connector.
	 * @return An integer status indicating the outcome of termination, which is either successful(0) or failure otherwise.
	 */

	protected synchronized native int n_terminate();

	/**
	 * Polls the application connector.
	 * @return An interger status indicating the outcome of polling, which is either successful(0) or failure otherwise.
	 */
	public int poll() {
		if (AppEndConfig.traceLevel >= 2)
			theAgentBOM.trace("Polling App Connector.");
		return n_poll();
	}
	protected synchronized native int n_poll();	
				
	/**
	 * Returns a global or a BusObj-specific agent-related property to the Agent.
	 * For a slave agent, "ConnectorName" is answered with the "MasterName" property.
	 * @return the value of the property.
	 */

	public static String getConfigProp ( String key ) {	
		AppEndConfig appEndConfig = AppEndConfig.getConfig();

		if (AppEndConfig.traceLevel >= 2) {

			CxContext.trace.write (
			  AppEnd.getTheEnd().getConnectorName(),
			  "ConnectorAgent",
			  "      ",
			  "App Connector requests config property: " + key); 
		}
		if (key.equals("ConnectorName")) {
			if (appEndConfig.isThisASlave()) {
				key = "MasterName"; 
			} else {
				// spits out ConnectorName property
			}
		}	


		return appEndConfig.getConfigProp( key );
	}

	public String getLocale () {
		return CxContext.getLocale().toString();
	}

	public String getEncoding () {
		return CxContext.getEncoding();
	}
	/**
	 * Gets the deltaSupport flag for this business object.
	 * @param objectName the name of the BO for which delta support is being queried
	 * @return A string.
	 */
	public static String getDeltaSupport (String objectName) {
		if (AppEndConfig.traceLevel >= 2) 
			CxContext.trace.write (
				AppEnd.getTheEnd().getConnectorName(), 
				"ConnectorAgent", 
				"      ", 
				"      ", 
				"App Connector requests delta support property for: " + objectName); 
		AppEndConfig appEndConfig = AppEndConfig.getConfig();
		return appEndConfig.getDeltaSupport(objectName);

	}

	/**
	 * Writes messages into the log file.
	 *
	 * @param message  The description of logged message is a String form.
	 */

	public void logMsg(String message) {
		theAgentBOM.logMsg(message);
	}	
	/**
	 * Writes messages into the log file.
	 *
	 * @param message  The description of logged message is a String form.
	 * @param severity  The severity of the message.
	 */
	public void logMsg ( String message, int severity ) {
		theAgentBOM.logMsg(message,severity);
	}

	public boolean isAgentCapableOfPolling (){
		AppEndConfig myAppEndConfig = AppEndConfig.getConfig();
		return ( myAppEndConfig.isThisAMasterWithoutSlaves() || myAppEndConfig.isThisAPollingSlave());
	}
	/**
	 * Generates a message from the connector-specific or the common message file.
	 *
 	 *@param messageNo  Message number
	 *@param severity  Severity of the message
	 * @param message The explanation passed to the message formatter
	 * @param connectorNo 1 for a generic message, otherwise connector-specific
	 * @param insertCount The expected number of inserts
	 * @param token The inserts separated by commas
	 */
	public String generateMsg (int messageNo, int severity, String message, int connectorNo, int insertCount, String token ) {
		String formattedMsg = null;
		String connType = null;

		if (AppEndConfig.traceLevel >= 2) {
			if ( connectorNo == 1)
					connType = "generic";
			else
					connType = "connector-specific";
			if (AppEndConfig.traceLevel >= 1)
               theAgentBOM.trace("App Connector requests message number: " + messageNo + ". Message type: " + connType);	
        } 

		StringTokenizer inserts = new StringTokenizer (token, ",");
		Vector tokens = null;
		String insert;
		tokens = new CxVector(insertCount);
		try {
	    	while ( (insert = inserts.nextToken() ) != null) {
           		tokens.addElement (insert);
        	}
		insert = null ;
    	}
    	catch (NoSuchElementException e) { ; }
		inserts = null;

		CxExceptionObject obj = null;

		if ((msgs != null) && (1 != connectorNo)) {
			if( AppEnd.COMMONMESSAGEFILENAME.equalsIgnoreCase(msgs.getMsgFileName() ) ) {
				// if the connector specific message file is the same as common message file, default to
				// the agent's common file, where it is loaded
				if (AgentBusinessObjectManager.commonMsgFile != null )
					obj = AgentBusinessObjectManager.commonMsgFile.generateMsg(messageNo, severity, tokens, message);
				else
					obj = msgs.generateMsg(messageNo, severity, tokens, message);
			} else { 
				if (!msgs.msgExists(messageNo) && (AgentBusinessObjectManager.commonMsgFile != null)) {
					// message not in the connector specific file: use the agent's common file
					obj = AgentBusinessObjectManager.commonMsgFile.generateMsg(messageNo, severity, tokens, message);
				} else {
					obj = msgs.generateMsg(messageNo, severity, tokens, message);
				}
			}
		} else {
				obj = CxContext.msgs.generateMsg(messageNo, severity, tokens, message);
		}
		formattedMsg = obj.getFormattedMsg();
		obj = null;
		tokens = null;;
		connType = null;
		return (formattedMsg);
	}


	/**
	 * Returns the business object manager that serves this interface.
	 */
	public AgentBusinessObjectManager getTheMsgInterface() {
		return theAgentBOM;
	}

	public ConnectorInterface getAppConnector() {
	 	return null;
	}
	
	public void suspend() {
		n_suspend();
	}
	protected synchronized native void n_suspend();

	public void resume() {
		n_resume();
	}
	protected synchronized native void n_resume();
  
	/**
	 * Passes a synchronous request from the app connector to the Interchange.
	 * 
	 * @param verb the verb of the request.
	 * @param obj the BusinessObject received from the App Connector; updated with the result.
	 * @param retStatus the return status; updated with the result.
	 */
	public void consumeSync(String verb, StringBucket obj, StringBucket retStatus)  {
		BusinessObject bo;
		ReturnStatusDescriptor rsd;
		if (AppEndConfig.traceLevel >= 2){
			theAgentBOM.trace("Received Consume BusObj from App Connector.  Posting to Interchange.");
		}	
		try {
			StringMessage theObj;
			if ( obj.content != null)
				theObj = new StringMessage( obj.content, true);
			else
				theObj = new StringMessage(obj.content_list);

			bo = new BusinessObject ( theObj );
			theObj = null;

			if ( retStatus.content != null)
				theObj = new StringMessage ( retStatus.content, StringMessage.DEFAULT_DELIMITER);
			else
				theObj = new StringMessage ( retStatus.content_list);

			rsd = new ReturnStatusDescriptor (theObj);
			theObj = null;
			theAgentBOM.consumeSync(verb, bo, rsd);
			if ( obj.content_list == null)
				obj.content = bo.toStringMessage().toString();
			else
				obj.content_list = bo.toStringMessage().toList();
			bo = null;
			if ( retStatus.content_list == null)
				retStatus.content = rsd.toStringMessage().toString();
			else
				retStatus.content_list = rsd.toStringMessage().toList();
			rsd = null;
		}
		catch (BusObjSpecNameNotFoundException bosnnfe) {
			if (AppEndConfig.traceLevel >= 2){
				theAgentBOM.trace("BusObjNativeInterface.consumeSync error:" + bosnnfe.toString());
			}
			bo = null;
			failed(retStatus, bosnnfe);
		}
		catch (CxObjectInvalidAttrException ex){
			if (AppEndConfig.traceLevel >= 2){
				theAgentBOM.trace("BusObjNativeInterface.consumeSync error:" + ex.toString());
			}
			failed(retStatus, ex);
		}
        catch (SerializationVersionFormatException ex) {
			if (AppEndConfig.traceLevel >= 2){
				theAgentBOM.trace("BusObjNativeInterface.consumeSync error:" + ex.toString());
			}
			failed(retStatus, ex);
		}
	}

	/**
	 * A request that could not be read is not sent: its status becomes -1 with the error, written
	 * in the form the status came in.
	 */
	private static void failed(StringBucket retStatus, Exception e) {
		StringMessage status = new ReturnStatusDescriptor(-1, e.toString()).toStringMessage();
		if ( retStatus.content_list == null)
			retStatus.content = status.toString();
		else
			retStatus.content_list = status.toList();
	}
	/**
	 * Get developer defined collaboration names from the running Java code.
	 * 
	 * @return String containing collaboration names for the app connector running this method.
	 */
	public String getCollabNames(){
		if (AppEndConfig.traceLevel >= 2){
			theAgentBOM.trace("getCollabNames called");
		}
		String[] collabList = theAgentBOM.getCollabNames();
		StringMessage sm = new StringMessage();
		if (collabList != null){
			for (int i=0; i<collabList.length; i++) {
				sm.appendField (collabList[i]);
				
			}
		}
		return sm.toString();
	}

	public void setTraceLevel (String traceLevel) {
		if (AppEndConfig.traceLevel >= 2) 
					theAgentBOM.trace("Updating trace level.");
		n_setTraceLevel (Integer.valueOf(traceLevel).intValue());
		return;
	}
	
	private synchronized native void  n_setTraceLevel(int traceLevel);

	public void TraceWrite(String appName, int traceLevel, String connectorType, String srcPositionStr, String traceMsg) {
		int appTraceLevel = AppEndConfig.traceLevel;
        if (appTraceLevel >= traceLevel) {
            		theAgentBOM.trace(connectorType, srcPositionStr, traceMsg);
        }
    }
}
