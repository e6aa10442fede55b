/*
 * Checks maps, DLMs and relationships in ordered steps that share one engine and one repository.
 * Before all tests, a RunningServer lays out the home, its config is pointed at a repository under
 * that home, and an Engine named ValreDor is booted in the test JVM; the repository is then filled
 * with maps, DLM rows, a relationship and its roles, and the DLM classes are compiled into the
 * home. Tests 1 to 4 call the in-JVM engine and the repository classes, and each builds on the
 * state the earlier ones leave, such as the OrderId row added in test 3 and deleted in test 4.
 * Test 5 closes the embedded database and starts the real server on it, whose relationship
 * services a CORBA client asks for.
 */
package Server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DLM.BaseDLM;

import PrineVel.BaseRunTimes.RunTimeEntityException;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CxEngineDuplicateObject;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.LoaderFailure;
import PrineVel.Exceptions.MetaDataNotFoundException;
import PrineVel.PersistentServices.PersistentSession;

import IdlStubs.ICwServerException;
import IdlStubs.IEngine;
import IdlStubs.IRelationshipServices;
import IdlStubs.IRelationshipServicesHelper;

import Server.RelationshipServices.RelationshipEntry;
import Server.RepositoryServices.ReposDLM;
import Server.RepositoryServices.ReposNativeMapDefinition;
import Server.RepositoryServices.ReposRelnDefinition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.function.Executable;

