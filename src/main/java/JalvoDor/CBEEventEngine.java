package JalvoDor;

import PrineVel.BusinessObject;
import PrineVel.CxContext;

import com.ibm.events.EventsException;
import com.ibm.events.emitter.Emitter;
import com.ibm.events.emitter.EmitterException;
import com.ibm.events.emitter.EmitterFactory;
import com.ibm.events.emitter.SendFailureException;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.eclipse.hyades.logging.events.cbe.CommonBaseEvent;
import org.eclipse.hyades.logging.events.cbe.EventFactory;
import org.eclipse.hyades.logging.events.cbe.EventFactoryFactory;
import org.eclipse.hyades.logging.events.cbe.Situation;

/**
 * 
 * The CBEEventEngine class sends Common Event Infrastructure events (as CBEs) for Adapter Lifecycle, Request 
 * and Delivery event types.  This class is designed specifically
 * for use by an Adapter Foundation Class based connector agent.
 *
 */
public class CBEEventEngine {
	
private static final String copyright = "(C) Copyright Sample Vendor 2004.";

//	Static variables
private static Emitter _emitter = null;
private static EventFactory _eventFactory = null;
/**
 * Closed and recreated whenever a new emitter has to be obtained, see getEmitter.
 */
private static Context _ctx = null;
private static EmitterFactory _emitterFactory = null;
/**
 * Static and shared by all callers. validateForRequiredParms resets it at the start of each call.
 */
private static boolean _firstMissingParm;
/**
 * Starts true and is switched off only by disableFurtherProcessing. It is static, so one failure
 * stops event emission for every caller in the process.
 */
private static boolean _ceiServerConnection = true;

// Manifest Values: Definitions for Adapter Lifecycle and Request/Delivery processing
private static final String PARM_DELIM = ", ";
private static final String TRACE_DELIM = ": ";
private static final String TRACE_EVENT_EMITTED_MESSAGE = "Event Emitted";

private static final String UPDATE_SITUATION = "Update";
private static final String RETRIEVE_SITUATION = "Retreive";

// Manifest Values:  Definitions for CBE Common Situation parms and constants

// CBE SC ID parameter names for the cbeEvent method 
private static final String TYPE_PARM_NAME = "type";
private static final String SOURCE_COMPONENT_NAME_PARM_NAME = "sourceComponentName";
private static final String SOURCE_COMPONENT_TYPE_PARM_NAME = "sourceComponentType";
private static final String SOURCE_COMPONENT_ID_TYPE_PARM_NAME = "sourceComponentIdType";
private static final String SOURCE_LOCATION_NAME_PARM_NAME = "sourceLocationName";
private static final String SOURCE_LOCATION_TYPE_PARM_NAME = "sourceLocationType";
private static final String SOURCE_SUBCOMPONENT_NAME_PARM_NAME = "sourceSubcomponentName";
private static final String EVENT_SITUATION_DISPOSITION_PARM_NAME = "eventSituationDispostion";
private static final String EVENT_REASONING_SCOPE_PARM_NAME = "eventReasoningScope";

// CBE Event Processing Methods for defined processing scenarios

/**
 * This form of method cbeAdapterStartEvent emits an Adapter Start CBE.  
 * 
 * @param	applicationName						- Application Name
 * @param	sourceComponentName					- Adapter Name
 * @param	sourceComponentExecutionEnvironment	- Execution environment of the Adapter
 * @param	sourceLocationName					- Location of the Adapter
 * @param	sourceSubcomponentName				- Subcomponent Name
 * @param	isEventStatusSuccessful				- True if start was successful
 * @param	eventSituationDisposition			- Reason for reporting, START_INITIATED|START_COMPLETED|RESTART_INITIATED (see CEI references for detail)
 * 
 */
public static String cbeAdapterStartEvent(String applicationName, String sourceComponentName,
		String sourceComponentExecutionEnvironment, String sourceLocationName, String sourceSubcomponentName, 
		boolean isEventStatusSuccessful, String eventSituationDisposition)  throws CBEInvalidParameterException, CBEException 
{
	String sourceComponentIdType = "Application";
	String sourceLocationType = "Hostname";
	String sourceLocationId = null;
	String sourceLocationIdType = null;
	String eventReasoningScope = "INTERNAL";
	
	return cbeEvent( "ADAPTER_START", applicationName, sourceComponentName, "ADAPTER", 
			sourceComponentIdType, sourceComponentExecutionEnvironment, sourceLocationName, sourceLocationType,
			sourceSubcomponentName, sourceLocationId, sourceLocationIdType, eventReasoningScope,
			isEventStatusSuccessful, eventSituationDisposition, null);
}

/**
 * This form of method cbeAdapterStartEvent emits an Adapter Start CBE  
 * using a CBEEngineData instance properly populated with the values for an Adapter.
 * 
 * @param	cbeEngineData				- CBEEngineData instance with values populated
 * @param	isEventStatusSuccessful		- True if start was successful
 * @param	eventSituationDisposition	- Reason for reporting (see CEI references for detail)
 * 
 */
public static String cbeAdapterStartEvent(CBEEngineData cbeEngineData, boolean isEventStatusSuccessful,
		String eventSituationDisposition) throws CBEInvalidParameterException, CBEException {
    
	return cbeAdapterXEvent("ADAPTER_START", cbeEngineData, isEventStatusSuccessful, eventSituationDisposition);
	
}


/**
 * This form of the method cbeAdapterStopEvent emits an Adapter Stop CBE  
 * using a CBEEngineData instance properly populated with the values for an Adapter.
 * 
 * @param	cbeEngineData				- CBEEngineData instance with values populated
 * @param	isEventStatusSuccessful		- True if stop was successful
 * @param	eventSituationDisposition	- Reason for reporting (see CEI references for detail)
 * 
 */
public static String cbeAdapterStopEvent(CBEEngineData cbeEngineData, boolean isEventStatusSuccessful,
		String eventSituationDisposition) throws CBEInvalidParameterException, CBEException {
    
	return cbeAdapterXEvent("ADAPTER_STOP", cbeEngineData, isEventStatusSuccessful, eventSituationDisposition);
	
}

/**
 * This form of the method cbeAdapterTimeoutEvent emits an Adapter Timeout CBE  
 * using a CBEEngineData instance properly populated with the values for an Adapter.
 * 
 * @param	cbeEngineData				- CBEEngineData instance with values populated
 * @param	isEventStatusSuccessful		- True if the event was successful
 * @param	eventSituationDisposition	- Reason for reporting (see CEI references for detail)
 * 
 */
public static String cbeAdapterTimeoutEvent(CBEEngineData cbeEngineData, boolean isEventStatusSuccessful,
		String eventSituationDisposition) throws CBEInvalidParameterException, CBEException {
    
	return cbeAdapterXEvent("ADAPTER_TIMEOUT", cbeEngineData, isEventStatusSuccessful, eventSituationDisposition);
	
}


/**
 * This form of the method emits CBE events 
 * for Request, Delivery, Adapter Start, Adapter Stop and
 * Adapter Timeout Event types.  
 * <p>
 * The type parameter determines which of the other 
 * parameters are required.  
 * <p>
 * The eventSituationDisposition parameter is not
 * required for all event types.  When not required,
 * an empty string may be passed for the parameter.
 * 
 * @param	type	Documented as one of: REQUEST, DELIVERY, ADAPTER_START, ADAPTER_STOP, ADAPTER_TIMEOUT
 * @param	applicationName The application name of the CBE source component.
 * @param   sourceComponentName The value for the CBE SourceComponentIdentifier field in the CBE.
 * @param   sourceComponentType The value for the CBE SourceComponentTypeReferenceIdentifier field in the CBE.
 * @param	sourceComponentExecutionEnvironment The execution environment of the source component.
 * @param	sourceLocationName  The value for the CBE SourceLocationIdentifier field in the CBE. Typically, this is an IP address or hostname value.
 * @param   sourceSubcomponentName The value for the CBE SourceSubcomponentIdentifier field container SourceSubcomponentIdentifier in the CBE.
 * @param   reasoningScope	Indicates if the CBE is being emitted as a result of an event with an external or internal focus.  Valid values are EXTERNAL or INTERNAL.
 * @param	isEventStatusSuccessful	True if the event was successful
 * @param	eventSituationDisposition	Reason for reporting (see CEI references for detail)
 * @param	businessObject	The keys of the business object will be added as extended data to the CommonBaseEvent.
 * 
 */
public static String cbeEvent(String type, String applicationName, String sourceComponentName,
		String sourceComponentType, String sourceComponentExecutionEnvironment, String sourceLocationName,
		String sourceSubcomponentName, String reasoningScope, boolean isEventStatusSuccessful, 
		String eventSituationDisposition, BusinessObject businessObject) 
	throws CBEInvalidParameterException, CBEException {

	String sourceComponentIdType = "Application";
	String sourceLocationType = "Hostname";
	String sourceLocationId = null;
	String sourceLocationIdType = null;

	return cbeEvent(type, applicationName, sourceComponentName, sourceComponentType, 
			sourceComponentIdType, sourceComponentExecutionEnvironment, sourceLocationName, sourceLocationType,
			sourceSubcomponentName, sourceLocationId, sourceLocationIdType, reasoningScope,
			isEventStatusSuccessful, eventSituationDisposition, businessObject);
}

/**
 * This private form of the method emits CBE events 
 * for Adapter Start, Adapter Stop and
 * Adapter Timeout Event types.  It is used by the three core CEI events methods (above)
 * 
 * @param	type	Will be one of ADAPTER_START, ADAPTER_STOP, ADAPTER_TIMEOUT
 * @param	cbeEngineData Instance of CBEEngineData for element selection
 * @param	isEventStatusSuccessful	True if the event was successful
 * @param	eventSituationDisposition	Reason for reporting (see CEI references for detail)
 * 
 */
private static String cbeAdapterXEvent(String type, CBEEngineData cbeEngineData, boolean isEventStatusSuccessful,
		String eventSituationDisposition) 
	throws CBEInvalidParameterException, CBEException {

	String sourceComponentName = cbeEngineData.getComponentName();
	String sourceComponentType = "ADAPTER";
	String sourceComponentIdType = "Application";
	String sourceComponentId = cbeEngineData.getExecutionEnvironment();
	String sourceLocationName = cbeEngineData.getLocation();
	String sourceLocationType = "Hostname";
	String sourceSubcomponentName = cbeEngineData.getSubComponentName();
	String sourceLocationId = null;
	String sourceLocationIdType = null;
	String eventReasoningScope = "INTERNAL";
	
	return cbeEvent(type, cbeEngineData.getApplicationName(), sourceComponentName,
			sourceComponentType, sourceComponentIdType, sourceComponentId,
			sourceLocationName, sourceLocationType, sourceSubcomponentName,
			sourceLocationId, sourceLocationIdType, 
			eventReasoningScope, isEventStatusSuccessful, eventSituationDisposition,
			null);
	
}

/**
 * This method emits a request CBE event for a given business object and status value.
 * 
 * @param	cbeEngineData	Instance of CBEEngineData for element selection
 * @param	isEventStatusSuccessful	where true indicates event was successful
 * @param 	businessObject  The businessObject provides the business element data for the CBE
 * 
 */
public static String cbeRequestEvent(CBEEngineData cbeEngineData,
		boolean isEventStatusSuccessful, BusinessObject businessObject) 
	throws CBEInvalidParameterException, CBEException {

	return cbeActionXEvent("REQUEST", cbeEngineData, isEventStatusSuccessful, businessObject);
}

/**
 * This method emits a delivery CBE event for a given business object and status value.
 * 
 * @param	cbeEngineData	Instance of CBEEngineData for element selection
 * @param	isEventStatusSuccessful	where true indicates event was successful
 * @param 	businessObject  The businessObject provides the business element data for the CBE
 * 
 */
public static String cbeDeliveryEvent(CBEEngineData cbeEngineData,
		boolean isEventStatusSuccessful, BusinessObject businessObject) 
	throws CBEInvalidParameterException, CBEException {

	return cbeActionXEvent("DELIVERY", cbeEngineData, isEventStatusSuccessful, businessObject);
}

/**
 * cbeActionXEvent emits a Request or Delivery CBE for a business object
 * using the values of a CBEEngineData instance.
 * 
 * @param	type	REQUEST or DELIVERY
 * @param	cbeEngineData	Instance of CBEEngineData for element selection
 * @param	isEventStatusSuccessful	where true indicates event was successful
 * @param 	businessObject  The businessObject provides the business element data for the CBE
 * 
 */
private static String cbeActionXEvent(String type, CBEEngineData cbeEngineData, 
			boolean isEventStatusSuccessful, BusinessObject businessObject) 
		   throws CBEInvalidParameterException, CBEException  {
	// Set Source Component Data and location fields
	String sourceComponentName = cbeEngineData.getComponentName();
	String sourceComponentType = "ADAPTER";
	String sourceComponentIdType = "Application";
	String sourceComponentId = cbeEngineData.getExecutionEnvironment();
	String sourceLocationName = cbeEngineData.getLocation();
	String sourceLocationType = "Hostname";
	String sourceSubcomponentName = cbeEngineData.getSubComponentName();
	String sourceLocationId = null;
	String sourceLocationIdType = null;
	String eventReasoningScope = "INTERNAL";
	String eventSituationDisposition = "";
	
	return cbeEvent(type, cbeEngineData.getApplicationName(), sourceComponentName,
			sourceComponentType, sourceComponentIdType, sourceComponentId,
			sourceLocationName, sourceLocationType, sourceSubcomponentName,
			sourceLocationId, sourceLocationIdType, 
			eventReasoningScope, isEventStatusSuccessful, eventSituationDisposition,
			businessObject);
	
}

/**
 * cbeEvent method creates a new instance of CommonBaseEvent
 * with a Situation matching the event type and emits it.
 * @param   type	Documented as one of: REQUEST, DELIVERY, ADAPTER_START, ADAPTER_STOP, ADAPTER_TIMEOUT
 * @param	applicationName The application name of the CBE source component.
 * @param   sourceComponentName The value for the CBE SourceComponentIdentifier field in the CBE. <b>Required</b> for REQUEST, DELIVERY and ADAPTER Event Types
 * @param   sourceComponentType The value for the CBE SourceComponentTypeReferenceIdentifier field in the CBE. <b>Required</b> for REQUEST, DELIVERY and ADAPTER Event Types
 * @param	sourceComponentIdType Typically the value "Application".
 * @param	sourceComponentExecutionEnvironment The execution environment of the source component.
 * @param	sourceLocationName  The value for the CBE SourceLocationIdentifier field in the CBE. Typically, this is an IP address or hostname value.
 * @param	sourceLocationType Typically the value "Hostname".
 * @param   sourceSubcomponentName The value for the CBE SourceSubcomponentIdentifier field container SourceSubcomponentIdentifier in the CBE.
 * @param	sourceLocationId  Optional, typically null.
 * @param	sourceLocationIdType  Optional, typically null.
 * @param	reasoningScope	Indicates if the CBE is being emitted as a result of an event with an external or internal focus.  Valid values are EXTERNAL or INTERNAL.
 * @param	isEventStatusSuccessful	where true indicates event was successful
 * @param	eventSituationDisposition Reason for reporting, e.g. START_INITIATED
 * @param	businessObject	Optional business object whose keys are added as extended data
 * 
 */
private static String cbeEvent(String type, String applicationName, String sourceComponentName,
		String sourceComponentType, String sourceComponentIdType, String sourceComponentExecutionEnvironment,
		String sourceLocationName, String sourceLocationType, String sourceSubcomponentName,
		String sourceLocationId, String sourceLocationIdType,
		String reasoningScope, boolean isEventStatusSuccessful, 
		String eventSituationDisposition, BusinessObject businessObject) 
	throws CBEInvalidParameterException, CBEException {
	
	// Once any failure has called disableFurtherProcessing this flag stays false, because nothing
	// in this class sets it back to true. Every later call then returns "UNDETERMINED" without
	// building or sending an event, and callers get that string in place of a global instance id.
	if (!_ceiServerConnection)
	{
		
		traceCEI("Possible loss of CEI Server Connection or Configuration Problem was detected",
		"CEI Event processing was disabled");
		
		return "UNDETERMINED";
		
	} 
	
	// Local variables
	CommonBaseEvent cbe;
	String localInstanceId = null;
	String eventVerb = null;
	String sourceComponentSubcomponentSubcomponentIdentifier = "UNDETERMINED";
	String extensionName = "UNDETERMINED";
	String globalInstanceID = "UNDETERMINED";
	String eventDisposition;
	
	// Process input parameters as necessary; create the CEI objects necessary for emitting an event.
	// The local instance ID is constructed from 1) the CBE type value, 2) the Business Object name
	// and 3) the Business Object Event Id
	StringBuffer sb;
	if (businessObject != null) {
		
   		sb = new StringBuffer();
   		// Example: type "REQUEST", business object name "Customer" and event id 42 give the local
   		// instance id "requestCustomer#42". A null type throws NullPointerException here.
   		sb.append(type.toLowerCase()).append(businessObject.getName()).append("#").append(businessObject.getObjectEventId());
   		localInstanceId = sb.toString();
 	
   		eventVerb = businessObject.getVerb();
		// The business object name replaces any sourceSubcomponentName the caller passed. Because
		// of this, the required-parameter check sees the business object name and not the caller's
		// value.
		sourceComponentSubcomponentSubcomponentIdentifier = businessObject.getName();
		// The business object name is used as the subcomponent name
		sourceSubcomponentName = businessObject.getName();
		
	} else if (isAdapterType(type)) {
		// Establish the situation verb and the SourceComponentSubcomponentIdentifer value for other than business objects (e.g. it requires the Adapter start, stop or timeout verb)
		eventVerb = verbFromType(type);
        // With the verb "START" this gives the extension name "startADAPTER".
        sourceComponentSubcomponentSubcomponentIdentifier = "ADAPTER"; 
        
	} else {
		// A REQUEST or DELIVERY with no business object gets "UNDETERMINED" for the verb, the
		// identifier and the subcomponent name. Its extension name then becomes
		// "undeterminedUNDETERMINED".
		eventVerb = "UNDETERMINED";
		sourceComponentSubcomponentSubcomponentIdentifier = "UNDETERMINED";
		sourceSubcomponentName = "UNDETERMINED";
	}

   	sb = new StringBuffer();
	// Example: business object verb "Create" and name "Customer" give "createCustomer". A business
	// object whose getVerb returns null makes this line throw NullPointerException.
	sb.append(eventVerb.toLowerCase()).append(sourceComponentSubcomponentSubcomponentIdentifier);
   	extensionName = sb.toString();
   	
	// Validate processing parameters for CBE use
	validateForRequiredParms(type, sourceComponentName, sourceComponentType, sourceComponentIdType, 
						     sourceLocationName, sourceLocationType, sourceSubcomponentName,
							 reasoningScope, eventSituationDisposition);
	validateEventSituation(type,  eventSituationDisposition);	
	
	// Validate the Adapter Foundation Class Connector Agent CEI environment
	EventFactory eventFactory = getEventFactory();
	// This failure throws without calling disableFurtherProcessing, so later calls still try
	// again.
	if (eventFactory == null) {
		throw new CBEException("Unable to obtain an EventFactory using org.eclipse.hyades.logging.events.cbe.EventFactoryFactory.createEventFactory()");
	}
	eventDisposition = eventDispositionString (isEventStatusSuccessful);

	validateEventSituation(type,  eventSituationDisposition);

	// Create the CommonBaseEvent, set its time, its source component id,
	// its situation and finally its local instance ID.
	cbe = eventFactory.createCommonBaseEvent();
	// The creation time is taken from the local clock when the event is built, before the send and
	// any trace output.
	cbe.setCreationTimeAsLong(System.currentTimeMillis());
	// The arguments follow the parameter order of setSourceComponentId. localInstanceId is null
	// when no business object was given.
	cbe.setSourceComponentId(applicationName, 
						    // application name 
							sourceComponentName, 
							// component name
							sourceSubcomponentName, 
							// subcomponent name
							sourceComponentType, 
							// component type
							sourceComponentIdType, 
							// The usually accepted type is 'Application'
							sourceComponentExecutionEnvironment, 
							// The 'execution environment'
							localInstanceId,
							// the local instance ID
							sourceLocationName, 
							// The 'location name'
							sourceLocationType, 
							// the 'location type'
							sourceLocationId, 
							// usually null
							sourceLocationIdType);
							// usually null
	eventFactory.createSituation();
	
	// Create a new Situation object based upon the event type
	// e.g. Start, Stop, Timeout, Request, Delivery.  The  
	// isEventStatusSuccessful input parameter is
	// converted to a String value "SUCCESSFUL" or "UNSUCCESSFUL" and
	// processed in the resulting situation object.
	Situation situation;
	// An unrecognised type passes both validation calls and is rejected only at this point, after
	// the event has been created. Nothing is emitted in that case, and processing is not disabled.
	if (isAdapterType(type)) 
		
		situation = getSituationForAdapterType(type,  
			reasoningScope, 
			// e.g. EXTERNAL, INTERNAL
			eventSituationDisposition, 
			// e.g. START_INITIATED,
			// START_COMPLETED
			eventDisposition);
			// SUCCESSFUL or UNSUCCESSFUL
	else if (isRequestType(type) || isDeliveryType(type)) {
		
		situation = getSituationForRequestOrDeliveryType(
		reasoningScope,
		eventDisposition,
		businessObject);
		
	}
	else
		throw new CBEInvalidParameterException(type, TYPE_PARM_NAME, type);
	
	cbe.setSituation(situation);
	
	// Set the local instance ID (null when no business object is given)
	cbe.setLocalInstanceId(localInstanceId);

	// The extension name is the lower case verb followed by the business object or adapter name
	cbe.setExtensionName(extensionName);							

	// Append the business object keys as extended data
	// and then emit the event
	globalInstanceID = emitEvent(addExtendedData(cbe, businessObject));

	// Return the globalInstanceID
	return globalInstanceID;

}

/**
 * addExtendedData adds a string representation of the BO Keys context as
 * an ExtendedData element.
 */
private static CommonBaseEvent addExtendedData(CommonBaseEvent cbe, BusinessObject businessObject)
		throws CBEException {
	
	// With a null business object the event is returned unchanged.
	if (businessObject != null){
		
		String extElementString = null; 
		
		try {
			
			// If the keys cannot be read, this is traced at level 1 and the event is still sent,
			// without extended data.
			extElementString = businessObject.dumpBOKeys();
			
		} catch (Exception e) {
			if (AppEndConfig.traceLevel >= 1)
			trace("CBEEventEngine: addExtendedData: Unexpected problem obtaining BO Keys, extended data not added to event");
		}
		
		if (extElementString != null) {
			
			try {
				
				// An EventsException here aborts the whole emission with CBEException, and the
				// event is not sent. A NullPointerException only skips the extended data. Neither
				// path disables further processing.
				CBEExtendedDataElementBuilder eb = new CBEExtendedDataElementBuilder();
				cbe.addExtendedDataElement(eb.getExtendedDataElement(extElementString));
				
			} catch (EventsException e){
				
				if (AppEndConfig.traceLevel >= 5) {
					trace("addExtendedData: An Events Exception is thrown trying to build an extended data element");
					// dumpBOKeys is called a second time, only to put the keys into the trace.
					trace("addExtendedData: The business object keys being processed are " + businessObject.dumpBOKeys());
				}
				throw new CBEException("An Events Exception is thrown when trying to build an extended data element.");
			} catch (NullPointerException e1){
				if (AppEndConfig.traceLevel >= 5) 
					trace("addExtendedData: A NullPointerException is thrown trying to build an extended data element. Probable cause is malformed business object.  Extended data will not be added to the event.");
			}
		}	
	}
	return cbe;
}


/**
 * emitEvent method Sends the CommonBaseEvent 
 * to the CEI eventServer and returns a global instance Id.  This method determines
 * the emitter synchronization mode based upon the capabilities
 * of the connected CEI Server.
 */
private static String emitEvent(CommonBaseEvent cbe) throws CBEException
{
	int sendMode;
	// This is returned unchanged when a SendFailureException is caught, because that handler does
	// not rethrow.
	String globalInstanceId = "unknown";		// return string
	
	try {
		
		// Create an Emitter if necessary
		getEmitter();
		
		// Set the Emitter's 'SendMode'; send mode will be determined by the
		// capabilities of the CEI Server implementation
		if (_emitter.isSynchronizationModeSupported(1))
		{
			// The server's support for mode 1 is queried again on every emission, so the mode can
			// change between events.
			sendMode = 1; // asynchronous, preferred
			traceCEI("CEI Server is configured to support the prefered Asynchronous Mode",
			"Event will be emitted in Asynchronous Mode.");
			
		} else {
			
			sendMode = 0; // synchronous, backup general protocol
			traceCEI("CEI Server is NOT configured to support the prefered Asynchronous Mode.", 
			"Event will be emitted in Synchronous Mode: Performance will be negatively impacted.");
			
		}
		
		globalInstanceId = _emitter.sendEvent(cbe,
		 sendMode,
		 12);
		 traceCEIEvent(cbe);
		 // Event Emitted successfully
		
	} catch (SendFailureException se){
		
		// The event is dumped to the trace and emission is switched off. The caller receives
		// "unknown" rather than an exception.
		traceCEIEvent("CBEEventEngine.emitEvent: Emitter.sendEvent method failed.  Event Dump", cbe);
		disableFurtherProcessing();
		
	} catch (EventsException ee) {
		
		traceCEIEvent("CBEEventEngine.emitEvent: Emitter.sendEvent method failed.  Event Dump", cbe);
		disableFurtherProcessing();
		throw new CBEException(new StringBuffer("CBEEventEngine.emitEvent: Emitter.sendEvent method failed. Global Instance Id: ").append(globalInstanceId).toString(), ee);
		
	} catch (CBEException ce) {
		
		traceCEIEvent("CBEEventEngine.emitEvent: Emitter.sendEvent method failed after attempting to obtain Emitter.  Event Dump", cbe);
		// A CBEException in this block comes from obtaining the emitter. Dropping the cached
		// emitter forces a full rebuild of context, factory and emitter if emission is attempted
		// again.
		_emitter = null;
		disableFurtherProcessing();
		throw new CBEException(new StringBuffer("CBEEventEngine.emitEvent: Emitter.sendEvent method failed after attempting to obtain Emitter. Global Instance Id: ").append(globalInstanceId).toString(), ce);
		
	} catch (Exception e) {
		// Any other failure, including a runtime exception from sendEvent, also switches emission
		// off for the rest of the process.
		disableFurtherProcessing();
		throw new CBEException("CBEEventEngine.emitEvent: Unexpected exception encountered, possible configuration or server availability problem", e);
	}		
	return globalInstanceId;
}

/**
 * getContextURL method gets the context URL for the InitialContext lookup 
 * into WebSphere.
 */
private static String getContextURL() throws CBEException
{
	// A missing property throws CBEException. getContext catches it with its general handler,
	// disables processing and wraps it.
	String contextURL = JavaConnectorUtil.getConfigProp("CommonEventInfrastructureContextURL");
	if (contextURL == null) {
		throw new CBEException("CBEEventEngine.getContextURL: Unable to obtain configuration property: CommonEventInfrastructureContextURL");
	}
	traceCEI("CBEEventEngine.getContextURL: Property CommonEventInfrastructureContextURL obtained", contextURL);
	return contextURL;
}

/**
 * private closeContext method for closing context, nulls value to
 * permit re-creation, intended to be called if intermittent
 * problems are encountered
 */
private static void closeContext() throws CBEException {
		

	// _ctx is cleared even when close fails, so the next getContext always builds a fresh
	// InitialContext.
	if (_ctx != null) {
		try {
			
			_ctx.close();
			_ctx = null; // create new on demand
			traceCEImsg("Existing CEI Server Naming Context closed and set to null.");
			
		} catch (NamingException e) {
			
			traceCEImsg("Attempt to close existing context with CEI server failed.");
			_ctx = null; // create is permitted on demand
			
		}
	}
}


/**
 * private getContext method obtains the InitialContext for lookup of the
 * EmitterFactory
 */
private static Context getContext() throws CBEException
{
	// Built lazily from the WebSphere naming factory and the configured provider URL. Any failure
	// disables event emission for good.
	if (_ctx == null) {
		
		try {
			Hashtable<Object,Object> ht = new Hashtable<Object,Object>();
			String contextFactory = JavaConnectorUtil.getConfigProp("CommonEventInfrastructureContextFactory");
			ht.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory != null ? contextFactory :
			"com.ibm.websphere.naming.WsnInitialContextFactory");
			ht.put(Context.PROVIDER_URL, getContextURL());
			_ctx = new InitialContext(ht);
			traceCEImsg(new StringBuffer("CBEEventEngine.getContext: InitialContext obtained: ").append(_ctx.toString()).toString());
			
		} catch (NamingException e) {
			disableFurtherProcessing();
			throw new CBEException(
			"CBEEventEngine.getContext: Unable to obtain InitialContext", e);
			
		} catch (Exception e) {
			disableFurtherProcessing();
			throw new CBEException("CBEEventEngine.getContext: Unexpected exception encountered, possible configuration problem", e);
		}
	}
	return _ctx;
}

