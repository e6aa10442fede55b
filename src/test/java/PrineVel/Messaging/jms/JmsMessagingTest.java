/*
 * Runs the server's JMS transport against a broker started on a free port, after a repository with
 * connectors "Conn" and "Secure" is written and the business-object fixture is loaded. Two
 * JMSTransportUtil instances share the static queue connection and session pool set up in start:
 * plain for "Conn", and secure for "Secure", whose connector carries the Privacy level. The
 * server's and the agent's privacy services complete their handshake before any test runs, so
 * encrypted traffic can be read by the agent's side. Each test builds its own sender, listener or
 * proxy on its own queues and stops or returns it in a finally block. The Callback records what it
 * is handed in a blocking queue, so tests wait with poll timeouts.
 */
package PrineVel.Messaging.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Connector.BusObjManager;
import Connector.ConnectorsTest;
import JalvoDor.AppEndConfig;
import PrineVel.BoFixture;
import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.TransportException;
import PrineVel.Exceptions.WBISecurityException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.ClientPacketSyncDrvFormatter;
import PrineVel.Messaging.MQSeries.LockRequestor;
import PrineVel.Messaging.SyncDriverCallback;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.Messaging.jms.SecurityProxy.JmsMessageProxy;
import PrineVel.Messaging.jms.SecurityProxy.ReceiveProxy;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.security.WBIcrypto.CxSecureMessage;
import PrineVel.security.WBIcrypto.PrivacyService;
import QueueManager.QueueManagerLauncher;
import Server.RunningServer;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The JMS classes on the server's side, against a queue manager (the broker) of this JVM on a free port. */
class JmsMessagingTest {

   @TempDir
   static Path home;
   /**
    * stop() puts this saved value back into user.home after all tests.
    */
   static String userHome = System.getProperty("user.home");
   static BrokerService broker;
   /**
    * These two stand for the server and the connector agent; what the server encrypts for "Secure"
    * only the agent's provider decrypts in privacyOnTheQueue.
    */
   static PrivacyService serverPs = new PrivacyService(true);
   static PrivacyService agentPs = new PrivacyService(true);
   /**
    * plain and secure differ only in connector name; both carry the server's privacy service.
    */
   static JMSTransportUtil plain;
   static JMSTransportUtil secure;

   @BeforeAll
   static void start() throws Exception {
      // Only what creating the server leaves under home is needed; the server itself is closed at
      // once.
      new RunningServer(home).close();
      ConnectorsTest.writeConnectors(home, "Conn", "Secure");
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      try {
         // Only "Secure" gets PrivacyLevel Privacy; in the tests, plain sends text messages while
         // secure sends encrypted object messages.
         ps.executeImmediate("insert into CxReposConnProperty (connectorName, propName, propValue, propType) values (?, ?, ?, ?)",
               new Vector<Object>(List.of("Secure", "PrivacyLevel", "Privacy", 5)));
      } finally {
         // Releasing in finally returns the persistent session even when the insert fails.
         ps.release();
      }
      Path messages = home.resolve("messages/InterchangeSystem.txt");
      BoFixture.setUp(home);
      CxContext.setGlobalMessaging(messages.toString(), "");
      int port;
      // Port 0 makes the OS pick a free port; the socket is closed so that the broker can bind the
      // same port.
      try (ServerSocket s = new ServerSocket(0)) {
         port = s.getLocalPort();
      }
      // Queue manager, channel, host and port separated by colons, the layout parseConnectionStr
      // reads in brokerStringWithoutPort.
      String brokerName = "QMT:CH1:localhost:" + port;
      broker = QueueManagerLauncher.start(brokerName);
      // The agent requests connector "Secure", the server accepts at level Privacy, and the agent
      // completes; a non-null result fails setup for the whole class.
      assertNull(agentPs.completeHandShake(serverPs.acceptHandShake("Srv", agentPs.getHandShakeRequest("Secure"), "Privacy")));

      plain = util("Conn", brokerName);
      secure = util("Secure", brokerName);
      // Sets up the static queue connection through the factory class named here, with user u and
      // password p; every test then uses JMSTransportUtil.qc and getSession.
      HashMap cfg = new HashMap();
      cfg.put("factoryClassName", "PrineVel.Messaging.jms.IBMMQSeriesFactory");
      cfg.put("brokerName", brokerName);
      cfg.put("userName", "u");
      cfg.put("password", "p");
      JMSTransportUtil.initQueueConnection(cfg);
   }

