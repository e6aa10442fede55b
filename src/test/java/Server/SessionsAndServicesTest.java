/*
 * Works on two engines. One is a server started as its own process and reached over CORBA. The
 * other is an Engine booted in this JVM on a minimal config whose repository is an H2 database
 * under the temp directory. Setup also builds an H2 orders database whose SALES schema holds one
 * order, id 7, and registers it in the local repository as connection Warehouse. The tests cover
 * sessions and services handed out, dynamic pools, repository connections, the password check
 * under security, and per-class caches. stop puts back user.home and the security flag and clears
 * the TraceHandle registry entry.
 */
package Server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.CachingServices.Cacheable;
import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.ConnectionCache;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.XMLServices.CxConfigXMLDocHandler;

import Server.RepositoryServices.ReposDBConnectionPoolManager;

import IdlStubs.ICxServerError;
import IdlStubs.IEngine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine's repository sessions and services: the IEngine operations on a running server, and
 * the engine's connection pools and caches on an engine booted in this JVM.
 */
class SessionsAndServicesTest {

   @TempDir
   static Path dir;
   private static RunningServer server;
   private static Engine engine;
   private static String userHome;
   private static boolean security;

   @BeforeAll
   static void startServerAndBootEngine() throws Exception {
      server = new RunningServer(dir.resolve("server"));
      server.start();

      Path home = Files.createDirectories(dir.resolve("local"));
      Path cfg = home.resolve("InterchangeSystem.cfg");
      // A minimal config gives the repository the H2 driver in Oracle mode, with security off.
      Files.writeString(cfg, "<InterchangeSystem version=\"4.3.0\">"
            + "<DB_CONNECTIVITY><DBMS>oracle</DBMS><DRIVER>org.h2.Driver</DRIVER>"
            + "<URL>jdbc:h2:" + home.resolve("repository") + ";MODE=Oracle</URL></DB_CONNECTIVITY>"
            + "<security><isRBACOn>false</isRBACOn></security></InterchangeSystem>");
      userHome = System.getProperty("user.home");
      // user.home points at the local home while the engine runs, and stop restores it.
      System.setProperty("user.home", home.toString());
      CxContext.setGlobalMessaging(Paths.get("runtime/messages/InterchangeSystem.txt").toString(), "");
      CxContext.setGlobalConfig(cfg.toString(), CxContext.getInfrastructureVersion());
      CxContext.config.readSecurityProperties(new CxConfigXMLDocHandler(cfg.toString()));
      CxContext.setGlobalLogging(home.resolve("InterchangeSystem.log").toString());
      CxContext.setGlobalTracing();
      // Any TraceHandle entry left in the registry is deleted before the engine is built; stop
      // deletes it again.
      if (new RegistryService().find("TraceHandle") != null) {
         new RegistryService().delete("TraceHandle");
      }
      engine = new Engine("LocalServer", false, false, false, 0);
      engine.bootInit();
      // The security flag as booted is kept, so that stop and the security test can set it back.
      security = CxContext.getAuthService().getSecurity();

      // A database of orders with a schema of its own, and a connection to it defined in the repository.
      try (Connection c = DriverManager.getConnection(ordersUrl(), "sa", "")) {
         c.createStatement().execute("create schema SALES");
         c.createStatement().execute("create table SALES.ORDERS (id int)");
         java.sql.PreparedStatement insert = c.prepareStatement("insert into SALES.ORDERS values (?)");
         insert.setInt(1, 7);
         insert.execute();
      }
      PersistentSession ps = engine.getPersistentSession(2);
      try {
         // The values follow the column order of the insert: dbName null, password empty, schema
         // SALES.
         Vector row = new Vector();
         row.add("Warehouse");
         row.add(ordersUrl());
         row.add(null);
         row.add("sa");
         row.add("");
         row.add("SALES");
         ps.executeImmediate("insert into CxReposDBConnPool (connName, dbServer, dbName, userName, password, schemaName)"
               + " values (?, ?, ?, ?, ?, ?)", row);
      } finally {
         ps.release();
      }
   }

   @AfterAll
   static void stop() throws Exception {
      engine.closePersistentConnections();
      new RegistryService().delete("TraceHandle");
      System.setProperty("user.home", userHome);
      CxContext.getAuthService().setSecurity(security);
      server.close();
   }

   private static String ordersUrl() {
      // The orders database sits next to the local repository, under local.
      return "jdbc:h2:" + dir.resolve("local").resolve("orders");
   }