/**
 * getEmitterFactory method gets the instance of EmitterFactory as a static
 * variable.
 */
private static EmitterFactory getEmitterFactory() throws CBEException
{
	if (_emitterFactory == null) {
		Context ctx = getContext();
		try {
			// A lookup result that is not an EmitterFactory fails the cast and lands in the
			// general Exception handler.
			_emitterFactory =
			(EmitterFactory) ctx.lookup("com/ibm/events/configuration/emitter/Default");
			traceCEImsg(new StringBuffer("CBEEventEngine.getEmitterFactory: EmitterFactory obtained: ").append(_emitterFactory.toString()).toString());
			
		} catch (NamingException ne) {
			disableFurtherProcessing();	
			throw new CBEException("CBEEventEngine.getEmitterFactory: Unable to obtain EmitterFactory", ne);
			
		} catch (Exception e) {
			disableFurtherProcessing();
			throw new CBEException("CBEEventEngine.getEmitterFactory: Unexpected exception encountered, possible configuration problem", e);
		}
	} // end if _emitterFactory is null
	
	return _emitterFactory;
}

/**
 * getEmitter method gets the instance of Emitter as a static variable.
 */
private static Emitter getEmitter() throws CBEException
{
	// Creating an emitter always discards the current context and factory first. Every new emitter
	// therefore comes from a freshly looked-up factory.
	if (_emitter == null) {
		
		// Closing the current context causes another to
		// be created on demand along with the emitterFactory.
		closeContext();		
		// getEmitterFactory looks the factory up again only when this field is null.
		_emitterFactory = null;   // force emitter factory refresh
		getEmitterFactory();

		try {
			_emitter = _emitterFactory.getEmitter();
			traceCEImsg(new StringBuffer("CBEEventEngine.getEmitter: Emitter instance obtained: ").append(_emitter.toString()).toString());
			
		} catch (EmitterException ee) {
			disableFurtherProcessing();
			throw new CBEException("CBEEventEngine.getEmitter: Unable to obtain emitter", ee);
			
		} catch (EventsException eex) {
			disableFurtherProcessing();
			throw new CBEException("CBEEventEngine.getEmitter: Unable to obtain emitter", eex);
			
		} catch (Exception e1) {
			
			disableFurtherProcessing();
			throw new CBEException("CBEEventEngine.getEmitter: Unexpected exception encountered, possible configuration problem", e1);
			
		}
	}
	return _emitter;
}

