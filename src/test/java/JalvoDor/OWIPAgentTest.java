package JalvoDor;

import static Connector.ConnectorsTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.DeliveryItem;
import PrineVel.EngineGlobals;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPTran;

import QueueManager.QueueManagerLauncher;

import Server.RepositoryServices.ReposBusObjSpecification;
import Server.RunningServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The work in progress on the connector's queue (WIP/OPTIMIZED, JMS transport) with the server and
 * the example agent running: events delivered, the server stopped while the agent's events are on
 * the queue (one of them taken off it and being delivered), started again with the agent, and each
 * event delivered once.
 */
class OWIPAgentTest {

   @TempDir
   static Path home;
   static String userHome = System.getProperty("user.home");
   static BrokerService broker;
   static String brokerName;
   static final String QUEUE = "AP/ExampleConn/ValreDor";
   static QueueSession qs;

   @AfterAll
   static void restore() throws Exception {
      System.setProperty("user.home", userHome);
      broker.stop();
   }

   static Connection repository() throws Exception {
      return DriverManager.getConnection("jdbc:h2:" + home.resolve("repository") + ";MODE=Oracle");
   }

   /** The server with WIP/OPTIMIZED and the agent over JMS, until the log holds that many deliveries or the agent sent its last event; gives the log. */
   static String run(int deliveries, boolean stopServer) throws Exception {
      try (RunningServer server = new RunningServer(home)) {
         Files.writeString(server.cfgFile, Files.readString(server.cfgFile).replace("</InterchangeSystem>",
               "  <WIP>\n    <OPTIMIZED>true</OPTIMIZED>\n  </WIP>\n</InterchangeSystem>"));
         server.start();
         Path agentOut = home.resolve("agent.txt");
         server.agent(agentOut.toFile(), "ExampleConn", "-lJalvoDor.ExampleConnector", "-b",
               "-xDeliveryTransport=JMS,jms.MessageBrokerName=" + brokerName + ",jms.UserName=agent,jms.Password=secret");
         Path log = home.resolve("InterchangeSystem.log");
         String text = "";
         for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            text = Files.readString(log);
            if (count(text, "MsgID: 38010") >= deliveries) {
               break;
            }
         }
         if (stopServer) {
            // between two events: the one delivered is off the queue (done), the next not yet sent
            Matcher id = Pattern.compile("is delivered \\(UUID (\\S+),").matcher(text);
            assertTrue(id.find(), text);
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                  && qs.createBrowser(qs.createQueue(QUEUE), "JMSMessageID = '" + id.group(1) + "'").getEnumeration().hasMoreElements();) {
               Thread.sleep(20);
            }
            // and its work in progress is marked done, which follows on a busy machine a little later
            Thread.sleep(300);
            server.server().destroyForcibly().waitFor();
            text = Files.readString(log);
            RunningServer.waitFor(agentOut.toFile(), "event 5 sent", 30);
         } else {
            // the last delivery's work in progress is marked done just after its log line
            Thread.sleep(2000);
         }
         Files.move(log, home.resolve("run" + deliveries + ".log"));
         return text;
      }
   }

   @Test
   void eventsLeftOnTheQueueAreDeliveredOnceAtTheNextStart() throws Exception {
      try (ServerSocket s = new ServerSocket(0)) {
         brokerName = "QMO:CHANNEL1:localhost:" + s.getLocalPort();
      }
      broker = QueueManagerLauncher.start(brokerName);
      new RunningServer(home).close();
      AgentTest.writeRepository(home);
      JmsAgentTest.setProperties(home, new String[][] { { "DeliveryTransport", "JMS" }, { "ExampleEvents", "5" }, { "PollFrequency", "1000" },
            { "jms.MessageBrokerName", brokerName }, { "jms.UserName", "agent" }, { "jms.Password", "secret" } });

      // the server is stopped after its first delivery; the agent's other events stay on the queue
      QueueConnection qc = new ActiveMQConnectionFactory("tcp://" + brokerName.split(":")[2] + ":" + brokerName.split(":")[3]).createQueueConnection();
      qc.start();
      qs = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      String first = run(1, true);
      List<TextMessage> queued = new ArrayList<>();
      for (Object m : Collections.list(qs.createBrowser(qs.createQueue(QUEUE), "RequestType IS NULL").getEnumeration())) {
         queued.add((TextMessage) m);
      }
      assertTrue(queued.size() >= 2, queued.toString());

      // the first of them was being delivered: it is in progress in the repository under its message id
      EngineGlobals.initRepositoryPool();
      CxContext.setSpecDir(new ReposBusObjSpecification().retrieveSpecDirectory());
      BusinessObject inProgress = BusObjMsgObject.convertStringToBO_JMS(queued.get(0).getText()).getBusinessObject();
      WIPTran tran = new WIPTran();
      tran.save(new DeliveryItem(inProgress, new WIPKey("ExampleConn", 100, null, "Customer", "Create"), queued.get(0).getJMSMessageID(), 3));
      tran.commit();
      Connector.ConnectorsTest.closeRepository(home);

      // five events of the first agent, five of the second
      int left = 10 - count(first, "MsgID: 38010");
      String second = run(left, false);
      Map<String, Integer> delivered = new TreeMap<>();
      Matcher m = Pattern.compile("event id (\\S+) is delivered").matcher(first + second);
      while (m.find()) {
         delivered.merge(m.group(1), 1, Integer::sum);
      }
      assertEquals(10, delivered.size(), delivered.toString());
      assertTrue(delivered.values().stream().allMatch(n -> n == 1), delivered.toString());
      assertTrue(second.contains("event id " + inProgress.getObjectEventId() + " is delivered (UUID " + queued.get(0).getJMSMessageID() + ", WIP state 1)"), second);
      assertTrue(!qs.createBrowser(qs.createQueue(QUEUE), "RequestType IS NULL").getEnumeration().hasMoreElements());
      qc.close();
      try (Connection c = repository(); ResultSet rs = c.createStatement().executeQuery("select count(*) from CxWIPObjects")) {
         rs.next();
         assertEquals(0, rs.getInt(1));
      }
   }
}
