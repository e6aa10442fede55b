/*
 * Both sends to and receives from one named JMS queue, acting as DestinationStore and EventStore.
 * init creates a single queue and builds a sender and a receiver on it from the same session, so
 * what send puts on the queue can later be read back by retreive. send passes a ready-made
 * javax.jms.Message with the sender's defaults. retreive polls without blocking. Failures in
 * either are wrapped in TransportException.
 */
package PrineVel.Messaging.jms;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.TransportException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

/**
 *  Wrapper class for the JMS Transport -- This is the implementation of the DestinationStore
 *  concept. It realizes a JMS message queue.
 */
public class JMSMonitorStore implements DestinationStore, EventStore
{
    private final static String copyright = "(C) Copyright IBM Corporation 1997, 2003.";
    public final static String copyrights = "Licensed Material - Property of IBM " +
        "IBM(R) ValreDor(R) Servers(R) Version 4.0.1, 5724-C10. " +
        "(C) Copyright IBM Corp. 1997-2002 - All Rights Reserved. US Government " +
        "Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with IBM Corp.";

    private String qname;
    private QueueSender sender;
    private QueueReceiver receiver;

    public JMSMonitorStore(String name){
        super();
        qname = name;
    }
    public void init(QueueSession session) throws JMSException {
        Queue queue = session.createQueue(qname);
        sender = session.createSender(queue);
        // Both endpoints share one queue and session, so init must run before send or retreive.
        receiver = session.createReceiver(queue);
    }
    /**
     *  Send the message to the destination.
     */
    public void send(Object message) throws TransportException {
        try {
            // A non-Message argument throws ClassCastException, which the JMSException handler
            // does not catch.
            sender.send((Message)message);
        }catch(JMSException jmse){
            throw new TransportException( new CxExceptionObject("CME JMSEventStore WMQI_JMS", 0, 0,
            jmse.toString()));

        }
    }
    /**
     * Generic interface for retrieving an Event from the Source
     */

    public Object retreive() throws TransportException {
        try {
            // receiveNoWait returns null at once when no message is waiting, so callers must treat
            // null as an empty queue.
            return receiver.receiveNoWait();
        }
        catch(Exception jmse){
            // Any Exception is caught here, including a NullPointerException from calling this
            // before init, and each becomes a TransportException carrying only the exception text.
            throw new TransportException( new CxExceptionObject("CME JMSEventStore", 0, 0,jmse.toString()));

        }
    }
}
