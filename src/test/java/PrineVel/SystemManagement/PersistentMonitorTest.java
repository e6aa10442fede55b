/*
 * Boots a full engine inside the test JVM and checks the rows that its persistent monitor writes.
 * The engine's home is laid out by a RunningServer that is closed at once; its config is then
 * edited so that snapshots come every minute, and the repository is opened before the boot. The
 * test fills the repository, loads one connector and two collaborations, and drives events and
 * synchronous calls through a connector controller session. It then polls the monitor tables until
 * the first snapshot appears, checks the counts, shuts the engine down gracefully and expects one
 * more row for each monitored item. Both helpers borrow session 2 from the engine's globals and
 * give it back in a finally block.
 */
package PrineVel.SystemManagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.BoFixture;
import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.PersistentServices.PersistentSession;

import Connector.IdlConnControllerApplicationSession;

import IdlStubs.ICxServerError;

import Server.Engine;
import Server.RunningServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.StringHolder;

/**
 * Persistent monitoring on an engine of this JVM, booted with a snapshot frequency of one minute:
 * the server with its counts of events and calls, a loaded connector and a started collaboration
 * get a row a minute, and a last one at the graceful shutdown; a collaboration that was not
 * started gets none.
 */
class PersistentMonitorTest {

   @TempDir
   Path home;

   /**
    * Each row is rendered through CxVector's toString, such as "[Orders]", so that whole rows can
    * be compared as strings; the session is released even when the query fails.
    */
   static List<String> rows(String sql) throws Exception {
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      List<String> found = new ArrayList<>();
      try {
         ps.executeImmediate(sql);
         while (ps.hasMoreElements()) {
            found.add(((CxVector) ps.nextElement()).toString());
         }
      } finally {
         ps.release();
      }
      return found;
   }

   static void insert(String sql, Object... values) throws Exception {
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      try {
         ps.executeImmediate(sql, new Vector<Object>(List.of(values)));
      } finally {
         ps.release();
      }
   }

   @Test
   void snapshotsAreWrittenEveryMinuteAndAtTheGracefulShutdown() throws Exception {
      // Kept so that the finally block can restore user.home after the repository setup.
      String userHome = System.getProperty("user.home");
      // The server is created and closed at once only so that its home files, including the config
      // edited next, are in place.
      new RunningServer(home).close();
      Path cfg = home.resolve("InterchangeSystem.cfg");
      // The replace matches the element's literal text with value 0; if the config held it
      // differently nothing would change, and no snapshot would come within the wait below.
      Files.writeString(cfg, Files.readString(cfg).replace("<SNAPSHOT_FREQUENCY>0<", "<SNAPSHOT_FREQUENCY>1<"));
      Connector.ConnectorsTest.openRepository(home);
      // The engine reads the domain state manager from this global, which the finally block sets
      // back to null.
      CxContext.domainStateManager = new DomainStateManager("Local", "4.3.0");
      Engine local = new Engine("Local", false, false, false, 0);
      CxCorbaConfig.setOrb("Local", null);
      try {
         local.bootInit();
         assertNotNull(local.getPersistentMonitorThread());
         // The rows are inserted after bootInit, through the engine's own persistent sessions.
         insert("insert into CxReposConnector (connectorName) values (?)", "SAPConnector");
         insert("insert into CxReposCollabTemplate (templateName) values (?)", "OrderSync");
         insert("insert into CxReposCollaboration (collabName, templateName) values (?, ?)", "Orders", "OrderSync");
         insert("insert into CxReposCollaboration (collabName, templateName) values (?, ?)", "Idle", "OrderSync");
         local.getConnector("SAPConnector");
         local.loadCollaboration("Orders", true);
         // Idle is loaded with false, so it is the collaboration that is not started and must not
         // appear in the snapshot.
         local.loadCollaboration("Idle", false);
         // the server's counters: 3 events delivered, one of them no business object; 2 synchronous calls, one to no loaded collaboration
         IdlConnControllerApplicationSession session = new IdlConnControllerApplicationSession(local.getConnector("SAPConnector"));
         BoFixture.setUp(Files.createDirectories(home.resolve("specs")));
         CxContext.setGlobalMessaging(home.resolve("messages/InterchangeSystem.txt").toString(), "");
         // Two valid deliveries plus the failing one below give 3 events in total, of which 1
         // failed.
         for (int i = 0; i < 2; i++) {
            session.IdeliverBusObj(BoFixture.customer().toStringMessage().toString(), 0);
         }
         assertThrows(ICxServerError.class, () -> session.IdeliverBusObj("no business object", 0));
         session.IconsumeSync("Orders", new StringHolder(""), new StringHolder(""));
         // Nope is not a loaded collaboration, so one of the 2 synchronous calls fails: 1 failed
         // call out of 2.
         session.IconsumeSync("Nope", new StringHolder(""), new StringHolder(""));

         String collabs = "select collabName from CxPersistentMonitorCollabs";
         // The loop polls once a second for at most 90 seconds, which covers a one-minute snapshot
         // period, and stops as soon as the first collaboration row appears.
         for (long end = System.currentTimeMillis() + 90000; rows(collabs).isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(1000);
         }
         assertEquals(List.of("[Orders]"), rows(collabs));
         assertEquals(List.of("[SAPConnector, null, 1, 0]"),
               rows("select connectorName, version, totalConsumes, currentConsumesPending from CxPersistentMonitorConnectors"));
         // The columns read as failedCalls 1, totalCalls 2, failedEvents 1 and totalEvents 3,
         // matching the calls made above.
         assertEquals(List.of("[Local, 4.3.0, 1, 2, 1, 3]"),
               rows("select serverName, version, failedCalls, totalCalls, failedEvents, totalEvents from CxPersistentMonitorServer"));

         local.IshutdownGraceful();
         // The loop waits at most 30 seconds, in steps of 200 milliseconds, for the shutdown to
         // finish; the assertion after it fails if time ran out.
         for (long end = System.currentTimeMillis() + 30000; !local.IshutdownComplete() && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
         }
         assertTrue(local.IshutdownComplete());
         // The graceful shutdown adds one last snapshot, so each table now holds two rows, and
         // still none for Idle.
         assertEquals(List.of("[Orders]", "[Orders]"), rows(collabs));
         assertEquals(2, rows("select * from CxPersistentMonitorConnectors").size());
         assertEquals(2, rows("select * from CxPersistentMonitorServer").size());
         // The shutdown snapshot is stamped like the periodic ones: no server row has a null
         // timeStamp.
         assertTrue(rows("select count(*) from CxPersistentMonitorServer where timeStamp is null").contains("[0]"));
      } finally {
         CxContext.domainStateManager = null;
         try (Connection c = DriverManager.getConnection("jdbc:h2:" + home.resolve("repository") + ";MODE=Oracle");
              Statement st = c.createStatement()) {
            // H2's shutdown command closes the embedded repository and releases its files.
            st.execute("shutdown");
         }
         System.setProperty("user.home", userHome);
      }
   }
}
