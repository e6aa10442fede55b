/*
 * Starts one server on a temporary home whose repository already holds two connectors, then drives
 * those connectors through the engine's CORBA interface as a client would. start fills the
 * repository in this JVM (writeConnectors) and then shuts its H2 database down before
 * server.start, so that the server can open it. The last test instead builds an Engine in this JVM
 * over a second home, with its own ORB and repository. openRepository changes user.home, and stop
 * puts the saved value back.
 */
package Connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.XMLServices.CxConfigXMLDocHandler;

import IdlStubs.ConnectorPropsDef;
import IdlStubs.IConnStatus;
import IdlStubs.IConnector;
import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.INoRuntimeUpdateException;
import IdlStubs.IResource;
import IdlStubs.IResourceAllocation;

import Server.Engine;
import Server.RepositoryServices.ReposConnector;
import Server.RepositoryServices.RepositoryEntity;
import Server.RunningServer;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.OBJECT_NOT_EXIST;

/**
 * The connectors of the engine: written in the repository before the server starts, then
 * commanded over CORBA as a client does; and the engine's Java members for them, in-process.
 */
public class ConnectorsTest {

   /**
    * One folder for the whole class; the repository, config, messages and prepare.log all sit
    * under it.
    */
   @TempDir
   static Path home;
   static RunningServer server;
   static IEngine engine;
   /**
    * Saved before openRepository points user.home at the test folder.
    */
   static String userHome = System.getProperty("user.home");

   @BeforeAll
   static void start() throws Exception {
      // The server object is made first, but started only after the repository has been written
      // and closed.
      server = new RunningServer(home);
      writeConnectors(home, "SAPConnector", "OrdersConnector");
      closeRepository(home);
      server.start();
      engine = server.engine();
   }

   @AfterAll
   static void stop() throws Exception {
      server.close();
      System.setProperty("user.home", userHome);
   }

   /** Opens the repository of the home folder in this JVM, as the server's boot does. */
   public static void openRepository(Path dir) throws Exception {
      // Setup runs in a fixed order: messaging, then config, then security properties from the
      // same cfg, logging, tracing, and the repository pool last. The pool is what
      // getPersistentSession draws on.
      System.setProperty("user.home", dir.toString());
      CxContext.setGlobalMessaging(dir.resolve("messages/InterchangeSystem.txt").toString(), "");
      CxContext.setGlobalConfig(dir.resolve("InterchangeSystem.cfg").toString(), CxContext.getInfrastructureVersion());
      CxContext.config.readSecurityProperties(new CxConfigXMLDocHandler(dir.resolve("InterchangeSystem.cfg").toString()));
      // WIPRecoveryTest reads this prepare.log to check the server's messages.
      CxContext.setGlobalLogging(dir.resolve("prepare.log").toString());
      CxContext.setGlobalTracing();
      EngineGlobals.initRepositoryPool();
   }

   /**
    * Opens the repository of the home folder in this JVM, creates the connector tables and writes
    * the connectors, with a property each.
    */
   public static void writeConnectors(Path dir, String... names) throws Exception {
      openRepository(dir);
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      try {
         // The version schema comes first; the connector tables are created only when missing.
         RepositoryEntity.createVersionSchema(ps);
         ReposConnector repos = new ReposConnector();
         if (!repos.schemaExists()) {
            repos.createSchema(ps);
         }
         for (String name : names) {
            // The vector's elements bind to the statement's placeholders in order.
            Vector<Object> row = new Vector<Object>(List.of(name));
            ps.executeImmediate("insert into CxReposConnector (connectorName) values (?)", row);
            // Each connector gets DeliveryTransport=JMS with type 5, which
            // propertiesAreKeptInTheRepository expects as its first property and may not change at
            // runtime.
            row = new Vector<Object>(List.of(name, "DeliveryTransport", "JMS", 5));
            ps.executeImmediate("insert into CxReposConnProperty (connectorName, propName, propValue, propType) values (?, ?, ?, ?)", row);
         }
      } finally {
         // Released in finally, so that a failed insert still returns the session.
         ps.release();
      }
   }

   /** Closes the repository's database, so that a server can open it. */
   public static void closeRepository(Path dir) throws Exception {
      try (Connection c = DriverManager.getConnection("jdbc:h2:" + dir.resolve("repository") + ";MODE=Oracle");
           Statement st = c.createStatement()) {
         // The H2 shutdown statement closes the database that this JVM's pool opened; without it,
         // the server could not take the database over.
         st.execute("shutdown");
      }
   }

   /** How often the text holds the part. */
   public static int count(String text, String part) {
      // The part is quoted so that it matches literally, and limit -1 keeps trailing empty pieces,
      // so an occurrence at the very end still counts. For example, "abab" split on "ab" gives
      // three empty pieces, so the count is 2.
      return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
   }

   @Test
   void controllerIsStartedStoppedAndPausedAndItsStatusFollows() throws Exception {
      IConnector c = engine.IgetConnector("SAPConnector");
      // This status object is fetched once and then read again after each command, so it follows
      // the controller's current state: 4, then 6 after IStop, then 8 after IPause, and 4 again
      // after IStart.
      IConnStatus status = c.IgetStatus();
      assertEquals(4, status.Status());
      assertTrue(c.IreadyToStop());
      c.IStop();
      assertEquals(6, status.Status());
      c.IPause();
      assertEquals(8, c.IgetStatus().Status());
      c.IStart();
      assertEquals(4, status.Status());
      assertTrue(c.IgetStatistics().startTime() > 0);
   }