   /**
    * Builds a transport with source "Srv" on the given broker, with the server's privacy service
    * and a BusObjManager for that connector as controller.
    */
   static JMSTransportUtil util(String connector, String brokerName) throws Exception {
      HashMap args = new HashMap();
      args.put("src", "Srv");
      args.put("brokerName", brokerName);
      args.put("privacyService", serverPs);
      JMSTransportUtil util = new JMSTransportUtil(args);
      util.setController(new BusObjManager(connector));
      return util;
   }

   @AfterAll
   static void stop() throws Exception {
      // The shared connection is stopped while the broker is still running.
      JMSTransportUtil.stopQueueConnection();
      broker.stop();
      System.setProperty("user.home", userHome);
   }

   static BusObjMsgObject customer() throws Exception {
      return new BusObjMsgObject(BoFixture.customer(), "");
   }

   /** Calls back into a queue of what it got, answering with the status given. */
   static class Callback implements SyncDriverCallback {
      /**
       * Collects business-object, untyped and work-in-progress objects in arrival order; tests
       * take them with poll timeouts so a missing delivery fails instead of hanging.
       */
      final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();

      public int receiverCallback(BusObjMsgObject msg) {
         got.add(msg);
         // Status 1 and "done" set here return to the requester in the reply, as requestAndReply
         // checks.
         msg.getReturnObj().setStatus(1);
         msg.getReturnObj().setErrorString("done");
         return 1;
      }

      /** Finds no business objects. */
      public int receiverCallback(BusObjMsgObject msg, ArrayList results, int max) {
         // Returning 0 with no results added is the empty case that emptyResultSetIsAnswered
         // relies on.
         return 0;
      }

      public int receiverCallback(UntypedMsgObject msg) throws TransportException {
         got.add(msg);
         return 0;
      }

      /** Takes the owner's event, and off the queue where it is still on it. */
      public int receiverCallback(JmsOWIPHandle handle, LockRequestor owner, List set) throws TransportException {
         // The work-in-progress object is recorded first, so it is seen even if deletion fails;
         // any deletion failure becomes a TransportException with message 9077 at level 6.
         got.add(owner.m_WIPContext.m_WIPObj);
         try {
            if (owner.m_WIPContext.m_MsgCtx != null)
               handle.deleteMessage(owner.m_WIPContext.m_MsgCtx.getMessageId());
         } catch (Exception e) {
            throw new TransportException(CxContext.msgs.generateMsg(9077, 6, e.toString()));
         }
         return 0;
      }
   }

   /**
    * The work-in-progress listener hands over the events of the queue that its selector picks, by
    * their lock; an answer to an asynchronous request (WIP status 12) goes off the queue after the
    * callback, the others when the callback takes them off; from the recovery on, which hands out
    * again what is left.
    */
   @Test
   void workInProgressOnTheQueue() throws Exception {
      Callback callback = new Callback();
      // The selector only matches messages that carry no RequestType property.
      JmsOWIPHandle handle = new JmsOWIPHandle(plain, "OWIP/Conn", "RequestType IS NULL");
      ReceiveAsyncOWIP listener = new ReceiveAsyncOWIP(callback, JMSTransportUtil.qc, plain, "OWIP/Conn", handle, 2);
      handle.recoverEvents();
      QueueSession session = JMSTransportUtil.getSession();
      try {
         // The destination is OWIP/Conn, the queue the listener watches.
         Sender sender = new Sender(JMSTransportUtil.qc, plain, "OWIP/Conn", "OWIP/Conn", "OWIP/Reply", false, 0, 0);
         sender.sendMessageAsync(customer());
         // The magic id "ConsumeAsyncRequest7" marks this message as the answer to an asynchronous
         // request, which arrives with WIP status 12.
         sender.sendMessageAsync(new BusObjMsgObject(BoFixture.customer(), "ConsumeAsyncRequest7"));
         BusObjMsgObject first = (BusObjMsgObject) callback.got.poll(5, TimeUnit.SECONDS);
         BusObjMsgObject second = (BusObjMsgObject) callback.got.poll(5, TimeUnit.SECONDS);
         assertEquals("", first.getMagicId());
         assertEquals(12, second.getWIPObjectStatus());
         // The pause gives the listener time to take the status-12 message off after its callback
         // returns; the callback deletes the first itself.
         Thread.sleep(500);
         // Mapping a non-empty queue to "left" makes the failure message say that a message stayed
         // on the queue.
         assertNull(session.createBrowser(session.createQueue("OWIP/Conn")).getEnumeration().hasMoreElements() ? "left" : null);
      } finally {
         listener.stop();
         JMSTransportUtil.returnSession(session);
      }
   }

