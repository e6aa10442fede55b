/*
 * Sends ready-made JMS messages to a named queue. init creates the queue and a sender from the
 * given session and must run before send. send casts its argument to javax.jms.Message and sends
 * it as is, converting JMSException to TransportException.
 */
package PrineVel.Messaging.jms;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.TransportException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

public class JMSFaultMsgStore implements DestinationStore
{
        private final static String copyright = "(C) Copyright IBM Corporation 1997, 2003.";
    public final static String copyrights = "Licensed Material - Property of IBM "+
    "IBM(R) ValreDor(R) Servers(R) Version 4.0.1, 5724-C10. "+
    "(C) Copyright IBM Corp. 1997-2002 - All Rights Reserved. US Government "+
    "Users Restricted Rights - Use, duplication or disclosure restricted by "+
    "GSA ADP Schedule Contract with IBM Corp.";
     String qname;
     QueueSender sender;

    public JMSFaultMsgStore(String name){
      super();
       qname = name;
    }
    // Interface Methods

    public void init(QueueSession session) throws JMSException {
      Queue queue =  session.createQueue(qname);
      // The sender is created on the caller's session. This store does not keep the session.
      sender = session.createSender(queue);
    }

    /**
     * Send the message to the destination.
     */

    public void  send(Object message) throws TransportException {
      try {
        // Delivery mode, priority and time to live come from the sender's defaults. A non-Message
        // argument throws ClassCastException, which is not caught.
        sender.send((Message) message);
      }
      catch(JMSException jmse){
        throw new TransportException( new CxExceptionObject("CME JMSEventStore WMQI_JMS", 0, 0,jmse.toString()));

      }
    }
}
