/*
 * Tests the LDAP user registry on a running server. The static setup starts an in-memory directory
 * from the shipped LDIF, points a server's config at it with provider LDAP and starts that server
 * once, sharing its admin service across all tests. The tests do encrypted log-ins at the session,
 * access and performance objects, read users back, and check the refusals for unknown users. Other
 * tests build CwAdminServiceLdapProvider directly to check the entry limit, a search without a
 * base, and that repeated password checks leave no connections open. Any test that turns security
 * on turns it off again in finally, because the server is shared.
 */
package Server.SecurityServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IdlAccessInterfaces.IAccessEngine;
import IdlAccessInterfaces.IAccessEngineHelper;
import IdlAccessInterfaces.ICxAccessError;
import IdlPerformanceServices.IPerfMonitorEngine;
import IdlPerformanceServices.IPerfMonitorEngineHelper;
import IdlStubs.ICwSecurityException;
import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IEngineSession;
import IdlStubs.IEngineSessionHelper;
import IdlStubs.ISecurityAdminService;
import IdlStubs.User;

import PrineVel.CxContext;
import PrineVel.XMLServices.CxConfigXMLDocHandler;

import Server.RunningServer;
import Server.SecurityServices.LoginClient.EncyptionUtil;
import Server.SecurityServices.LoginClient.SecureLoginUtility;

import com.sun.management.UnixOperatingSystemMXBean;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The LDAP user registry on a running server: the shipped directory (runtime/users.ldif) started
 * in-process, the server's security section naming it, security off until a test turns it on.
 */
class LdapRegistryTest {

   @TempDir
   static Path home;

   static InMemoryDirectoryServer directory;
   static RunningServer server;
   static ISecurityAdminService admin;

   @BeforeAll
   static void start() throws Exception {
      Properties security = new CxConfigXMLDocHandler("runtime/InterchangeSystem.cfg").getSection("security");
      // Port 0 lets the directory take a free port, which is read back through getListenPort when
      // the config is rewritten.
      security.setProperty("ldapUrl", "ldap://localhost:0");
      directory = launcher.LdapDirectory.start(security, "runtime/users.ldif");
      server = new RunningServer(home);
      Files.copy(Paths.get("runtime/keystore.p12"), home.resolve("keystore.p12"));
      // The provider is switched from DB to LDAP, and the default directory URL is replaced with
      // the port the in-memory directory really listens on.
      Files.writeString(server.cfgFile, Files.readString(server.cfgFile).replace("<provider>DB", "<provider>LDAP")
         .replace("ldap://localhost:10389", "ldap://localhost:" + directory.getListenPort()));
      server.start();
      admin = server.engine().IgetAdminService();
   }

   @AfterAll
   static void stop() throws Exception {
      server.close();
      directory.shutDown(true);
   }

   /** The client's side of the encrypted log-in, as SecureLoginUtility.login does it. */
   static byte[][] encrypt(String password, byte[] publicKey, String algorithm) throws Exception {
      // The encrypted password is at index 0 and the encrypted secret key at index 1, the order in
      // which encryptedLogin takes them; array elements are evaluated left to right, so encryptPwd
      // runs first.
      return new byte[][] { EncyptionUtil.encryptPwd(password), EncyptionUtil.encryptSecretKey(publicKey, algorithm) };
   }

   @Test
   void encryptedLogInAtSessionAccessAndPerf() throws Exception {
      // Security is switched on at run time through the admin service rather than the config, and
      // switched off in finally so the other tests on this shared server see it off.
      admin.setSecurity(true);
      try {
         IEngineSession session = IEngineSessionHelper.narrow(server.resolve("SessionValreDor"));
         IAccessEngine access = IAccessEngineHelper.narrow(server.resolve("AccessValreDor"));
         IPerfMonitorEngine perf = IPerfMonitorEngineHelper.narrow(server.resolve("PerfValreDor"));
         // All three objects report the provider named in the rewritten config.
         assertEquals("LDAP", session.getUserRegistry());
         assertEquals("LDAP", access.getUserRegistry());
         assertEquals("LDAP", perf.getUserRegistry());

         // the client's log-in as SecureLoginUtility and the agent do it, in a JVM that registers no provider itself
         Properties user = new Properties();
         user.setProperty("username", "tuser");
         user.setProperty("password", "secret");
         // The user name and password come from the properties, and login does the same
         // fetch-and-encrypt that encrypt copies for the calls below.
         IEngine engine = SecureLoginUtility.login(session, user);
         assertTrue(engine.IserverUp());
         // hasLoggedIn turns true after a successful log-in, while msmith, who never logs in,
         // stays false further down.
         assertTrue(admin.hasLoggedIn("tuser"));
         engine.logout();
         byte[][] wrong = encrypt("wrong", session.getPublicKey(), session.getPublicKeyAlgorithm());
         assertEquals(81071, assertThrows(ICxServerError.class, () -> session.encryptedLogin("tuser", wrong[0], wrong[1])).IerrorNumber);
         byte[][] empty = encrypt("", session.getPublicKey(), session.getPublicKeyAlgorithm());
         // An empty password is refused with the same 81071 as a wrong one.
         assertEquals(81071, assertThrows(ICxServerError.class, () -> session.encryptedLogin("tuser", empty[0], empty[1])).IerrorNumber);

         byte[][] forAccess = encrypt("secret", access.getPublicKey(), access.getPublicKeyAlgorithm());
         assertNotNull(access.encryptedLogin("ksmith", forAccess[0], forAccess[1]));
         // access refuses with its own ICxAccessError, and perf with the class of the same name in
         // its own package.
         assertThrows(ICxAccessError.class, () -> access.encryptedLogin("ksmith", wrong[0], wrong[1]));
         byte[][] forPerf = encrypt("secret", perf.getPublicKey(), perf.getPublicKeyAlgorithm());
         assertNotNull(perf.encryptedLogin("jsmith", forPerf[0], forPerf[1]));
         assertThrows(IdlPerformanceServices.ICxAccessError.class, () -> perf.encryptedLogin("jsmith", empty[0], empty[1]));
      }
      finally {
         admin.setSecurity(false);
      }
   }

