package PrineVel.Messaging.jms;

import PrineVel.Exceptions.TransportException;

import javax.jms.JMSException;
import javax.jms.QueueSession;

/** A queue that container-managed events are taken from. */
public interface EventStore {

   void init(QueueSession session) throws JMSException;

   /** The next event, or null where none waits. */
   Object retreive() throws TransportException;
}
