package PrineVel.Messaging.jms;

import java.util.LinkedList;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * The sessions of one queue connection, made as they are first asked for, up to the pool's size;
 * a caller beyond that waits for one to come back. The pool starts the connection, so that its
 * receivers get messages.
 */
public class SessionPool {

   private final QueueConnection connection;
   private final int size;
   private final LinkedList free = new LinkedList();
   private int made = 0;

   public SessionPool(QueueConnection connection, int size) throws JMSException {
      this.connection = connection;
      this.size = size;
      connection.start();
   }

   public synchronized QueueSession getSession() throws JMSException {
      while (free.isEmpty() && made >= size) {
         try {
            wait();
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new JMSException("interrupted while waiting for a session");
         }
      }
      if (!free.isEmpty())
         return (QueueSession) free.removeFirst();
      QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      made++;
      return session;
   }

   public synchronized void returnSession(QueueSession session) {
      free.addLast(session);
      notifyAll();
   }

   /** Closes the free sessions and the connection. */
   public synchronized void cleanPool() throws JMSException {
      while (!free.isEmpty())
         ((QueueSession) free.removeFirst()).close();
      connection.close();
   }
}