/**
 * getEventFactory creates the _eventFactory instance of EventFactory
 * on first use.
 */
private static EventFactory getEventFactory()
{
	if (_eventFactory == null) {
		_eventFactory = EventFactoryFactory.createEventFactory();
		traceCEImsg(new StringBuffer("CBEEventEngine.getEventFactory: EventFactory obtained: ").append(_eventFactory.toString()).toString());
	}
	return _eventFactory;
}

/** eventDispositionString provides a textual description of the result of processing
 * specified by the method caller (e.g. an Adapter Start, Delivery or Request Event)
 * the values are used in the situation of the event.
 */
private static String eventDispositionString(boolean isEventStatusSuccessful)
{
	if (isEventStatusSuccessful)
		return "SUCCESSFUL";
	else
		return "UNSUCCESSFUL";
}

/** validateEventSituation processing considers context of a particular Adapter Lifecycle
 *  event and ensures that the eventSituation is appropriate to the context of
 *  certain Adapter event types. See the eventSituation
 *  values to evaluate the purpose of this validation.
 *  
 */
private static void validateEventSituation(String type,  String eventSituationDisposition) 
	throws CBEInvalidParameterException{

	// Only adapter types are checked. For REQUEST and DELIVERY the disposition is ignored, which
	// is why an empty string is accepted there. Comparisons are case-sensitive, and a null
	// disposition for an adapter type throws NullPointerException.
	if (isAdapterType(type)) {
		
		// ADAPTER_START accepts exactly START_INITIATED, START_COMPLETED or RESTART_INITIATED.
		if (type.equals("ADAPTER_START")) {
			if (!(
					(eventSituationDisposition.equals("START_INITIATED")) ||
					(eventSituationDisposition.equals("START_COMPLETED")) ||
					(eventSituationDisposition.equals("RESTART_INITIATED")) 
					)
					)
				throw new CBEInvalidParameterException(type, EVENT_SITUATION_DISPOSITION_PARM_NAME, eventSituationDisposition);
			
		} else if (type.equals("ADAPTER_STOP")) {
			if (!(
					(eventSituationDisposition.equals(" STOP_INITIATED")) ||
					(eventSituationDisposition.equals(" STOP_COMPLETED")) ||
					(eventSituationDisposition.equals(" PAUSE_INITIATED")) ||
					(eventSituationDisposition.equals(" ABORT_INITIATED")) 
					)
					)
				throw new CBEInvalidParameterException(type, EVENT_SITUATION_DISPOSITION_PARM_NAME, eventSituationDisposition);
			
		} else if (type.equals("ADAPTER_TIMEOUT")) {
			// ADAPTER_TIMEOUT accepts exactly AVAILABLE, CLOSED, FREED or INUSE.
			if (!(
					(eventSituationDisposition.equals("AVAILABLE")) ||
					(eventSituationDisposition.equals("CLOSED")) ||
					(eventSituationDisposition.equals("FREED")) ||
					(eventSituationDisposition.equals("INUSE"))  
					)
					)
				throw new CBEInvalidParameterException(type, EVENT_SITUATION_DISPOSITION_PARM_NAME, eventSituationDisposition);		
		} 
	}
}