   @Test
   void theRunningEngineHandsOutItsSessionAndServiceObjects() throws Exception {
      IEngine e = server.engine();
      org.omg.CORBA.Object first = e.IgetRepositorySession("anyone", "");
      org.omg.CORBA.Object second = e.IgetRepositorySession("anyone", "");
      assertFalse(first._non_existent());
      assertFalse(first._is_equivalent(second), "each call opens a session of its own");
      // The server's spec directory comes from its repository, which has no specs here.
      assertEquals(27020, assertThrows(IdlStubs.ICwServerException.class, () -> e.IgetBusObjSpecSession("Customer", "")).IerrorNumber);

      org.omg.CORBA.Object[][] services = {
         {e.IgetConnectionCache(), e.IgetConnectionCache()},
         {e.IgetBOFormatter(), e.IgetBOFormatter()},
         {e.IgetMapService(), e.IgetMapService()},
         {e.IgetUtilityService(), e.IgetUtilityService()},
      };
      // Each service is fetched twice and both references must be equivalent, unlike the
      // repository sessions above.
      for (org.omg.CORBA.Object[] s : services) {
         assertFalse(s[0]._non_existent());
         assertTrue(s[0]._is_equivalent(s[1]), "the engine has one " + s[0]._repository_id());
      }
      // _is_a checks the connection cache against its IDL repository id.
      assertTrue(services[0][0]._is_a("IDL:IdlTestStubs/IconnectionCache:1.0"));
   }

   @Test
   void dynamicPoolsAreKeptByNameAndWorkInTheirSchema() throws Exception {
      // Only this call passes schema SALES, and the returned id must be above 0.
      int id = engine.createDynamicSessionPool("Orders", ordersUrl(), null, "sa", "", "SALES");
      assertTrue(id > 0, "id 0 is the repository's pool");
      // A second create under the same name returns the existing id and ignores the new URL, since
      // firstOrder still reads 7 from the orders database.
      assertEquals(id, engine.createDynamicSessionPool("Orders", "jdbc:h2:elsewhere", null, "sa", ""));
      assertEquals(7, firstOrder(engine.getPersistentSession(id, 0)));
      assertSame(engine.getSessionPool(id), engine.getSessionPool(id));

      InterchangeExceptions unreachable = assertThrows(InterchangeExceptions.class, () ->
            engine.createDynamicSessionPool("Lost", ordersUrl() + "-missing;IFEXISTS=TRUE", null, "sa", ""));
      assertEquals(33001, unreachable.getExceptionObject().getMsgNumber());
      assertEquals(-1, engine.getConnectionCache().getPoolId("Lost"), "no pool is kept for a database that can't be reached");
      // An unknown pool id gives 33000.
      assertEquals(33000, assertThrows(InterchangeExceptions.class, () -> engine.getSessionPool(999))
            .getExceptionObject().getMsgNumber());

      // After all pooled connections are closed, both the dynamic pool and repository pool 0 hand
      // out working sessions again.
      engine.closePersistentConnections();
      assertEquals(7, firstOrder(engine.getPersistentSession(id, 0)));
      PersistentSession repository = engine.getPersistentSession(0, 0);
      repository.executeImmediate("select count(*) from CxReposVersion");
      repository.release();
   }

   @Test
   void connectionsDefinedInTheRepositoryAreLoadedAndDeleted() throws Exception {
      ConnectionCache cache = engine.getConnectionCache();
      // The Warehouse row inserted in setup is found in the cache by name.
      int id = cache.getPoolId("Warehouse");
      assertTrue(id > 0);
      assertEquals(7, firstOrder(engine.getPersistentSession(id, 0)));
      // As with dynamic pools, a name already in the cache returns its id whatever URL is given.
      assertEquals(id, engine.createDynamicSessionPool("Warehouse", "jdbc:h2:elsewhere", null, "sa", ""));

      // The first delete succeeds, and a second one for the same name fails with 2117.
      ReposDBConnectionPoolManager.getInstance().deleteDBConnection("Warehouse");
      RepositoryException again = assertThrows(RepositoryException.class,
            () -> ReposDBConnectionPoolManager.getInstance().deleteDBConnection("Warehouse"));
      assertEquals(2117, again.getExceptionObject().getMsgNumber());
   }

   @Test
   void aRepositorySessionNeedsTheUsersPasswordWhenSecurityIsOn() throws Exception {
      // Security is turned on in-process through the auth service and set back in finally to the
      // value as booted.
      CxContext.getAuthService().setSecurity(true);
      try {
         CxContext.getAdminService().createUser("tool", "cn=tool", "tool", "tool", "secret");
         engine.getRepositorySession("tool", "secret");
         ICxServerError wrong = assertThrows(ICxServerError.class, () -> engine.getRepositorySession("tool", "guess"));
         // A wrong password gives 81071, the number the server's log-in uses too.
         assertEquals(81071, wrong.IerrorNumber);
      } finally {
         CxContext.getAuthService().setSecurity(security);
      }
   }

   @Test
   void objectsOfOneClassShareOneCache() {
      class Rate implements Cacheable {
      }
      class Unit implements Cacheable {
      }
      // The cache is found by the object's class, so two Rate instances share one while a Unit
      // gets another.
      assertSame(engine.findCache(new Rate()), engine.findCache(new Rate()));
      assertNotSame(engine.findCache(new Rate()), engine.findCache(new Unit()));
   }

   /** The id of the first order that a session of a pool in schema SALES sees without naming the schema. */
   private static int firstOrder(PersistentSession ps) throws Exception {
      try {
         // ORDERS is left unqualified, so it resolves only if the session works in schema SALES.
         ps.executeImmediate("select id from ORDERS");
         // Takes the first column of the first row, and the session is released in finally either
         // way.
         return ((Number) ((CxVector) ps.nextElement()).elementAt(0)).intValue();
      } finally {
         ps.release();
      }
   }
}
