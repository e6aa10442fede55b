/*
 * Starts a real server in child JVMs over an H2 repository opened in automatic-server mode, so the
 * test's own JDBC connection and the server can use the same database. It seeds templates,
 * collaborations, specs, an attribute, a map and a relationship straight into the tables, then
 * drives IdeleteComponents through a repository session taken from the engine. All tests share
 * this one server and its seeded rows, so each test works on different components, and the
 * refusing tests check that Kept, Solo and CustId survive. Results are checked by counting rows
 * over JDBC, by the error numbers the engine throws and by lines awaited in the server log.
 */
package Server.RepositoryServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IReposSession;
import IdlStubs.IReposSessionHelper;

import Server.RunningServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Deleting components from the repository through a repository session of the running server. */
class ReposDeleteTest {

   /**
    * A static TempDir used from BeforeAll gives one folder for the whole class, holding the
    * config, the log and the H2 database file.
    */
   @TempDir
   static Path home;
   private static RunningServer server;
   private static Connection db;
   private static IEngine engine;
   private static IReposSession repos;

   @BeforeAll
   static void start() throws Exception {
      server = new RunningServer(home);
      // The repository is shared with the test (H2's automatic server), so rows go in once the boot made the tables.
      Files.writeString(server.cfgFile, Files.readString(server.cfgFile).replace(";MODE=Oracle", ";MODE=Oracle;AUTO_SERVER=TRUE"));
      server.start();
      // The URL and options match the server's, so H2 lets this second connection into the
      // database the server already holds open.
      db = DriverManager.getConnection("jdbc:h2:" + home.resolve("repository") + ";MODE=Oracle;AUTO_SERVER=TRUE");
      // Values are positional in the tables' column order; a collaboration's second value names
      // its template, so Orders and Invoices hang on Sync while Lonely and Kept hang on Solo.
      insert("CxReposCollabTemplate", "Sync");
      insert("CxReposCollabTemplate", "Solo");
      insert("CxReposCollaboration", "Orders", "Sync");
      insert("CxReposCollaboration", "Invoices", "Sync");
      insert("CxReposCollaboration", "Lonely", "Solo");
      insert("CxReposCollaboration", "Kept", "Solo");
      for (String spec : new String[] {"Order", "Invoice", "Customer"}) {
         // Customer's attribute row below means that deleting the Customer spec must also clear
         // CxReposBOAttr.
         insert("CxReposBOSpec", spec, "1.0.0", "");
      }
      insert("CxReposBOAttr", "Customer", 0, "Id", "String", "1", 1, 0);
      // The map names Order and Invoice, so the recursive delete of Order must remove it while
      // leaving Invoice.
      insert("CxReposNativeMap", "OrderToInvoice", "1.0.0", "Order", "Invoice");
      insert("CxReposRelnDefn", "CustId", "1.0.0", 1);
      engine = server.engine();
      repos = IReposSessionHelper.narrow(engine.IgetRepositorySession("anyone", ""));
   }

   @AfterAll
   static void stop() throws Exception {
      db.close();
      server.close();
   }

   /**
    * Pairs of arguments become one component element each, e.g. list("Lonely", "Collaboration")
    * gives <components><component name="Lonely" type="Collaboration"/></components>; an odd count
    * throws at nameTypes[i + 1].
    */
   private static String list(String... nameTypes) {
      StringBuilder xml = new StringBuilder("<components>");
      for (int i = 0; i < nameTypes.length; i += 2) {
         xml.append("<component name=\"").append(nameTypes[i]).append("\" type=\"").append(nameTypes[i + 1]).append("\"/>");
      }
      return xml.append("</components>").toString();
   }

   private static void insert(String table, Object... values) throws Exception {
      // One placeholder per value, e.g. three values give "values (?, ?, ?)"; at least one value
      // is needed, since repeat(-1) throws.
      try (PreparedStatement st = db.prepareStatement("insert into " + table + " values (?" + ", ?".repeat(values.length - 1) + ")")) {
         for (int i = 0; i < values.length; i++) {
            st.setObject(i + 1, values[i]);
         }
         st.executeUpdate();
      }
   }

   private static int count(String table, String column, String name) throws Exception {
      try (PreparedStatement st = db.prepareStatement("select count(*) from " + table + " where " + column + " = ?")) {
         st.setString(1, name);
         try (ResultSet rs = st.executeQuery()) {
            // count(*) always yields exactly one row, so the result of next() needs no check.
            rs.next();
            return rs.getInt(1);
         }
      }
   }