/**
 * Maps, DLMs and relationships. The engine's Java members are run in this JVM against a repository
 * that its own boot creates and that the test fills with JDBC; then that repository is handed to
 * the real server, whose relationship services a CORBA client asks for.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MapsRelationshipsDLMsTest {

   @TempDir
   static Path home;
   private static String userHome;
   private static String url;
   private static RunningServer server;
   private static Engine engine;

   @BeforeAll
   static void bootAndFill() throws Exception {
      server = new RunningServer(home);
      url = "jdbc:h2:" + home.resolve("repository") + ";MODE=Oracle";
      // The default home-relative URL is replaced by the temp home's path, so that this JVM and
      // the later server process open the same repository.
      Files.writeString(server.cfgFile, Files.readString(server.cfgFile).replace("jdbc:h2:~/repository;MODE=Oracle", url));
      // Kept so that stop can restore user.home.
      userHome = System.getProperty("user.home");
      Connector.ConnectorsTest.openRepository(home);
      // Any TraceHandle entry already in the shared registry is removed before the boot; stop
      // removes the one this engine leaves.
      if (new RegistryService().find("TraceHandle") != null) {
         new RegistryService().delete("TraceHandle");
      }
      engine = new Engine("ValreDor", false, false, false, 0);
      engine.bootInit();

      // CustomerMap gets no DLM row, and the class named for BrokenMap's DLM, NativeMaps.Absent,
      // is never compiled; both cases are used in test 2.
      sql("insert into CxReposNativeMap values (?, ?, ?, ?)", row("OrderMap", "1.0.0", "SapOrder", "Order"),
          row("CustomerMap", "1.0.0", "SapCustomer", "Customer"), row("BrokenMap", "1.0.0", "SapItem", "Item"));
      // PlainMap and FailingMap exist only as DLM rows without maps; test 2 registers them
      // directly.
      sql("insert into CxReposDLM values (?, ?, ?)", row("OrderMap", "1.0.0", "NativeMaps.OrderMap"),
          row("BrokenMap", "1.0.0", "NativeMaps.Absent"), row("PlainMap", "1.0.0", "NativeMaps.Plain"),
          row("FailingMap", "1.0.0", "NativeMaps.Failing"));
      // CustomerId is inserted with 1, which test 3 reads as active; its two roles follow.
      sql("insert into CxReposRelnDefn values (?, ?, ?)", row("CustomerId", "1.0.0", 1));
      sql("insert into CxReposRelnRole values (?, ?)", row("CustomerId", "SapCustomer"), row("CustomerId", "ClarifyCustomer"));

      // The DLMs' classes, compiled into DLMs/classes of the home as a deploy puts them there.
      Path src = home.resolve("src/NativeMaps");
      Files.createDirectories(src);
      // OrderMap is a proper BaseDLM; Plain does not extend BaseDLM, and Failing throws from its
      // constructor, for the 32013 and 32014 cases.
      Files.writeString(src.resolve("OrderMap.java"), "package NativeMaps; public class OrderMap extends DLM.BaseDLM {}");
      Files.writeString(src.resolve("Plain.java"), "package NativeMaps; public class Plain {}");
      Files.writeString(src.resolve("Failing.java"),
            "package NativeMaps; public class Failing extends DLM.BaseDLM { public Failing() { throw new IllegalStateException(\"no table\"); } }");
      // The system compiler returns 0 on success; the test JVM's class path lets the sources
      // resolve DLM.BaseDLM.
      assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", home.resolve("DLMs/classes").toString(),
            "-cp", System.getProperty("java.class.path"), src.resolve("OrderMap.java").toString(),
            src.resolve("Plain.java").toString(), src.resolve("Failing.java").toString()));
   }

   /** Leaves the process as it was: its home, and the shared object registry without this engine's trace. */
   @AfterAll
   static void stop() throws Exception {
      System.setProperty("user.home", userHome);
      new RegistryService().delete("TraceHandle");
      server.close();
   }

   /** Runs the statement once for each row of values (once where it takes none). */
   private static void sql(String statement, Object[]... rows) throws Exception {
      try (Connection c = DriverManager.getConnection(url); PreparedStatement st = c.prepareStatement(statement)) {
         // With no rows, one empty row is used so that a statement without parameters, such as
         // shutdown, runs once.
         for (Object[] row : rows.length == 0 ? new Object[][] { {} } : rows) {
            for (int i = 0; i < row.length; i++) {
               st.setObject(i + 1, row[i]);
            }
            st.execute();
         }
      }
   }

   /**
    * Varargs gather the values into an array, so rows read as short literals.
    */
   private static Object[] row(Object... values) {
      return values;
   }

   /**
    * Asserts the given exception type and returns its message number, which the tests compare.
    */
   private static int msgNumber(Executable call, Class<? extends InterchangeExceptions> type) {
      return assertThrows(type, call).getExceptionObject().getMsgNumber();
   }

   private static void assertNotLoaded(String mapName) {
      // A map that is not loaded fails with 32006.
      assertEquals(32006, msgNumber(() -> engine.getMap(mapName, 2), MetaDataNotFoundException.class));
   }

   @Test
   @Order(1)
   void aMapOfTheRepositoryIsLoadedWithItsDLMAndUnloaded() throws Exception {
      List<String> all = new ArrayList<>();
      for (Enumeration e = engine.getAllMaps(); e.hasMoreElements(); ) {
         all.add(((MapMetaData) e.nextElement()).getMapName());
      }
      // The list holds the three repository maps in this order; PlainMap and FailingMap have only
      // DLM rows and do not appear.
      assertEquals(List.of("BrokenMap", "CustomerMap", "OrderMap"), all);
      assertNotLoaded("OrderMap");

      // A map is loaded by its source and destination business objects, not by its name.
      engine.loadMap("SapOrder", "Order");
      MapMetaData map = engine.getMap("OrderMap", 2);
      assertEquals("SapOrder", map.getSourceBusObj());
      assertEquals("Order", map.getDestBusObj());
      // The same name asked for with 0 instead of 2 also gives 32006.
      assertEquals(32006, msgNumber(() -> engine.getMap("OrderMap", 0), MetaDataNotFoundException.class));
      assertThrows(CxEngineDuplicateObject.class, () -> engine.loadMap("SapOrder", "Order"));

      // An instance given back is lent again; two lent at once are two.
      BaseDLM first = engine.getDLM("OrderMap");
      assertEquals("NativeMaps.OrderMap", first.getClass().getName());
      assertEquals("OrderMap", first.getDLMName());
      // Two instances lent at once are distinct; releasing the first returns it to the pool, and
      // the next get lends it again.
      BaseDLM second = engine.getDLM("OrderMap");
      assertNotSame(first, second);
      engine.releaseDLM(first);
      assertSame(first, engine.getDLM("OrderMap"));
      assertSame(engine.getDlmManager("OrderMap"), engine.getDlmManager("OrderMap"));

      // After the unload the DLMs are gone too: get and release fail with 32008, and a second
      // unload fails with 32004.
      engine.unloadMap("SapOrder", "Order", false);
      assertNotLoaded("OrderMap");
      assertEquals(32008, msgNumber(() -> engine.getDLM("OrderMap"), CxEngineObjectNotFound.class));
      assertEquals(32008, msgNumber(() -> engine.releaseDLM(second), CxEngineObjectNotFound.class));
      assertEquals(32004, msgNumber(() -> engine.unloadMap("SapOrder", "Order", true), CxEngineObjectNotFound.class));

      // Loaded again, the map has a new manager, which does not take back the old instances.
      engine.loadMap("SapOrder", "Order");
      engine.releaseDLM(second);
      assertNotSame(second, engine.getDLM("OrderMap"));
      // The in-JVM engine writes its messages to prepare.log in the home.
      String log = Files.readString(home.resolve("prepare.log"));
      assertTrue(log.contains("[MsgID: 32003] [Mesg: The map OrderMap from SapOrder to Order is loaded.]"), log);
      assertTrue(log.contains("[MsgID: 32005] [Mesg: The map OrderMap is unloaded.]"), log);
   }

   @Test
   @Order(2)
   void aMapOrDLMThatCannotBeHadIsRefused() throws Exception {
      // No map runs from SapOrder to Item, giving 32000; CustomerMap has no DLM row, giving 32002,
      // and is not left loaded.
      assertEquals(32000, msgNumber(() -> engine.loadMap("SapOrder", "Item"), MetaDataNotFoundException.class));
      assertEquals(32002, msgNumber(() -> engine.loadMap("SapCustomer", "Customer"), MetaDataNotFoundException.class));
      assertNotLoaded("CustomerMap");

      // BrokenMap loads although its DLM class is absent; the failure only comes with getDLM, as
      // 32012.
      engine.loadMap("SapItem", "Item");
      assertEquals(32012, msgNumber(() -> engine.getDLM("BrokenMap"), LoaderFailure.class));
      // Registering BrokenMap's DLM again is a duplicate, since loading the map registered it.
      assertThrows(CxEngineDuplicateObject.class, () -> engine.registerDLM(new ReposDLM().retrieve("BrokenMap")));

      engine.registerDLM(new ReposDLM().retrieve("PlainMap"));
      assertEquals(32013, msgNumber(() -> engine.getDLM("PlainMap"), LoaderFailure.class));
      engine.registerDLM(new ReposDLM().retrieve("FailingMap"));
      RunTimeEntityException e = assertThrows(RunTimeEntityException.class, () -> engine.getDLM("FailingMap"));
      assertEquals(32014, e.getExceptionObject().getMsgNumber());
      assertTrue(e.getMessage().contains("no table"), e.getMessage());
   }

   @Test
   @Order(3)
   void theRelationshipTableHoldsWhatWasReadUntilUpdatedOrRemoved() throws Exception {
      // The relationship entry is cached: the same object comes back each time.
      RelationshipEntry entry = engine.getRelationshipEntry("CustomerId");
      assertSame(entry, engine.getRelationshipEntry("CustomerId"));
      ReposRelnDefinition reln = engine.getRelationship("CustomerId");
      assertTrue(reln.isActive() && reln.hasRole("SapCustomer") && reln.hasRole("ClarifyCustomer") && !reln.hasRole("Customer"));
      assertEquals(32009, msgNumber(() -> engine.getRelationship("OrderId"), MetaDataNotFoundException.class));

      // The repository rows change, but the engine keeps answering from the definitions it read,
      // until its table is updated or removed.
      sql("update CxReposRelnDefn set active = ? where relnName = ?", row(0, "CustomerId"));
      sql("insert into CxReposRelnDefn values (?, ?, ?)", row("OrderId", "1.0.0", 0));
      assertTrue(engine.getRelationship("CustomerId").isActive());
      ReposRelnDefinition stopped = new ReposRelnDefinition().retrieve("CustomerId");
      assertFalse(stopped.isActive());
      // The update puts the given object in the table, so the next get returns that same instance.
      engine.updateRelationshipDefinitionTable(stopped);
      assertSame(stopped, engine.getRelationship("CustomerId"));
      // Removing the table makes the next gets read the repository again: OrderId is now found,
      // inactive as inserted, and CustomerId comes back as a new object.
      engine.removeRelationshipDefinitionTable();
      assertFalse(engine.getRelationship("OrderId").isActive());
      assertNotSame(stopped, engine.getRelationship("CustomerId"));
      // The row is made active again and the table removed, leaving the state as it was before
      // this test.
      sql("update CxReposRelnDefn set active = ? where relnName = ?", row(1, "CustomerId"));
      engine.removeRelationshipDefinitionTable();
   }

   @Test
   @Order(4)
   void theRepositoryDeletesRollBackWithTheirWork() throws Exception {
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      try {
         // Deletes made inside the unit of work are undone by the rollback, so the retrieves that
         // follow still find the rows.
         ps.beginWork();
         new ReposRelnDefinition().retrieve("OrderId").delete(ps);
         // Deleting the map with true also removes its DLM row, as the checks after the commit
         // show; CustomerMap is deleted with false.
         new ReposNativeMapDefinition().retrieve("BrokenMap").delete(ps, true);
         ps.rollback();
         new ReposRelnDefinition().retrieve("OrderId");
         new ReposDLM().retrieve("BrokenMap");

         ps.beginWork();
         new ReposRelnDefinition().retrieve("OrderId").delete(ps);
         new ReposNativeMapDefinition().retrieve("BrokenMap").delete(ps, true);
         new ReposNativeMapDefinition().retrieve("CustomerMap").delete(ps, false);
         ps.commit();
      } finally {
         ps.release();
      }
      // Each deleted row now fails to retrieve with 2136.
      assertEquals(2136, msgNumber(() -> new ReposRelnDefinition().retrieve("OrderId"), InterchangeExceptions.class));
      assertEquals(2136, msgNumber(() -> new ReposNativeMapDefinition().retrieve("BrokenMap"), InterchangeExceptions.class));
      assertEquals(2136, msgNumber(() -> new ReposDLM().retrieve("BrokenMap"), InterchangeExceptions.class));
      assertEquals(2136, msgNumber(() -> new ReposNativeMapDefinition().retrieve("CustomerMap"), InterchangeExceptions.class));
      // OrderMap's DLM row is untouched by the deletes.
      assertEquals("OrderMap", new ReposDLM().retrieve("OrderMap").getDLMName());
   }

   @Test
   @Order(5)
   void theRunningServerServesTheRolesOfItsRelationships() throws Exception {
      // H2's shutdown closes the embedded repository in this JVM, whose URL has no AUTO_SERVER
      // flag, so the server process can open it.
      sql("shutdown");
      server.start();
      IEngine e = server.engine();

      IRelationshipServices sap = e.IgetRelationshipServices("SapCustomer", "CustomerId");
      // The reference is checked against the relationship services type id and found live.
      assertTrue(sap._is_a(IRelationshipServicesHelper.id()));
      assertFalse(sap._non_existent());
      // Each role of the relationship gets its own service object.
      assertFalse(sap._is_equivalent(e.IgetRelationshipServices("ClarifyCustomer", "CustomerId")));

      // An unknown relationship fails with 32009, and its text names the relationship; a role that
      // the relationship lacks fails with 32010.
      ICwServerException noReln = assertThrows(ICwServerException.class, () -> e.IgetRelationshipServices("SapOrder", "ItemId"));
      assertEquals(32009, noReln.IerrorNumber);
      assertTrue(noReln.IerrorMessage.contains("The repository has no relationship ItemId."), noReln.IerrorMessage);
      assertEquals(32010, assertThrows(ICwServerException.class, () -> e.IgetRelationshipServices("Customer", "CustomerId")).IerrorNumber);
   }
}
