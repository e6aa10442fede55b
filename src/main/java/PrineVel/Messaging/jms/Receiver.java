package PrineVel.Messaging.jms;

import JalvoDor.AgentBusinessObjectManager;
import JalvoDor.AppEndConfig;
import JalvoDor.JavaConnectorUtil;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.Exceptions.BusObjInvalidVerbException;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.TransportException;
import PrineVel.Exceptions.WBISecurityException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.ClientPacketSyncDrvFormatter;
import PrineVel.Messaging.SyncDriverCallback;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.Messaging.jms.SecurityProxy.JmsMessageProxy;
import PrineVel.Messaging.jms.SecurityProxy.ReceiveProxy;
import PrineVel.Messaging.jms.SecurityProxy.SendProxy;
import PrineVel.ThreadingServices.MaxQueueDepthException;
import PrineVel.ThreadingServices.ThreadCallback;
import PrineVel.ThreadingServices.ThreadPool;

import com.ibm.mq.jms.MQQueue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * This class is used to listen any incoming messages on the input JMS queue.
 * Start & stop methods control the whole life cycle.
 */
public class Receiver {
    // constants
    public static final String copyright = "(C) Copyright Example Corp 1997, 2004.";

    // For WCA flow's callback
    private SyncDriverCallback syncDrvCallback = null;

    /**
     * Shared connection from which each listener and each fault-queue send opens its own session.
     * stop() sets it to null.
     */
    private QueueConnection queueConnection = null;

    /**
     * Name of the input queue. It is also the thread pool's name prefix and the resubmitTo value
     * on faults for redelivered or failed one-way messages.
     */
    private String requestQN = null;

    /**
     * When null, processFaultMsg and processFaultMsgs return without sending anything. Listeners
     * then block on receive() with no connection-state polling.
     */
    private String faultQN = null;

    /**
     * JMS message selector given to every listener's receiver, so only matching messages are
     * consumed. Null selects all.
     */
    private String selector = null;

    /**
     * Holds one ThreadCallBackImp per listener that startReceivers queued successfully, in start
     * order.
     */
    private List receivers = new LinkedList();

    /**
     * Pool named after the request queue. Each listener's callback() runs on one of its threads
     * until the listener ends.
     */
    private ThreadPool threadPool = null; // The thread pool.

    /**
     * Number of listeners startReceivers creates. Each gets its own session and receiver; zero
     * starts none.
     */
    private int numThreads = 0;

    /**
     * A received message stays unacknowledged until callback calls acknowledge().
     */
    private int ackMode = Session.CLIENT_ACKNOWLEDGE;

    /**
     * Non-persistent unless the constructor's persistFlag is set.
     */
    private int deliveryMode = DeliveryMode.NON_PERSISTENT;

    /**
     * Passed to every response and admin-reply send. In JMS, 0 means the message never expires.
     * Fault sends do not use it.
     */
    private long timeToLive = 0;

    /**
     * When true, a message is acknowledged before processMsg runs, so a failure during processing
     * does not lead to redelivery. When false, acknowledgement waits until processMsg has
     * returned.
     */
    private boolean ackBeforeProcessing = true;

    /**
     * Shared by all listeners. stop() sets it so that a JMSException raised while closing ends a
     * listener quietly. Each new ThreadCallBackImp resets it to false.
     */
    private boolean normalShutDown = false;

    /**
     * Pause, in milliseconds, between connection-state checks while a listener waits in
     * fault-queue mode.
     */
    private final long waitAndSleepPeriod = 10000;

    // reference to jMS transport utilities
    private JMSTransportUtil jmsTransportUtil = null;

    /*------ Constructor -----*/
    public Receiver(SyncDriverCallback syncDrvCallback, QueueConnection queueConnection, JMSTransportUtil jmst, String requestQueueName, String faultQueueName, boolean persistFlag, long ttl,
            int numbers, String selector, boolean ackBeforeProcessing) throws JMSException {

        if (this.syncDrvCallback != null) {
            return;
        }

        // Get jms transport utilities for convenient methods
        this.jmsTransportUtil = jmst;

        // deliveryMode applies to responses and admin replies only; fault messages are sent
        // through SendProxy.send(sender, msg) without it.
        if (persistFlag) {
            this.deliveryMode = DeliveryMode.PERSISTENT;
        }

        this.timeToLive = ttl;

        this.ackBeforeProcessing = ackBeforeProcessing;
        this.syncDrvCallback = syncDrvCallback;
        this.queueConnection = queueConnection;
        requestQN = requestQueueName;
        faultQN = faultQueueName;
        this.selector = selector;

        this.numThreads = numbers;

        // The pool has to exist before startReceivers, which hands it one callback per listener.
        threadPool = new ThreadPool(requestQN + "JmsThreadPool", 1, numbers);

        // Listeners may begin processing messages on pool threads before the constructor returns.
        // Every field they read is therefore assigned above this call.
        startReceivers(syncDrvCallback);
        jmsTransportUtil.trace("Receive listener started. Listening on queue:" + requestQN + ", sending fault messages on queue:" + faultQN);
    }

    /**
     * One listener. It owns its own QueueSession and QueueReceiver, since a JMS session serves one
     * thread. Its callback() receives in a loop until the receiver yields null or an exception
     * ends the thread.
     */
    class ThreadCallBackImp implements ThreadCallback {
        QueueSession qs = null;

        Queue q = null;

        QueueReceiver qReceiver = null;

        // Callback used for WCA based Adapters
        SyncDriverCallback syncDrvCallback = null;

        // Constructor
        public ThreadCallBackImp(SyncDriverCallback syncDrvCallback) {
            try {
                // The session is non-transacted and uses CLIENT_ACKNOWLEDGE. acknowledge() on any
                // message acknowledges everything this session has consumed, which is only this
                // thread's messages.
                qs = queueConnection.createQueueSession(false, ackMode);
                q = qs.createQueue(requestQN);

                // The receiver is bound to the shared selector, so messages that do not match stay
                // on the queue for other consumers.
                qReceiver = qs.createReceiver(q, selector);
                this.syncDrvCallback = syncDrvCallback;
                // Clears the shared shutdown flag. A listener built after stop() therefore reports
                // JMS errors through onException again.
                normalShutDown = false;
            } catch (JMSException e) {
                // Make sure there is no resource leak even
                // if error happens here.
                stop();
            }
        }

