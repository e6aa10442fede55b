package PrineVel.Messaging.jms;

import PrineVel.CxContext;
import PrineVel.CxListBuffer;
import PrineVel.CxVector;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.MQSeries.LockManager;
import PrineVel.Messaging.MQSeries.LockRequestor;
import PrineVel.Messaging.MsgCookieContext;
import PrineVel.Messaging.OWIPListener;
import PrineVel.Messaging.SyncDriverCallback;
import PrineVel.WIPServices.MsgContext;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.QueueConnection;

/**
 * Listener for the optimized WIP queue. A pool of lock requestor threads reads
 * the events from the queue and hands them to the sync driver callback.
 */
public class ReceiveAsyncOWIP implements OWIPListener, IReceiveAsync {
    public static final String COPYRIGHT = "(C) Copyright Example Vendor 2004.";

    private JMSTransportUtil jmsTransportUtil = null;
    private SyncDriverCallback syncDrvCallback = null;
    private QueueConnection queueConnection = null;

    private String receiveQN = null;
    private JmsOWIPHandle oWipHandle = null;

    private int threadCnt;
    private LockManager m_LockManager;
    private CxVector m_LockRequestors;

    /**
     * Guards the peek together with the lock request, so requestors queue for the lock in the same
     * order they browse messages.
     */
    private Object m_MQReadLock = new Object();

    public ReceiveAsyncOWIP(SyncDriverCallback sdc, QueueConnection conn, JMSTransportUtil jmu, String recvQN,
            JmsOWIPHandle oWipHandle, int threadCnt) throws JMSException, MsgDrvException {
        jmsTransportUtil = jmu;
        syncDrvCallback = sdc;
        queueConnection = conn;
        receiveQN = recvQN;

        this.oWipHandle = oWipHandle;
        // The queue is prepared before any requestor thread starts reading it.
        this.oWipHandle.prepareQforNewEvents();

        m_LockManager = new LockManager(jmsTransportUtil.src, 0);
        m_LockRequestors = new CxVector();

        this.threadCnt = threadCnt;
        // One LockRequestor thread is started per count. A count of zero starts none.
        for (int x = 0; x < this.threadCnt; x++) {
            LockRequestor requestor = new LockRequestor(this, jmsTransportUtil.src, jmu.getTraceLevel());

            m_LockRequestors.add(requestor);

            Thread t = new Thread(requestor);
            t.start();
        }

        jmsTransportUtil.trace("ReceiveAsync " + this.threadCnt + " listener(s) started. Listening on queue:"
                + recvQN);

    }

    /**
     * Runs one requestor's loop until that requestor is shut down. Each pass handles one browsed
     * message.
     */
    public void listenOptimizedWIP(LockRequestor requestor) {

        MQMessage msg = null;

        boolean deleteMsg = false;

        while (true) {
            try {
                // The context is cleared on every pass, so a failed message never leaves the
                // previous message's object behind.
                requestor.m_WIPContext.m_WIPObj = null;
                requestor.m_WIPContext.m_MsgCtx = null;

                // lock on message Browsing
                synchronized (m_MQReadLock) {
                    msg = oWipHandle.peekMessage();
                    // Add myself to the queue of request
                    m_LockManager.requestLock(requestor);
                }

                if (jmsTransportUtil.isTraceEnabled(5)) {
                    jmsTransportUtil.trace("Receive.onMessage received message: " + msg);
                }

                deleteMsg = processMessage(requestor, msg);

                // Deletion happens only after processMessage returns, that is, after the callback
                // has run.
                if (deleteMsg)
                    oWipHandle.deleteMessage(msg.messageId);

                if (requestor.isshutdown()) {
                    break;
                }
            }

            // catch IBM defined exceptions
            catch (MQException mqEx) {
                m_LockManager.releaseLock(requestor);

                jmsTransportUtil.log(CxContext.msgs
                        .generateMsg(9077, 6, mqEx.toString()).getFormattedMsg());
                // Any MQ or transport failure stops every requestor, not just this one.
                stopThreadsOnError(mqEx);
            } catch (TransportException transpEx) {
                m_LockManager.releaseLock(requestor);

                jmsTransportUtil.log(CxContext.msgs.generateMsg(9077, 6,
                        transpEx.toString()).getFormattedMsg());
                stopThreadsOnError(transpEx);
            }
            finally {
                // The lock is released on every pass, including after success. Runtime exceptions
                // still pass through here and then end this thread's loop.
                m_LockManager.releaseLock(requestor);

                // Is my work finished ?
                if (requestor.isshutdown())
                    break;
            }
        }
    }