   @Test
   void anInactiveCollaborationAndASpecAreDeletedAndTheCollaborationUnloaded() throws Exception {
      // Loading Lonely first lets the test show that the delete also unloads it: afterward
      // IgetCollaboration fails with error 52.
      engine.IloadCollaboration("Lonely");
      repos.IdeleteComponents(list("Lonely", "Collaboration", "Customer", "BusObj"), false, false);
      assertEquals(0, count("CxReposCollaboration", "collabName", "Lonely"));
      assertEquals(0, count("CxReposBOSpec", "specName", "Customer"));
      assertEquals(0, count("CxReposBOAttr", "specName", "Customer"));
      assertEquals(52, assertThrows(ICxServerError.class, () -> engine.IgetCollaboration("Lonely")).IerrorNumber);
      // waitFor polls every 200 ms for up to 5 seconds and returns what it last read, so the
      // assertion below prints the log when the line is missing.
      String log = RunningServer.waitFor(home.resolve("InterchangeSystem.log").toFile(), "[MsgID: 34009]", 5);
      assertTrue(log.contains("Component Customer, version 4.2.1, of type 12 was deleted."), log);
   }

   @Test
   void anActiveComponentIsRefusedAndNothingOfItsBatchDeleted() throws Exception {
      // The whole batch is refused with 2802, and the counts below show that neither Kept nor
      // CustId was removed.
      ICxServerError e = assertThrows(ICxServerError.class,
            () -> repos.IdeleteComponents(list("Kept", "Collaboration", "CustId", "Relationship"), false, false));
      assertEquals(2802, e.IerrorNumber);
      assertEquals(1, count("CxReposCollaboration", "collabName", "Kept"));
      assertEquals(1, count("CxReposRelnDefn", "relnName", "CustId"));
   }

   @Test
   void aFailureWhileDeletingRollsTheBatchBack() throws Exception {
      // A schedule without its subtype fails at its delete, after the checks of the batch passed
      // and after the collaboration's delete (the order of these two in the batch).
      ICxServerError e = assertThrows(ICxServerError.class,
            () -> repos.IdeleteComponents(list("Kept", "Collaboration", "Nightly", "Schedule"), false, false));
      // The server's failure reaches the client as an ICxServerError whose message names the Java
      // exception; Kept still being there shows its earlier delete was rolled back.
      assertTrue(e.IerrorMessage.contains("NumberFormatException"), e.IerrorMessage);
      assertEquals(1, count("CxReposCollaboration", "collabName", "Kept"));
   }

   @Test
   void aComponentWithDependentsIsRefusedSimplyAndTakenWithThemRecursively() throws Exception {
      // With both flags false, Sync is refused with 2804, and the message names the collaborations
      // that use it.
      ICxServerError e = assertThrows(ICxServerError.class, () -> repos.IdeleteComponents(list("Sync", "CollaborationTemplate"), false, false));
      assertEquals(2804, e.IerrorNumber);
      assertTrue(e.IerrorMessage.contains("Orders") && e.IerrorMessage.contains("Invoices"), e.IerrorMessage);
      // The second flag alone still refuses Order, whose map depends on it.
      assertEquals(2804, assertThrows(ICxServerError.class, () -> repos.IdeleteComponents(list("Order", "BusObj"), true, false)).IerrorNumber);
      assertEquals(1, count("CxReposCollabTemplate", "templateName", "Sync"));

      engine.IloadCollaboration("Orders");
      // With the third flag true, Sync goes with both its collaborations and Order with its map,
      // while Invoice, the map's other end, stays; Orders, loaded just before, is unloaded too.
      repos.IdeleteComponents(list("Sync", "CollaborationTemplate", "Order", "BusObj"), false, true);
      assertEquals(0, count("CxReposCollabTemplate", "templateName", "Sync"));
      assertEquals(0, count("CxReposCollaboration", "templateName", "Sync"));
      assertEquals(0, count("CxReposBOSpec", "specName", "Order"));
      assertEquals(0, count("CxReposNativeMap", "mapName", "OrderToInvoice"));
      assertEquals(1, count("CxReposBOSpec", "specName", "Invoice"));
      assertEquals(52, assertThrows(ICxServerError.class, () -> engine.IgetCollaboration("Orders")).IerrorNumber);
   }

   @Test
   void aComponentNotInTheRepositoryOrOfAnUnknownTypeIsRefused() throws Exception {
      assertEquals(2807, assertThrows(ICxServerError.class, () -> repos.IdeleteComponents(list("None", "Connector"), false, false)).IerrorNumber);
      // An unknown type throws nothing: Solo is left in place, and the refusal only shows in the
      // log as message 2805.
      repos.IdeleteComponents(list("Solo", "Widget"), false, false);
      assertEquals(1, count("CxReposCollabTemplate", "templateName", "Solo"));
      String log = RunningServer.waitFor(home.resolve("InterchangeSystem.log").toFile(), "[MsgID: 2805]", 5);
      assertTrue(log.contains("Component Solo of type Widget can't be deleted"), log);
      // A list that isn't complete XML is refused with 2808.
      assertEquals(2808, assertThrows(ICxServerError.class, () -> repos.IdeleteComponents("<components>", false, false)).IerrorNumber);
   }
}