        /**
         * Listener loop. In fault-queue mode it checks the static connection state and receives
         * only when that state is 4 or 8, waiting at most 60000 ms per receive so the state is
         * checked again regularly. A WBISecurityException ends the thread through
         * handleUnprocessedMessage. A JMSException ends it quietly on normal shutdown and is
         * reported otherwise. An interrupted sleep also ends the thread.
         */
        public void callback() {
            // Receive messages
            ReceiveProxy receiveProxy = new ReceiveProxy(jmsTransportUtil, qReceiver, qs);

            // Declared outside the loop so the security handler gets the message in progress.
            // Clearing it after each message means a failure in the next receive passes null.
            JmsMessageProxy msg = null;

            try {
                while (true) {
                    if (faultQN != null) {
                        int connstatus = AgentBusinessObjectManager.getStaticConnState();
                        // Wait while the connection is in any other state than 4 or 8.
                        if ((connstatus != 4) && (connstatus != 8)) {
                            // The sleep does not hold any message. If it is interrupted, the
                            // InterruptedException handler ends this listener.
                            Thread.sleep(waitAndSleepPeriod);
                            continue;
                        }

                        // Waiting for 60 seconds in fault queue mode.
                        msg = receiveProxy.receive(60000L);
                        // A null result means the 60-second wait ran out. The loop starts over and
                        // checks the connection state first.
                        if (msg == null) {
                            continue;
                        }

                        // A nonzero errorProcessing flag sends the message straight to the fault
                        // queue with status -1. The continue skips acknowledgement here, but a
                        // later acknowledge() on this session also covers it.
                        if (msg.errorProcessing != 0) {
                            jmsTransportUtil.log(CxContext.msgs.generateMsg(9064, 6, msg.getJMSMessageID()).getFormattedMsg());
                            processFaultMsg(msg, "-1", "JMS Message was not of the type (Text, Object) expected.  Writing it to the fault queue.", null, null);
                            continue;
                        }
                    } else {
                        // if no fault queue defined, waiting forever.
                        msg = receiveProxy.receive();
                        // null: the receiver was closed, the listener stops.
                        if (msg == null) {
                            // Without a fault queue, a null from the blocking receive ends the
                            // listener thread.
                            return;
                        }
                    }
                    // Acknowledging first removes the message from the queue even if processMsg
                    // then fails.
                    if (ackBeforeProcessing) {
                        msg.acknowledge();
                    }
                    processMsg(msg);
                    // Acknowledging late lets a message consumed but not yet acknowledged be
                    // redelivered if this point is never reached. processBO diverts such
                    // redelivered messages to the fault queue.
                    if (!ackBeforeProcessing) {
                        msg.acknowledge();
                    }

                    msg = null;
                }
            } catch (WBISecurityException e) {
                // The thread ends after this handler, so the loop does not restart for later
                // messages.
                handleUnprocessedMessage(qs, msg, e);
            } catch (JMSException e) {
                // A receive broken by stop() closing the receiver counts as normal, so nothing is
                // reported.
                if (normalShutDown) {
                    return;
                }
                // The listener's own syncDrvCallback copy is cast to ExceptionListener, so a
                // callback that does not implement it raises ClassCastException here.
                jmsTransportUtil.handleJMSException(e);
                ((ExceptionListener) syncDrvCallback).onException(e);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see ThreadCallback#stop()
         */
        public void stop() {
            // Closes the receiver first and then the session. A failed close only drops the
            // reference, so the second close is still attempted.
            try {
                if (qReceiver != null)
                    qReceiver.close();
            } catch (JMSException e) {
                qReceiver = null;
            }
            try {
                if (qs != null)
                    qs.close();
            } catch (JMSException e) {
                qs = null;
            }
        }
    }

    // Create the queue session, become the receiver of that session/queue.

    public void startReceivers(SyncDriverCallback syncDrvCallback) {
        // Each listener is built on the caller's thread, so its session and receiver exist before
        // the pool runs it.
        try {

            for (int i = 0; i < numThreads; i++) {
                ThreadCallBackImp tcb = new ThreadCallBackImp(syncDrvCallback);
                // A MaxQueueDepthException stops the loop. Listeners already queued keep running,
                // and the rest are never created.
                threadPool.callFromOtherThread(tcb);
                receivers.add(tcb);
            }
        } catch (MaxQueueDepthException e) {
            jmsTransportUtil.log("startReceivers() got error: " + e);
        }
    }

    /*-- Set the shutdown flag for method consuming message to check --*/
    public void stop() {
        // Set before the pool is stopped, so listeners that fail while shutting down return
        // without calling onException.
        normalShutDown = true;

        try {
            // Any exception from stopping or destroying the pool is ignored, and the pool
            // reference is cleared regardless.
            threadPool.stop(false);
            threadPool.destroy();
        } catch (Exception e) {
            // ignored during shutdown
        } finally {
            threadPool = null;
        }
        syncDrvCallback = null;
        queueConnection = null;
    }

    /*--- This method resolve the incoming messages and assigned to its destination --*/
    private void processMsg(JmsMessageProxy msg) {
        // JMSExceptions are handled here, so the listener loop keeps running. With late
        // acknowledgement, the message is still acknowledged after a JMSException.
        try {
            if (jmsTransportUtil.isTraceEnabled(5)) {
                jmsTransportUtil.trace("Receiver.processMsg(msg) received message: " + msg);
            }
            String jmsType = msg.getJMSType();

            // A message with no JMS type is treated as an admin request.
            if (jmsType == null) {
                processAdmin(msg);
            }
            else {
                if (isBOHeader(jmsType)) {
                    processBO(msg);
                } else {
                    // Any other type is logged and written to the fault queue with status -1, and
                    // nothing is sent to the reply queue.
                    jmsTransportUtil.log(CxContext.msgs.generateMsg(9065, 6, msg.getJMSMessageID()).getFormattedMsg());
                    processFaultMsg(msg, "-1", "The received message contains invalid JMS type. ", null, null);
                }
            }
        } catch (JMSException e) {
            jmsTransportUtil.handleJMSException(e);
        }
    }

    // check BO header.
    boolean isBOHeader(String msgHeader) {
        if (msgHeader.startsWith("mcd://mrm") || msgHeader.startsWith("mcd://xml")) {
            return true;
        } else {
            return false;
        }
    }

    /*-- Passes a business object message to the callback and sends the response or fault message --*/
    private void processBO(JmsMessageProxy msg) throws JMSException {
        // Handles one business-object message from start to reply. It reads the text and reply
        // queue, converts the body, and sends unconvertible or redelivered messages off first. It
        // then validates the result-set headers and calls the callback. The outcome goes out as a
        // response or fault through sendResponse or handleFailure.
        String reason = null;
        String resubmitTo = null;
        String keys = null;
        ArrayList boMsgObjectList = null;

        String boMsg = msg.getText();
        // The cast requires the reply-to destination to be an IBM MQ MQQueue; any other
        // Destination raises ClassCastException. Null means one-way.
        MQQueue replyQueue = (MQQueue) msg.getJMSReplyTo();

        if (jmsTransportUtil.isTraceEnabled(5)) {
            this.jmsTransportUtil.trace("Converting the Bomo to String -- " + boMsg);
        }

        // The body is cleared once its text has been read, because the same proxy object is later
        // reused as the response or fault message.
        msg.clearBody();
        BusObjMsgObject boMsgObject = jmsTransportUtil.convertStringToBO(boMsg);

        // Process incoming messages , if converted BO is null,
        // those messages will be put into the fault queue.
        if (boMsgObject == null) {
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9068, 6, msg.getJMSMessageID()).getFormattedMsg());
            reason = "The received message cannot be converted to BO. The message is not valid.";

            if (replyQueue != null) { // request/response case
                // boMsgObject is null here, so prepareResponseMsg takes its no-object branch:
                // properties cleared, Status -1, Description set to the reason.
                sendResponse(msg, boMsgObject, reason);
            } else {
                processFaultMsg(msg, "-1", reason, null, null);
            }
            return;
        }

