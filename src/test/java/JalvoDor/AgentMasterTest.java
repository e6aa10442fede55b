/*
 * Starts a master agent whose ParallelProcessDegree of 2 makes it spawn two slave processes, a
 * polling one and a request one. The test waits until the master has logged both slaves connected
 * and itself active. It checks that a polled event reached the server under the polling slave's id
 * and that a request is answered through the agent. A q on the master's input must then end the
 * master and both slaves. Any leftover descendants are force-killed.
 */
package JalvoDor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IdlStubs.IConnector;

import Server.RunningServer;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A master agent with one polling and one request slave, started as its user starts it, against the running server. */
class AgentMasterTest {

   @TempDir
   static Path home;

   @Test
   void masterWithSlavesCarriesEventsAndRequestsAndEndsThemWithQ() throws Exception {
      String userHome = System.getProperty("user.home");
      try (RunningServer server = new RunningServer(home)) {
         AgentTest.writeRepository(home);
         // Sets user.home back to the value read before writeRepository, so the server starts
         // under it.
         System.setProperty("user.home", userHome);
         server.start();
         File out = home.resolve("master.txt").toFile();
         // Degree 2 yields one polling slave and one request slave, as the connection messages and
         // the count of two child processes show.
         Process master = server.agent(out, "ExampleConn", "-lJalvoDor.ExampleConnector", "-xParallelProcessDegree=2");
         try {
            RunningServer.waitFor(out, "Slave ExampleConnPollingSlave has connected to its master as PollingSlave", 60);
            // Waiting for the polling slave first and then for the active message lets the later
            // checks read a log that holds both.
            String log = RunningServer.waitFor(out, "[System: ExampleConn] [Type: Info] [MsgID: 17064] [Mesg: The connector agent is active.]", 30);
            assertTrue(log.contains("Slave ExampleConnPollingSlave has connected to its master as PollingSlave"), log);
            assertTrue(log.contains("[System: ExampleConn] [Type: Info] [MsgID: 17064] [Mesg: The connector agent is active.]"), log);
            assertTrue(log.contains("Slave ExampleConnRequestSlave1 has connected to its master as RequestSlave"), log);
            List<ProcessHandle> slaves = master.toHandle().children().collect(Collectors.toList());
            assertEquals(2, slaves.size());

            String serverLog = RunningServer.waitFor(home.resolve("InterchangeSystem.log").toFile(), "Connector ExampleConn delivered an event", 30);
            // The event id prefix names the polling slave, so the event came from the slave and
            // not from the master.
            assertTrue(serverLog.contains("Connector ExampleConn delivered an event: Customer, verb Create, event id ExampleConnPollingSlave_"), serverLog);

            IConnector c = server.engine().IgetConnector("ExampleConn");
            AgentTest.assertRequestHandled(c, "ExampleConn");

            master.getOutputStream().write("q\n".getBytes());
            master.getOutputStream().flush();
            // On time-out the master's output becomes the failure message.
            assertTrue(master.waitFor(40, TimeUnit.SECONDS), RunningServer.waitFor(out, "", 0));
            for (ProcessHandle slave : slaves) {
               // The slaves captured earlier must have ended along with the master.
               assertFalse(slave.isAlive());
            }
         } finally {
            // Runs even after a failure, so no slave process outlives the test.
            master.toHandle().descendants().forEach(ProcessHandle::destroyForcibly);
         }
      }
   }
}