/**
 * validateForRequiredParms collects the names of the parameters that are required
 * for the given event type but empty, and throws a CBEInvalidParameterException
 * listing them when _firstMissingParm is set.
 */
private static void validateForRequiredParms(String type,
	String sourceComponentName, String sourceComponentType,
	String sourceComponentIdType, String sourceLocationName,
	String sourceLocationType, String sourceSubcomponentName,
	String eventReasoningScope, String eventSituationDisposition) 
			throws CBEInvalidParameterException
	{
	StringBuffer missingParms = new StringBuffer();
	_firstMissingParm = false;
	
	// Test for insufficient Source Component Data parms, ALL must be present	
	if (isDeliveryType(type) ||
		isRequestType(type) ||
		isAdapterType(type))
		
	{
		
		// Here "empty" means null or zero length. A string of spaces counts as present.
		if (isEmpty(sourceComponentName)) 
			appendMissingParm(missingParms, SOURCE_COMPONENT_NAME_PARM_NAME);
		if (isEmpty(sourceComponentType)) 
			appendMissingParm(missingParms, SOURCE_COMPONENT_TYPE_PARM_NAME);
		if (isEmpty(sourceComponentIdType)) 
			appendMissingParm(missingParms, SOURCE_COMPONENT_ID_TYPE_PARM_NAME);
		if (isEmpty(sourceLocationName)) 
			appendMissingParm(missingParms, SOURCE_LOCATION_NAME_PARM_NAME);
		if (isEmpty(sourceLocationType)) 
			appendMissingParm(missingParms, SOURCE_LOCATION_TYPE_PARM_NAME);
		if (isEmpty(sourceSubcomponentName)) 
			appendMissingParm(missingParms, SOURCE_SUBCOMPONENT_NAME_PARM_NAME);		
	}
	
	// Test third tier Parameters
	if (isAdapterType(type)){
		
		if (isEmpty(eventReasoningScope)) 
			appendMissingParm(missingParms, EVENT_REASONING_SCOPE_PARM_NAME);
		if (isEmpty(eventSituationDisposition))
			appendMissingParm(missingParms, EVENT_SITUATION_DISPOSITION_PARM_NAME);	
		
	}
	
	if (_firstMissingParm)
		throw new CBEInvalidParameterException(type, missingParms.toString());
	
}

