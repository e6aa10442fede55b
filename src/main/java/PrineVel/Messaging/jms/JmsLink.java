package PrineVel.Messaging.jms;

import Connector.Controller;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.ClientPacketSyncDrvFormatter;
import PrineVel.Messaging.SyncDriverCallback;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.Messaging.jms.SecurityProxy.JmsMessageProxy;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;
import PrineVel.security.WBIcrypto.PrivacyService;

import java.util.ArrayList;
import java.util.HashMap;

import javax.jms.JMSException;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.StringHolder;

/**
 * One end of a connector's JMS delivery transport between its agent and the server: it listens on
 * its own queue (a Receiver, which leaves the replies meant for this end's requests to them) and
 * sends to the other end's queue (a Sender, whose requests are answered on this end's queue). A
 * command travels as an untyped message named after the operation, with its arguments as its
 * message; its reply carries the result there. A business object travels as itself.
 */
public class JmsLink {

   /** How long a request waits for its reply. */
   static final long REPLY_WAIT_MILLIS = 60000;

   /** The listener's threads. */
   private static final String LISTENER_THREADS = "4";

   private final JMSTransportUtil util;
   private final Sender sender;
   /** The sender of what waits for a reply, which expires with the wait. */
   private final Sender requestSender;
   private final String listenQueue;
   private final String sendQueue;
   private Receiver receiver;
   private ReceiveAsyncOWIP eventListener;

   /**
    * The link of src (the connector on the agent's side, the server on the server's) over the queue
    * manager of the broker string, through the factory class, as the user given.
    */
   public JmsLink(String src, String brokerName, String factoryClassName, String userName, String password,
         PrivacyService privacyService, Controller controller, String listenQueue, String sendQueue) throws TransportException {
      HashMap args = new HashMap();
      args.put("src", src);
      args.put("brokerName", brokerName);
      args.put("privacyService", privacyService);
      args.put("numConsumeThreads", LISTENER_THREADS);
      args.put("logTrace", new LoggerTracer(src, 0));
      util = new JMSTransportUtil(args);
      util.setController(controller);
      HashMap cfg = new HashMap(args);
      cfg.put("factoryClassName", factoryClassName == null ? IBMMQSeriesFactory.class.getName() : factoryClassName);
      cfg.put("userName", userName);
      cfg.put("password", password);
      JMSTransportUtil.initQueueConnection(cfg);
      this.listenQueue = listenQueue;
      this.sendQueue = sendQueue;
      sender = new Sender(JMSTransportUtil.qc, util, sendQueue, sendQueue, listenQueue, false, REPLY_WAIT_MILLIS, 0);
      requestSender = new Sender(JMSTransportUtil.qc, util, sendQueue, sendQueue, listenQueue, false, REPLY_WAIT_MILLIS, REPLY_WAIT_MILLIS);
   }

   /**
    * Hands what comes on this end's queue to the handler, from now on. With eventsInProgress, the
    * events sent one way stay on the queue while they are in progress: a work-in-progress listener
    * (ReceiveAsyncOWIP) hands them over in the order of their keys, and the handle it reads the
    * queue through is returned (else null).
    */
   public synchronized JmsOWIPHandle listen(SyncDriverCallback handler, String version, boolean eventsInProgress) throws TransportException {
      if (receiver != null)
         return null;
      try {
         util.validateQueueList(java.util.Arrays.asList(listenQueue, sendQueue));
         SyncDriverCallback callback = new ClientPacketSyncDrvFormatter(handler, version);
         JmsOWIPHandle handle = null;
         if (eventsInProgress) {
            handle = new JmsOWIPHandle(util, listenQueue, "RequestType IS NULL");
            eventListener = new ReceiveAsyncOWIP(callback, JMSTransportUtil.qc, util, listenQueue, handle, util.threadCnt);
         }
         receiver = new Receiver(callback, JMSTransportUtil.qc, util, listenQueue, null, false, 0, util.threadCnt,
               eventsInProgress ? "RequestType = 'Request'" : "RequestType IS NULL OR RequestType <> 'Response'", true);
         return handle;
      } catch (JMSException e) {
         throw failed(e);
      } catch (PrineVel.Exceptions.MsgDrvException e) {
         throw new TransportException(e.getExceptionObject());
      }
   }

