package Server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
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

   /** Starts a child JVM with home as user.home, its output to out: JVM options, class, arguments. */
   static Process start(Path home, File out, String... args) throws Exception {
      List<String> cmd = new ArrayList<>(Arrays.asList(
         Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
         "-Duser.home=" + home, "-cp", System.getProperty("java.class.path")));
      cmd.addAll(Arrays.asList(args));
      return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
   }

   /** Runs the server to its end; returns exit code and output. */
   static Object[] run(Path home, long seconds, String... args) throws Exception {
      File out = home.resolve("out-" + System.nanoTime() + ".txt").toFile();
      List<String> main = new ArrayList<>(Arrays.asList(args));
      main.add(0, "Server.InterchangeServerMain");
      Process p = start(home, out, main.toArray(new String[0]));
      assertTrue(p.waitFor(seconds, TimeUnit.SECONDS), "the server did not exit");
      return new Object[] {p.exitValue(), Files.readString(out.toPath())};
   }

   /** The shipped config and messages in home, with the name server's port replaced. */
   Path setUpHome(int nameServerPort) throws Exception {
      Files.createDirectories(home.resolve("messages"));
      Files.copy(Paths.get("runtime/messages/InterchangeSystem.txt"), home.resolve("messages/InterchangeSystem.txt"));
      Path cfgFile = home.resolve("InterchangeSystem.cfg");
      Files.writeString(cfgFile, Files.readString(Paths.get("runtime/InterchangeSystem.cfg")).replace(":14500/", ":" + nameServerPort + "/"));
      return cfgFile;
   }

   static String waitFor(File file, String text, long seconds) throws Exception {
      String s = "";
      for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; Thread.sleep(200)) {
         s = file.exists() ? Files.readString(file.toPath()) : "";
         if (s.contains(text)) {
            return s;
         }
      }
      return s;
   }

   @Test
   void serverStartsPublishesAndRefusesASecondOfTheSameName() throws Exception {
      int port;
      try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         port = s.getLocalPort();
      }
      Path cfgFile = setUpHome(port);
      Process ns = start(home, home.resolve("ns.txt").toFile(), "-DOAIAddr=localhost", "-DOAPort=" + port,
         "-Djacorb.naming.ior_filename=" + home.resolve("NameService.ior"), "org.jacorb.naming.NameServer");
      Process server = null;
      try {
         assertTrue(waitFor(home.resolve("NameService.ior").toFile(), "IOR:", 30).startsWith("IOR:"));
         server = start(home, home.resolve("server.txt").toFile(), "Server.InterchangeServerMain", "-c" + cfgFile);
         String log = waitFor(home.resolve("InterchangeSystem.log").toFile(), "[MsgID: 20]", 60);
         assertTrue(log.contains("[MsgID: 22]") && log.contains("[MsgID: 81134] [Mesg: Security is off.]")
            && log.contains("[Mesg: Server ValreDor is ready.]"), log);
         assertTrue(Files.readString(home.resolve("ValreDorInterchangeServer.ior")).startsWith("IOR:"));

         Object[] second = run(home, 60, "-c" + cfgFile);
         assertEquals(0, second[0]);
         assertTrue(((String) second[1]).contains("[MsgID: 104]"), (String) second[1]);
         assertTrue(server.isAlive());
      } finally {
         if (server != null) {
            server.destroyForcibly().waitFor();
         }
         ns.destroyForcibly().waitFor();
      }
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
      Path cfgFile = setUpHome(14500);
      Files.writeString(cfgFile, Files.readString(cfgFile).replaceAll("(?s)<LOCALIZATION>.*</LOCALIZATION>", ""));

      Object[] r = run(home, 30, "-c" + cfgFile);
      assertEquals(255, r[0]);
      assertTrue(((String) r[1]).contains("[MsgID: 80015]"), (String) r[1]);
   }
}
