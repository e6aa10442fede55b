/*
 * Starts one server with security off and log-in user admin, shared by all tests along with its
 * engine, its admin service and the user count taken just after start. The tests then act as a
 * CORBA client. They create users and roles and grant, query and revoke access, and change the
 * login user's password through the engine. They also export and re-import the registry, and list
 * logged-in users, which needs security on. The tests share one registry, so each uses user names
 * of its own.
 */
package Server.SecurityServices;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IdlStubs.ICwSecurityException;
import IdlStubs.ICwServerException;
import IdlStubs.IEngine;
import IdlStubs.ISecurityAdminService;
import IdlStubs.User;

import Server.RunningServer;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine's security operations on a running server (security off, log-in user "admin"),
 * called as a CORBA client: the admin service, the engine's ChangePassword and security context.
 */
class SecurityOperationsTest {

   @TempDir
   static Path home;

   static RunningServer server;
   static IEngine engine;
   static ISecurityAdminService admin;
   static int usersAtStart;

   @BeforeAll
   static void start() throws Exception {
      server = new RunningServer(home);
      server.start("-uadmin");
      engine = server.engine();
      admin = engine.IgetAdminService();
      // The count is taken before any test adds a user, since JUnit fixes no test order.
      usersAtStart = admin.getAllUsers().length;
   }

   @AfterAll
   static void stop() throws Exception {
      server.close();
   }

   @Test
   void adminServiceCreatesUserAndRoleAndGrantsAndQueriesAccess() throws Exception {
      // a fresh registry has no user: an empty list, not a failure
      assertEquals(0, usersAtStart);

      admin.CreateUser("u1", "cn=u1", "U One", "One", "pw1");
      User u1 = admin.getUser("u1");
      assertEquals("cn=u1", u1.DistinguishedName);
      assertEquals("One", u1.SurName);
      assertTrue(admin.CheckPassword("u1", "pw1"));
      assertFalse(admin.CheckPassword("u1", "pw2"));
      // guest is checked against the registry like any other user
      assertEquals(81040, assertThrows(ICwSecurityException.class, () -> admin.CheckPassword("guest", "GUEST")).IerrorNumber);

      admin.CreateRole("Ops", "Operators");
      // A second role of the same name is refused with 81029.
      assertEquals(81029, assertThrows(ICwSecurityException.class, () -> admin.CreateRole("Ops", "again")).IerrorNumber);
      admin.AddMemberToRole("Ops", "u1");
      assertArrayEquals(new String[] {"Ops"}, admin.getRoles("u1"));

      // Access is held per component type, name, action and role, so granting action 4 on MyCollab
      // leaves action 5 denied.
      assertFalse(admin.QueryAccess(3, "MyCollab", 4, "Ops"));
      admin.GrantAccess(3, "MyCollab", 4, "Ops");
      assertTrue(admin.QueryAccess(3, "MyCollab", 4, "Ops"));
      assertTrue(Arrays.asList(admin.getRolesWithAccess(3, "MyCollab", 4)).contains("Ops"));
      assertFalse(admin.QueryAccess(3, "MyCollab", 5, "Ops"));
      // an action that the component type has not got is refused with its message
      assertEquals(81067, assertThrows(ICwSecurityException.class, () -> admin.GrantAccess(4, "C", 9, "Ops")).IerrorNumber);
      admin.RevokeAccess(3, "MyCollab", 4, "Ops");
      assertFalse(admin.QueryAccess(3, "MyCollab", 4, "Ops"));
   }

   @Test
   void changePasswordNeedsTheOldOneOfTheServerLogin() throws Exception {
      // The user admin is created because the server runs as admin, and ChangePassword checks the
      // old password against that registry entry.
      admin.CreateUser("admin", "", "", "", "old1");
      // A wrong old password gives 81071, and the next line shows the stored one is unchanged.
      assertEquals(81071, assertThrows(ICwServerException.class, () -> engine.ChangePassword("wrong", "new1")).IerrorNumber);
      assertTrue(admin.CheckPassword("admin", "old1"));
      engine.ChangePassword("old1", "new1");
      assertTrue(admin.CheckPassword("admin", "new1"));
      assertNotNull(engine.IgetSecurityContext());
   }

   @Test
   void userRegistryExportAndImportKeepUsersAndPasswords() throws Exception {
      admin.CreateUser("e1", "cn=e1", "E One", "One", "epw1");
      // The registry goes to registry.dat in the temp home, and e1 is then deleted so that the
      // import must bring it back with its password.
      admin.exportUserRegistry(home.toString(), "registry.dat");
      admin.DeleteUser("e1");
      assertFalse(Arrays.asList(admin.getAllUserNames()).contains("e1"));

      // a failed import leaves the registry as it was
      int before = admin.getAllUsers().length;
      // A file that doesn't exist is refused with 81144.
      assertEquals(81144, assertThrows(ICwSecurityException.class,
         () -> admin.importUserRegistry(home.toString(), "missing.dat", false)).IerrorNumber);
      assertEquals(before, admin.getAllUsers().length);

      admin.importUserRegistry(home.toString(), "registry.dat", false);
      // After the import e1's password and DN are back as they were exported.
      assertTrue(admin.CheckPassword("e1", "epw1"));
      assertEquals("cn=e1", admin.getUser("e1").DistinguishedName);
   }

   @Test
   void loggedInUsersAreListedOnlyWithSecurityOn() throws Exception {
      assertFalse(admin.getSecurity());
      // With security off, listing fails with 81148 rather than returning an empty list.
      assertEquals(81148, assertThrows(ICwSecurityException.class, () -> admin.getAllLoggedInUsers()).IerrorNumber);
      admin.setSecurity(true);
      try {
         assertTrue(admin.getSecurity());
         // With security just turned on and nobody logged in, the list is empty.
         assertEquals(0, admin.getAllLoggedInUsers().length);
      }
      finally {
         admin.setSecurity(false);
      }
   }
}