   /** A request goes out on the request queue, the listener's callback handles it, its reply comes back by correlation id. */
   @Test
   void requestAndReply() throws Exception {
      // Both queues used by the sender and the receiver below are given to validateQueueList.
      plain.validateQueueList(List.of("IC/Srv/Conn", "AP/Conn/Srv"));
      Callback callback = new Callback();
      // The receiver listens on IC/Srv/Conn, the queue the sender below sends its requests to.
      Receiver receiver = new Receiver(new ClientPacketSyncDrvFormatter(callback, "1.0"), JMSTransportUtil.qc, plain,
            "IC/Srv/Conn", null, false, 0, 2, null, true);
      try {
         // Requests go to IC/Srv/Conn and the synchronous send waits for the reply on AP/Conn/Srv.
         Sender sender = new Sender(JMSTransportUtil.qc, plain, "AP/Conn/Srv", "IC/Srv/Conn", "AP/Conn/Srv", false, 10000, 0);
         BusObjMsgObject request = customer();
         JmsMessageProxy reply = sender.sendMessageSync(request);
         assertNotNull(reply);
         assertEquals("Response", reply.getStringProperty("RequestType"));
         // The reply's status and text are copied into the request's return object, which the next
         // two asserts read.
         plain.updateBomoFromMsg(reply, request);
         assertEquals(1, request.getReturnObj().getStatus());
         assertEquals("done", request.getReturnObj().getErrorString());
         BusObjMsgObject seen = (BusObjMsgObject) callback.got.poll(5, TimeUnit.SECONDS);
         // The fixture's name with &, <, > and quotes arrives unchanged, so the conversion to and
         // from text keeps these characters.
         assertEquals("Smith & <Sons> \"Ltd\"", seen.getBusinessObject().getAttrValue(seen.getBusinessObject().getAttributeIndex("Name")));
      } finally {
         receiver.stop();
      }
   }

   /** A result-set request whose callback finds nothing gets its reply all the same. */
   @Test
   void emptyResultSetIsAnswered() throws Exception {
      // Customer's spec must know this verb, or setVerb below throws BusObjInvalidVerbException.
      CxContext.getSpecDir().getSpec("Customer").addVerb("RetrieveByContent");
      // Results-set handling is switched on with a size of 5 in the connector configuration; the
      // message below also carries its own ResultsSetEnabled property.
      AppEndConfig.getConfig().setConfigProp("ResultsSetEnabled", "true");
      AppEndConfig.getConfig().setConfigProp("ResultsSetSize", "5");
      Receiver receiver = new Receiver(new ClientPacketSyncDrvFormatter(new Callback(), "1.0"), JMSTransportUtil.qc, plain,
            "IC/Srv/Sets", null, false, 0, 1, null, true);
      QueueSession session = JMSTransportUtil.getSession();
      try {
         BusObjMsgObject request = customer();
         request.getBusinessObject().setVerb("RetrieveByContent");
         // The message is built by hand, not through a Sender, so it can carry the results-set
         // property and a reply-to queue.
         TextMessage m = session.createTextMessage(plain.convertBOToString(request));
         m.setJMSType(plain.getJmsType(request));
         m.setStringProperty("ResultsSetEnabled", "true");
         m.setJMSReplyTo(session.createQueue("AP/Srv/Sets"));
         session.createSender(session.createQueue("IC/Srv/Sets")).send(m);
         // A reply within five seconds on the reply-to queue shows the empty result was answered.
         assertNotNull(session.createReceiver(session.createQueue("AP/Srv/Sets")).receive(5000));
         Thread.sleep(500);   // the reply comes before its send returns; a stop would interrupt that send
      } finally {
         receiver.stop();
         JMSTransportUtil.returnSession(session);
      }
   }

   /** A listener whose sessions can't be made (its connection closed) still comes up and stops. */
   @Test
   void listenerOnAClosedConnection() throws Exception {
      // Opened and closed at once, so the receiver is given a connection on which no session can
      // be made.
      QueueConnection closed = new ActiveMQConnectionFactory(broker.getVmConnectorURI()).createQueueConnection();
      closed.close();
      Receiver receiver = new Receiver(new ClientPacketSyncDrvFormatter(new Callback(), "1.0"), closed, plain, "IC/Srv/Closed", null, false, 0, 1, null, true);
      // The test passes as long as neither the constructor nor stop throws.
      receiver.stop();
   }