   public synchronized void stop() {
      if (receiver != null) {
         receiver.stop();
         receiver = null;
      }
      if (eventListener != null) {
         try {
            eventListener.stop();
         } catch (Exception e) {
            CxContext.log.logMsg(CxContext.msgs.generateMsg(9077, 6, e.toString()));
         }
         eventListener = null;
      }
      requestSender.stopRequests();
   }

   /** A command that the other end answers: its result, or TransportException where no reply comes in time. */
   public String call(String operation, String arguments) throws TransportException {
      UntypedMsgObject command = new UntypedMsgObject(operation, "SecurityHandShaking".equals(operation) ? operation : "", arguments);
      JmsMessageProxy reply;
      try {
         reply = requestSender.sendMessageSync(command);
         if (reply == null)
            throw new TransportException(CxContext.msgs.generateMsg(9083, 6, operation, sendQueue));
         return (String) util.convertStringToUntypedMo(reply.getText()).getMsg();
      } catch (JMSException e) {
         throw failed(e);
      }
   }

   /**
    * The command's result, a link that fails or gets no reply in time failing it as a lost
    * connection (COMM_FAILURE), as the proxies over CORBA take it.
    */
   String command(String operation, String arguments) {
      try {
         return call(operation, arguments);
      } catch (TransportException e) {
         throw new COMM_FAILURE(e.getMessage());
      }
   }

   /**
    * A request on the business object of busObj that the other end answers: the object comes back
    * into busObj as the other end left it, its status descriptor into status, and its status is
    * returned; a lost link fails it as command does. A business object that can't be converted
    * fails the request alone (-1, the error in status).
    */
   int request(StringHolder busObj, String magicId, StringHolder status) {
      BusinessObject bo;
      try {
         bo = toBusObj(busObj.value);
      } catch (TransportException e) {
         status.value = new ReturnStatusDescriptor(-1, e.getMessage()).toStringMessage().toString();
         return -1;
      }
      try {
         JmsMessageProxy reply = requestSender.sendMessageSync(new BusObjMsgObject(bo, magicId));
         BusObjMsgObject answer = reply == null ? null : util.convertStringToBO(reply.getText());
         if (answer == null)
            throw new TransportException(CxContext.msgs.generateMsg(9083, 6, magicId, sendQueue));
         busObj.value = answer.getBusinessObject().toStringMessage().toString();
         status.value = answer.getReturnObj().toStringMessage().toString();
         return answer.getStatus();
      } catch (JMSException e) {
         throw new COMM_FAILURE(failed(e).getMessage());
      } catch (TransportException e) {
         throw new COMM_FAILURE(e.getMessage());
      }
   }

   /** Container-managed events from the input queue to the other end's queue; fault and monitor queue may be null. */
   public CMEProxy cmeProxy(String inputQueue, String faultQueue, String monitorQueue) {
      return new CMEProxy(util, inputQueue, sendQueue, faultQueue, monitorQueue);
   }

   /** A business object sent one way. */
   public void deliver(BusinessObject bo) throws TransportException {
      try {
         sender.sendMessageAsync(new BusObjMsgObject(bo, ""));
      } catch (JMSException e) {
         throw failed(e);
      }
   }

   /** The business object that the text (as toStringMessage writes it) carries. */
   static BusinessObject toBusObj(String text) throws TransportException {
      try {
         return new BusinessObject(new StringMessage(text, true));
      } catch (Exception e) {
         throw new TransportException(CxContext.msgs.generateMsg(9056, 6, e.toString()));
      }
   }

   private TransportException failed(JMSException e) {
      util.handleJMSException(e);
      return new TransportException(CxContext.msgs.generateMsg(9077, 6, e.toString()));
   }

   /** The texts as one: each as its length, a blank, then itself. */
   public static String join(String[] texts) {
      StringBuffer out = new StringBuffer();
      for (int i = 0; i < texts.length; i++) {
         String t = texts[i] == null ? "" : texts[i];
         out.append(t.length()).append(' ').append(t);
      }
      return out.toString();
   }

   /** The texts that join wrote. */
   public static String[] split(String joined) {
      ArrayList out = new ArrayList();
      for (int p = 0; joined != null && p < joined.length();) {
         int blank = joined.indexOf(' ', p);
         int end = blank + 1 + Integer.parseInt(joined.substring(p, blank));
         out.add(joined.substring(blank + 1, end));
         p = end;
      }
      return (String[]) out.toArray(new String[out.size()]);
   }
}
