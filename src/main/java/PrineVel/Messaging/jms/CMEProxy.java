package PrineVel.Messaging.jms;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.BusObjMsgObject;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Container-managed events over JMS: each transaction takes one event off the input queue, copies
 * it to the monitor queue (where one is named) and sends it on as a business object to the
 * destination queue, or, where its text is no business object, to the fault queue. The moves are
 * one JMS transaction: a failure leaves the event on the input queue.
 */
public class CMEProxy {

   private final JMSTransportUtil util;
   private final EventStore eventStore;
   private final DestinationStore destinationStore;
   private final DestinationStore faultStore;
   private final DestinationStore monitorStore;
   private QueueSession session;

   /** The fault and monitor queues may be null: there is none. */
   public CMEProxy(JMSTransportUtil util, String inputQueue, String destinationQueue, String faultQueue, String monitorQueue) {
      this.util = util;
      eventStore = new JMSEventStore(inputQueue);
      destinationStore = new JMSDestinationStore(destinationQueue, util);
      faultStore = faultQueue == null ? null : new JMSFaultMsgStore(faultQueue);
      monitorStore = monitorQueue == null ? null : new JMSMonitorStore(monitorQueue);
   }

   /** Opens the transacted session on which the stores work. */
   public void initGED() throws TransportException {
      try {
         session = JMSTransportUtil.qc.createQueueSession(true, Session.SESSION_TRANSACTED);
         eventStore.init(session);
         destinationStore.init(session);
         if (faultStore != null)
            faultStore.init(session);
         if (monitorStore != null)
            monitorStore.init(session);
      } catch (JMSException e) {
         throw failure(e);
      }
   }

   /** Moves the next event, if one waits. */
   public void doTransaction() throws TransportException {
      try {
         Message event = (Message) eventStore.retreive();
         if (event == null)
            return;
         if (monitorStore != null)
            monitorStore.send(event);
         String text = event instanceof TextMessage ? ((TextMessage) event).getText() : null;
         BusObjMsgObject bo = text == null ? null : util.convertStringToBO(text);
         if (bo != null)
            destinationStore.send(bo);
         else if (faultStore != null)
            faultStore.send(event);
         else
            CxContext.log.logMsg(CxContext.msgs.generateMsg(9075, 6, event.getJMSMessageID()));
         session.commit();
      } catch (JMSException e) {
         rollback();
         throw failure(e);
      } catch (TransportException | RuntimeException e) {
         rollback();
         throw e;
      }
   }

   private void rollback() {
      try {
         session.rollback();
      } catch (JMSException e) {
         util.handleJMSException(e);
      }
   }

   private static TransportException failure(JMSException e) {
      return new TransportException(new CxExceptionObject("CMEProxy", 0, 0, e.toString()));
   }
}
