/*
 * Runs a server twice on one home directory. The first run has security off and creates roles,
 * users and one grant through the admin service. The collaboration Orders is then inserted
 * straight into the H2 repository, and the second run starts with security switched on in the
 * config file. In that run, each logged-in user's engine refuses the operations the user's roles
 * hold no right for and passes the rest on. A second test writes the security flag in another case
 * and checks that security still comes on.
 */
package Server.SecurityServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IdlStubs.ICollaboration;
import IdlStubs.ICwServerException;
import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IEngineSession;
import IdlStubs.IEngineSessionHelper;
import IdlStubs.ISecurityAdminService;

import Server.InterchangeServerVersion;
import Server.RunningServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With security on, a log-in gets an engine of its own that checks the user's rights. */
class CwEngineInterceptorTest {

   @TempDir
   Path home;

   @Test
   void sessionEngineChecksRightsAndHandsOnToTheEngine() throws Exception {
      // Users and roles, written through the admin service of a server with security off.
      try (RunningServer server = new RunningServer(home)) {
         server.start();
         ISecurityAdminService admin = server.engine().IgetAdminService();
         admin.CreateRole("Ops", "operators");
         admin.CreateUser("ops", "cn=ops", "Ops", "Ops", "opspw");
         admin.AddMemberToRole("Ops", "ops");
         admin.CreateUser("boss", "cn=boss", "Boss", "Boss", "bosspw");
         admin.AddMemberToRole("Administrator", "boss");
         // Action 5 on the type-3 component Orders goes to Administrator only; Ops gets no grant,
         // so ops is refused the unload further down.
         admin.GrantAccess(3, "Orders", 5, "Administrator");
         server.engine().IshutdownGraceful();
         assertTrue(server.server().waitFor(30, TimeUnit.SECONDS), "the server did not stop");
      }
      Files.delete(home.resolve("InterchangeSystem.log"));
      // With the server stopped, the repository is opened through JDBC to add Orders under
      // template OrderSync, and the template row goes in before the collaboration that names it.
      try (Connection db = DriverManager.getConnection("jdbc:h2:" + home.resolve("repository") + ";MODE=Oracle");
           PreparedStatement template = db.prepareStatement("insert into CxReposCollabTemplate (templateName) values (?)");
           PreparedStatement collab = db.prepareStatement("insert into CxReposCollaboration (collabName, templateName) values (?, ?)")) {
         template.setString(1, "OrderSync");
         template.executeUpdate();
         collab.setString(1, "Orders");
         collab.setString(2, "OrderSync");
         collab.executeUpdate();
      }

      try (RunningServer server = new RunningServer(home)) {
         // The flag is rewritten in the config file before start, so the engine boots with
         // security on.
         Files.writeString(server.cfgFile, Files.readString(server.cfgFile).replace("<isRBACOn>false</isRBACOn>", "<isRBACOn>true</isRBACOn>"));
         assertTrue(server.start().contains("Security is on."));
         IEngineSession session = IEngineSessionHelper.narrow(server.resolve("SessionValreDor"));
         // A wrong password is refused at log-in with 81071, so no engine is handed out.
         assertEquals(81071, assertThrows(ICxServerError.class, () -> session.login("ops", "wrong")).IerrorNumber);

         IEngine ops = session.login("ops", "opspw");
         assertEquals(InterchangeServerVersion.VERSION_NUMBER, ops.IgetServerVersion());
         assertTrue(ops.IserverUp());
         // Ops may neither shut down nor reach the admin service, and both refusals come as
         // ICwServerException with 81072.
         assertEquals(81072, assertThrows(ICwServerException.class, ops::IshutdownGraceful).IerrorNumber);
         assertEquals(81072, assertThrows(ICwServerException.class, ops::IgetAdminService).IerrorNumber);
         // unloading a collaboration takes the right to stop it
         ICollaboration orders = ops.IloadCollaboration("Orders");
         // IunloadCollaboration carries the refusal only inside its message text, while Iunload
         // carries it in IerrorNumber.
         assertTrue(assertThrows(ICxServerError.class, () -> ops.IunloadCollaboration(orders, false)).IerrorMessage.contains("[MsgID: 81072]"));
         assertEquals(81072, assertThrows(ICxServerError.class, () -> ops.Iunload("Collaboration:Orders")).IerrorNumber);
         ops.logout();

         // boss is in Administrator, which holds the Orders grant, so the unload of the handle ops
         // loaded and the shutdown both go through.
         IEngine boss = session.login("boss", "bosspw");
         boss.IgetAdminService();
         boss.IunloadCollaboration(orders, false);
         boss.IshutdownGraceful();
         assertTrue(server.server().waitFor(30, TimeUnit.SECONDS), "the server did not stop");
      }
   }

   @Test
   void aSecuritySettingOtherThanTrueOrFalseLeavesTheChecksOn() throws Exception {
      try (RunningServer server = new RunningServer(home)) {
         // True with a capital letter must log message 81012 and still report security on.
         Files.writeString(server.cfgFile, Files.readString(server.cfgFile).replace("<isRBACOn>false</isRBACOn>", "<isRBACOn>True</isRBACOn>"));
         String log = server.start();
         assertTrue(log.contains("[MsgID: 81012]") && log.contains("Security is on."), log);
      }
   }
}