/**
 * appendMissingParm method for appending a list of parm names into the passed 
 * StringBuffer object.  Useful for passing out a comprehensive list of invalid parms.
 */
private static StringBuffer appendMissingParm(StringBuffer sb, String parmName) {
	if (isFirstMissingParm())
		sb.append(parmName);
	else
		sb.append(PARM_DELIM).append(parmName);
	
	return sb;
}


/**
 * isFirstMissingParm returns true for the first missing parameter of a validation
 * and sets _firstMissingParm.
 * 
 * @return boolean
 */
private static boolean isFirstMissingParm() {
	boolean first = !_firstMissingParm;
	_firstMissingParm = true;
	
	return first;
}

/**
 * Helper method to test for Request type
 * 
 * @param	type Request type value
 * @return	boolean
 */
private static boolean isRequestType(String type) {

	return type.equals("REQUEST");
}


/**
 * Helper method to test for Delivery type
 * 
 * @param	type Delivery type value
 * @return	boolean
 */
private static boolean isDeliveryType(String type) {
	
	return type.equals("DELIVERY");
}


/**
 * Helper method to test for Adapter Start, Stop or Timeout event type
 * 
 * @param	type Adapter Start, Stop or Timeout type value
 * @return	boolean
 */
private static boolean isAdapterType(String type) {

	// The match is exact and case-sensitive, so "adapter_start" is not an adapter type. A null
	// type throws NullPointerException.
	return ( type.equals("ADAPTER_START") ||
			type.equals("ADAPTER_STOP") ||
			type.equals("ADAPTER_TIMEOUT") );
}  


