package JalvoDor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.EngineGlobals;
import PrineVel.PersistentServices.PersistentSession;

import IdlStubs.IConnector;

import Server.RepositoryServices.ReposBusObjSpecification;
import Server.RepositoryServices.ReposConnector;
import Server.RepositoryServices.RepositoryEntity;
import Server.RunningServer;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.StringHolder;

/** The connector agent with the example connector, started as its user starts it, against the running server. */
class AgentTest {

   @TempDir
   static Path home;
   static RunningServer server;
   static File agentOut;
   static Process agent;
   static String userHome = System.getProperty("user.home");

   @BeforeAll
   static void start() throws Exception {
      server = new RunningServer(home);
      writeRepository(home);
      server.start();
      agentOut = home.resolve("agent.txt").toFile();
      // A service port that is no number is logged (9200) and the agent runs without one.
      agent = server.agent(agentOut, "ExampleConn", "-lJalvoDor.ExampleConnector", "-b", "-zabc");
      String out = RunningServer.waitFor(agentOut, "[MsgID: 17064] [Mesg: The connector agent is active.]", 60);
      assertTrue(out.contains("[MsgID: 17064] [Mesg: The connector agent is active.]"), out);
      assertTrue(out.contains("[MsgID: 9200] [Mesg: The service port abc is not valid; 0 is used.]"), out);
   }

   /** The server's shutdown ends the agent, with status 0. */
   @AfterAll
   static void stop() throws Exception {
      try {
         server.engine().IshutdownGraceful();
         assertTrue(agent.waitFor(30, java.util.concurrent.TimeUnit.SECONDS), RunningServer.waitFor(agentOut, "", 0));
         assertEquals(0, agent.exitValue());
      } finally {
         server.close();
      }
      System.setProperty("user.home", userHome);
   }

   /** The connector ExampleConn, its properties, and the spec Customer, written in the repository with parameters. */
   static void writeRepository(Path dir) throws Exception {
      Connector.ConnectorsTest.openRepository(dir);
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      try {
         RepositoryEntity.createVersionSchema(ps);
         new ReposConnector().createSchema(ps);
         new ReposBusObjSpecification().createSchema(ps);
         ps.executeImmediate("insert into CxReposConnector (connectorName) values (?)", row("ExampleConn"));
         insertProps(ps, "ExampleConn", new String[][] { { "DeliveryTransport", "IDL" }, { "SupportedBusObjNames", "Customer" },
               { "OADAutoRestartAgent", "false" }, { "PollFrequency", "300" }, { "ExampleEvents", "2" } });
         ps.executeImmediate("insert into CxReposBOSpec (specName, version, appText) values (?, ?, ?)", row("Customer", "1.0.0", "cust"));
         String[] attrs = { "CustomerId", "ExampleText", "ObjectEventId" };
         for (int i = 0; i < attrs.length; i++) {
            ps.executeImmediate("insert into CxReposBOAttr (specName, position, attrName, typeName, cardinality, isKey, isForeignKey) values (?, ?, ?, ?, ?, ?, ?)",
                  row("Customer", i, attrs[i], "String", "1", i == 0 ? 1 : 0, 0));
         }
         for (String verb : new String[] { "Create", "Retrieve" }) {
            ps.executeImmediate("insert into CxReposBOVerb (specName, verb) values (?, ?)", row("Customer", verb));
         }
      } finally {
         ps.release();
      }
      Connector.ConnectorsTest.closeRepository(dir);
   }

   static void insertProps(PersistentSession ps, String connector, String[][] props) throws Exception {
      for (String[] p : props) {
         ps.executeImmediate("insert into CxReposConnProperty (connectorName, propName, propValue, propType) values (?, ?, ?, ?)",
               row(connector, p[0], p[1], 5));
      }
   }

   static Vector<Object> row(Object... values) {
      return new Vector<Object>(Arrays.asList(values));
   }

   @Test
   void agentConnectsAndItsStatusFollows() throws Exception {
      IConnector c = server.engine().IgetConnector("ExampleConn");
      assertEquals(4, c.IgetConnectorAgent().IgetStatus().Status());
   }

   @Test
   void eventsOfThePollsReachTheController() throws Exception {
      String log = RunningServer.waitFor(home.resolve("InterchangeSystem.log").toFile(), "Connector ExampleConn delivered an event: Customer, verb Create, event id ExampleConn_", 30);
      assertTrue(log.contains("delivered an event: Customer, verb Create"), log);
      IConnector c = server.engine().IgetConnector("ExampleConn");
      for (long end = System.currentTimeMillis() + 10000; c.IgetStatistics().totalSubDevFromConnector() < 2 && System.currentTimeMillis() < end;) {
         Thread.sleep(200);
      }
      assertEquals(2, c.IgetStatistics().totalSubDevFromConnector());
   }

   @Test
   void requestRunsOnTheConnectorsVerbHandler() throws Exception {
      assertRequestHandled(server.engine().IgetConnector("ExampleConn"), "ExampleConn");
   }

   @Test
   void requestOnAnObjectOfAnotherStringFormVersionFailsAndTheNextIsHandled() throws Exception {
      IConnector c = server.engine().IgetConnector("ExampleConn");
      StringHolder busObj = new StringHolder("9.9\u0004Customer\u0004Retrieve\u0004en_US\u00043\u000442\u0004CxIgnore\u0004CxIgnore\u0004");
      assertEquals(-1, c.IgetApplicationSession().IdoVerbFor(busObj, "Retrieve", new StringHolder("")));
      assertRequestHandled(c, "ExampleConn");
   }

   /** A Retrieve on the connector comes back handled by the agent's connector, with its status. */
   static void assertRequestHandled(IConnector c, String connector) throws Exception {
      StringHolder busObj = new StringHolder("1.0\u0004Customer\u0004Retrieve\u0004en_US\u00043\u000442\u0004CxIgnore\u0004CxIgnore\u0004");
      StringHolder status = new StringHolder("");
      assertEquals(1, c.IgetApplicationSession().IdoVerbFor(busObj, "Retrieve", status));
      assertTrue(busObj.value.contains("handled by " + connector), busObj.value);
      assertTrue(status.value.contains("Retrieve done"), status.value);
   }

   @Test
   void agentFollowsTheServersCommands() throws Exception {
      IConnector c = server.engine().IgetConnector("ExampleConn");
      IdlStubs.IConnectorAgent agent = c.IgetConnectorAgent();
      agent.Isuspend();
      assertEquals(8, agent.IgetStatus().Status());
      agent.Iresume();
      assertEquals(4, agent.IgetStatus().Status());
      c.IStop();
      assertEquals(6, agent.IgetStatus().Status());
      c.IStart();
      assertEquals(4, agent.IgetStatus().Status());
   }
}
