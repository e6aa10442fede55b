package PrineVel.Messaging.jms;

import PrineVel.CxContext;
import PrineVel.Exceptions.WBISecurityException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.MsgObject;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.Messaging.jms.SecurityProxy.JmsMessageProxy;
import PrineVel.Messaging.jms.SecurityProxy.ReceiveProxy;
import PrineVel.Messaging.jms.SecurityProxy.SendProxy;

import java.util.HashSet;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

/**
 * Sender acts a mediator between a message driver, and a message
 * driver wrapper which needs to send a message (or request) out the
 * transport. This class's main responsibilty is to create, and send out
 * the right message based on the MsgObject. The MsgDriverWrapper simply
 * calls one of the sendMessage methods and passes the MsgObject and blocks
 * until a reply is returned or not.
 */

public class Sender {
    public static final String copyright = "(C) Copyright Example Vendor 1997, 2003.";

    private JMSTransportUtil jmsTransportUtil = null;

    private QueueConnection qc = null;
    private String sendAsyncQN = null;
    private String sendRequestQN = null;
    private String sendResponseQN = null;
    /**
     * Non-persistent unless the constructor is asked for persistence.
     */
    private int deliveryMode = DeliveryMode.NON_PERSISTENT;
    private int priority = Message.DEFAULT_PRIORITY;
    private long waitForResponseTimeOut = 0;
    private long timeToLive = 0;

    private QueueSession qsAsync = null;
    private QueueSender senderAsync = null;
    private Queue queueAsync = null;

    /**
     * Receivers currently waiting for a reply, kept so stopRequests can close them and end the
     * wait.
     */
    private HashSet requests = new HashSet();

    public Sender(QueueConnection qc, JMSTransportUtil jmsTransportUtil, String sendAsyncQN, String sendRequestQN,
            String sendResponseQN, boolean isSetPersistent, long waitForResponseTimeOut, long timeToLive) {

        if (isSetPersistent)
            this.deliveryMode = DeliveryMode.PERSISTENT;

        this.jmsTransportUtil = jmsTransportUtil;
        this.waitForResponseTimeOut = waitForResponseTimeOut;
        this.timeToLive = timeToLive;

        this.qc = qc;
        this.sendAsyncQN = sendAsyncQN;
        this.sendRequestQN = sendRequestQN;
        this.sendResponseQN = sendResponseQN;

    } // Sender()