/**
 * Helper method to extract the event verb from an Adapter start stop or Timeout event type
 * 
 * @param	type Adapter Start, Stop or Timeout type value
 * @return	String verb respective to type
 */
private static String verbFromType(String type) {
	
	String eventVerb;
	
	// Any type other than the three adapter types yields "UNDETERMINED".
	if (type.equals("ADAPTER_START")){
		eventVerb = "START";

	}
	else if (type.equals("ADAPTER_STOP")){
		eventVerb = "STOP";
			
		} else if (type.equals("ADAPTER_TIMEOUT")){
			eventVerb = "TIMEOUT";
			
		} else  {
			eventVerb = "UNDETERMINED";
		}
	
	return eventVerb;
}

/**
 * disableFurtherProcessing sets to false the static variable that causes 
 * all event processing to be ignored.  The first error in a series of conditions
 * will cause this method to be called and then no further event emission attempts
 * will be made.
 */
private static void disableFurtherProcessing() {
	
	/** Trace the fact that CEI Event processing has been disabled
	 */
	traceCEI("Possible loss of CEI Server Connection or Configuration Problem",
			"Event emission disabled");
	
	_ceiServerConnection = false;
}

/**
 * getSituationForAdapterType accesses an EventFactory and 
 * creates and properly populates a
 * new instance of the Situation object type.
 * 
 * @return	Situation
 */
