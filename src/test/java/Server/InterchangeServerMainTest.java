/*
 * Runs the server's main class as its user does, in a child JVM with its own home, and reads its
 * exit code and output. The run helper starts the process, waits at most 60 seconds and returns
 * exit code and output as a pair. The tests cover a normal start and what it publishes, a second
 * server of the same name, the version and usage options, a start with no name server, and a
 * config without localization.
 */
package Server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's start, run as its user runs it: a child JVM with its home folder. */
class InterchangeServerMainTest {

   @TempDir
   Path home;

   /** Runs the server to its end; returns exit code and output. */
   static Object[] run(Path home, String... args) throws Exception {
      // The nano-time suffix gives each run in the same home its own output file.
      File out = home.resolve("out-" + System.nanoTime() + ".txt").toFile();
      // The main class name goes first, followed by the caller's arguments.
      String[] cmd = new String[args.length + 1];
      cmd[0] = "Server.InterchangeServerMain";
      System.arraycopy(args, 0, cmd, 1, args.length);
      Process p = RunningServer.java(home, out, cmd);
      assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the server did not exit");
      return new Object[] {p.exitValue(), Files.readString(out.toPath())};
   }

   @Test
   void serverStartsPublishesAndRefusesASecondOfTheSameName() throws Exception {
      try (RunningServer server = new RunningServer(home)) {
         String log = server.start();
         // The start log must hold message 22, the security-off message 81134 and the ready
         // message for ValreDor.
         assertTrue(log.contains("[MsgID: 22]") && log.contains("[MsgID: 81134] [Mesg: Security is off.]")
            && log.contains("[Mesg: Server ValreDor is ready.]"), log);
         // The IOR file is named after the server and must hold a stringified CORBA reference.
         assertTrue(Files.readString(home.resolve("ValreDorInterchangeServer.ior")).startsWith("IOR:"));
         for (String name : new String[] {"AccessValreDor", "SessionValreDor", "PerfValreDor", "ValreDor"}) {
            server.resolve(name);
         }

         // The -c option takes the config path joined to it with no space.
         Object[] second = run(home, "-c" + server.cfgFile);
         assertEquals(0, second[0]);
         // A second server of the same name exits with code 0 after message 104, while the first
         // keeps running.
         assertTrue(((String) second[1]).contains("[MsgID: 104]"), (String) second[1]);
         // -s names the server whatever SERVER_NAME of the config says: one of another name is not refused.
         Object[] third = run(home, "-c" + server.cfgFile, "-sOther");
         assertFalse(((String) third[1]).contains("[MsgID: 104]"), (String) third[1]);
         assertTrue(server.server().isAlive());
      }
   }

   @Test
   void versionAndUsage() throws Exception {
      Object[] v = run(home, "-v");
      assertEquals(0, v[0]);
      assertTrue(((String) v[1]).contains(InterchangeServerVersion.VERSION_NUMBER));

      Object[] u = run(home, "-q");
      // The unknown option -q ends the run with exit code 1 and the usage text.
      assertEquals(1, u[0]);
      assertTrue(((String) u[1]).contains("Usage: server"));
   }

   @Test
   void withoutTheNameServerTheStartFailsAndWritesNoIor() throws Exception {
      // The server is only constructed, which writes its config, and never started, so no name
      // server runs when main starts.
      Path cfgFile = new RunningServer(home).cfgFile;
      Object[] r = run(home, "-c" + cfgFile);
      // The start fails with exit code 1, and the output is shown if the check fails.
      assertEquals(1, r[0], (String) r[1]);
      assertFalse(Files.exists(home.resolve("ValreDorInterchangeServer.ior")));
   }

   @Test
   void configWithoutLocaleStopsTheStart() throws Exception {
      Path cfgFile = new RunningServer(home).cfgFile;
      // (?s) lets .* run across line breaks, so the whole LOCALIZATION element is removed.
      Files.writeString(cfgFile, Files.readString(cfgFile).replaceAll("(?s)<LOCALIZATION>.*</LOCALIZATION>", ""));

      Object[] r = run(home, "-c" + cfgFile);
      // A config without localization ends the start with exit code 255 and message 80015.
      assertEquals(255, r[0]);
      assertTrue(((String) r[1]).contains("[MsgID: 80015]"), (String) r[1]);
   }
}
