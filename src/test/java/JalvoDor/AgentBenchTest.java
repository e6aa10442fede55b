/*
 * Writes a repository that declares an agent-throughput benchmark with ExampleConn as its sample
 * provider, and a second connector, NativeConn. It then starts the server and the example agent on
 * a free service port before any test runs. All tests share that server: one reads the server log
 * for the benchmark's sync and unsync, one drives the agent through the service port's line
 * protocol, and one launches a native-library agent when the library exists. Teardown kills that
 * agent before closing the server and restores user.home.
 */
package JalvoDor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.EngineGlobals;
import PrineVel.PersistentServices.PersistentSession;

import IdlStubs.IConnector;

import Server.RepositoryServices.ReposBenchMark;
import Server.RunningServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With the server running: the example connector's agent in an agent throughput benchmark that the
 * server coordinates, with its service port (-z); and the native connector's agent (-d).
 */
class AgentBenchTest {

   @TempDir
   static Path home;
   static RunningServer server;
   static int servicePort;
   static Process nativeAgent;
   static String userHome = System.getProperty("user.home");

   @BeforeAll
   static void start() throws Exception {
      server = new RunningServer(home);
      AgentTest.writeRepository(home);
      // The pool must exist before getPersistentSession can hand out the session used for the
      // benchmark rows.
      EngineGlobals.initRepositoryPool();
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      try {
         new ReposBenchMark().createSchema(ps);
         // The benchmark row is given status 1, and its name and type match the BenchmarkName and
         // BenchMarkType properties below.
         ps.executeImmediate("insert into CxReposBenchMark (benchName, benchType, status) values (?, ?, ?)", AgentTest.row("AgentBench", "AgentThroughputBenchMark", 1));
         String[][] bench = { { "BenchMarkType", "AgentThroughputBenchMark" }, { "BenchmarkName", "AgentBench" }, { "IsSampleProvider", "true" },
               { "NumSamples", "2" }, { "BenchTimeInMinutes", "0" }, { "BenchMinutesTillSteadyState", "0" }, { "WorkloadBusObjVector", "Customer" } };
         AgentTest.insertProps(ps, "ExampleConn", bench);
         ps.executeImmediate("insert into CxReposConnector (connectorName) values (?)", AgentTest.row("NativeConn"));
         AgentTest.insertProps(ps, "NativeConn", new String[][] { { "DeliveryTransport", "IDL" }, { "SupportedBusObjNames", "Customer" },
               { "OADAutoRestartAgent", "false" }, { "PollFrequency", "300" }, { "ExampleEvents", "2" } });
      } finally {
         // The session goes back to the pool even if a schema or insert fails.
         ps.release();
      }
      // The writes end with the repository closed; only then does the server start on it.
      Connector.ConnectorsTest.closeRepository(home);
      server.start();
      servicePort = RunningServer.freePort();
      File out = home.resolve("agent.txt").toFile();
      server.agent(out, "ExampleConn", "-lJalvoDor.ExampleConnector", "-b", "-z" + servicePort);
      // Waits up to 60 seconds for the agent's active message, so every test begins with a
      // connected agent.
      assertTrue(RunningServer.waitFor(out, "[MsgID: 17064] [Mesg: The connector agent is active.]", 60).contains("is active"));
   }

   @AfterAll
   static void stop() throws Exception {
      try {
         if (nativeAgent != null) {
            // The native agent is only started by one test, so it may be null. Waiting for it to
            // die keeps it from outliving the server it talks to.
            nativeAgent.destroyForcibly().waitFor();
         }
         server.close();
      } finally {
         // Runs even if closing fails, putting back the user.home read when the class loaded.
         System.setProperty("user.home", userHome);
      }
   }

   @Test
   void agentSyncsRunsAndUnsyncsWithItsSamples() throws Exception {
      String log = RunningServer.waitFor(home.resolve("InterchangeSystem.log").toFile(), "[MsgID: 45162]", 60);
      assertTrue(log.contains("Participant ExampleConn has synced with benchmark AgentBench (sample provider: true)."), log);
      // The count of 2 samples is the NumSamples property written in start.
      assertTrue(log.contains("Participant ExampleConn has unsynced from benchmark AgentBench with 2 samples: ["), log);
   }

   @Test
   void servicePortCommandsTheAgent() throws Exception {
      IdlStubs.IConnectorAgent agent = server.engine().IgetConnector("ExampleConn").IgetConnectorAgent();
      try (Socket s = new Socket(InetAddress.getLoopbackAddress(), servicePort);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
         // Each command gets one line back holding the agent's status number after the command: 8
         // after suspend, 4 after resume, and the unchanged 4 for status.
         out.println("suspend");
         assertEquals("8", in.readLine());
         // The server's view of the agent must agree with what the service port reported.
         assertEquals(8, agent.IgetStatus().Status());
         out.println("resume");
         assertEquals("4", in.readLine());
         out.println("status");
         assertEquals("4", in.readLine());
         out.println("pause");
         // An unknown word does not end the session; the reply names it.
         assertEquals("unknown command: pause", in.readLine());
      }
   }

   @Test
   void nativeConnectorSendsEventsAndAnswersRequests() throws Exception {
      Path lib = Paths.get("target/native/libCwConnector.so").toAbsolutePath();
      // Without the built library the test is skipped, not failed.
      Assumptions.assumeTrue(Files.exists(lib), "no gcc: the native connector's stand-in was not built");
      File out = home.resolve("native.txt").toFile();
      nativeAgent = RunningServer.java(home, out, "-Djava.library.path=" + lib.getParent(), "JalvoDor.AppEnd", "-nNativeConn", "-sValreDor", "-dCwConnector", "-b");
      String log = RunningServer.waitFor(home.resolve("InterchangeSystem.log").toFile(), "Connector NativeConn delivered an event: Customer, verb Create", 60);
      // On failure the message adds the agent's own output as it stands, without waiting.
      assertTrue(log.contains("Connector NativeConn delivered an event: Customer, verb Create"), log + RunningServer.waitFor(out, "", 0));

      IConnector c = server.engine().IgetConnector("NativeConn");
      AgentTest.assertRequestHandled(c, "NativeConn");
   }
}