    /**
     * Send the message.
     * @param msg message that was received from WIP queue
     * @return indicator to whether message is a delivery or async message AND if the message should be deleted from the WIP queue.
     * Determines when the message can be deleted from the WIP queue based on it's type and if an exception is thrown while processing the message from WIP queue
     */
    public boolean processMessage(LockRequestor requestor, MQMessage msg) throws TransportException {
        CxListBuffer boMsg = null;
        String msgID = null;
        boolean deleteMsg = false;

        boMsg = oWipHandle.getBOMsg(msg);

        // An unreadable entry is deleted without a callback, so it does not stay at the head of
        // the queue.
        if (boMsg == null) {
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9075, 6,
                    new String(msg.messageId)).getFormattedMsg());

            deleteMsg = true;
            return deleteMsg;
        }

        if (jmsTransportUtil.isTraceEnabled(5)) {
            jmsTransportUtil.trace("Converting the Bomo to String -- " + boMsg.toString());
        }

        BusObjMsgObject bomo = jmsTransportUtil.convertCxListToBO(boMsg);

        // If conversion fails, the message is kept on the queue and all threads are stopped.
        if (bomo == null) {

            msgID = new String(msg.messageId);
            String boMsgReadError = CxContext.msgs.generateMsg(9075, 6, msgID)
                    .getFormattedMsg();
            jmsTransportUtil.log(boMsgReadError);

            // Shutdown all threads
            stopThreadsOnError(new Exception(boMsgReadError));

            deleteMsg = false;
            return deleteMsg;

        } else {
            requestor.m_WIPContext.m_WIPObj = bomo;
            // The key is the hash of the lock key string. For example, "abc" gives 96354.
            // Different keys can share a hash.
            requestor.m_WIPContext.m_EventSeqKey = bomo.getLockObject().getKeyStr().hashCode();

            // Async request events are identified by the event cookie; they are
            // deleted from the WIP queue once processed.
            String cookieType = bomo.getMagicId();
            // Async request events are deleted after processing. All other events keep a
            // MsgContext holding the message id and are not deleted by this loop.
            if (cookieType.startsWith("ConsumeAsyncRequest")) {
                requestor.m_WIPContext.m_MsgCtx = null;
                deleteMsg = true;

                // Copy the status into the return object, set the cookie context
                // and change the WIP object status.
                int retStatus = bomo.getStatus();

                if (jmsTransportUtil.isTraceEnabled(3)) {
                    jmsTransportUtil.trace(" Status returned is " + retStatus + " cookie " + cookieType);
                }

                bomo.getReturnObj().setStatus(retStatus);
                bomo.setCookieContext(new MsgCookieContext(cookieType));

                bomo.setWIPObjectStatus(12);

            } else {
                requestor.m_WIPContext.m_MsgCtx = new MsgContext(msg.messageId);
            }
        }

        try {
            // If this requestor does not own the lock, it returns without calling back, but the
            // delete decision above still applies.
            if (requestor.isLockOwner(true) == false) {
                return deleteMsg;
            }

        } catch (InterruptedException intEx) {
            // Shutdown all threads
            stopThreadsOnError(intEx);
            return false;
        }

        List reqSet = m_LockManager.getRequestSet(requestor);

        // Call the interested party, unless the listener was stopped meanwhile: then the message
        // stays on the queue for the next start.
        SyncDriverCallback callback = syncDrvCallback;
        if (callback == null) {
            return false;
        }
        callback.receiverCallback(oWipHandle, requestor, reqSet);

        return deleteMsg;
    }

    /**
     * A null exception means a normal stop, so nothing is logged. Either way the lock manager is
     * shut down and every requestor is flagged.
     */
    private void stopThreadsOnError(Exception ex) {
        if (ex != null) {
            CxContext.log.logMsg(CxContext.msgs.generateMsg(9082, 6, jmsTransportUtil.src,
                    ex.getMessage()));
        }

        if (m_LockManager != null) {
            m_LockManager.shutdown();
        }

        for (Iterator it = m_LockRequestors.iterator(); it.hasNext();) {
            LockRequestor requestor = (LockRequestor) it.next();
            requestor.errorshutdown();
        }
    }

    /**
     * Stop the listener.
     */
    public void stop() throws Exception {
        // Stop reuses the error path without logging. The WIP handle is neither closed nor
        // released.
        stopThreadsOnError(null);

        queueConnection = null;

        receiveQN = null;

        syncDrvCallback = null;
    } //stop()

    /**
     * Replaces the callback that receives the messages.
     */
    public void setSyncDrvCallback(SyncDriverCallback sdc) {
        syncDrvCallback = sdc;
    }//setSyncDrvCallback

} //ReceiveAsyncOWIP
