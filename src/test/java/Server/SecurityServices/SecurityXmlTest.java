/*
 * Boots the admin service inside the test JVM on a repository of its own each time boot is called,
 * so two repositories, a and b, can be compared. Security and role-membership XML generated in a
 * is deserialized and read into b, where it must generate the same text again. Each boot sets the
 * global context again, and the test finishes with a's documents before b is booted. user.home
 * points at the temp directory for the whole class and is restored after.
 */
package Server.SecurityServices;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.CxContext;
import PrineVel.XMLServices.CxConfigXMLDocHandler;

import PrineVel.EngineGlobals;
import PrineVel.PersistentServices.PersistentSession;

import Server.Engine;
import Server.RepositoryServices.ReposACL;
import Server.RepositoryServices.ReposMembership;
import Server.RepositoryServices.ReposRole;
import Server.RepositoryServices.ReposSysInfo;
import Server.RepositoryServices.RepositoryEntity;
import Server.SecurityServices.UserRegistry.Database.CwDBSecurityUser;

import com.ibm.btools.entity.RoleMemberShip.RolesForMembership;
import com.ibm.btools.entity.Security.Security;
import com.ibm.btools.orion.XmlSerializer;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The admin service in-process: its security XML (what one repository writes, another reads back), its sessions and trace. */
class SecurityXmlTest {

   @TempDir
   static Path home;
   static String userHome;

   @BeforeAll
   static void keepHome() {
      userHome = System.getProperty("user.home");
      System.setProperty("user.home", home.toString());
   }

   @AfterAll
   static void restoreHome() {
      System.setProperty("user.home", userHome);
   }

   /** Opens a repository of its own in-process, with the security tables as the engine's boot makes them. */
   static CwAdminService boot(String repository) throws Exception {
      Path cfg = home.resolve(repository + ".cfg");
      // The repository path in the shipped config is replaced by a directory under home named
      // after the argument, so each name gets a database of its own.
      Files.writeString(cfg, Files.readString(Paths.get("runtime/InterchangeSystem.cfg")).replace("~/repository", home.resolve(repository).toString()));
      CxContext.setGlobalMessaging("runtime/messages/InterchangeSystem.txt", "");
      CxContext.setGlobalConfig(cfg.toString(), CxContext.getInfrastructureVersion());
      CxContext.config.readSecurityProperties(new CxConfigXMLDocHandler(cfg.toString()));
      CxContext.setGlobalLogging(home.resolve("InterchangeSystem.log").toString());
      CxContext.setGlobalTracing();
      new Engine("ValreDor", false, false, false, 0);
      EngineGlobals.initRepositoryPool();
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      try {
         // The version schema comes first, then each security table's schema and upgrade. The
         // session is released in finally even if a step fails.
         RepositoryEntity.createVersionSchema(ps);
         for (RepositoryEntity e : new RepositoryEntity[] {new ReposSysInfo(), new ReposRole(), new ReposMembership(), new CwDBSecurityUser(), new ReposACL()}) {
            e.createSchema(ps);
            e.upgrade();
         }
      }
      finally {
         ps.release();
      }
      // Returns the global admin service, which now works on this repository.
      return CxContext.getAdminService();
   }

   @Test
   void securityAndMembershipXmlCarryRolesRightsAndMembersToAnotherRepository() throws Exception {
      CwAdminService a = boot("a");
      a.createRole("Ops", "Operators");
      a.createUser("u1", "cn=u1", "U One", "One", "pw1");
      a.addMemberToRole("Ops", "u1");
      a.GrantAccess(3, "Orders", 4, "Ops");
      // Rights with actions 4 and 10 on the server component ValreDor, of type 1, go next to the
      // collaboration right.
      a.GrantAccess(1, "ValreDor", 4, "Ops");
      a.GrantAccess(1, "ValreDor", 10, "Ops");
      String security = a.generateSecurityXML();
      String membership = a.generateRoleMembershipXML();

      CwAdminService b = boot("b");
      // Only the user is made by hand in b; b's roles and rights come from a's documents.
      b.createUser("u1", "cn=u1", "U One", "One", "pw1");
      Security s = new Security();
      new XmlSerializer().deserialize(new StringReader(security), s);
      b.readSecurityXML(s, false);
      // Read without replace into a repository that lacks those roles, the document must generate
      // a's text exactly.
      assertEquals(security, b.generateSecurityXML());
      assertTrue(b.QueryAccess(1, "ValreDor", 4, "Ops"));
      // an operation of more than one word (Server_Deploy_Config) comes back as itself, not as Server_Deploy
      assertTrue(b.QueryAccess(1, "ValreDor", 10, "Ops"));

      // with replace, the roles and rights that the repository held before give way to the document's
      b.createRole("Extra", "Not in the document");
      // Extra and its right are not in a's document, so the comparison after the replace read
      // shows they were removed.
      b.GrantAccess(3, "Orders", 5, "Extra");
      b.readSecurityXML(s, true);
      assertEquals(security, b.generateSecurityXML());

      // the membership document carries its roles too, so it is read with replace where they are there
      RolesForMembership r = new RolesForMembership();
      new XmlSerializer().deserialize(new StringReader(membership), r);
      b.readRoleMembershipXML(r, true);
      assertEquals(membership, b.generateRoleMembershipXML());
      // u1's membership in Ops comes only from the document, since b never added it.
      assertArrayEquals(new String[] {"Ops"}, b.getRoles("u1"));
   }

   @Test
   void aUserWhoseSessionsHaveAllEndedIsListedAsNotLoggedInNotCleaned() throws Exception {
      CwAdminService c = boot("c");
      c.createUser("gone", "cn=gone", "Gone", "Gone", "pw1");
      // A context with no roles is stored under number 7, the same number deleteUserContext is
      // given below. While it exists the list is null, not empty.
      c.storeUserContext("gone", new CwSessionContextProvider("gone", new String[0], Calendar.getInstance(), 7));
      assertNull(c.getNotLoggedNotCleanedUsers());
      c.deleteUserContext("gone", 7);
      // Once its only context is deleted, the user is the first entry of the list.
      assertEquals("gone", c.getNotLoggedNotCleanedUsers()[0].getUserName());
   }

   @Test
   void theUtilityWritesItsTrace() throws Exception {
      boot("t");
      // Passes if printTrace runs without throwing after boot has set up tracing.
      new CwSecurityUtility().printTrace("a trace line");
   }
}
