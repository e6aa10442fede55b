/*
 * Starts the real server as a child process and drives its collaborations through a CORBA engine
 * reference. The repository URL in the config gets H2's AUTO_SERVER flag before the start, so that
 * the test can open the same database while the server holds it and insert one template and three
 * collaborations, one of which names a template that does not exist. The client then loads, gets
 * and unloads collaborations by name, by reference and by interchange-object key, checking the
 * error numbers: 52 for one that is not loaded, 31000 for one already loaded, 2136 for one not in
 * the repository, 31002 for a stale reference, 37001 for a key of the wrong form. Finally it reads
 * the server log for the load and unload messages.
 */
package Server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IdlStubs.ICollaboration;
import IdlStubs.ICxServerError;
import IdlStubs.IEngine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The engine's collaborations, loaded from the repository and unloaded by a client of the running server. */
class EngineCollaborationsTest {

   @TempDir
   Path home;

   @Test
   void collaborationsOfTheRepositoryAreLoadedOnceFoundAndUnloaded() throws Exception {
      try (RunningServer server = new RunningServer(home)) {
         // The repository is shared with the test (H2's automatic server), so rows go in once the boot made the tables.
         Files.writeString(server.cfgFile, Files.readString(server.cfgFile).replace(";MODE=Oracle", ";MODE=Oracle;AUTO_SERVER=TRUE"));
         server.start();
         try (Connection db = DriverManager.getConnection("jdbc:h2:" + home.resolve("repository") + ";MODE=Oracle;AUTO_SERVER=TRUE");
              PreparedStatement template = db.prepareStatement("insert into CxReposCollabTemplate (templateName) values (?)");
              PreparedStatement collab = db.prepareStatement("insert into CxReposCollaboration (collabName, templateName) values (?, ?)")) {
            template.setString(1, "OrderSync");
            template.executeUpdate();
            // Stray names the template NoTemplate, which is never inserted, so its load must fail.
            for (String[] row : new String[][] {{"Orders", "OrderSync"}, {"Invoices", "OrderSync"}, {"Stray", "NoTemplate"}}) {
               collab.setString(1, row[0]);
               collab.setString(2, row[1]);
               collab.executeUpdate();
            }
         }
         IEngine engine = server.engine();

         // A collaboration that is only in the repository is not loaded yet, so the get fails with
         // 52.
         assertEquals(52, assertThrows(ICxServerError.class, () -> engine.IgetCollaboration("Orders")).IerrorNumber);
         ICollaboration orders = engine.IloadCollaboration("Orders");
         engine.IloadCollaboration("Invoices");
         engine.IgetCollaboration("Orders");
         // Interchange-object keys take the form "Collaboration:<name>".
         engine.IgetInterchangeObject("Collaboration:Orders");
         assertNotNull(engine.IgetCollaborations());

         // Loaded once; only what the repository holds, made from a template that it holds.
         assertTrue(assertThrows(ICxServerError.class, () -> engine.IloadCollaboration("Orders")).IerrorMessage.contains("[MsgID: 31000]"));
         assertEquals(2136, assertThrows(ICxServerError.class, () -> engine.IloadCollaboration("None")).IerrorNumber);
         ICxServerError stray = assertThrows(ICxServerError.class, () -> engine.IloadCollaboration("Stray"));
         // The error text names the missing template; it is also passed as the assertion's failure
         // message.
         assertTrue(stray.IerrorMessage.contains("NoTemplate"), stray.IerrorMessage);
         // The failed load leaves nothing registered under Stray.
         assertEquals(52, assertThrows(ICxServerError.class, () -> engine.IgetCollaboration("Stray")).IerrorNumber);

         // Unloading one leaves the other; a reference to the unloaded one unloads nothing, not
         // even the collaboration loaded again under its name.
         engine.IunloadCollaboration(orders, false);
         assertEquals(52, assertThrows(ICxServerError.class, () -> engine.IgetCollaboration("Orders")).IerrorNumber);
         engine.IgetCollaboration("Invoices");
         ICollaboration again = engine.IloadCollaboration("Orders");
         // The reference taken before the unload stays stale after Orders is loaded again:
         // unloading through it fails with 31002, and the get that follows shows the new Orders is
         // still loaded.
         assertEquals(31002, assertThrows(ICxServerError.class, () -> engine.IunloadCollaboration(orders, false)).IerrorNumber);
         engine.IgetCollaboration("Orders");
         engine.IunloadCollaboration(again, false);
         assertEquals(52, assertThrows(ICxServerError.class, () -> engine.IgetCollaboration("Orders")).IerrorNumber);

         // The same through the keys of the engine's interchange objects.
         engine.Iload("Collaboration:Orders");
         engine.IgetCollaboration("Orders");
         engine.Iunload("Collaboration:Orders");
         // The second unload by key fails with 52 because the first already removed the
         // collaboration.
         assertEquals(52, assertThrows(ICxServerError.class, () -> engine.Iunload("Collaboration:Orders")).IerrorNumber);
         // A key without the "Collaboration:" prefix is refused with 37001.
         assertEquals(37001, assertThrows(ICxServerError.class, () -> engine.Iload("Orders")).IerrorNumber);

         // Waits until the server log holds message 31004 and returns the log text, which the two
         // checks below search.
         String log = RunningServer.waitFor(home.resolve("InterchangeSystem.log").toFile(), "[MsgID: 31004]", 5);
         assertTrue(log.contains("Collaboration Orders of template OrderSync is loaded."), log);
         assertTrue(log.contains("Collaboration Orders is unloaded."), log);
      }
   }
}
