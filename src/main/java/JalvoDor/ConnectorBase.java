/*
 * Base for connector implementations that routes logging, message generation, business object
 * delivery and subscription queries to framework singletons: BusObjJavaInterface, AppEndConfig,
 * SubscriptionHandler and the CxContext tracer. Subclasses supply getVersion. gotApplEvent is the
 * central path: it optionally opens an ARM measurement, hands the object to the subscription
 * handler, closes the measurement with the returned status, then optionally emits a CEI delivery
 * event. The transaction handle and CBE data are instance fields overwritten on each call.
 */
package JalvoDor;

import PrineVel.BusinessObject;
import PrineVel.BusinessObjectInterface;
import PrineVel.ConnectorFrameworkVersion;
import PrineVel.CxConstant;
import PrineVel.CxContext;
import PrineVel.CxVersion;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.Tracing.TraceObject;

public abstract	class ConnectorBase
			implements	ConnectorInterface
{
 	private static final	String	copyright = "(C) Copyright Example Vendor 1997, 2004.";

	private	CBEEngineData		cbeData = null;
	/**
	 * Read once when the class loads; the ARM and CEI flags in gotApplEvent come from this
	 * instance, while other methods call AppEndConfig.getConfig() each time.
	 */
	private static AppEndConfig	appEndConfig = AppEndConfig.getConfig();	
	/**
	 * Holds the ARM handle between armStart and armStop; -1 when no measurement is open.
	 */
	private	int	transactionHandle=-1;


	public abstract String getVersion();

	/**
		Not supported by the base class.
		@return always CxConstant.NOT_IMPLEMENTED
	*/
	public	int	init(
					BusObjJavaInterface boIF,
					CxVersion	version)
	{
		return CxConstant.NOT_IMPLEMENTED;
	}

	public	int	init()
	{
		return CxConstant.NOT_IMPLEMENTED;
	}

	public String	getConfigProp(String propName)
	{
		AppEndConfig config = AppEndConfig.getConfig();
		// A slave agent answers requests for "ConnectorName" with the "MasterName" property.
		if (propName.equals("ConnectorName") && config.isThisASlave()) {
			propName = "MasterName";
		}
		return config.getConfigProp(propName);
	}

	public void	logMsg(String msg, int logLevel)
	{
		BusObjJavaInterface.getBOJavaIF().logMsg(msg, logLevel);
	}

	public void logMsg(
					String msg)
	{
		BusObjJavaInterface.getBOJavaIF().logMsg(msg);
	}

	public void traceWrite(
					String function,
					int traceLevel,
					String component,
					String msg,
					String args)
	{
		// Checking first avoids the unconditional write of the four-argument overload.
		if (isTraceEnabled(traceLevel)) {
			traceWrite(function, component, msg, args);
		}
	}

	public void traceWrite(
					String function,
					String component,
					String msg,
					String args)
	{
		// Writes without checking the trace level, under the connector's name and the
		// "ConnectorAgent" subsystem.
		CxContext.trace.write(
			(AppEnd.getTheEnd()).getConnectorName(),
			"ConnectorAgent",
			component,
				msg,
				args);
	}

	public boolean isTraceEnabled(int traceLevel)
	{
		TraceObject myTraceObject =
			CxContext.trace.getMyTraceObject((AppEnd.getTheEnd()).getConnectorName(),
					"ConnectorAgent");
		// No trace object registered for this connector counts as disabled.
		if (myTraceObject!= null && myTraceObject.isEnabled(traceLevel)) {
			return true;
		}
		else {
			return false;
		}
	}

	public String generateMsg(
					int baseID,
					int severityBase,
					String compToken,
					int compLevel,
					int msgNumber,
					String argBase)
	{
		BusObjJavaInterface javaIF = BusObjJavaInterface.getBOJavaIF();
		return javaIF.generateMsg(
			baseID,
			severityBase,
			compToken,
			compLevel,
			msgNumber,
			argBase);
	}

	public void consumeSync(
					String serviceName,
					BusinessObjectInterface bObj,
					ReturnStatusDescriptor rsd)
	{
		// The cast needs a PrineVel.BusinessObject; any other implementation of the interface
		// throws ClassCastException.
		BusObjJavaInterface.getBOJavaIF().consumeSync(serviceName, (BusinessObject) bObj, rsd);
	}

	public void executeCollaboration(
					String serviceName,
					BusinessObjectInterface bObj,
					ReturnStatusDescriptor rsd)
	{
		// Uses the same consumeSync call as consumeSync itself, including its cast to
		// BusinessObject.
		BusObjJavaInterface.getBOJavaIF().consumeSync(serviceName, (BusinessObject) bObj, rsd);
	}

	public String[] getCollabNames()
	{
		return BusObjJavaInterface.getBOJavaIF().getCollabNames();
	}


	/**
		No-op in the base class.
 	*/
	public void sendCommand(
					Object connection,
					String command)
	{
		return;
	}

	public String recvCommandResult(
					Object connection,
					boolean block)
					throws
						Exception
	{
		return null;
	}

 	public String executeCommand(
					Object connection,
					String command)
					throws
						Exception
	{
		return null;
	}

	/**
		Hands an application event to the subscription handler, with ARM
		measurement and a CEI delivery event when those are enabled.

		@param theBusObj - the business object that the connector received
		@return the return status of the gotApplEvent() call.
	*/
	public int gotApplEvent(
					BusinessObjectInterface theBusObj)
	{
		
		
		int ret;
		AppEnd.getTheEnd().getTheAgentBOM();
		
		//---------------------------ARM changes
                if ( appEndConfig.getARMEngine()!= null && appEndConfig.getARMFlag() == true) {
                    // armStop later receives this handle together with the subscription handler's
                    // status.
                    transactionHandle =  appEndConfig.getARMEngine().armStart("Event Delivery",
                                                                               (BusinessObject)theBusObj);
		}	
		ret = SubscriptionHandler.getSubMgr().gotApplEvent((BusinessObject)theBusObj);
		
                if ( appEndConfig.getARMEngine()!= null && appEndConfig.getARMFlag() == true) {
                    appEndConfig.getARMEngine().armStop(transactionHandle,ret);
                }
		// Reset after delivery so a finished handle is not kept in the field.
		transactionHandle=-1;
		//---------------------------ARM end identifier
		
			BusinessObject busObj = (BusinessObject)theBusObj;
			if(appEndConfig.getCEIFlag() == true){
				String agentVer;
				// A null version is reported as "UNDETERMINED" in the CEI source identifier.
				if(getVersion() == null) agentVer="UNDETERMINED"; else agentVer=getVersion();
				// The event data joins values with '#': application name and agent version, then
				// operating system name and version, plus broker type and this subclass's name.
				cbeData = new CBEEngineData(JavaConnectorUtil.getConfigProp("ApplicationName")+"#"+agentVer,"ConnectorFrameWorkVersion",ConnectorFrameworkVersion.getVersion().toString(),System.getProperty("os.name")+"#"+System.getProperty("os.version"),JavaConnectorUtil.getConfigProp("BrokerType"),this.getClass().getName());
				try{
		
		      			CBEEventEngine.traceCEI("CBEEventEngine.cbeDeliveryEvent",CBEEventEngine.cbeDeliveryEvent(cbeData,CBEEventEngine.ceiStatus(ret),busObj));	
				}catch(CBEException ex){
			      		// A CBEException while building or sending the event is only traced, so
			      		// ret is returned unchanged.
			      		CBEEventEngine.traceCEIException("CBEEventEngine.cbeDeliveryEvent",ex);	
				}
			}
		
		return ret;
	}

	public boolean isSubscribed(String boType, String verb)
	{
		return SubscriptionHandler.getSubMgr().isSubscribed(boType, verb);
	}

	public	boolean	isAgentCapableOfPolling()
	{
		AppEndConfig conf = AppEndConfig.getConfig();
		// Only a master without slaves or a polling slave may poll.
		return (conf.isThisAMasterWithoutSlaves() || conf.isThisAPollingSlave());
	}

	public	String[]	getSupportedBusObjNames()
	{
		return AppEndConfig.getConfig().getSupportedBusObjNames();
	}
	
}
