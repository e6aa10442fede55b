package PrineVel.Messaging.jms;

import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.TransportException;
import PrineVel.Exceptions.WBISecurityException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.SyncDriverCallback;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.Messaging.jms.SecurityProxy.JmsMessageProxy;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * Asynchronous JMS listener. Creates a session and a receiver on the given
 * queue and hands every message received there to the sync driver callback.
 */
public class ReceiveAsync implements MessageListener, IReceiveAsync {
    public static final String copyright = "(C) Copyright Example Vendor 1997, 2003.";

    private JMSTransportUtil jmsTransportUtil = null;
    private SyncDriverCallback syncDrvCallback = null;
    public QueueConnection queueConnection = null;
    public QueueSession queueSession = null;

    private String receiveQN = null;
    private Queue receiveQueue = null;
    private QueueReceiver queueReceiver = null;
    /**
     * Client acknowledge mode: a message leaves the queue only when acknowledge is called. Until
     * then the provider may redeliver it with JMSRedelivered set, which processBO and processAdmin
     * check.
     */
    private int ackMode = Session.CLIENT_ACKNOWLEDGE;

    public ReceiveAsync(SyncDriverCallback sdc, QueueConnection conn, JMSTransportUtil jmu, String recvQN)
            throws JMSException {
        jmsTransportUtil = jmu;
        syncDrvCallback = sdc;
        queueConnection = conn;
        receiveQN = recvQN;

        queueSession = queueConnection.createQueueSession(false, ackMode);
        receiveQueue = queueSession.createQueue(receiveQN);
        queueReceiver = queueSession.createReceiver(receiveQueue);
        // The listener is registered last, so every field is set before the first onMessage can
        // run.
        queueReceiver.setMessageListener(this);

        jmsTransportUtil.trace("ReceiveAsync listener started. Listening on queue:" + receiveQN);
    }

    /**
     * Override the on message method. This will send the message that is
     *  listened to to the proper response.
     * @param msg  the msg received
     */
    public void onMessage(Message msg) {
        String msgType = null;
        try {
            if (jmsTransportUtil.isTraceEnabled(5)) {
                jmsTransportUtil.trace("Receive.onMessage received message: " + msg);
            }

            JmsMessageProxy jmsMsg = new JmsMessageProxy(jmsTransportUtil, msg, queueSession);
            // Do some necessary Security before receive.
            jmsMsg.doSecurityWorkForReceive();

            msgType = jmsMsg.getJMSType();

            // Could be an admin message.
            if (msgType == null) {
                processAdmin(jmsMsg);
            }
            // ... or a BO msg.
            else {
                if (isBOHeader(msgType)) {
                    processBO(jmsMsg);
                }
                // Cant do anything with this.
                else {
                    jmsTransportUtil
                            .log(
                                    CxContext.msgs.generateMsg(9065,
                                            6,
                                            msg.getJMSMessageID()).getFormattedMsg());
                    // Unknown types are logged and still acknowledged, so they are not redelivered
                    // over and over.
                    jmsMsg.acknowledge();
                    return;
                }
            }
            // Acknowledge the message that was sent to me
            jmsMsg.acknowledge();

            // With a positive listener time, the delivery thread sleeps after each handled
            // message, which holds back the next delivery. An interrupt only ends the pause early.
            long looptime = EngineGlobals.getListenerTime();
            if (looptime > 0) {// some looptime need to be created
                CxContext.log.logMsg(CxContext.msgs.generateMsg(190, 2, "JMS Receive Async",
                        Long.toString(looptime)));

                try {
                    Thread.sleep(looptime);
                } catch (InterruptedException interEx) {
                }

            }

        } catch (WBISecurityException secureEx) {
            // Handled exceptions are logged and the message is left unacknowledged. Other runtime
            // exceptions go to the JMS provider.
            CxContext.log.logMsg(CxContext.msgs.generateMsg(84016, 6, receiveQN, secureEx
                    .getMessage()));
        } catch (JMSException jmsEx) {
            jmsTransportUtil.handleJMSException(jmsEx);
        } catch (TransportException transpEx) {
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9077, 6, transpEx.toString())
                    .getFormattedMsg());
        }
    } //onMessage

    /**
     * Send the message.
     */
    private void processBO(JmsMessageProxy msg) throws JMSException, TransportException {
        String msgTxt = msg.getText();

        if (jmsTransportUtil.isTraceEnabled(5)) {
            jmsTransportUtil.trace("Converting the Bomo to String -- " + msgTxt);
        }

        BusObjMsgObject bomo = jmsTransportUtil.convertStringToBO(msgTxt);

        if (bomo == null) {
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9075, 6, msg.getJMSMessageID())
                    .getFormattedMsg());
            return;
        }

        //check for duplicates
        if (msg.getJMSRedelivered() == true) {
            // A redelivered business object is still passed to the callback, but flagged with this
            // status and a note that it may be a duplicate.
            bomo.setWIPObjectStatus(9);
            String wipmsg = "Received a Business Object that is a possible duplicate.";
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9076,
                    6).getFormattedMsg());
            bomo.setWIPObjectMessage(wipmsg);

        } //if duplicate

        if (jmsTransportUtil.isTraceEnabled(5)) {
            jmsTransportUtil.trace("syncDrvCallback.receiverCallback(boMsg) is called on bomo -- " + bomo);
        }

        syncDrvCallback.receiverCallback(bomo);

    } //processBO

    /**
     * Send the admin message.
     */
    private void processAdmin(JmsMessageProxy msg) throws JMSException, TransportException {
        String msgTxt = msg.getText();

        //if a message that is redelivered, any admin msg is just logged
        if (msg.getJMSRedelivered() == true) {
            // Redelivered admin messages are only logged, never passed on. onMessage still
            // acknowledges them.
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9070, 6, msg.getText())
                    .getFormattedMsg());
            return;
        }

        //if cannot convert, log and return
        UntypedMsgObject ammo = jmsTransportUtil.convertStringToUntypedMo(msgTxt);
        if (ammo == null) {
            jmsTransportUtil.log(CxContext.msgs.generateMsg(9071, 6, msg.getText())
                    .getFormattedMsg());
            return;
        }

        syncDrvCallback.receiverCallback(ammo);
    } //processAdmin

    /**
     * Let us know if it is a BO header.
     * @param header to check
     * @return whether it is a BO header or no
     */
    boolean isBOHeader(String header) {
        // Only this prefix counts as a business object header. The caller has already ruled out
        // null.
        if (header.startsWith("mcd://mrm")) {
            return true;
        }
        //add other types of BO headers here

        return false;
    }//isBOHeader

    /**
     * Stop the listener.
     */
    public void stop() throws Exception {

        // Close errors are swallowed so the rest of the teardown still runs. The connection is
        // dropped here but not closed.
        try {
            queueReceiver.close();
        } catch (Exception ex) {
        }
        try {
            queueSession.close();
        } catch (Exception ex) {
        }

        queueReceiver = null;
        queueSession = null;
        queueConnection = null;

        receiveQN = null;
        receiveQueue = null;

        syncDrvCallback = null;
    } //stop()

    /**
     * Replaces the callback that receives the messages.
     */
    public void setSyncDrvCallback(SyncDriverCallback sdc) {
        syncDrvCallback = sdc;
    }//setSyncDrvCallback

} //ReceiveAsync