private static Situation getSituationForAdapterType(String type, String reasoningScope, 
		String eventSituationDisposition, String eventDisposition){
	
	Situation situation = getEventFactory().createSituation();
	
	// ADAPTER_TIMEOUT is reported as a connect situation. Only adapter types reach this method;
	// any other type would return a situation with no kind set.
	if (type.equals("ADAPTER_START")) 
		situation.setStartSituation(reasoningScope, 
			// e.g. EXTERNAL, INTERNAL
			eventDisposition, 
			// SUCCESSFUL or UNSUCCESSFUL
			eventSituationDisposition);
			// e.g. START_INITIATED,
			// START_COMPLETED
	
	else if (type.equals("ADAPTER_STOP")) 
		situation.setStopSituation(reasoningScope, 
			eventDisposition, 
			eventSituationDisposition);	
	
	else if (type.equals("ADAPTER_TIMEOUT")) 
		situation.setConnectSituation(reasoningScope, 
			eventDisposition, 
			eventSituationDisposition);	
	
	return situation;
}


/**
 * getSituationForRequestOrDeliveryType accesses an EventFactory and 
 * creates and properly populates a
 * new instance of the Situation object type.
 * 
 * @return	Situation
 */
private static Situation getSituationForRequestOrDeliveryType(String reasoningScope, 
		String eventDisposition, BusinessObject businessObject){
	
	Situation situation = getEventFactory().createSituation();
	String eventVerb = "UNDETERMINED";	// Verb is undetermined when no business object is given
	
	if (businessObject != null)
		eventVerb = businessObject.getVerb();
		
	// The verb match ignores case. Create maps to a create situation and Delete to a destroy
	// situation. Retrieve, Update and any other verb, including "UNDETERMINED" for a missing
	// business object, map to an other situation. A null verb throws NullPointerException.
	if (eventVerb.equalsIgnoreCase("Create"))
		situation.setCreateSituation(reasoningScope, eventDisposition);
	
	else if (eventVerb.equalsIgnoreCase("Delete")) 
		situation.setDestroySituation(reasoningScope, eventDisposition); 
	
	else if (eventVerb.equalsIgnoreCase("Retrieve")) 
		
		situation.setOtherSituation(reasoningScope, eventDisposition);
	
	else if (eventVerb.equalsIgnoreCase("Update")) 
		
		situation.setOtherSituation(reasoningScope, eventDisposition);
	
	else {
		situation.setOtherSituation(reasoningScope, eventDisposition);
	}
	
	return situation;
}


