package JalvoDor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IdlStubs.IConnector;
import IdlStubs.IConnectorAgent;

import QueueManager.QueueManagerLauncher;

import Server.RunningServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.StringHolder;

/**
 * The agent with the example connector over the JMS delivery transport, at privacy level
 * Integrity_Plus_Privacy: the queue manager (the broker) in this JVM on a free port, the server and
 * the agent as their users start them.
 */
class JmsAgentTest {

   @TempDir
   static Path home;
   static BrokerService broker;
   static RunningServer server;
   static File agentOut;
   static Process agent;
   static String brokerName;
   static String userHome = System.getProperty("user.home");

   @BeforeAll
   static void start() throws Exception {
      brokerName = freeBroker();
      broker = QueueManagerLauncher.start(brokerName);
      server = new RunningServer(home);
      agentOut = home.resolve("agent.txt").toFile();
      agent = jmsAgent(server, brokerName, new String[][] { { "PrivacyLevel", "Integrity_Plus_Privacy" } });
   }

   /** A broker string of this machine on a free port. */
   static String freeBroker() throws Exception {
      return "QMJ:CHANNEL1:localhost:" + RunningServer.freePort();
   }

   /**
    * The repository's ExampleConn over JMS through the broker, with the properties given too, the
    * server started and the example agent (output in agent.txt of the server's home) once active.
    */
   static Process jmsAgent(RunningServer server, String brokerName, String[][] more) throws Exception {
      Path home = server.home;
      AgentTest.writeRepository(home);
      setProperties(home, new String[][] { { "DeliveryTransport", "JMS" }, { "jms.MessageBrokerName", brokerName }, { "jms.UserName", "agent" },
            { "jms.Password", "secret" } });
      setProperties(home, more);
      return startWithAgent(server, brokerName, home.resolve("agent.txt").toFile());
   }

   /** The server started and the example agent over JMS through the broker, its output in the file, once active. */
   static Process startWithAgent(RunningServer server, String brokerName, File out) throws Exception {
      server.start();
      Process agent = server.agent(out, "ExampleConn", "-lJalvoDor.ExampleConnector", "-b",
            "-xDeliveryTransport=JMS,jms.MessageBrokerName=" + brokerName + ",jms.UserName=agent,jms.Password=secret");
      String text = RunningServer.waitFor(out, "[MsgID: 17064] [Mesg: The connector agent is active.]", 60);
      assertTrue(text.contains("[MsgID: 17064] [Mesg: The connector agent is active.]"), text + RunningServer.waitFor(server.home.resolve("InterchangeSystem.log").toFile(), "", 0));
      return agent;
   }

   /** The properties of ExampleConn set to the values given, in the repository of the home folder (no server running). */
   static void setProperties(Path dir, String[][] props) throws Exception {
      try (Connection c = DriverManager.getConnection("jdbc:h2:" + dir.resolve("repository") + ";MODE=Oracle")) {
         for (String[] p : props) {
            try (PreparedStatement st = c.prepareStatement("delete from CxReposConnProperty where connectorName = ? and propName = ?")) {
               st.setString(1, "ExampleConn");
               st.setString(2, p[0]);
               st.executeUpdate();
            }
            try (PreparedStatement st = c.prepareStatement("insert into CxReposConnProperty (connectorName, propName, propValue, propType) values (?, ?, ?, ?)")) {
               st.setString(1, "ExampleConn");
               st.setString(2, p[0]);
               st.setString(3, p[1]);
               st.setInt(4, 5);
               st.executeUpdate();
            }
         }
         c.createStatement().execute("shutdown");
      }
   }

   /** The server's shutdown ends the agent over the queues, with status 0. */
   @AfterAll
   static void stop() throws Exception {
      try {
         server.engine().IshutdownGraceful();
         assertTrue(agent.waitFor(30, java.util.concurrent.TimeUnit.SECONDS), RunningServer.waitFor(agentOut, "", 0));
         assertEquals(0, agent.exitValue());
      } finally {
         server.close();
         broker.stop();
      }
      System.setProperty("user.home", userHome);
   }

   /** Events of the polls reach the controller; a request runs on the connector and its reply comes back; the agent follows the server's commands. */
   @Test
   void agentWorksOverTheQueues() throws Exception {
      IConnector c = server.engine().IgetConnector("ExampleConn");
      for (long end = System.currentTimeMillis() + 15000; c.IgetStatistics().totalSubDevFromConnector() < 2 && System.currentTimeMillis() < end;) {
         Thread.sleep(200);
      }
      assertEquals(2, c.IgetStatistics().totalSubDevFromConnector());

      AgentTest.assertRequestHandled(c, "ExampleConn");

      IConnectorAgent a = c.IgetConnectorAgent();
      assertEquals(4, a.IgetStatus().Status());
      a.Isuspend();
      assertEquals(8, a.IgetStatus().Status());
      a.Iresume();
      assertEquals(4, a.IgetStatus().Status());
   }

   /** A request that the server can't convert (no spec Order) fails alone, as over IDL; the agent takes the next one. */
   @Test
   void unconvertibleRequestFailsAlone() throws Exception {
      IConnector c = server.engine().IgetConnector("ExampleConn");
      StringHolder order = new StringHolder("1.0\u0004Order\u0004Create\u0004en_US\u00041\u00047\u0004");
      StringHolder status = new StringHolder("");
      assertEquals(-1, c.IgetApplicationSession().IdoVerbFor(order, "Create", status));
      assertTrue(status.value.contains("[MsgID: 9056]"), status.value);
      AgentTest.assertRequestHandled(c, "ExampleConn");
   }

   /**
    * An agent that went away leaves the server's shutDown, sent at its graceful shutdown, on its
    * queue; the request expires with its wait, so the agent of the next server run stays connected.
    */
   @Test
   void nextServerRunsAgentTakesNoOldRequest() throws Exception {
      agent.destroy();
      assertTrue(agent.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
      server.engine().IshutdownGraceful();
      assertTrue(server.server().waitFor(120, java.util.concurrent.TimeUnit.SECONDS));
      server.close();
      server = new RunningServer(home);
      agentOut = home.resolve("agent2.txt").toFile();
      agent = startWithAgent(server, brokerName, agentOut);
      Thread.sleep(3000);
      assertTrue(agent.isAlive(), RunningServer.waitFor(agentOut, "", 0));
      assertEquals(4, server.engine().IgetConnector("ExampleConn").IgetConnectorAgent().IgetStatus().Status());
   }
}