   /** A broker string whose later fields are left out or empty takes their defaults. */
   @Test
   void brokerStringWithoutPort() throws Exception {
      Object[] params = new Object[5];
      // With only queue manager and channel, the host defaults to "localhost", the port to 1414
      // and the fifth field to "".
      JMSTransportUtil.parseConnectionStr("QM1:CH2", params);
      assertEquals(List.of("QM1", "CH2", "localhost", 1414, ""), List.of(params));
      // The trailing colon leaves the port empty, and an empty port still becomes 1414.
      JMSTransportUtil.parseConnectionStr("QM1:CH2:host1:", params);
      assertEquals(List.of("QM1", "CH2", "host1", 1414, ""), List.of(params));
   }

   /** A connection that fails to start and then to stop is not kept: the next set-up tries again. */
   @Test
   void failedConnectionIsNotKept() throws Exception {
      // The shared connection and pool are saved and nulled so initQueueConnection starts afresh,
      // then restored in finally for the tests that follow.
      QueueConnection saved = JMSTransportUtil.qc;
      SessionPool pool = JMSTransportUtil.sessionPool;
      JMSTransportUtil.qc = null;
      JMSTransportUtil.sessionPool = null;
      try {
         HashMap cfg = new HashMap();
         cfg.put("factoryClassName", FailingFactory.class.getName());
         cfg.put("brokerName", "QMF");
         // Every call on FailingFactory's connection throws, so start and close both fail; the
         // set-up reports a TransportException and qc stays null.
         assertThrows(TransportException.class, () -> JMSTransportUtil.initQueueConnection(cfg));
         assertNull(JMSTransportUtil.qc);
      } finally {
         JMSTransportUtil.qc = saved;
         JMSTransportUtil.sessionPool = pool;
      }
   }

   /** A queue manager whose connections fail in each call. */
   public static class FailingFactory {
      /**
       * Called with the fields of the broker string; here only the queue manager "QMF" is given.
       */
      public static QueueConnectionFactory getQueueConnectionFactory(String qm, String channel, String host, Integer port, String exit) {
         ClassLoader l = FailingFactory.class.getClassLoader();
         // Every method on the connection throws a JMSException named after that method, and every
         // method on the factory returns that connection.
         Object c = Proxy.newProxyInstance(l, new Class[] { QueueConnection.class }, (p, m, a) -> { throw new JMSException(m.getName()); });
         return (QueueConnectionFactory) Proxy.newProxyInstance(l, new Class[] { QueueConnectionFactory.class }, (p, m, a) -> c);
      }
   }

   /** One-way messages reach the asynchronous listener: a business object, and a command as an untyped message. */
   @Test
   void asynchronousDelivery() throws Exception {
      Callback callback = new Callback();
      // The listener watches AP/Conn/Async, the queue the sender below sends to.
      ReceiveAsync listener = new ReceiveAsync(callback, JMSTransportUtil.qc, plain, "AP/Conn/Async");
      try {
         Sender sender = new Sender(JMSTransportUtil.qc, plain, "AP/Conn/Async", "IC/Srv/Conn", "AP/Conn/Async", false, 0, 0);
         sender.sendMessageAsync(customer());
         // A command sent as an untyped message reaches the callback's untyped overload, not the
         // business-object one.
         sender.sendMessageAsync(new UntypedMsgObject("GetVersion", "", "GetVersion"));
         BusObjMsgObject bo = (BusObjMsgObject) callback.got.poll(5, TimeUnit.SECONDS);
         assertEquals("Customer", bo.getBOName());
         // A plain one-way object arrives with WIP status 0, unlike the status 12 of an
         // asynchronous answer.
         assertEquals(0, bo.getWIPObjectStatus());
         assertEquals("GetVersion", ((UntypedMsgObject) callback.got.poll(5, TimeUnit.SECONDS)).getName());
      } finally {
         listener.stop();
      }
   }

