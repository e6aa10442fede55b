package Server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's start, run as its user runs it: a child JVM with its home folder. */
class InterchangeServerMainTest {

   @TempDir
   Path home;

   /** Runs the server's main in a child JVM with home as user.home; returns exit code and output. */
   static Object[] run(Path home, long seconds, String... args) throws Exception {
      List<String> cmd = new ArrayList<>(Arrays.asList(
         Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
         "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "Server.InterchangeServerMain"));
      cmd.addAll(Arrays.asList(args));
      File out = home.resolve("out-" + System.nanoTime() + ".txt").toFile();
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
      assertTrue(p.waitFor(seconds, TimeUnit.SECONDS), "the server did not exit");
      return new Object[] {p.exitValue(), Files.readString(out.toPath())};
   }

   @Test
   void versionAndUsage() throws Exception {
      Object[] v = run(home, 30, "-v");
      assertEquals(0, v[0]);
      assertTrue(((String) v[1]).contains(InterchangeServerVersion.VERSION_NUMBER));

      Object[] u = run(home, 30, "-q");
      assertEquals(1, u[0]);
      assertTrue(((String) u[1]).contains("Usage: server"));
   }

   @Test
   void configWithoutLocaleStopsTheStart() throws Exception {
      Files.createDirectories(home.resolve("messages"));
      Files.copy(Paths.get("runtime/messages/InterchangeSystem.txt"), home.resolve("messages/InterchangeSystem.txt"));
      String cfg = Files.readString(Paths.get("runtime/InterchangeSystem.cfg"))
         .replaceAll("(?s)<LOCALIZATION>.*</LOCALIZATION>", "");
      Path cfgFile = home.resolve("InterchangeSystem.cfg");
      Files.writeString(cfgFile, cfg);

      Object[] r = run(home, 30, "-c" + cfgFile);
      assertEquals(255, r[0]);
      assertTrue(((String) r[1]).contains("[MsgID: 80015]"), (String) r[1]);
   }
}