/**
 * Helper method which checks for an empty or null String
 */
private static boolean isEmpty(String stringValue) {
	// True for null or zero length only. Whitespace-only strings are not empty.
	return ( (stringValue == null) || 
			(stringValue.length() == 0) || 
			((stringValue != null) && (stringValue.length() == 0)) );
}

/**
 * Helper method which checks for an existing non empty String
 */
private static boolean exists(String stringValue) {
	return ( (stringValue != null) && 
			(stringValue.length() != 0) && 
			  ((stringValue == null) || (stringValue.length() != 0)) );
}

// vvvv Operations Support Methods vvvv


/**
 * Helper method to report on the status value (int) returned by event processing methods
 * 
 * @param	status Value returned by event processing methods
 * @return	boolean true if the status value represents other than an error condition
 */

public static boolean ceiStatus(int status){

	// Negative values are errors except -5. Examples: -1 gives false, while -5, 0 and 3 give true.
	if ((status < 0) && (status != -5))
		return false;
	else 
		return true;

}

/**
 * Returns a string representation of this object; useful for tests and 
 * debugging.
 * 
 * @return A string representation of this object.
 */
public String toString()
{
	// This reports the static emitter and factory, which are the same for every instance.
	StringBuffer buf = new StringBuffer();
	buf.append("Instance data for class: ").append(getClass().getName())
	   .append("\n")
	   .append("Emitter: ")
	   .append(_emitter != null? _emitter.toString() : "uninitialized").append("\n")
	   .append("EventFactory: ")
	   .append( _eventFactory != null ? _eventFactory.toString() : "uninitialized");
	return buf.toString();
}

/** 
 * traceCEImsg checks for a trace level of 5 or higher
 * 		and if true, writes out the message.
 * 
 * @param	String message
 */
private static void traceCEImsg (String message) {
	if (AppEndConfig.traceLevel >= 5)		
		trace(message);  // just trace the passed message
}


/** 
 * traceCEIEvent checks for a trace level of 5 or higher
 * 		and if true, writes out the message and String value of
 * 		the passed CommonBaseEvent.
 * 
 * @param	CommonBaseEvent event
 */
private static void traceCEIEvent (CommonBaseEvent event) {
	if (AppEndConfig.traceLevel >= 5)
	{	
		StringBuffer buf = new StringBuffer();
		buf.append(TRACE_EVENT_EMITTED_MESSAGE)
		   .append(TRACE_DELIM)
		   .append(event.toString());
		trace(buf.toString());
		buf = null;
		
	}
}

private static void traceCEIEvent (String message, CommonBaseEvent event) {
	// Failure dumps are written from trace level 1, while successful-event dumps need level 5.
	if (AppEndConfig.traceLevel >= 1) 
	{
		StringBuffer buf = new StringBuffer();
		buf.append(message)
		   .append(TRACE_DELIM)
		   .append(event.toString());
		trace(buf.toString());
		buf = null;
		
	}
}

/** 
 * traceCEI checks for a trace level of 1 or higher
 * 		and if true, writes out the message and detail.
 * 
 * @param	String message
 * @param	String detail
 */
public static void traceCEI(String message, String detail) {
	if (AppEndConfig.traceLevel >= 1) {		
		StringBuffer buf = new StringBuffer();
		buf.append(message)
		   .append(TRACE_DELIM)
		   .append(detail);
		trace(buf.toString());
		buf = null;
	}
}

/**
 * traceCEIException method provides formatted, normalized error reporting targeted
 * towards visualizing CEI Adapter recovery scenarios
 *
 */
public static void traceCEIException(String message, CBEException ce)
{
	// Written regardless of trace level.
	StringBuffer buf = new StringBuffer();
	buf.append(message)
	   .append(TRACE_DELIM)
	   .append(ce);
	trace(buf.toString());
	buf = null;
}
	
// vvvv Begin "write_to_trace_log" method code - it is a private method vvvv

/**
 * Provides simple message logging of the trace messages.
 * 
 * @param	message String message.
 */
private static void trace(String message)
{
	trace("   ", message, null);
}

private static void trace(String className, String message, String methodName)
{
	// The message is prefixed with ":" and no method name is passed. The connector name comes from
	// AppEnd.getTheEnd().
	CxContext.trace.write(AppEnd.getTheEnd().getConnectorName(), "ConnectorAgent", className, new StringBuffer(":").append(message).toString(), methodName);
}

//^^^^ End of "write_to_trace_log" method code ^^^^


/**
 * Main method for use in unit testing - calls the CEI Event Generation Engine
 */
public static void main(String[] args)
{
    // This test is not the standard for testing for a CEI generating Adapter
    // Instead use the methods provided that allow for the passing of a BO instance
    // and an explicit data value that qualifies the event specifically
    // so that it appears in the log
    try {
        // Passes a null execution environment, which is not among the validated parameters. The
        // event is still attempted.
        cbeEvent("ADAPTER_START", "MyTestApp", "MyTestComponent", "MySourceComponentType", null, "L110", "Employee", "INTERNAL", true, "START_INITIATED", null);
        
        System.out.println("CBEEventEngine.sendCBEEvent #1 sent.");
        
    } catch (CBEException ce) {
        
        System.out.println(new StringBuffer("CBEEventEngine.sendCBEEvent #1 Error Encountered: ").append(ce).toString());
        
    }
    
    try {
        // A REQUEST with no business object gets "UNDETERMINED" as its verb and subcomponent, and
        // the START_INITIATED disposition is ignored for this type. If the first call disabled
        // processing, this one returns "UNDETERMINED" without sending.
        cbeEvent("REQUEST", "AnotherTestApp", "MyTestComponent", "MySourceComponentType", "Windows2000", "L110", "Employee", "INTERNAL", true, "START_INITIATED", null);
        
        System.out.println("CBEEventEngine.sendCBEEvent #2 sent.");
        
    } catch (CBEException ce2) {
        
        System.out.println(new StringBuffer("CBEEventEngine.sendCBEEvent #2 Error Encountered: ").append(ce2).toString());
        
    }

}

}
