package PrineVel.Messaging.jms;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.TransportException;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

/**
 *  Wrapper class for the JMS Transport -- This is the implementation of the EventStore
 *  concept. It realizes a JMS message queue.
 */
public class JMSEventStore implements EventStore
{
  private final static String  copyright        = "(C) Copyright IBM Corporation 1997, 2003.";
  public final static String  copyrights        = "Licensed Material - Property of IBM " +
    "IBM(R) ValreDor(R) Servers(R) Version 4.0.1, 5724-C10. " +
    "(C) Copyright IBM Corp. 1997-2002 - All Rights Reserved. US Government " +
    "Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with IBM Corp.";
  String qname;
  QueueReceiver receiver;
  public JMSEventStore(String name) {
      super();
      qname = name;
  }
  // Interface Methods

  public void init(QueueSession session) throws JMSException {
      Queue queue =  session.createQueue(qname);
      receiver = session.createReceiver(queue);
  }
  /**
   * Generic interface for retrieving an Event from the Source
   */

  public Object retreive() throws TransportException {
      // Any exception is wrapped, including a NullPointerException when init has not run yet.
      try {
          // Returns at once with null when no message is waiting, so callers poll and must handle
          // null.
          return receiver.receiveNoWait();
      }catch(Exception jmse){
          throw new TransportException( new CxExceptionObject("CME JMSEventStore", 0, 0,jmse.toString()));
      }
  }
}