   @Test
   void propertiesAreKeptInTheRepository() throws Exception {
      IConnector c = engine.IgetConnector("OrdersConnector");
      c.IsetProperty("PollFrequency", "5000");
      // The second set overrides the first, and after the refresh the value read back is 7000 with
      // type 3.
      c.IsetPropertyValueAndType("PollFrequency", "7000", 3);
      c.IrefreshConnector();
      assertEquals("7000", c.IgetProperty("PollFrequency"));
      List<String> props = new ArrayList<>();
      for (ConnectorPropsDef d : c.IgetAllProperties(false)) {
         props.add(d.name + "=" + d.value + ":" + d.type);
      }
      // The repository's own property comes first, then the one added here.
      assertEquals(List.of("DeliveryTransport=JMS:5", "PollFrequency=7000:3"), props);

      // The property written at setup is refused at runtime, and the message carries number 36002.
      INoRuntimeUpdateException fixed = assertThrows(INoRuntimeUpdateException.class, () -> c.IsetProperty("DeliveryTransport", "IDL"));
      assertTrue(fixed.IerrorMessage.contains("36002"), fixed.IerrorMessage);
      c.IdeleteProperty("PollFrequency");
      c.IrefreshConnector();
      // A deleted property reads as an empty string, but deleting it a second time is an error.
      assertEquals("", c.IgetProperty("PollFrequency"));
      assertThrows(ICxServerError.class, () -> c.IdeleteProperty("PollFrequency"));
   }

   @Test
   void resourcesAreReplacedAndReadBackInTheirOrder() throws Exception {
      IConnector c = engine.IgetConnector("SAPConnector");
      // SAPConnector starts with no resources, since only this test sets them.
      assertEquals(0, c.IgetAllResources().length);
      IResource[] set = {
         new IResource("ParallelProcessDegree", 1, new IResourceAllocation[0]),
         new IResource("Threads", 4, new IResourceAllocation[] {new IResourceAllocation("Orders", "high", 1, 3),
                                                               new IResourceAllocation("Bills", "", 0, 1)})};
      c.IupdateResources(set);
      assertEquals(describe(set), describe(c.IgetAllResources()));
      // An update replaces the whole set: after this call ParallelProcessDegree is gone and only
      // Threads is left, with both its allocations.
      c.IupdateResources(new IResource[] {set[1]});
      assertEquals(describe(new IResource[] {set[1]}), describe(c.IgetAllResources()));
   }

   /**
    * Flattens the resources and their allocations into lines, so that assertEquals compares
    * contents and order instead of array identity.
    */
   static List<String> describe(IResource[] resources) {
      List<String> out = new ArrayList<>();
      for (IResource r : resources) {
         out.add(r.resourceName + "=" + r.resourceValue);
         for (IResourceAllocation a : r.allocArray) {
            out.add(" " + a.resourceClassName + "/" + a.resourceTag + " " + a.minAllocValue + ".." + a.maxAllocValue);
         }
      }
      return out;
   }

   @Test
   void unknownConnectorsAndTheUnconnectedAgentAreRefused() throws Exception {
      // An unknown name gives 36000 both as a connector and as a controller.
      assertEquals(36000, assertThrows(ICxServerError.class, () -> engine.IgetConnector("NoSuchConnector")).IerrorNumber);
      assertEquals(36000, assertThrows(ICxServerError.class, () -> engine.IgetConnController("NoSuchConnector")).IerrorNumber);
      assertNotNull(engine.IgetConnController("SAPConnector"));
      // The agent isn't connected, so a restart is refused with 36003 in the message.
      ICxServerError e = assertThrows(ICxServerError.class, () -> engine.IgetConnector("SAPConnector").IgetConnectorAgent().Irestart());
      assertTrue(e.IerrorMessage.contains("36003"), e.IerrorMessage);
   }

   /** The Java members, on an engine of this JVM with an ORB of its own and a repository of its own. */
   @Test
   void engineLoadsListsAndUnloadsConnectors(@TempDir Path own) throws Exception {
      // This server is closed at once; the test runs on an Engine in this JVM.
      new RunningServer(own).close();
      writeConnectors(own, "B", "A");
      Engine local = new Engine("Local", false, false, false, 0);
      // The engine's ORB is set to none under the engine's name, before any CORBA call is made.
      CxCorbaConfig.setOrb("Local", null);
      try {
         List<String> names = new ArrayList<>();
         Collections.list(local.getAllConnectors()).forEach(b -> names.add(((BusObjManager) b).getName()));
         // Sorted because the enumeration's order isn't asserted; the connectors were written as B
         // and then A.
         Collections.sort(names);
         assertEquals(List.of("A", "B"), names);
         assertEquals(36000, assertThrows(CxEngineObjectNotFound.class, () -> local.getConnector("C")).getExceptionObject().getMsgNumber());

         BusObjManager a = local.getConnector("A");
         IConnStatus status = local.IgetConnector("A").IgetStatus();
         // Unloading leaves the manager inactive, makes its CORBA status object fail with
         // OBJECT_NOT_EXIST, and makes a second unload an error.
         local.unloadConnector(a);
         assertTrue(a.getBOMState() instanceof InactiveState);
         assertThrows(OBJECT_NOT_EXIST.class, () -> status.Status());
         assertThrows(CxEngineObjectNotFound.class, () -> local.unloadConnector(a));
         // A later getConnector loads a new, active manager, whose status reads 4.
         BusObjManager again = local.getConnector("A");
         assertNotSame(a, again);
         assertTrue(again.getBOMState() instanceof ActiveState);
         assertEquals(4, local.IgetConnector("A").IgetStatus().Status());
      } finally {
         // In finally, so that the ORB and the H2 database are shut whether or not the test
         // passes.
         CxCorbaConfig.getOrb().shutdown(true);
         closeRepository(own);
      }
   }
}
