/*
 * Runs agents against a server with role-based security on. Start-up first runs the server with
 * security off to create the users admin and agent, and shuts it down gracefully so they persist.
 * Next it writes four more connectors and a collaboration straight into the H2 repository. Then it
 * restarts with isRBACOn set to true, logs in as admin and loads the collaboration. Each test
 * starts its own agent process with its own output file, and waits on that file or on the engine
 * for log-ins, status numbers, exit codes and message ids. All tests share the static server and
 * admin session.
 */
package JalvoDor;

import static Connector.ConnectorsTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IdlStubs.IConnectorAgent;
import IdlStubs.IEngine;
import IdlStubs.IEngineSessionHelper;
import IdlStubs.ISecurityAdminService;
import IdlStubs.UserRunTimeInfo;

import Server.RunningServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Agents of the running server with its security on: log-in and log-out, the connector's
 * synchronous calls, restarts, the server's restart and terminate, the keyboard's q, and the
 * agent's start errors.
 */
class AgentLifecycleTest {

   /**
    * The message each agent writes once it is connected; a restarted connector writes it a second
    * time.
    */
   static final String ACTIVE = "[MsgID: 17064] [Mesg: The connector agent is active.]";
   /**
    * Written each time the connector is terminated, whether by the server or by q.
    */
   static final String DISCONNECTED = "[Mesg: The connector's application is disconnected.]";

   @TempDir
   static Path home;
   static RunningServer server;
   static IEngine engine;
   static String userHome = System.getProperty("user.home");

   @BeforeAll
   static void start() throws Exception {
      // the users, made with security off; the server stops gracefully, so that they are kept
      server = new RunningServer(home);
      AgentTest.writeRepository(home);
      server.start();
      ISecurityAdminService admin = server.engine().IgetAdminService();
      for (String[] user : new String[][] { { "admin", "admin" }, { "agent", "agentpw" } }) {
         admin.CreateUser(user[0], "cn=" + user[0], user[0], user[0], user[1]);
         admin.AddMemberToRole("Administrator", user[0]);
      }
      server.engine().IshutdownGraceful();
      assertTrue(server.server().waitFor(30, TimeUnit.SECONDS));
      server.close();
      // The log of the security-off run is removed so that later waits on it cannot match its
      // messages.
      Files.delete(home.resolve("InterchangeSystem.log"));

      try (Connection db = DriverManager.getConnection("jdbc:h2:" + home.resolve("repository") + ";MODE=Oracle");
            PreparedStatement conn = db.prepareStatement("insert into CxReposConnector (connectorName) values (?)");
            PreparedStatement prop = db.prepareStatement("insert into CxReposConnProperty (connectorName, propName, propValue, propType) values (?, ?, ?, 5)");
            PreparedStatement template = db.prepareStatement("insert into CxReposCollabTemplate (templateName) values (?)");
            PreparedStatement collab = db.prepareStatement("insert into CxReposCollaboration (collabName, templateName) values (?, ?)")) {
         // Each row holds a name, a transport, and one extra property with its value. TestCollab
         // points SyncConn at the Orders collaboration, TestInitStatus -2 gives RestartConn an
         // init that times out, ExampleEvents 0 keeps LifeConn from producing events, and BadConn
         // gets a transport the agent does not know.
         String[][] connectors = { { "SyncConn", "IDL", "TestCollab", "Orders" }, { "RestartConn", "IDL", "TestInitStatus", "-2" },
               { "LifeConn", "IDL", "ExampleEvents", "0" }, { "BadConn", "CARRIERPIGEON", "ExampleEvents", "0" } };
         for (String[] c : connectors) {
            conn.setString(1, c[0]);
            conn.executeUpdate();
            String[][] props = { { "DeliveryTransport", c[1] }, { "SupportedBusObjNames", "Customer" }, { "OADAutoRestartAgent", "false" },
                  { "RestartRetryCount", "1" }, { "RestartRetryInterval", "0" }, { c[2], c[3] } };
            for (String[] p : props) {
               prop.setString(1, c[0]);
               prop.setString(2, p[0]);
               prop.setString(3, p[1]);
               prop.executeUpdate();
            }
         }
         // ExampleConn without OADAutoRestartAgent, which the agent reads as false
         try (PreparedStatement noOad = db.prepareStatement("delete from CxReposConnProperty where connectorName = ? and propName = ?")) {
            noOad.setString(1, "ExampleConn");
            noOad.setString(2, "OADAutoRestartAgent");
            // Exactly one row must go, which also proves the property had been written for
            // ExampleConn.
            assertEquals(1, noOad.executeUpdate());
         }
         template.setString(1, "OrderSync");
         template.executeUpdate();
         collab.setString(1, "Orders");
         collab.setString(2, "OrderSync");
         collab.executeUpdate();
         // Closing the H2 database before the server starts lets it open the same file.
         db.createStatement().execute("shutdown");
      }

      server = new RunningServer(home);
      // Only this flag changes in the config; the start output must confirm that security is on.
      Files.writeString(server.cfgFile, Files.readString(server.cfgFile).replace("<isRBACOn>false</isRBACOn>", "<isRBACOn>true</isRBACOn>"));
      assertTrue(server.start().contains("Security is on."));
      engine = IEngineSessionHelper.narrow(server.resolve("SessionValreDor")).login("admin", "admin");
      // Loading Orders makes it available for SyncConn's synchronous calls.
      engine.IloadCollaboration("Orders");
   }

