package JalvoDor;

import PrineVel.Connectors.ConnectorManager;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.CwConnectorMonitorInfo;
import PrineVel.ReturnStatusDescriptor;

import java.util.ArrayList;

/**
 * The Agent interface provides the functionality of the connector agent 
 */
public interface Agent extends ConnectorManager
{
   /**
    * Interface fields are implicitly public, static and final, so every implementing class
    * inherits this constant.
    */
   public static final String copyright = "(C) Copyright IBM Corporation 1997, 2003.";
   /** return the name of the connector agent */
   public String getName();

   /**
    * Called by the Connector Framework when the application is ready to begin
    * interacting with the Connector Agent.
    */
   public void initDone(int theMode);

   /**
    * Do the designated Verb for the supplied object represented by the Business Object.
    * Called synchronous or asynchronous according to isWaiting indicator.
    * 
    * @param b Business Object to perform operation.
    * @param verb Verb indicating operation to be performed.
    * @param isWaiting true=synchronous, false=asynchronous
    * @param result Item to be retrieved for Asynchronous processing
    * @param status Return Status to be set.
    * @return This method returns the status to be set, DO_UNKNOWN_VERB, DO_FAILED, DO_OK,
    * or DO_IGNORE_CONNECTOR
    */
   public int DoVerbFor(StringBucket b, String verb, boolean isWaiting, String result, ReturnStatusDescriptor status);

   /**
    * Do the designated Verb for the supplied object represented by the Business Object.
    * Called synchronous or asynchronous according to isWaiting indicator.
    * 
    * @param b Business Object to perform operation.
    * @param verb Verb indicating operation to be performed.
    * @param isWaiting true=synchronous, false=asynchronous
    * @param result Item to be retrieved for Asynchronous processing
    * @param status ReturnStatusDescriptor to be set.
    * @param extraSpace - Extra space for additional information
    * @param extraSpaceSize - Size of extra space
    * @return This method returns the status to be set, DO_UNKNOWN_VERB, DO_FAILED, DO_OK,
    * or DO_IGNORE_CONNECTOR
    */
   public int DoVerbFor(StringBucket b, String verb, boolean isWaiting, String result, ReturnStatusDescriptor status, ArrayList extraSpace, int extraSpaceSize);

   /**
    * cancel Subscription to all events.
    */
   public int CancelSub(String cookieField, String eventName, String connectorName);
   /**
    * Establish subscription for event to which is supplied
    * 
    * @param subscription The subscription to establish.
    * @param connectorName Name of the subscribing connector.
    * @param timeInterval Time interval for polling
    */
   public int SubscribeTo(String subscription, String connectorName, int timeInterval);

   /**
    * update Subscription for event to which is supplied
    */
   public int updateSubscription(String view, String subscription, int timeInterval, int timeUnit);

   /**
    * Suspends processing.
    */
   public void suspend();

   /**
    * Resumes processing (after being suspended).
    */
   public void resume();

   /**
    * Tells the connector agent to stop its processing.
    */
   public void terminate();

   /**
    * Deactivate processing.
    */
   public void deactivate();

   /**
    * Activate processing (after being deactivated).
    */
   public void activate();

   /**
    * Close down the connector.
    * @exception ActionFailedException failed to do action.
    */
   public void shutDown() throws ActionFailedException;

   /** Get the application state of the connector agent. */
   public int getAppState();

   /** Get the connection state of the connector agent. */
   public int getConnState();

   /**
    * This is the setter paired with getConnState, and both carry the connection state as an int
    * code.
    */
   public void setConnState(int theState);

   /**
    * Returns the Connector's Connector to a framework's ConnectorManager
    * @return the connector's Connector.
    */
   public ConnectorInterface getAppConnector();

   /**
    * Log a message.
    * @param theMessage java.lang.String
    * @param logLevel int
    */
   public void logMsg(String theMessage, int logLevel);

   /**
    * Get the serialized data needed to construct the agent monitors
    * @exception TransportException
    */

   public byte[] getSerializedAgentMonitors() throws TransportException;

   /**
    *  Update the agent resources
    * @exception TransportException
    */

   public void updateResources(byte[] resources) throws TransportException;
   /**
    * Get agent monitors for PerfMon
    * @exception AgentMasterException
    */
   public CwConnectorMonitorInfo[] getSerializedAgentPerfMonitors() throws AgentMasterException;
}
