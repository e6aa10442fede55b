/*
 * Starts the real server as a child process without -test and calls its engine through CORBA:
 * version, uptime, memory, locale and liveness, then its running interchange objects and lookups
 * by key. It checks that test support is refused with 34003, that the engine binds its objects in
 * the name service again after a binding is removed, and that a graceful shutdown ends the process
 * with exit code 0 and logs message 37000.
 */
package Server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IdlStubs.ICwServerException;
import IdlStubs.ICwServerNullException;
import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IInterchangeObject;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The engine's server operations and its interchange objects, called by a client of the running server (started without -test). */
class EngineServerOperationsTest {

   @TempDir
   Path home;

   @Test
   void serverOperationsObjectsAndShutdown() throws Exception {
      try (RunningServer server = new RunningServer(home)) {
         server.start();
         IEngine engine = server.engine();

         assertEquals(InterchangeServerVersion.VERSION_NUMBER, engine.IgetServerVersion());
         // The pattern "0 days 00:0M:SS" only holds while the server has been up for less than ten
         // minutes.
         assertTrue(engine.Iuptime().matches("0 days 00:0\\d:\\d\\d"), engine.Iuptime());
         assertTrue(engine.IfreeMemory() > 0 && engine.ItotalMemory() >= engine.IfreeMemory());
         assertTrue(engine.IserverUp());
         assertEquals("en_US", engine.IgetLocale());
         // The config object is fetched and released at once, showing that the client can give it
         // back.
         engine.Irelease(engine.IgetCxConfig());
         engine.testAlive();

         // The engine holds its trace handle from the boot on.
         IInterchangeObject[] running = engine.IfindRunningObjects();
         assertTrue(running.length >= 1);
         engine.Irelease(engine.IgetInterchangeObject("TraceHandle"));
         engine.IgetRunTimeEntity("TraceHandle");
         // An unknown key fails with number 52, thrown as a null exception through
         // IgetInterchangeObject and as a server error through IgetRunTimeEntity.
         ICwServerNullException none = assertThrows(ICwServerNullException.class, () -> engine.IgetInterchangeObject("Collaboration:None"));
         assertEquals(52, none.IerrorNumber);
         assertThrows(ICxServerError.class, () -> engine.IgetRunTimeEntity("Collaboration:None"));

         // Started without -test, the server has no test support.
         assertEquals(34003, assertThrows(ICwServerException.class, engine::IgetTESupportManager).IerrorNumber);
         assertEquals(34003, assertThrows(ICwServerNullException.class, engine::ItIgetProcessTestDriver).IerrorNumber);

         // The name server lost a binding: the engine binds its objects again.
         org.omg.CosNaming.NamingContextExtHelper.narrow(server.client().resolve_initial_references("NameService"))
            .unbind(new org.omg.CosNaming.NameComponent[] {new org.omg.CosNaming.NameComponent("PerfValreDor", "")});
         engine.IupdateCosNameServerRepository();
         // Resolving the name again after IupdateCosNameServerRepository shows that the binding
         // was restored.
         server.resolve("PerfValreDor");

         engine.IshutdownGraceful();
         // The process must end within 30 seconds with exit code 0, and its log must hold message
         // 37000 mentioning a graceful shutdown.
         assertTrue(server.server().waitFor(30, TimeUnit.SECONDS), "the server did not stop");
         assertEquals(0, server.server().exitValue());
         assertTrue(RunningServer.waitFor(home.resolve("InterchangeSystem.log").toFile(), "[MsgID: 37000]", 1).contains("graceful"));
      }
   }
}
