/*
 * Boots the engine inside this JVM against an H2 database in Oracle mode, from a config and a
 * message file written into a temporary home. It then creates or upgrades the repository tables
 * the way the boot does, and checks the default role and ACL rows as well as how roles, access
 * entries and specs are written, refused and read. user.home points at the temporary folder for
 * the whole class and is restored afterward. The tests share one database, so rows written by one
 * test (Operators, Customer) stay visible to the others. failsAndGivesItsSessionBack counts H2
 * sessions around a failing repository call to check that no connection is kept.
 */
package Server.RepositoryServices;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.Exceptions.BusObjInvalidVerbException;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.XMLServices.CxConfigXMLDocHandler;

import Server.Engine;
import Server.SecurityServices.UserRegistry.Database.CwDBSecurityUser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** The engine's boot against H2 (Oracle mode) creates the role and ACL tables with their default rows. */
class RepositoryBootTest {

   /**
    * The ACL queries below pass this name as their second argument, and the default rights are
    * expected under it.
    */
   private static final String SERVER = "TestServer";

   @TempDir
   static Path home;
   private static String userHome;

   @BeforeAll
   static void boot() throws Exception {
      Path msgs = home.resolve("InterchangeSystem.txt");
      // Only two messages are provided; the duplicate-role test expects 2118, whose text takes the
      // failed write's details.
      Files.writeString(msgs, "2118 {1}The {2} {3} could not be written: {4}\n81029 The role already exists.\n");
      Path cfg = home.resolve("InterchangeSystem.cfg");
      // The repository is a file database under home, and the security section with isRBACOn is
      // read separately by readSecurityProperties below.
      Files.writeString(cfg, "<InterchangeSystem version=\"4.3.0\">"
            + "<DB_CONNECTIVITY><DBMS>oracle</DBMS><DRIVER>org.h2.Driver</DRIVER>"
            + "<URL>jdbc:h2:" + home.resolve("repository") + ";MODE=Oracle</URL></DB_CONNECTIVITY>"
            + "<security><isRBACOn>true</isRBACOn></security></InterchangeSystem>");
      userHome = System.getProperty("user.home");
      // Set before the setup and the boot, so paths taken from user.home point into the temporary
      // folder; restoreHome puts the saved value back.
      System.setProperty("user.home", home.toString());
      CxContext.setGlobalMessaging(msgs.toString(), "");
      CxContext.setGlobalConfig(cfg.toString(), CxContext.getInfrastructureVersion());
      CxContext.config.readSecurityProperties(new CxConfigXMLDocHandler(cfg.toString()));
      CxContext.setGlobalLogging(home.resolve("InterchangeSystem.log").toString());
      CxContext.setGlobalTracing();
      new Engine(SERVER, false, false, false, 0).bootInit();

      // The pool is initialised after the boot so that createTables and the tests can take
      // sessions from it.
      EngineGlobals.initRepositoryPool();
      createTables();
   }

   @AfterAll
   static void restoreHome() {
      System.setProperty("user.home", userHome);
   }

   /** What the boot does for the repository: each table created when new, then brought up to date. */
   private static void createTables() throws Exception {
      // The session is released in finally, so a failing create or upgrade does not keep its
      // connection.
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      try {
         // The version schema comes first, before any entity table is created or upgraded.
         RepositoryEntity.createVersionSchema(ps);
         RepositoryEntity[] entities = {new ReposSysInfo(), new ReposRole(), new ReposMembership(),
                                        new CwDBSecurityUser(), new ReposACL(), new ReposBusObjSpecification()};
         for (RepositoryEntity e : entities) {
            // createSchema runs only for a missing table, but upgrade runs every time, so a second
            // call must leave the default rows as they are.
            if (!e.schemaExists()) {
               e.createSchema(ps);
            }
            e.upgrade();
         }
      } finally {
         ps.release();
      }
   }

   @Test
   void administratorRoleAndItsServerRightsAreThereOnceAfterEachBoot() throws Exception {
      // The second pass follows a repeated createTables, so a repeated boot must not duplicate the
      // Administrator role or its rights.
      for (int boot = 1; boot <= 2; boot++) {
         assertEquals(1, Arrays.stream(new ReposRole().retrieveAllRoleNames()).filter("Administrator"::equals).count());
         assertEquals("Administrator role", new ReposRole().retrieveRoleDescription("Administrator"));
         // Administrator alone holds each of these actions on the server, none holds action 4, and
         // the table has five rows; the direct ACL query and the admin service must agree.
         for (int action : new int[] {1, 2, 3, 10, 12}) {
            assertArrayEquals(new String[] {"Administrator"}, new ReposACL().QueryAccessRoles(1, SERVER, action));
            assertArrayEquals(new String[] {"Administrator"}, CxContext.getAdminService().getRolesWithAccess(1, SERVER, action));
         }
         assertEquals(0, new ReposACL().QueryAccessRoles(1, SERVER, 4).length);
         assertEquals(5, new ReposACL().retrieveAsAVector().size());
         createTables();
      }
   }