    // Sends an async msg and returns immediately.
    public void sendMessageAsync(MsgObject msgObject) throws JMSException {
        JmsMessageProxy jmsMsg = null;
        String msgTxt = null;
        String jmsType = null;
        String secureMsgType = null;
        try {
            // The async session, queue and sender are created on first use and kept for all later
            // sends. They are never returned to the pool.
            if (qsAsync == null) {
                qsAsync = JMSTransportUtil.getSession();
            }

            // Untyped messages go out as "Admin" with no JMS type. ReceiveAsync treats a missing
            // type as an admin message.
            if (msgObject instanceof UntypedMsgObject) {
                msgTxt = jmsTransportUtil.convertUntypedMoToString((UntypedMsgObject) msgObject);
                secureMsgType = "Admin";
            } else // BOMoMsgName
            {
                // Anything that is not an UntypedMsgObject is cast to BusObjMsgObject. Any other
                // MsgObject subtype throws ClassCastException.
                msgTxt = jmsTransportUtil.convertBOToString((BusObjMsgObject) msgObject);
                jmsType = jmsTransportUtil.getJmsType((BusObjMsgObject) msgObject);
                secureMsgType = jmsTransportUtil.getSecureMsgType((BusObjMsgObject) msgObject);
            }

            jmsMsg = new JmsMessageProxy(jmsTransportUtil, qsAsync, msgTxt, secureMsgType, jmsType);

            jmsTransportUtil.updateWSDLinfo(jmsMsg, msgObject, false);

            SendProxy send = new SendProxy(jmsTransportUtil);

            if (queueAsync == null) {
                queueAsync = qsAsync.createQueue(sendAsyncQN);
            }

            if (senderAsync == null) {
                senderAsync = qsAsync.createSender(queueAsync);
            }

            send.send(senderAsync, jmsMsg, deliveryMode, priority, timeToLive);

        } finally {
            jmsMsg = null;
            msgTxt = null;
            jmsType = null;
            secureMsgType = null;

            // The async session is kept and reused for every send.
        }
    } // sendMessageAsync(MsgObject)

    
    // Sends a msg and blocks
    // in effect, this simulates Request/Reply behavior (over a Send-Receive)
    public JmsMessageProxy sendMessageSync(MsgObject msgObject) throws JMSException {
        QueueReceiver receiver = null;
        QueueSender sender = null;
        QueueSession qs = null;
        JmsMessageProxy msg = null;
        Queue queue = null;
        String jmsType = null;
        String secureMsgType = null;
        String messageID = null;
        String msgTxt = null;
        // for security
        SendProxy send = new SendProxy(jmsTransportUtil);

        try {
            // Each sync call borrows a pooled session. The finally block returns it.
            qs = JMSTransportUtil.getSession();
            // queue the response is expected on
            queue = qs.createQueue(sendResponseQN);

            // send the msg
            sender = qs.createSender(qs.createQueue(sendRequestQN));

            if (msgObject instanceof UntypedMsgObject) {
                msgTxt = jmsTransportUtil.convertUntypedMoToString((UntypedMsgObject) msgObject);
                // Only the sync path gives the SecurityHandShaking magic id its own secure type.
                if (msgObject.getMagicId().equals("SecurityHandShaking"))
                    secureMsgType = "SecurityHandShaking";
                else
                    secureMsgType = "Admin";
            } else // BOMoMsgName
            {
                msgTxt = jmsTransportUtil.convertBOToString((BusObjMsgObject) msgObject);
                jmsType = jmsTransportUtil.getJmsType((BusObjMsgObject) msgObject);
                secureMsgType = jmsTransportUtil.getSecureMsgType((BusObjMsgObject) msgObject);
            }

            JmsMessageProxy request = new JmsMessageProxy(jmsTransportUtil, qs, msgTxt, secureMsgType, jmsType);

            jmsTransportUtil.updateWSDLinfo(request, msgObject, true);

            request.setStringProperty("RequestType", "Request");
            request.setJMSReplyTo(queue);

            send.send(sender, request, deliveryMode, priority, timeToLive);

            if (jmsTransportUtil.isTraceEnabled(5)) {
                jmsTransportUtil.trace("Send.sendMessageSync is waiting for response ...");
            }

            // The message id exists only after the send. Replies are matched by correlation id: an
            // id "ID:42" gives the selector JMSCorrelationID = 'ID:42'.
            messageID = send.getMessageID();
            String selector = "JMSCorrelationID = '" + messageID + "'";

            // The receiver is created after the send. A reply that arrives first stays on the
            // queue until the selector picks it up.
            receiver = qs.createReceiver(queue, selector);
            // Registered so stopRequests can close it while it is blocked.
            addRequestInProgress(receiver);

            ReceiveProxy rec = new ReceiveProxy(jmsTransportUtil, receiver, qs);

            // null this, in case the msg decides not to call ack (no reply)
            msgObject.setMsg(null);

            // if it times out, return a null message
            JmsMessageProxy replyMsg = null;
            // On timeout the result is null, so the method returns null.
            replyMsg = rec.receive(waitForResponseTimeOut);

            if (replyMsg != null) {
                // Only a received reply is acknowledged.
                replyMsg.acknowledge();
                msg = replyMsg;
            }
            if (jmsTransportUtil.isTraceEnabled(5)) {
                jmsTransportUtil.trace("Send.sendMessageSync got response --" + msg);
            }

            // verifying JmsMessageProxy for Level of Privacy
            if (replyMsg != null && "None".equalsIgnoreCase(replyMsg.getLevelOfPrivacy())) {
                if (!(replyMsg.getJMSMessage() instanceof TextMessage)) {
                    jmsTransportUtil.trace("ERROR: Send.sendMessageSync response contains"
                            + " unsupported \"JMS Message class\" --" + msg);
                    jmsTransportUtil.log("ERROR: Send.sendMessageSync response contains"
                            + " unsupported \"JMS Message class\" --" + msg);

                    //for now just print error message
                }
            }
            if (replyMsg != null && !"None".equalsIgnoreCase(replyMsg.getLevelOfPrivacy())) {
                if (!(replyMsg.getJMSMessage() instanceof ObjectMessage)) {
                    jmsTransportUtil.trace("ERROR: Send.sendMessageSync response contains"
                            + " unsupported \"JMS Message class\" --" + msg);
                    jmsTransportUtil.log("ERROR: Send.sendMessageSync response contains"
                            + " unsupported \"JMS Message class\" --" + msg);

                    //for now just print error message
                }
            }


        } // try
        catch (WBISecurityException secureEx) {
            // On a security failure this logs the response queue name and returns whatever reply
            // was already taken, normally null.
            String queuName = queue.getQueueName();
            jmsTransportUtil.log(CxContext.msgs.generateMsg(84005, 6, queuName, secureEx
                    .toString()).getFormattedMsg());
            return msg;
        }
        finally {

            // The receiver and sender are closed before the session goes back to the pool, which
            // it does even where a close fails. The receiver is also unregistered first, so
            // stopRequests no longer sees it.
            try {
                if (receiver != null) {
                    removeRequestInProgress(receiver);
                    receiver.close();
                    receiver = null;
                }

                if (sender != null) {
                    sender.close();
                    sender = null;
                }
            } finally {
                if (qs != null) {
                    JMSTransportUtil.returnSession(qs);
                    qs = null;
                }
            }

            msgTxt = null;
            jmsType = null;
            secureMsgType = null;
            messageID = null;
        }
        return msg;

    } // sendMessageSync(MsgObject)