   @Test
   void eachEncryptedPasswordHasAKeyOfItsOwn() throws Exception {
      // the same password twice, under a key of each log-in's own: the bytes differ
      assertFalse(Arrays.equals(EncyptionUtil.encryptPwd("secret"), EncyptionUtil.encryptPwd("secret")));
   }

   @Test
   void adminServiceListsTheDirectorysUsers() throws Exception {
      // Names are sorted before comparing, so the order the directory returns them in doesn't
      // matter.
      assertEquals(Arrays.asList("admin", "jsmith", "ksmith", "msmith", "tuser"), Arrays.stream(admin.getAllUserNames()).sorted().toList());
      assertEquals(5, admin.getAllUsers().length);
      User tuser = admin.getUser("tuser");
      assertEquals("T User", tuser.CommonName);
      // Through the server's provider the DN keeps a space after a comma, whereas the provider
      // built without a search base at the end of this class returns it with none.
      assertEquals("uid=tuser,ou=People, o=Example, c=us", tuser.DistinguishedName);
      // An unknown user gives 81040, the same number DeleteUser and setPassword give in the tests
      // below.
      assertEquals(81040, assertThrows(ICwSecurityException.class, () -> admin.getUser("nobody")).IerrorNumber);
      assertFalse(admin.hasLoggedIn("msmith"));
      // The LDAP provider refuses UpdateUser with 81126.
      assertEquals(81126, assertThrows(ICwSecurityException.class, () -> admin.UpdateUser(tuser)).IerrorNumber);
   }

   @Test
   void deletingAnUnknownUserSaysSo() throws Exception {
      assertEquals(81040, assertThrows(ICwSecurityException.class, () -> admin.DeleteUser("nobody")).IerrorNumber);
   }

   @Test
   void settingThePasswordOfAnUnknownUserSaysSo() throws Exception {
      assertEquals(81040, assertThrows(ICwSecurityException.class, () -> admin.setPassword("nobody", "secret2")).IerrorNumber);
   }

   @Test
   void listingStopsAtTheConfiguredLimit() throws Exception {
      Path cfg = home.resolve("limit.cfg");
      // A separate copy of the config gets a limit of 2 in its security section, which leaves the
      // running server's file as it was.
      Files.writeString(cfg, Files.readString(server.cfgFile).replace("</security>", "<ldapMaxNumEntriesReturn>2</ldapMaxNumEntriesReturn></security>"));
      CxContext.setGlobalMessaging("runtime/messages/InterchangeSystem.txt", "");
      // The global context is pointed at that copy, so the provider built next reads the limit
      // from it.
      CxContext.setGlobalConfig(cfg.toString());
      CxContext.config.readSecurityProperties(new CxConfigXMLDocHandler(cfg.toString()));
      CwAdminServiceLdapProvider provider = new CwAdminServiceLdapProvider();
      provider.initLdap();
      // The directory holds five users, but only two come back.
      assertEquals(2, provider.getAllUsers().length);
   }

   @Test
   void providerOfTheMainsFormSearchesFromTheRoot() throws Exception {
      // the constructor that CwAdminServiceLdapProvider.main uses sets no search base
      CwAdminServiceLdapProvider provider = new CwAdminServiceLdapProvider("cn=admin, ou=Dept, o=Example, c=us", "secret",
         "ldap://127.0.0.1:" + directory.getListenPort(), "false", null);
      assertTrue(provider.checkPassword("tuser", "secret", false));
      assertFalse(provider.checkPassword("tuser", "secret2", false));
      assertEquals("uid=tuser,ou=People,o=Example,c=us", provider.getUser("tuser").getDistinguishedName());
   }

   @Test
   void logInsCloseTheirDirectoryConnections() throws Exception {
      CwAdminServiceLdapProvider provider = new CwAdminServiceLdapProvider("cn=admin, ou=Dept, o=Example, c=us", "secret",
         "ldap://127.0.0.1:" + directory.getListenPort(), "false", null);
      // The cast holds only where the platform's operating-system MXBean is the Unix one.
      UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
      System.gc();   // a collection in the loop would close what the log-ins leave open
      // The baseline is taken after the collection; 30 checks must then add fewer than 10
      // descriptors, so a connection kept open per check would fail.
      long before = os.getOpenFileDescriptorCount();
      for (int i = 0; i < 30; i++) {
         assertTrue(provider.checkPassword("tuser", "secret", false));
      }
      assertTrue(os.getOpenFileDescriptorCount() - before < 10);
   }
}