   /** At level Privacy the text can't be read off the queue, only by its receiver; a signed text changed on the way is refused. */
   @Test
   void privacyOnTheQueue() throws Exception {
      // Sends through the secure transport; the message is then read raw, without a ReceiveProxy.
      Sender sender = new Sender(JMSTransportUtil.qc, secure, "AP/Secure/Srv", "IC/Srv/Secure", "AP/Secure/Srv", false, 0, 0);
      sender.sendMessageAsync(customer());
      QueueSession session = JMSTransportUtil.getSession();
      try {
         QueueReceiver raw = session.createReceiver(session.createQueue("AP/Secure/Srv"));
         Message m = raw.receive(5000);
         assertTrue(m instanceof ObjectMessage);
         assertEquals("Privacy", m.getStringProperty("PrivacyLevel"));
         CxSecureMessage sm = (CxSecureMessage) ((ObjectMessage) m).getObject();
         ByteArrayOutputStream wire = new ByteArrayOutputStream();
         // Serializing the message and reading its bytes as ISO-8859-1, one character per byte,
         // lets the check find the fixture's city anywhere in the object.
         new ObjectOutputStream(wire).writeObject(sm);
         assertFalse(wire.toString("ISO-8859-1").contains("Springfield"));
         // The agent's provider decrypts with alias "Secure" and its own keystore password, and
         // the text parses back to a Customer.
         String text = new String(agentPs.getPrivacyProvider().decrypt(sm, "Secure", agentPs.getKeyStorePassword().toCharArray()));
         assertEquals("Customer", BusObjMsgObject.convertStringToBO_JMS(text).getBOName());
         raw.close();

         CxSecureMessage signed = agentPs.getPrivacyProvider().sign("Secure", agentPs.getKeyStorePassword().toCharArray(), "Status 0");
         // Changing the text after signing makes it no longer match its signature; the message is
         // sent at level Integrity.
         signed.setText("Status 1");
         ObjectMessage changed = session.createObjectMessage(signed);
         changed.setStringProperty("PrivacyLevel", "Integrity");
         session.createSender(session.createQueue("IC/Srv/Changed")).send(changed);
         // ReceiveProxy checks each message against the secure connector's privacy level, so the
         // altered one is refused on receive.
         ReceiveProxy receiver = new ReceiveProxy(secure, session.createReceiver(session.createQueue("IC/Srv/Changed")), session);
         assertThrows(WBISecurityException.class, () -> receiver.receive(5000));
      } finally {
         JMSTransportUtil.returnSession(session);
      }
   }

   /** At level Privacy a plain text, with no privacy level or with None, is refused. */
   @Test
   void plainTextIsRefusedWherePrivacyIsOn() throws Exception {
      QueueSession session = JMSTransportUtil.getSession();
      try {
         TextMessage none = session.createTextMessage(plain.convertBOToString(customer()));
         // The first message carries no PrivacyLevel property, and the second the same text with
         // None; each of the two receives below refuses one.
         session.createSender(session.createQueue("IC/Srv/Plain")).send(session.createTextMessage(none.getText()));
         none.setStringProperty("PrivacyLevel", "None");
         session.createSender(session.createQueue("IC/Srv/Plain")).send(none);
         ReceiveProxy receiver = new ReceiveProxy(secure, session.createReceiver(session.createQueue("IC/Srv/Plain")), session);
         assertThrows(WBISecurityException.class, () -> receiver.receive(5000));
         assertThrows(WBISecurityException.class, () -> receiver.receive(5000));
      } finally {
         JMSTransportUtil.returnSession(session);
      }
   }

   /** Container-managed events: a business object goes on to the destination queue, other text to the fault queue. */
   @Test
   void containerManagedEvents() throws Exception {
      // Messages are read from CME/In, business objects go to CME/Dest, and anything else goes to
      // CME/Fault; initGED must run before doTransaction.
      CMEProxy cme = new CMEProxy(plain, "CME/In", "CME/Dest", "CME/Fault", null);
      cme.initGED();
      QueueSession session = JMSTransportUtil.getSession();
      try {
         session.createSender(session.createQueue("CME/In")).send(session.createTextMessage(plain.convertBOToString(customer())));
         session.createSender(session.createQueue("CME/In")).send(session.createTextMessage("not an object"));
         // Twenty passes with 100 ms pauses, about two seconds, give both messages time to be
         // taken.
         for (int i = 0; i < 20; i++) {
            cme.doTransaction();
            Thread.sleep(100);
         }
         TextMessage dest = (TextMessage) session.createReceiver(session.createQueue("CME/Dest")).receive(5000);
         assertEquals("Customer", plain.convertStringToBO(dest.getText()).getBOName());
         assertTrue(dest.getJMSType().startsWith("mcd://mrm/"));
         TextMessage fault = (TextMessage) session.createReceiver(session.createQueue("CME/Fault")).receive(5000);
         assertEquals("not an object", fault.getText());
      } finally {
         JMSTransportUtil.returnSession(session);
      }
   }
}