   @AfterAll
   static void stop() throws Exception {
      server.close();
      System.setProperty("user.home", userHome);
   }

   /**
    * Counts the logged-in sessions of a user; one user with four sessions counts 4.
    */
   static int sessionsOf(String user) throws Exception {
      int n = 0;
      for (UserRunTimeInfo u : engine.IgetAdminService().getAllLoggedInUsers()) {
         n += u.UserName.equals(user) ? 1 : 0;
      }
      return n;
   }

   /** Waits until the file holds the text n times; returns what it holds. */
   static String waitFor(File file, String text, int n) throws Exception {
      String s = "";
      // Re-reads the file every 200 ms until the text occurs n times or 120 seconds pass; a
      // missing file reads as empty. If n is 0 the loop never runs and "" comes back.
      for (long end = System.currentTimeMillis() + 120000; count(s, text) < n && System.currentTimeMillis() < end; Thread.sleep(200)) {
         s = file.exists() ? Files.readString(file.toPath()) : "";
      }
      return s;
   }

   @Test
   void agentLogsInWithItsUserAndEachSessionOutAtItsEnd() throws Exception {
      File out = home.resolve("login.txt").toFile();
      Process agent = server.agent(out, "ExampleConn", "-lJalvoDor.ExampleConnector", "-b", "-uagent", "-kagentpw");
      assertTrue(waitFor(out, ACTIVE, 1).contains(ACTIVE), RunningServer.waitFor(out, "", 0));
      // the metadata's, the controller's, the requests' and the deliveries' log-ins
      assertEquals(4, sessionsOf("agent"));
      agent.destroy();
      assertTrue(agent.waitFor(30, TimeUnit.SECONDS));
      assertEquals(0, sessionsOf("agent"));
   }

   @Test
   void secureLoginUtilityLogsInAtTheRunningServer() throws Exception {
      File out = home.resolve("securelogin.txt").toFile();
      // The utility finds the server through the NameService reference on the server's own port.
      Process p = RunningServer.java(home, out, "-DORBInitRef.NameService=corbaloc::localhost:" + server.port + "/NameService",
            "Server.SecurityServices.LoginClient.SecureLoginUtility", "ValreDor");
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      assertTrue(Files.readString(out.toPath()).contains("logged in successfully!"), Files.readString(out.toPath()));
   }

   @Test
   void connectorsSynchronousCallsAreAnsweredFromTheLoadedCollaborations() throws Exception {
      File out = home.resolve("sync.txt").toFile();
      server.agent(out, "SyncConn", "-lJalvoDor.TestConnector", "-b", "-uadmin", "-kadmin");
      // executeCollaboration is the last step waited for, so the lines checked after it are
      // already written.
      String s = waitFor(out, "TestConnector: executeCollaboration", 1);
      assertTrue(s.contains("TestConnector: collaborations [Orders]"), s);
      assertTrue(s.contains("TestConnector: consumeSync Orders status 0"), s);
      // A collaboration that was never loaded returns -1 with message 36010, and the agent goes
      // on.
      assertTrue(s.contains("TestConnector: consumeSync NoSuchCollab status -1 [Type: Error] [MsgID: 36010]"), s);
      assertTrue(s.contains("TestConnector: executeCollaboration Orders status 0, key 7"), s);
      // Two consumes are counted on SyncConn's statistics.
      assertEquals(2, engine.IgetConnector("SyncConn").IgetStatistics().totalConsumes());
   }

