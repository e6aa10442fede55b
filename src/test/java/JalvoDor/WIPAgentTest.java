package JalvoDor;

import static Connector.ConnectorsTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.DeliveryItem;
import PrineVel.EngineGlobals;
import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPTran;

import Server.RepositoryServices.ReposBusObjSpecification;
import Server.RunningServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The work in progress with the server and the example connector's agent running: events
 * delivered, the server stopped with an event in progress, started again with the agent, and each
 * event delivered once.
 */
class WIPAgentTest {

   @TempDir
   static Path home;
   static String userHome = System.getProperty("user.home");

   @AfterAll
   static void restore() {
      System.setProperty("user.home", userHome);
   }

   /** Runs the server and the agent until the agent's two events are delivered; gives the log. */
   static String runUntilDelivered(int deliveries) throws Exception {
      try (RunningServer server = new RunningServer(home)) {
         server.start();
         File agentOut = home.resolve("agent.txt").toFile();
         server.agent(agentOut, "ExampleConn", "-lJalvoDor.ExampleConnector", "-b");
         File log = home.resolve("InterchangeSystem.log").toFile();
         String text = "";
         for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            text = Files.readString(log.toPath());
            if (count(text, "MsgID: 38010") >= deliveries) {
               break;
            }
         }
         // the last delivery is done before the server stops (the agent sends no more events)
         Thread.sleep(1000);
         Files.move(log.toPath(), home.resolve("run" + deliveries + ".log"));
         return text;
      }
   }

   @Test
   void eventInProgressWhenTheServerStoppedIsDeliveredOnceAfterItsRestart() throws Exception {
      new RunningServer(home).close();
      AgentTest.writeRepository(home);
      String first = runUntilDelivered(2);

      // the server was stopped while it delivered an event: its row is in progress (state 3)
      EngineGlobals.initRepositoryPool();
      CxContext.setSpecDir(new ReposBusObjSpecification().retrieveSpecDirectory());
      BusinessObject bo = new BusinessObject("Customer");
      bo.setVerb("Create");
      bo.setAttrValue("CustomerId", "99");
      bo.setObjectEventId("left_99");
      WIPTran tran = new WIPTran();
      tran.save(new DeliveryItem(bo, new WIPKey("ExampleConn", 100, null, "Customer", "Create"), "left-99", 3));
      tran.commit();
      Connector.ConnectorsTest.closeRepository(home);

      String second = runUntilDelivered(3);
      Map<String, Integer> delivered = new TreeMap<>();
      Matcher m = Pattern.compile("event id (\\S+) is delivered").matcher(first + second);
      while (m.find()) {
         delivered.merge(m.group(1), 1, Integer::sum);
      }
      assertEquals(5, delivered.size(), delivered.toString());
      assertTrue(delivered.values().stream().allMatch(n -> n == 1), delivered.toString());
      assertTrue(second.indexOf("left_99 is delivered") < second.indexOf("delivered an event"), second);
      try (Connection c = DriverManager.getConnection("jdbc:h2:" + home.resolve("repository") + ";MODE=Oracle");
           Statement st = c.createStatement();
           ResultSet rs = st.executeQuery("select count(*) from CxWIPObjects")) {
         rs.next();
         assertEquals(0, rs.getInt(1));
      }
   }
}
