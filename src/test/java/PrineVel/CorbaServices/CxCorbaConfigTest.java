/*
 * Starts a name server once for the class, writes a configuration file that points the CORBA name
 * service at its port, and sets up the server's ORB and an Engine before any test runs. The tests
 * then export an IdlEngineSession under a name, bind it back through the name server and call it
 * from a second ORB. Login goes through the stub auth service, so a bad password shows how a
 * server-side security error reaches the client. The other test checks that binding fails both for
 * a name never bound and for one whose servant is deactivated. Every test shares the one ORB and
 * name server, which are closed after all of them.
 */
package PrineVel.CorbaServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.CwSecurityException;

import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IEngineHelper;
import IdlStubs.IEngineSession;
import IdlStubs.IEngineSessionHelper;

import Server.Engine;
import Server.RunningServer;
import Server.SecurityServices.CwAuthService;
import Server.SecurityServices.CwSessionContext;
import Server.SecurityServices.IdlEngineSession;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.SystemException;

/** Publishing and finding the server's objects in JacORB's name server, run as a child JVM. */
class CxCorbaConfigTest {

   @TempDir
   static Path dir;
   /**
    * Holds the running name server: its port and cfgFile feed the configuration written below, and
    * client() supplies the second ORB.
    */
   static RunningServer names;

   /** Security off; "dummy" is the only password it takes. */
   static final CwAuthService AUTH = new CwAuthService() {
      // Any user name passes and only the password matters; "dummy" returns a null session
      // context, and anything else throws error 81071, the number the failing login test expects
      // to see.
      public CwSessionContext login(String user, String password, boolean isEncrypted) throws CwSecurityException {
         if (!"dummy".equals(password)) {
            throw new CwSecurityException(new CxExceptionObject("", 81071, 6, "wrong password"));
         }
         return null;
      }
      public void checkAccess(CwSessionContext s, int type, String name, int op) {
      }
      public boolean IsCallerInRole(CwSessionContext s, String role) {
         return true;
      }
      public void setSecurity(boolean on) {
      }
      public boolean getSecurity() {
         return false;
      }
   };

   @BeforeAll
   static void startNameServer() throws Exception {
      names = new RunningServer(dir);
      names.startNameServer();

      Path cfg = names.cfgFile;
      // The corbaloc URL names this name server's own port, so every export and bind below
      // resolves against it.
      Files.writeString(cfg, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<InterchangeSystem version=\"4.3.0\">\n"
            + "  <CORBA>\n    <NAME_SERVICE>corbaloc::localhost:" + names.port + "/NameService</NAME_SERVICE>\n"
            + "    <HOST>localhost</HOST>\n  </CORBA>\n</InterchangeSystem>\n");
      CxContext.setGlobalConfig(cfg.toString(), CxContext.getInfrastructureVersion());
      // The server hands the ORB its own options too; the ORB takes only -ORB ones.
      CxCorbaConfig.setOrb(null, new String[] { "-c" + cfg });
      // The Engine is built only for what its constructor sets up; the instance is not kept.
      new Engine("Test", false, false, false, 0);
   }

   @AfterAll
   static void stop() throws Exception {
      // Shuts down the shared ORB and waits for it, then clears the static config so this class's
      // name-service setting does not stay in the JVM.
      CxCorbaConfig.getOrb().shutdown(true);
      CxContext.config = null;
      names.close();
   }

   @Test
   void exportedSessionLogsInFromAnotherOrb() throws Exception {
      CxCorbaConfig.cxExport("SessionTest", new IdlEngineSession(AUTH));
      // cxBind resolves the name in the name server and narrows the reference with the helper
      // class given.
      IEngineSession found = (IEngineSession) CxCorbaConfig.cxBind("SessionTest", IEngineSessionHelper.class);

      // A client ORB of its own, so that the calls go over IIOP.
      IEngineSession session = IEngineSessionHelper.narrow(names.client().string_to_object(CxCorbaConfig.getOrb().object_to_string(found)));
      assertEquals("NoSecurity", session.getUserRegistry());
      // Password "dummy" passes AUTH; logging out ends this engine before the failing login.
      IEngine engine = session.login("dummy", "dummy");
      engine.logout();
      // AUTH throws CwSecurityException for the wrong password; across IIOP it arrives as
      // ICxServerError and still carries 81071 as IerrorNumber.
      ICxServerError e = assertThrows(ICxServerError.class, () -> session.login("admin", "wrong"));
      assertEquals(81071, e.IerrorNumber);
   }

   @Test
   void bindFailsForUnboundNameAndDeadObject() throws Exception {
      // Nothing is bound under this name, so the lookup ends in a CORBA SystemException rather
      // than a null result.
      assertThrows(SystemException.class, () -> CxCorbaConfig.cxBind("NoSuchServer", IEngineHelper.class));

      IdlEngineSession gone = new IdlEngineSession(AUTH);
      CxCorbaConfig.cxExport("SessionGone", gone);
      // Deactivating the servant leaves the name bound to an object that no longer answers;
      // binding it must still throw a SystemException.
      CxCorbaConfig.getNamedPOA().deactivate_object(CxCorbaConfig.getNamedPOA().servant_to_id(gone));
      assertThrows(SystemException.class, () -> CxCorbaConfig.cxBind("SessionGone", IEngineSessionHelper.class));
   }
}