        // Redelivered messages never reach the callback, even when a reply queue is set. The fault
        // message carries resubmitTo set to the request queue and the BO's printable keys.
        if (msg.getJMSRedelivered()) {
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9069, 6, msg.getJMSMessageID()).getFormattedMsg());
            reason = "The message is marked as redelivered. It is not processed and sent to fault queue.";
            resubmitTo = requestQN;
            keys = boMsgObject.getBusinessObject().getPrintableKeys();
            processFaultMsg(msg, "-1", reason, resubmitTo, keys);
            return;
        }

        // Callback to Adapter or Business Object
        if (jmsTransportUtil.isTraceEnabled(5)) {
            jmsTransportUtil.trace("syncDrvCallback.receiverCallback(boMsg) is called on bomo -- " + boMsgObject);
        }
        // Each "Specified" flag records whether a header was present at all. This separates an
        // absent header from one set to false or to a number.
        int status;
        boolean isRetrieveByContent = false;
        boolean isResultsSetEnabled = false;
        int maxResultSetSize = -1;
        boolean maxResultSetSizeSpecified = false;
        boolean isResultsSetEnabledSpecified = false;
        int configuredResultsSetSize = -1;

        try {
            // Only the verb RetrieveByContent, compared case-sensitively, may be combined with
            // result-set delivery.
            String verb = boMsgObject.getBusinessObject().getVerb();
            if (verb.equals("RetrieveByContent"))
                isRetrieveByContent = true;

            String resultsSetEnabledProperty = null;
            try {
                // Any non-empty value counts as specified, but only "true" in any case enables
                // result sets. "TRUE" enables them; "no" is specified but leaves them disabled.
                resultsSetEnabledProperty = msg.getStringProperty("ResultsSetEnabled");
                if (resultsSetEnabledProperty != null && !resultsSetEnabledProperty.equals("")) {
                    isResultsSetEnabled = resultsSetEnabledProperty.equalsIgnoreCase("true");
                    isResultsSetEnabledSpecified = true;
                }
            } catch (JMSException e) {
                // property not readable, treated as not specified
            }

            // Retrieve the MaxResultSetSize property from the JMS header
            String maxResultSetSizeProperty = null;
            try {
                // An empty or missing header stays unspecified with -1. "25" yields 25. "-3"
                // parses and is only rejected later when result sets are enabled. "abc" goes to
                // the NumberFormatException handler.
                maxResultSetSizeProperty = msg.getStringProperty("MaxResultSetSize");
                if (maxResultSetSizeProperty == null || maxResultSetSizeProperty.equals("")) {
                } else {
                    maxResultSetSize = new Integer(maxResultSetSizeProperty).intValue();
                    maxResultSetSizeSpecified = true;
                }
            } catch (NumberFormatException e) {
                // Not a valid integer
                jmsTransportUtil.log(CxContext.msgs.generateMsg(209, 6, msg.getJMSMessageID(), maxResultSetSizeProperty).getFormattedMsg());
                String errorStr = "The value for property MaxResultSetSize is not a valid integer: " + maxResultSetSizeProperty;
                // Status -1 on the return object reaches the response through setMsgStatusFromBomo
                // in prepareResponseMsg. One-way messages go to the fault queue instead.
                boMsgObject.getReturnObj().setStatus(-1);
                if (replyQueue != null) { // request/response case
                    sendResponse(msg, boMsgObject, errorStr);
                    return;
                } else {
                    processFaultMsg(msg, "-1", errorStr, null, null);
                    return;
                }
            } catch (JMSException e) {
                // property not readable, treated as not specified
            }

            // The configured size is read only when the header and the adapter's ResultsSetEnabled
            // property both say true. Otherwise it stays -1. Example: header true with the config
            // set to false leaves -1 and is rejected below.
            try {
                String resultsSetSizeProperty = null;
                // if the incoming message header asks for a ResultsSet and the adapter has ResultsSets enabled,
                // get the ResultsSetSize from the adapter's config property.
                if (isResultsSetEnabled && "true".equalsIgnoreCase(JavaConnectorUtil.getConfigProp("ResultsSetEnabled"))) {
                    resultsSetSizeProperty = JavaConnectorUtil.getConfigProp("ResultsSetSize");
                    if (resultsSetSizeProperty != null && !resultsSetSizeProperty.equals(""))
                        configuredResultsSetSize = new Integer(resultsSetSizeProperty).intValue();
                }
            }

            catch (NumberFormatException e) {
                // Not a valid integer
                if (jmsTransportUtil.isTraceEnabled(5)) {
                    // Reports the unparsable adapter setting. The request fails with status -1 as
                    // in the header case.
                    this.jmsTransportUtil.trace(CxContext.msgs.generateMsg(204, 6, JavaConnectorUtil.getConfigProp("ResultsSetSize")).getFormattedMsg());
                }
                String errorStr = "The adapter configuration contains an invalid value for property ResultsSetSize (should be an integer): "
                        + JavaConnectorUtil.getConfigProp("ResultsSetSize");
                boMsgObject.getReturnObj().setStatus(-1);
                if (replyQueue != null) { // request/response case
                    sendResponse(msg, boMsgObject, errorStr);
                    return;
                } else {
                    processFaultMsg(msg, "-1", errorStr, null, null);
                    return;
                }
            }

            // Checks run in a fixed order, and the first failing one rejects the message with
            // status -1: adapter not configured, then a negative MaxResultSetSize, then a verb
            // other than RetrieveByContent.
            if (isResultsSetEnabled) {
                if (configuredResultsSetSize < 0) {
                    // let them know this adapter is not configured for ResultsSets handling
                    // avoid further processing of this message
                    jmsTransportUtil.log(CxContext.msgs.generateMsg(206, 6, msg.getJMSMessageID(), maxResultSetSizeProperty).getFormattedMsg());
                    String errorStr = "Adapter not configured to handle ResultSets";
                    boMsgObject.getReturnObj().setStatus(-1);
                    if (replyQueue != null) { // request/response case
                        sendResponse(msg, boMsgObject, errorStr);
                        return;
                    } else {
                        processFaultMsg(msg, "-1", errorStr, null, null);
                        return;
                    }
                } else if (maxResultSetSizeSpecified && (maxResultSetSize < 0)) {
                    // MaxResultSetSize specified in message must be >= 0
                    jmsTransportUtil.log(CxContext.msgs.generateMsg(205, 6, msg.getJMSMessageID(), "" + maxResultSetSize).getFormattedMsg());
                    String errorStr = "MaxResultSetSize specified must be greater than or equal to zero, value sent: " + maxResultSetSize;
                    boMsgObject.getReturnObj().setStatus(-1);
                    if (replyQueue != null) { // request/response case
                        sendResponse(msg, boMsgObject, errorStr);
                        return;
                    } else {
                        processFaultMsg(msg, "-1", errorStr, null, null);
                        return;
                    }
                } else if (!isRetrieveByContent) {
                    // only the RetrieveByContent Verb is valid
                    // for the ResultsSet Delivery Mode
                    jmsTransportUtil.log(CxContext.msgs.generateMsg(207, 6, msg.getJMSMessageID()).getFormattedMsg());
                    String errorStr = "Non-RetrieveByContent Verb incompatible with ResultsSetEnabled=true";
                    boMsgObject.getReturnObj().setStatus(-1);
                    if (replyQueue != null) { // request/response case
                        sendResponse(msg, boMsgObject, errorStr);
                        return;
                    } else {
                        processFaultMsg(msg, "-1", errorStr, null, null);
                        return;
                    }
                }
            } else if ((!isResultsSetEnabledSpecified) && maxResultSetSizeSpecified) {
                // to specify a MaxResultSetSize, ResultsSetEnabled must be specified!
                jmsTransportUtil.log(CxContext.msgs.generateMsg(208, 6, msg.getJMSMessageID()).getFormattedMsg());
                // Rejected only when the ResultsSetEnabled header is missing entirely. With
                // ResultsSetEnabled="false" and MaxResultSetSize="10", the message passes and
                // takes the single-object path with the size ignored.
                String errorStr = "Cannot specify MaxResultSetSize if ResultsSetEnabled is not specified";
                boMsgObject.getReturnObj().setStatus(-1);
                if (replyQueue != null) { // request/response case
                    sendResponse(msg, boMsgObject, errorStr);
                    return;
                } else {
                    processFaultMsg(msg, "-1", errorStr, null, null);
                    return;
                }
            }

            // The header value takes priority over the configured one. With no header size and
            // ResultsSetSize "50", the callback gets 50; with a header of "0", it gets 0.
            if (isResultsSetEnabled) { // The msg send to the adapter has ResultsSetEnabled
                // property set to true, i.d. the adapter wishes
                // to return back a ResultsSet.
                if (!maxResultSetSizeSpecified)
                    maxResultSetSize = configuredResultsSetSize; // else the
                // maxResultSetSize has already been set!

                ArrayList BoArrayList = new ArrayList();
                // The callback fills BoArrayList with BusinessObject instances and returns a
                // status, where a negative value means failure.
                status = syncDrvCallback.receiverCallback(boMsgObject, BoArrayList, maxResultSetSize);
                boMsgObjectList = new ArrayList();
                // The verb is read again after the callback. Each returned object gets that verb
                // and is wrapped with the request's magic id; if setVerb fails, that object keeps
                // its own verb.
                verb = boMsgObject.getBusinessObject().getVerb();
                for (int i = 0; i < BoArrayList.size(); i++) {
                    BusinessObject busObj = (BusinessObject) BoArrayList.get(i);
                    try {
                        busObj.setVerb(verb);
                    } catch (BusObjInvalidVerbException e) {
                        // the verb is kept unchanged
                    }
                    BusObjMsgObject boMsgObjTemp = new BusObjMsgObject(busObj, boMsgObject.getMagicId());
                    boMsgObjectList.add(boMsgObjTemp);
                }
                // The status and return object go only on the first wrapper. An empty result list
                // leaves nothing to attach them to.
                if (boMsgObjectList.size() != 0) { // if returned BOms are more than zero
                    ((BusObjMsgObject) boMsgObjectList.get(0)).setStatus(status);
                    ((BusObjMsgObject) boMsgObjectList.get(0)).setReturnObj(boMsgObject.getReturnObj());
                }

            } else { // if the msg send to the adapter have ResultsSetEnabled property
                // set to false, i.d. Adapter wishes to return back a single Business Object.
                status = syncDrvCallback.receiverCallback(boMsgObject);
            }

            if (jmsTransportUtil.isTraceEnabled(5)) {
                this.jmsTransportUtil.trace("Receiver.processBO: Status returned from receiverCallback : " + status);
            }

            // A status of -5 with result sets enabled gets the MaxResultSetSize-limit reason.
            // Every other negative status gets a generic callback-failure reason. Both go through
            // handleFailure, which still delivers any objects returned.
            if (status < 0) {
                if ((status == -5) && isResultsSetEnabled) {
                    jmsTransportUtil.log(CxContext.msgs.generateMsg(211, 4).getFormattedMsg());
                    reason = "The adapter found more results than it was able to return due to the MaxResultSetSize limit.";
                } else {
                    jmsTransportUtil.trace("In jms.Receiver.processBO(msg), syncDrvCallback.receiverCallback(boMsg) " + "returns a status < 0, indicating a failure has happened in the " + "callback function.");
                    jmsTransportUtil.log(CxContext.msgs.generateMsg(9066, 6, String.valueOf(status), msg.getJMSMessageID()).getFormattedMsg());
                    reason = "A failure has happened in the callback function.";
                }

                handleFailure(replyQueue, isResultsSetEnabled, msg, boMsgObject, boMsgObjectList, status, reason);
                return;
            }
        } catch (TransportException e) {
            // The callback threw. With a reply queue the requester gets a response carrying the
            // reason; one-way messages go to the fault queue with resubmitTo and keys so they can
            // be resubmitted.
            jmsTransportUtil.trace("In jms.Receiver.processAdmin(msg), syncDrvCallback.receiverCallback(utmo) " + "throws a transport exception during the callback.");
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9067, 6, e.toString(), msg.getJMSMessageID()).getFormattedMsg());
            reason = "A TransportException failure has happened in the callback function.";
            if (replyQueue != null) // request/response case
            {
                sendResponse(msg, boMsgObject, reason);
            } else {
                resubmitTo = requestQN;
                keys = boMsgObject.getBusinessObject().getPrintableKeys();

                processFaultMsg(msg, "-1", reason, resubmitTo, keys);
            }

            return;
        }

        // On success, result sets with at least one object go out as blocks. Everything else,
        // including an empty result set, goes out as a single response built from the request's
        // business object, with no reason.
        if (isResultsSetEnabled && boMsgObjectList.size() != 0) {
            sendResponse(msg, boMsgObject, boMsgObjectList, null);
        } else {
            sendResponse(msg, boMsgObject, null);
        }

        return;
    }

    /**
     * Delivers a failed outcome. With a reply queue, the failure goes back as a response. One-way
     * failures go to the fault queue: result-set blocks with the callback's own status, or a
     * single converted object with status -1.
     */
    private void handleFailure(Queue replyQueue, boolean isResultsSetEnabled, JmsMessageProxy msg, BusObjMsgObject boMsgObject, ArrayList boMsgObjectList, int status, String reason)
            throws JMSException {
        if (replyQueue != null) // request/response case
        {
            if (isResultsSetEnabled && boMsgObjectList.size() != 0) {
                sendResponse(msg, boMsgObject, boMsgObjectList, reason);
            } else {
                sendResponse(msg, boMsgObject, reason);
            }
        } else // oneway case
        {
            String resubmitTo = requestQN;
            String keys = boMsgObject.getBusinessObject().getPrintableKeys();

            if (isResultsSetEnabled && boMsgObjectList.size() != 0) {
                ArrayList boMoList = prepareResponseMsgs(boMsgObjectList, reason);
                String baseType = null;
                try {
                    // The base type of the first returned object labels every block. If the lookup
                    // fails, a fault message holding the exception text is written first.
                    baseType = ((BusObjMsgObject) boMsgObjectList.get(0)).getBusinessObject().getBaseType();
                } catch (BusObjSpecNameNotFoundException e) {
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(84023, 6, e.toString()));
                    processFaultMsg(msg, "-1", e.toString(), null, null);
                }
                processFaultMsgs(msg, boMoList, String.valueOf(status), reason, requestQN, keys, baseType);
            } else {
                // The fault queue receives the callback's converted object written into the
                // original message proxy, not the untouched request.
                JmsMessageProxy jmsTempMsgProxy = prepareResponseMsg(msg, boMsgObject, reason);
                processFaultMsg(jmsTempMsgProxy, "-1", reason, resubmitTo, keys);
            }
        }
    }

    /*--- Sends the response to the reply queue of the original message --*/
    private void sendResponse(JmsMessageProxy origMsg, BusObjMsgObject boMsgObject, String reason) throws JMSException {

        // get response queue, if not specified, return directly.
        MQQueue replyQueue = (MQQueue) origMsg.getJMSReplyTo();

        // For one-way requests no response is built and nothing goes to the fault queue from here.
        if (replyQueue == null) {
            if (jmsTransportUtil.isTraceEnabled(5)) {
                jmsTransportUtil.trace("Since replyToQueue is not set, Receiver.sendResponse returns w/o sending back response.");
            }
            return;
        }

        // Send the message as response to the sender.
        QueueSession session = null;
        QueueSender qSender = null;
        try {
            try {
                // The session is taken from the pool.
                session = JMSTransportUtil.getSession();
                qSender = session.createSender(replyQueue);
            } catch (JMSException e) {

                jmsTransportUtil.log(CxContext.msgs.generateMsg(9080, 6, e.toString(), origMsg.getJMSMessageID()).getFormattedMsg());
                String resubmitTo;
                String keys;
                String description;

                if (reason != null) {
                    description = reason + " " + "The replyToQueue is not valid or available, the msg is sent to fault queue.";
                } else {
                    description = "The replyToQueue is not valid or available, the msg is sent to fault queue.";
                }

                // A reply queue that cannot be used turns into a fault whose resubmitTo names that
                // reply queue. The description is prefixed with the reason when there is one.
                resubmitTo = replyQueue.getQueueName();
                keys = boMsgObject.getBusinessObject().getPrintableKeys();
                processFaultMsg(origMsg, "-1", description, resubmitTo, keys);
                if (session != null) {
                    JMSTransportUtil.returnSession(session);
                    // Returned and set to null here, so the finally block does not return the same
                    // session a second time.
                    session = null;
                }
                return;
            }

            // Prepare the Return Message
            JmsMessageProxy responseMsgProxy = prepareResponseMsg(origMsg, boMsgObject, reason);

            // Read before the send, because sending sets a new JMSMessageID on the message object.
            // The requester matches the reply by this correlation ID.
            String corrMsgId = origMsg.getJMSMessageID();

            responseMsgProxy.prepareAsymmetricPrivacyForJms();

            responseMsgProxy.setJMSCorrelationID(corrMsgId);
            responseMsgProxy.setStringProperty("RequestType", "Response");
            if (jmsTransportUtil.isTraceEnabled(5)) {
                jmsTransportUtil.trace("Sending response message:" + responseMsgProxy);
            }

            SendProxy sp = new SendProxy(this.jmsTransportUtil);
            // The response keeps the request's priority and uses the configured delivery mode and
            // time-to-live.
            sp.send(qSender, responseMsgProxy, deliveryMode, origMsg.getJMSPriority(), timeToLive);
        } catch (JMSException e) {
            jmsTransportUtil.handleJMSException(e);
        } finally {
            if (qSender != null) {
                qSender.close();
                qSender = null;
            }

            if (session != null) {
                JMSTransportUtil.returnSession(session);
                session = null;
            }
        }
    }

    /**
     * Sends a result set as several messages, one per block from prepareResponseMsgs. Each reuses
     * the original proxy, and LastBlockInResultsSet marks the final one. With three blocks the
     * flag is false, false, true.
     */
    private void sendResponse(JmsMessageProxy origMsg, BusObjMsgObject boMsgObject, ArrayList boMsgObjectList, String reason) throws JMSException {

        // get response queue, if not specified, return directly.
        MQQueue replyQueue = (MQQueue) origMsg.getJMSReplyTo();
        if (replyQueue == null) {
            if (jmsTransportUtil.isTraceEnabled(5)) {
                jmsTransportUtil.trace("Since replyToQueue is not set, Receiver.sendResponse returns w/o sending back response.");
            }
            return;
        }

        // Send the message as response to the sender.

        QueueSession session = null;
        QueueSender qSender = null;
        try {
            // Blocks are built before a session is borrowed, so a failure to open the reply sender
            // can still divert all of them to the fault queue.
            ArrayList boMoList = prepareResponseMsgs(boMsgObjectList, reason);
            try {
                // The session is taken from the pool.
                session = JMSTransportUtil.getSession();
                qSender = session.createSender(replyQueue);
            } catch (JMSException e) {

                jmsTransportUtil.log(CxContext.msgs.generateMsg(9080, 6, e.toString(), origMsg.getJMSMessageID()).getFormattedMsg());
                String resubmitTo;
                String keys;
                String description;
                if (reason != null) {
                    description = reason + " " + "The replyToQueue is not valid or available, the msg is sent to fault queue.";
                } else {
                    description = "The replyToQueue is not valid or available, the msg is sent to fault queue.";
                }

                resubmitTo = replyQueue.getQueueName();
                keys = boMsgObject.getBusinessObject().getPrintableKeys();
                String baseType = null;
                try {
                    baseType = ((BusObjMsgObject) boMsgObjectList.get(0)).getBusinessObject().getBaseType();
                } catch (BusObjSpecNameNotFoundException e1) {
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(84023, 6, e1.toString()));
                    processFaultMsg(origMsg, "-1", e1.toString(), null, null);
                }
                // processFaultMsgs sends every block itself
                if (boMoList.size() > 0) {
                    // processFaultMsgs sends each block with status -1 and resubmitTo set to the
                    // reply queue name. An empty block list sends nothing.
                    processFaultMsgs(origMsg, boMoList, "-1", description, resubmitTo, keys, baseType);
                }
                if (session != null) {
                    JMSTransportUtil.returnSession(session);
                    session = null;
                }

                return;
            }

            String corrMsgId = origMsg.getJMSMessageID();

            for (int i = 0; i < boMoList.size(); i++) {

                JmsMessageProxy responseMsgProxy = origMsg;
                responseMsgProxy.clearBody();
                try {
                    // Every block is labelled with the first object's base type. If that lookup
                    // fails, a fault is written and the block is skipped.
                    responseMsgProxy.setSecureMessageType(((BusObjMsgObject) boMsgObjectList.get(0)).getBusinessObject().getBaseType());
                } catch (BusObjSpecNameNotFoundException e) {
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(84023, 6, e.toString()));
                    processFaultMsg(origMsg, "-1", e.toString(), null, null);
                    continue;
                }

                responseMsgProxy.setText((String) boMoList.get(i));
                // Properties must be writable before the status and flag properties below are set
                // on the reused proxy.
                jmsTransportUtil.makeMsgPropertiesWritable(responseMsgProxy);

                if (i == boMoList.size() - 1) {
                    responseMsgProxy.setStringProperty("LastBlockInResultsSet", "true");
                } else {
                    responseMsgProxy.setStringProperty("LastBlockInResultsSet", "false");
                }

                jmsTransportUtil.setMsgStatusFromBomo(boMsgObject, responseMsgProxy);
                if (reason != null) {

                    reason = boMsgObject.getReturnObj().getErrorString() + " " + reason;
                    responseMsgProxy.setStringProperty("Description", reason);
                }

                corrMsgId = origMsg.getJMSMessageID();

                responseMsgProxy.prepareAsymmetricPrivacyForJms();

                responseMsgProxy.setJMSCorrelationID(corrMsgId);
                responseMsgProxy.setStringProperty("RequestType", "Response");
                if (jmsTransportUtil.isTraceEnabled(5)) {
                    jmsTransportUtil.trace("Sending response message:" + responseMsgProxy);
                }

                SendProxy sp = new SendProxy(this.jmsTransportUtil);
                sp.send(qSender, responseMsgProxy, deliveryMode, origMsg.getJMSPriority(), timeToLive);
            }

        } catch (JMSException e) {

            jmsTransportUtil.handleJMSException(e);
        } finally {

            if (qSender != null) {
                qSender.close();
                qSender = null;
            }

            if (session != null) {
                JMSTransportUtil.returnSession(session);
                session = null;
            }
        }
    }

    /**
     * Turns the original message proxy itself into the outgoing message and returns that same
     * object, so the request's contents are overwritten. With a business object, it writes the
     * converted text, base type and status. Without one, it clears all properties and writes
     * Status -1 with the reason.
     */
    private JmsMessageProxy prepareResponseMsg(JmsMessageProxy origMsg, BusObjMsgObject boMsgObject, String reason) throws JMSException {

        JmsMessageProxy msgPackage = null;
        try {
            if (boMsgObject != null) {
                String responseMsg = jmsTransportUtil.convertBOToString(boMsgObject);

                msgPackage = origMsg;
                msgPackage.clearBody();

                msgPackage.setSecureMessageType(boMsgObject.getBusinessObject().getBaseType());
                msgPackage.setText(responseMsg);
                this.jmsTransportUtil.makeMsgPropertiesWritable(msgPackage);
                jmsTransportUtil.setMsgStatusFromBomo(boMsgObject, msgPackage);
                if (reason != null) {

                    // The business object's error string comes first: an error string "E1" and
                    // reason "Adapter not configured to handle ResultSets" give "E1 Adapter not
                    // configured to handle ResultSets".
                    reason = boMsgObject.getReturnObj().getErrorString() + " " + reason;
                    msgPackage.setStringProperty("Description", reason);
                }

                // Clears the message text held by the business object once it has been converted
                // into the response.
                boMsgObject.setMsg((String) null);
            } else {
                msgPackage = origMsg;
                // clearProperties removes every property the request carried. Only Status and
                // Description are left.
                msgPackage.clearProperties();
                msgPackage.setStringProperty("Status", "-1");
                msgPackage.setStringProperty("Description", reason);
            }
        } catch (BusObjSpecNameNotFoundException e) {
            CxContext.log.logMsg(CxContext.msgs.generateMsg(84023, 6, e.toString()));
            // The fault message is written, and the partially prepared proxy is still returned to
            // the caller.
            processFaultMsg(origMsg, "-1", e.toString(), null, null);
            return msgPackage;
        }
        return msgPackage;
    }

    /**
     * Packs the business objects into text blocks, each entry being its length, a space and its
     * text. Objects "abc" and "de" become "3 abc2 de". A null or empty list logs a message and
     * yields an empty list.
     */
    private ArrayList prepareResponseMsgs(ArrayList boMsgObjectList, String reason) throws JMSException {
        ArrayList boMoList = null;
        if (boMsgObjectList == null || boMsgObjectList.size() == 0) {
            jmsTransportUtil.log(CxContext.msgs.generateMsg(210, 6).getFormattedMsg());
            return new ArrayList();
        }
        StringBuffer responseMsg = new StringBuffer("");
        boMoList = new ArrayList();
        for (int i = 0; i < boMsgObjectList.size(); i++) {

            // The size is checked before appending, so a block can exceed 3900000 characters by
            // the last object added to it. Each object stays whole within one block.
            if (responseMsg.length() > 3900000) {
                boMoList.add(responseMsg.toString());
                responseMsg = new StringBuffer("");
            }

            String strBO = jmsTransportUtil.convertBOToString((BusObjMsgObject) boMsgObjectList.get(i));
            responseMsg.append(strBO.length() + " " + strBO);
        }
        if (!responseMsg.equals("")) {
            boMoList.add(responseMsg.toString());
        }
        return boMoList;
    }

    /*--- Processes an admin message and answers on the reply queue, if one is set --*/
    private void processAdmin(JmsMessageProxy nmsg) throws JMSException {
        // Handles an untyped admin request. Redelivered or unconvertible messages are logged and
        // dropped without a reply. GetVersion is answered with the adapter version; any other name
        // gets the callback's status. A reply is sent only when a reply queue is set.
        String retValue;
        UntypedMsgObject utmo = null;
        String corrMsgId = nmsg.getJMSMessageID();

        String utmoStr = nmsg.getText();
        if (nmsg.getJMSRedelivered()) {
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9070, 6, nmsg.getText()).getFormattedMsg());
            return;
        }
        utmo = jmsTransportUtil.convertStringToUntypedMo(utmoStr);
        if (utmo == null) {
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9071, 6, nmsg.getText()).getFormattedMsg());
            return;
        }

        try {
            if ("GetVersion".equals(utmo.getName())) {
                // The cast requires the callback to be a ClientPacketSyncDrvFormatter for
                // GetVersion requests.
                ClientPacketSyncDrvFormatter cpsdf = (ClientPacketSyncDrvFormatter) syncDrvCallback;
                retValue = cpsdf.getAdapterVersion();
            } else {
                retValue = Integer.toString(syncDrvCallback.receiverCallback(utmo));
            }
        } catch (TransportException e) {
            // A callback failure is logged with the request text, and no reply is sent.
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9078, 4, e.toString(), utmoStr).getFormattedMsg());
            return;
        }

        MQQueue replyQueue = (MQQueue) nmsg.getJMSReplyTo();
        if (replyQueue == null) {
            return;
        }

        QueueSession session = null;
        // The session is borrowed outside the try, but the finally block below still returns it if
        // creating the sender fails.
        session = JMSTransportUtil.getSession();
        QueueSender qSender = null;
        try {
            qSender = session.createSender(replyQueue);

            if (AppEndConfig.getConfig().isStandAlone()) {
                // The result goes into the reply only in standalone mode. Otherwise the reply
                // carries the object as the callback left it.
                utmo.setMsg(retValue);
            }
            String productOutStr = jmsTransportUtil.convertUntypedMoToString(utmo);
            // The reply to the privacy handshake travels as plain as its request.
            String secureType = "SecurityHandShaking".equals(utmo.getMagicId()) ? "SecurityHandShaking" : "Admin";
            // Unlike business-object responses, admin replies are built as a new proxy on the
            // borrowed session instead of reusing the request.
            JmsMessageProxy jmsMessageProxy = new JmsMessageProxy(this.jmsTransportUtil, session, productOutStr, secureType, null);

            jmsMessageProxy.setJMSCorrelationID(corrMsgId);
            jmsMessageProxy.setStringProperty("RequestType", "Response");
            SendProxy sp = new SendProxy(this.jmsTransportUtil);
            sp.send(qSender, jmsMessageProxy, deliveryMode, nmsg.getJMSPriority(), timeToLive);
        } catch (JMSException e) {
            jmsTransportUtil.handleJMSException(e);
        } finally {
            if (qSender != null) {
                qSender.close();
                qSender = null;
            }

            if (session != null) {
                JMSTransportUtil.returnSession(session);
                session = null;
            }
        }
        return;
    }

    /**
     * Handles a security failure that ended a listener. In an adapter session, the message in
     * progress, if any, goes to the fault queue and one log message is written; otherwise a
     * different log message is written. A JMSException from the fault send is passed to
     * handleJMSException.
     */
    private void handleUnprocessedMessage(QueueSession qSession, JmsMessageProxy msg, WBISecurityException wse) {
        try {
            if (this.jmsTransportUtil.getPrivacyService().isAdapterSession()) {
                if (msg != null)
                    processFaultMsg(msg, "-1", wse.toString(), null, null);
                CxContext.log.logMsg(CxContext.msgs.generateMsg(84011, 6, this.requestQN, wse.getMessage()));
            } else {
                CxContext.log.logMsg(CxContext.msgs.generateMsg(84016, 6, this.requestQN, wse.getMessage()));
            }
        } catch (JMSException jmsex) {
            this.jmsTransportUtil.handleJMSException(jmsex);
        }
    }

    /*--- Method to place the fault message in the specified queue ---*/
    private void processFaultMsg(JmsMessageProxy nmsg, String status, String description, String resubmitTo, String keys) throws JMSException {
        // Without a fault queue, the message is dropped with no log entry.
        if (faultQN == null) {
            return;
        }

        QueueSession qs = null;

        QueueSender qsender = null;
        try {
            // Each call opens a separate non-transacted, auto-acknowledge session on the shared
            // connection and closes it in the finally block, leaving listener sessions untouched.
            qs = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            qsender = qs.createSender(qs.createQueue(faultQN));

            // The four fault properties are written onto the proxy passed in, so the caller's
            // message object is changed. A null resubmitTo or keys is passed straight to
            // setStringProperty.
            jmsTransportUtil.makeMsgPropertiesWritable(nmsg);

            nmsg.setStringProperty("status", status);
            nmsg.setStringProperty("description", description);
            nmsg.setStringProperty("resubmitTo", resubmitTo);
            nmsg.setStringProperty("keys", keys);

            // The Message Type is set after the message properties were made writable.
            nmsg.setSecureMessageType("BO");

            if (jmsTransportUtil.isTraceEnabled(5)) {
                jmsTransportUtil.trace("Sending fault message:" + nmsg);
            }
            SendProxy sp = new SendProxy(this.jmsTransportUtil);
            sp.send(qsender, nmsg);
        } catch (JMSException e) {
            // A fault queue that cannot be used is reported through the outer callback's
            // onException, which must implement ExceptionListener.
            jmsTransportUtil.trace("Fatal error! The fault queue is not available or valid.");
            jmsTransportUtil.handleJMSException(e);
            ((ExceptionListener) syncDrvCallback).onException(e);
            return;
        } finally {
            if (qsender != null) {
                qsender.close();
                qsender = null;
            }
            if (qs != null) {
                qs.close();
                qs = null;
            }
        }
    }

    /**
     * Writes result-set blocks to the fault queue over one session, reusing the same proxy for
     * every block. Each block carries the same status, description, resubmitTo, keys and base
     * type. LastBlockInResultsSet is true only on the last block.
     */
    private void processFaultMsgs(JmsMessageProxy nmsg, ArrayList boMoList, String status, String description, String resubmitTo, String keys, String baseType) throws JMSException {
        if (faultQN == null) {
            return;
        }

        QueueSession qs = null;

        QueueSender qsender = null;
        try {
            qs = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            qsender = qs.createSender(qs.createQueue(faultQN));
            // Captured before the loop, because each send sets a new JMSMessageID on the reused
            // proxy. Every block is therefore correlated with the original request.
            String corrMsgId = nmsg.getJMSMessageID();
            for (int i = 0; i < boMoList.size(); i++) {

                nmsg.clearBody();
                nmsg.setSecureMessageType(baseType);
                nmsg.setText((String) boMoList.get(i));
                // Properties must be writable again on every block before the fault properties are
                // written.
                jmsTransportUtil.makeMsgPropertiesWritable(nmsg);
                nmsg.setStringProperty("status", status);
                nmsg.setStringProperty("description", description);
                nmsg.setStringProperty("resubmitTo", resubmitTo);
                nmsg.setStringProperty("keys", keys);
                nmsg.setJMSCorrelationID(corrMsgId);

                if (i != boMoList.size() - 1) {
                    nmsg.setStringProperty("LastBlockInResultsSet", "false");
                } else {
                    nmsg.setStringProperty("LastBlockInResultsSet", "true");
                }

                if (jmsTransportUtil.isTraceEnabled(5)) {
                    jmsTransportUtil.trace("Sending fault message:" + nmsg);
                }
                SendProxy sp = new SendProxy(this.jmsTransportUtil);
                sp.send(qsender, nmsg);
            }
        } catch (JMSException e) {
            // The first failed send stops the loop, so later blocks are not written.
            jmsTransportUtil.trace("Fatal error! The fault queue is not available or valid.");
            jmsTransportUtil.handleJMSException(e);
            ((ExceptionListener) syncDrvCallback).onException(e);
            return;
        } finally {
            if (qsender != null) {
                qsender.close();
                qsender = null;
            }
            if (qs != null) {
                qs.close();
                qs = null;
            }
        }
    }

    // For WCA flow only
    public void setSyncDrvCallback(SyncDriverCallback sdc) {
        // Replaces the callback used by message processing and fault-error reporting. Listeners
        // already running keep the callback they were given for their own onException reporting.
        this.syncDrvCallback = sdc;
    }
}