   @Test
   void connectorFailingItsInitRestartsAsOftenAsRestartRetryCountSays() throws Exception {
      File out = home.resolve("restart.txt").toFile();
      Process agent = server.agent(out, "RestartConn", "-lJalvoDor.TestConnector", "-b", "-uadmin", "-kadmin");
      assertTrue(agent.waitFor(60, TimeUnit.SECONDS));
      // Exit code 255 marks an agent that gave up.
      assertEquals(255, agent.exitValue());
      String s = Files.readString(out.toPath());
      // Retry count 1 means two init time-outs (the first start and one restart), one restart
      // message and then the final message.
      assertEquals(2, count(s, "[MsgID: 17058] [Mesg: The connector timed out in init().]"), s);
      assertEquals(1, count(s, "[MsgID: 17514]"), s);
      assertTrue(s.contains("[MsgID: 17518] [Mesg: Connector RestartConn could not be restarted after 1 attempts; the agent ends.]"), s);
   }

   @Test
   void serverTerminatesAndRestartsTheAgentAndQEndsTheRestartedOne() throws Exception {
      File out = home.resolve("life.txt").toFile();
      Process agent = server.agent(out, "LifeConn", "-lJalvoDor.ExampleConnector", "-uadmin", "-kadmin");
      assertTrue(waitFor(out, ACTIVE, 1).contains(ACTIVE), RunningServer.waitFor(out, "", 0));
      // the agent's main thread looks every 300 ms whether it is active before it starts polling
      Thread.sleep(1000);
      IConnectorAgent a = engine.IgetConnector("LifeConn").IgetConnectorAgent();
      a.Iterminate();
      // After Iterminate the connector is disconnected once, while the agent process stays up for
      // Irestart.
      assertEquals(1, count(waitFor(out, DISCONNECTED, 1), DISCONNECTED));
      a.Irestart();
      String s = waitFor(out, ACTIVE, 2);
      assertTrue(s.contains("[MsgID: 17514] [Mesg: Connector LifeConn restarts, attempt 1.]"), s);
      // Polls for up to 30 seconds, because the restarted agent becomes active (status 4) only
      // some time after its active message.
      for (long end = System.currentTimeMillis() + 30000; a.IgetStatus().Status() != 4 && System.currentTimeMillis() < end;) {
         Thread.sleep(200);
      }
      assertEquals(4, a.IgetStatus().Status(), Files.readString(out.toPath()));
      // q terminates the restarted connector too, and ends the agent
      agent.getOutputStream().write("q\n".getBytes());
      agent.getOutputStream().flush();
      assertTrue(agent.waitFor(30, TimeUnit.SECONDS));
      assertEquals(255, agent.exitValue());
      // The second disconnect is the one q caused, on the restarted connector.
      assertEquals(2, count(Files.readString(out.toPath()), DISCONNECTED));
   }

   @Test
   void withoutTheTransportLayerKeysAreTakenAndQEndsTheAgent() throws Exception {
      File out = home.resolve("notransport.txt").toFile();
      Process agent = server.agent(out, "ExampleConn", "-lJalvoDor.ExampleConnector", "-a", "-uadmin", "-kadmin");
      // Message 17007 shows the agent running without its transport layer and reading keys.
      assertTrue(waitFor(out, "[MsgID: 17007]", 1).contains("[MsgID: 17007]"), RunningServer.waitFor(out, "", 0));
      // x must be ignored, and q then ends the agent with code 255.
      agent.getOutputStream().write("x\nq\n".getBytes());
      agent.getOutputStream().flush();
      assertTrue(agent.waitFor(30, TimeUnit.SECONDS));
      assertEquals(255, agent.exitValue(), Files.readString(out.toPath()));
   }

   @Test
   void unknownTransportAndUsageEndTheAgent() throws Exception {
      File out = home.resolve("bad.txt").toFile();
      Process agent = server.agent(out, "BadConn", "-lJalvoDor.ExampleConnector", "-b", "-uadmin", "-kadmin");
      assertTrue(agent.waitFor(60, TimeUnit.SECONDS));
      assertEquals(255, agent.exitValue());
      // The transport CARRIERPIGEON written for BadConn leads to message 14322 before any
      // connection.
      assertTrue(Files.readString(out.toPath()).contains("[MsgID: 14322] [Mesg: The delivery transport of the connector is unknown.]"));
      // Both -? and -n with no name print the usage and exit with 255.
      for (String arg : new String[] { "-?", "-n" }) {
         File usage = home.resolve("usage.txt").toFile();
         Process p = RunningServer.java(home, usage, "JalvoDor.AppEnd", arg, "-lJalvoDor.ExampleConnector");
         assertTrue(p.waitFor(30, TimeUnit.SECONDS));
         assertEquals(255, p.exitValue());
         assertTrue(Files.readString(usage.toPath()).contains("Usage: AppEnd -n<connector name>"), Files.readString(usage.toPath()));
      }
   }
}
