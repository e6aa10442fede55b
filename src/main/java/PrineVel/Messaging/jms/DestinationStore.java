package PrineVel.Messaging.jms;

import PrineVel.Exceptions.TransportException;

import javax.jms.JMSException;
import javax.jms.QueueSession;

/** A queue that container-managed events are sent on to. */
public interface DestinationStore {

   void init(QueueSession session) throws JMSException;

   void send(Object message) throws TransportException;
}
