package PrineVel.Messaging.jms;

import PrineVel.CxListBuffer;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.CxExceptionObject;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * The work-in-progress queue of a connector whose WIP is kept on a queue: its events are browsed
 * (each handed out once), read and removed by id.
 */
public class JmsOWIPHandle {

   private static final long BROWSE_PAUSE = 200;

   private final String queueName;
   private final HashSet handedOut = new HashSet();
   private QueueSession session;
   private Queue queue;

   public JmsOWIPHandle(String queueName) {
      this.queueName = queueName;
   }

   /** Opens the queue; events already on it are handed out again from the first. */
   public synchronized void prepareQforNewEvents() throws MsgDrvException {
      try {
         session = JMSTransportUtil.qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
         queue = session.createQueue(queueName);
         handedOut.clear();
      } catch (JMSException e) {
         throw new MsgDrvException(new CxExceptionObject("JmsOWIPHandle", 0, 0, e.toString()));
      }
   }

   /** The first event not yet handed out, waiting for one where there is none. */
   public MQMessage peekMessage() throws MQException {
      while (true) {
         synchronized (this) {
            try {
               QueueBrowser browser = session.createBrowser(queue);
               try {
                  for (Enumeration e = browser.getEnumeration(); e.hasMoreElements();) {
                     Message m = (Message) e.nextElement();
                     if (handedOut.add(m.getJMSMessageID()))
                        return new MQMessage(m.getJMSMessageID().getBytes(StandardCharsets.UTF_8),
                              m instanceof TextMessage ? ((TextMessage) m).getText() : null);
                  }
               } finally {
                  browser.close();
               }
            } catch (JMSException e) {
               throw new MQException(e.toString(), e);
            }
         }
         try {
            Thread.sleep(BROWSE_PAUSE);
         } catch (InterruptedException e) {
            throw new MQException("interrupted", e);
         }
      }
   }

   /** The event's serialized business object, or null where it holds none. */
   public CxListBuffer getBOMsg(MQMessage msg) {
      String text = msg.readString();
      return text == null ? null : new CxListBuffer().append(text);
   }

   /** Takes the event off the queue. */
   public synchronized void deleteMessage(byte[] messageId) throws MQException {
      String id = new String(messageId, StandardCharsets.UTF_8);
      try {
         QueueReceiver receiver = session.createReceiver(queue, "JMSMessageID = '" + id + "'");
         try {
            receiver.receive(1000);
         } finally {
            receiver.close();
         }
         handedOut.remove(id);
      } catch (JMSException e) {
         throw new MQException(e.toString(), e);
      }
   }
}