   /** The connections open to the repository once its pool closed its idle ones, the one counting them included. */
   private static long openConnections() throws Exception {
      // Closing idle pooled connections first keeps them out of the count, which includes the
      // session that runs the query.
      EngineGlobals.getRepositoryPool().closeIdle();
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      try {
         ps.executeImmediate("select count(*) from information_schema.sessions");
         // A row comes back as a Vector; its first column is the count, read through Number since
         // the driver picks its type.
         return ((Number) ((Vector) ps.nextElement()).elementAt(0)).longValue();
      } finally {
         ps.release();
      }
   }

   /** What fails with a repository error gives its session back (one left open elsewhere may be collected meanwhile). */
   private static RepositoryException failsAndGivesItsSessionBack(Executable failing) throws Exception {
      long before = openConnections();
      RepositoryException e = assertThrows(RepositoryException.class, failing);
      // A failed call that kept its session would raise the count by one.
      assertTrue(openConnections() <= before);
      return e;
   }

   @Test
   void aSecondRowForTheSameRoleIsRefusedAndTheSessionsStayUsable() throws Exception {
      new ReposRole("Operators", "Run the server").write();
      // The second write of the same role name fails with 2118, and the first description stays.
      RepositoryException e = failsAndGivesItsSessionBack(() -> new ReposRole("Operators", "Again").write());
      assertEquals(2118, e.getExceptionObject().getMsgNumber());
      assertEquals("Run the server", new ReposRole().retrieveRoleDescription("Operators"));
      // The admin service still reads the roles, so the pool works after the failure.
      assertTrue(Arrays.asList(CxContext.getAdminService().getAllRoleNames()).contains("Operators"));
   }

   @Test
   void aRoleThatIsNotStoredIsNeitherUpdatedNorDeleted() throws Exception {
      ReposRole nobody = new ReposRole();
      nobody.setRoleName("Nobody");
      nobody.setDescription("None");
      // Updating a role that isn't stored fails with 2114; its delete only has to fail.
      assertEquals(2114, failsAndGivesItsSessionBack(nobody::update).getExceptionObject().getMsgNumber());
      failsAndGivesItsSessionBack(nobody::delete);
   }

   @Test
   void aSecondAccessEntryAndTheDeleteOfAMissingOneAreRefused() throws Exception {
      ReposACL entry = new ReposACL("Orders", 6, 4, "Operators");
      entry.write();
      // Writing the same entry twice fails, and once it is deleted, a second delete fails too.
      failsAndGivesItsSessionBack(entry::write);
      entry.delete();
      failsAndGivesItsSessionBack(entry::delete);
   }

   @Test
   void theRolesAreRetrievedWhole() throws Exception {
      // Each row comes back whole, as a Vector of name and description.
      assertTrue(new ReposRole().retrieveAllRows().contains(new Vector(Arrays.asList("Administrator", "Administrator role"))));
   }

   @Test
   void specsOfTheRepositoryMakeTheSpecDirectory() throws Exception {
      PersistentSession ps = EngineGlobals.getPersistentSession(2);
      try {
         ps.executeImmediate("insert into CxReposBOSpec values (?, ?, ?)", new Vector(Arrays.asList("Customer", "1.0.0", "cust")));
         String[][] attrs = {{"Id", "String", "1", "1"}, {"Name", "String", "1", "0"}, {"ObjectEventId", "String", "1", "0"}};
         for (int i = 0; i < attrs.length; i++) {
            ps.executeImmediate("insert into CxReposBOAttr values (?, ?, ?, ?, ?, ?, ?)", new Vector(Arrays.asList(
               "Customer", i, attrs[i][0], attrs[i][1], attrs[i][2], Integer.valueOf(attrs[i][3]), 0)));
         }
         ps.executeImmediate("insert into CxReposBOVerb values (?, ?)", new Vector(Arrays.asList("Customer", "Create")));
      } finally {
         ps.release();
      }
      // The spec directory read from these tables is installed globally, so the BusinessObject
      // below is built from the rows just inserted.
      CxContext.setSpecDir(new ReposBusObjSpecification().retrieveSpecDirectory());

      BusinessObject bo = new BusinessObject("Customer");
      bo.setVerb("Create");
      bo.setAttrValue("Id", "42");
      assertEquals(3, bo.getAttrCount());
      assertTrue(bo.getAttrDesc(0).isKey);
      assertEquals("42", bo.getAttrValue(0));
      // Only Create was stored as a verb, so Delete is refused.
      assertThrows(BusObjInvalidVerbException.class, () -> bo.setVerb("Delete"));
   }
}
