package PrineVel.Messaging.jms;

import PrineVel.CxListBuffer;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.WBISecurityException;
import PrineVel.Messaging.OWIPMsgHandle;
import PrineVel.Messaging.jms.SecurityProxy.JmsMessageProxy;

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

/**
 * The work-in-progress queue of a connector whose WIP is kept on a queue: its events are browsed
 * (each handed out once), read and removed by id, from the recovery of the connector's work in
 * progress on (recoverEvents). The selector picks the events among the messages of the queue (null:
 * all of them).
 */
public class JmsOWIPHandle implements OWIPMsgHandle {

   private static final long BROWSE_PAUSE = 200;

   private final JMSTransportUtil util;
   private final String queueName;
   private final String selector;
   private final HashSet handedOut = new HashSet();
   private QueueSession session;
   private Queue queue;
   private boolean recovered;

   public JmsOWIPHandle(JMSTransportUtil util, String queueName, String selector) {
      this.util = util;
      this.queueName = queueName;
      this.selector = selector;
   }

   /** The events still on the queue are handed out again, from the first. */
   public synchronized void recoverEvents() {
      handedOut.clear();
      recovered = true;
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

   /** The first event not yet handed out, waiting for one where there is none or the recovery has not run. */
   public MQMessage peekMessage() throws MQException {
      while (true) {
         synchronized (this) {
            if (recovered) try {
               QueueBrowser browser = session.createBrowser(queue, selector);
               try {
                  for (Enumeration e = browser.getEnumeration(); e.hasMoreElements();) {
                     Message m = (Message) e.nextElement();
                     if (handedOut.add(m.getJMSMessageID())) {
                        // The text as its privacy level lets the receiver read it.
                        JmsMessageProxy proxy = new JmsMessageProxy(util, m, session);
                        proxy.doSecurityWorkForReceive();
                        return new MQMessage(m.getJMSMessageID().getBytes(StandardCharsets.UTF_8), proxy.getText());
                     }
                  }
               } finally {
                  browser.close();
               }
            } catch (JMSException | WBISecurityException e) {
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
