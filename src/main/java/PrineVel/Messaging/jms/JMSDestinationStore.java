/*
 * Sends business-object messages to one named JMS queue. The constructor only records the queue
 * name and the helper. init must run before send, since it creates the queue and sender and keeps
 * the session that send needs to build each message. send has the helper turn the business object
 * into a string and type values, wraps these in a JmsMessageProxy, adds WSDL data, and sends it
 * through a SendProxy. JMS failures come back as TransportException.
 */
package PrineVel.Messaging.jms;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.MsgObject;
import PrineVel.Messaging.jms.SecurityProxy.JmsMessageProxy;
import PrineVel.Messaging.jms.SecurityProxy.SendProxy;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

/**
 *  Wrapper class for the JMS Transport -- This is the implementation of the DestinationStore
 *  concept. It realizes a JMS message queue.
 */
public class JMSDestinationStore implements DestinationStore
{
    public final static String copyright = "(C) Copyright IBM Corporation 1997, 2003.";
    public final static String copyrights = "Licensed Material - Property of IBM " +
        "IBM(R) ValreDor(R) Servers(R) Version 4.0.1, 5724-C10. " +
        "(C) Copyright IBM Corp. 1997-2002 - All Rights Reserved. US Government " +
        "Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with IBM Corp.";
    private String qname;
    private QueueSender sender;
    /**
     * This is kept from init so that each message send builds is created on the session that owns
     * the sender.
     */
    private QueueSession curSession;
    private JMSTransportUtil jmsTransportUtil = null;

    public JMSDestinationStore(String name, JMSTransportUtil jmsTransportUtil) {
        super();
        qname=name;
        this.jmsTransportUtil = jmsTransportUtil;
    }

    /**
     * Until this runs, sender and curSession are null. Calling it again replaces both with ones
     * from the new session.
     */
    public void init(QueueSession session) throws JMSException {
        curSession = session;
        Queue queue =  session.createQueue(qname);
        sender = session.createSender(queue);
    }
    /**
     *  Send the message to the destination.
     */
    public void send(Object message) throws TransportException {
        try {
        String msgString = jmsTransportUtil.convertBOToString((BusObjMsgObject)message);
        String msgType = jmsTransportUtil.getSecureMsgType((BusObjMsgObject)message);
        String jmsMsgType = jmsTransportUtil.getJmsType((BusObjMsgObject)message);
        JmsMessageProxy jmsm =
                    new JmsMessageProxy(jmsTransportUtil, curSession, msgString, msgType, jmsMsgType);

        jmsTransportUtil.updateWSDLinfo(jmsm, (MsgObject)message, false);
        SendProxy sp = new SendProxy(jmsTransportUtil);
        // The message is persistent with priority 0, the lowest JMS priority. The default time to
        // live means it never expires.
        sp.send(sender, jmsm, DeliveryMode.PERSISTENT, 0,
        Message.DEFAULT_TIME_TO_LIVE);

        // The message is written to the trace only when trace level 5 is enabled, so the cost of
        // building the string is skipped otherwise.
        if(jmsTransportUtil.isTraceEnabled(5)) {
           jmsTransportUtil.trace("CME JMSDestinationStore send called on -- " +
                    jmsm.getJmsMessage());
        }
        }catch(JMSException jmse){
            // The JMSException is not chained. Only its toString text reaches the
            // TransportException, with both codes set to 0.
            throw new TransportException( new CxExceptionObject("CME JMSDestinationStore", 0, 0,
                    jmse.toString()));
        }
    }
}