    /**
     * Sends the BO to the request queue; the async queue is set as reply-to if asked for.
     */
    public void sendAsyncRequest(BusObjMsgObject msgObject, boolean setReplyTo) throws JMSException {

        // for security
        QueueSender sender = null;
        QueueSession qs = null;
        SendProxy send = null;

        try {
            if (jmsTransportUtil.isTraceEnabled(5)) {
                jmsTransportUtil.trace("Sender.sendAsyncRequest called. " + msgObject);
            }

            qs = JMSTransportUtil.getSession();
            // The async queue serves only as the reply-to. The message itself goes to the request
            // queue.
            Queue dest = qs.createQueue(sendAsyncQN);
            send = new SendProxy(jmsTransportUtil);

            String msgTxt = jmsTransportUtil.convertBOToString(msgObject);
            String jmsType = jmsTransportUtil.getJmsType(msgObject);
            String secureMsgType = jmsTransportUtil.getSecureMsgType(msgObject);
            JmsMessageProxy msg = new JmsMessageProxy(jmsTransportUtil, qs, msgTxt, secureMsgType, jmsType);
            if (setReplyTo) {
                msg.setJMSReplyTo(dest);
            }

            sender = qs.createSender(qs.createQueue(sendRequestQN));

            // Unlike the other sends, this call passes no delivery mode, priority or time to live.
            send.send(sender, msg);
        } finally {
            if (sender != null) {
                sender.close();
                sender = null;
            }

            if (qs != null) {
                // finally, return the session
                JMSTransportUtil.returnSession(qs);
                qs = null;
            }
            send = null;
            msgObject = null;
        }
    } // sendAsyncRequest(BusObjMsgObject)

    /**
     * For stopping queue receivers in progress.
     */
    synchronized void addRequestInProgress(QueueReceiver qr) {
        requests.add(qr);
    }

    /**
     * For stopping queue receivers in progress.
     */
    synchronized void removeRequestInProgress(QueueReceiver qr) {
        requests.remove(qr);
    }

    /**
     * For stopping queue receivers in progress.
     */
    public synchronized void stopRequests() {
        // Works on a snapshot of the set. Close errors are ignored, so every receiver still gets a
        // close attempt, and closing a blocked receiver ends its wait.
        Object[] os = requests.toArray();
        for (int i = 0; i < os.length; i++) {
            try {
                if (os[i] instanceof QueueReceiver)
                    ((QueueReceiver) os[i]).close();
            } catch (Throwable t) {
            }
        }
    }
} // Sender class
