package JalvoDor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import QueueManager.QueueManagerLauncher;

import Server.RunningServer;

import java.nio.file.Path;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Container-managed events of the example agent over JMS, with the broker, the server and the agent running. */
class CMEAgentTest {

   @TempDir
   Path home;

   /** A business object's text on the input queue reaches the server as the agent's event; other text goes to the fault queue. */
   @Test
   void eventsOfTheInputQueueReachTheServer() throws Exception {
      String userHome = System.getProperty("user.home");
      String brokerName = JmsAgentTest.freeBroker();
      BrokerService broker = QueueManagerLauncher.start(brokerName);
      try (RunningServer server = new RunningServer(home)) {
         JmsAgentTest.jmsAgent(server, brokerName, new String[][] { { "ContainerManagedEvents", "JMS" }, { "InputQueue", "CME/ExampleConn/In" },
               { "FaultQueue", "CME/ExampleConn/Fault" } });
         QueueConnection qc = new ActiveMQConnectionFactory("tcp://localhost:" + brokerName.split(":")[3]).createQueueConnection();
         try {
            qc.start();
            QueueSession s = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue in = s.createQueue("CME/ExampleConn/In");
            s.createSender(in).send(s.createTextMessage("\u00040\u00040\u0004CxIgnore\u0004"
                  + "1.0\u0004Customer\u0004Create\u0004en_US\u00043\u000477\u0004from the input queue\u0004CxIgnore\u0004"));
            s.createSender(in).send(s.createTextMessage("no business object"));
            String log = RunningServer.waitFor(home.resolve("InterchangeSystem.log").toFile(), "[MsgID: 36009]", 30);
            assertTrue(log.contains("[MsgID: 36009]") && log.contains("Customer"), log);
            TextMessage fault = (TextMessage) s.createReceiver(s.createQueue("CME/ExampleConn/Fault")).receive(15000);
            assertEquals("no business object", fault.getText());
            assertEquals(1, server.engine().IgetConnector("ExampleConn").IgetStatistics().totalSubDevFromConnector());
         } finally {
            qc.close();
         }
      } finally {
         broker.stop();
         System.setProperty("user.home", userHome);
      }
   }
}
