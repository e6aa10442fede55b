package Server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import IdlStubs.IEngine;
import IdlStubs.IEngineHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * The server as its user runs it: JacORB's name server and the server in child JVMs, with a home
 * folder holding the shipped config (name server port replaced) and messages; and a client ORB.
 */
public class RunningServer implements AutoCloseable {

   public final Path home;
   public final Path cfgFile;
   public final int port;
   private Process nameServer;
   private Process server;
   private ORB client;
   private final List<Process> agents = new ArrayList<>();

   public RunningServer(Path home) throws Exception {
      this.home = home;
      port = freePort();
      Files.createDirectories(home.resolve("messages"));
      Files.copy(Paths.get("runtime/messages/InterchangeSystem.txt"), home.resolve("messages/InterchangeSystem.txt"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      cfgFile = home.resolve("InterchangeSystem.cfg");
      Files.writeString(cfgFile, Files.readString(Paths.get("runtime/InterchangeSystem.cfg")).replace(":14500/", ":" + port + "/"));
   }

   /** A port of this machine that nothing listens on now. */
   public static int freePort() throws Exception {
      try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         return s.getLocalPort();
      }
   }

   /** Starts a child JVM with home as user.home, its output to out: JVM options, class, arguments. */
   public static Process java(Path home, File out, String... args) throws Exception {
      List<String> cmd = new ArrayList<>(Arrays.asList(
         Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
         "-Duser.home=" + home, "-cp", System.getProperty("java.class.path")));
      cmd.addAll(Arrays.asList(args));
      return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
   }

   /** Waits until the file holds the text; returns what it holds. */
   public static String waitFor(File file, String text, long seconds) throws Exception {
      String s = "";
      for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; Thread.sleep(200)) {
         s = file.exists() ? Files.readString(file.toPath()) : "";
         if (s.contains(text)) {
            return s;
         }
      }
      return s;
   }

   /** Starts JacORB's name server on the port; returns once it is ready. */
   public void startNameServer() throws Exception {
      nameServer = java(home, home.resolve("ns.txt").toFile(), "-DOAIAddr=localhost", "-DOAPort=" + port,
         "-Djacorb.naming.ior_filename=" + home.resolve("NameService.ior"), "org.jacorb.naming.NameServer");
      assertTrue(waitFor(home.resolve("NameService.ior").toFile(), "IOR:", 30).startsWith("IOR:"));
   }

   /** Starts the name server, then the server with the given extra arguments; returns the server's log once it is ready. */
   public String start(String... serverArgs) throws Exception {
      startNameServer();
      List<String> args = new ArrayList<>(Arrays.asList("Server.InterchangeServerMain", "-c" + cfgFile));
      args.addAll(Arrays.asList(serverArgs));
      server = java(home, home.resolve("server.txt").toFile(), args.toArray(new String[0]));
      String log = waitFor(home.resolve("InterchangeSystem.log").toFile(), "[MsgID: 20]", 60);
      assertTrue(log.contains("[MsgID: 20]"), log + waitFor(home.resolve("server.txt").toFile(), "", 0));
      return log;
   }

   /** Starts a connector agent (JalvoDor.AppEnd) of the server in a child JVM, its output to the file: -n, -s and the given arguments. */
   public Process agent(File out, String connector, String... args) throws Exception {
      List<String> a = new ArrayList<>(Arrays.asList("JalvoDor.AppEnd", "-n" + connector, "-sValreDor"));
      a.addAll(Arrays.asList(args));
      Process p = java(home, out, a.toArray(new String[0]));
      agents.add(p);
      return p;
   }

   public Process server() {
      return server;
   }

   /** A client ORB of the test's own, which reaches the name server. */
   public ORB client() {
      if (client == null) {
         Properties props = new Properties();
         props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
         props.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
         props.setProperty("ORBInitRef.NameService", "corbaloc::localhost:" + port + "/NameService");
         client = ORB.init(new String[0], props);
      }
      return client;
   }

   /** Looks a name up in the name server. */
   public org.omg.CORBA.Object resolve(String name) throws Exception {
      return NamingContextExtHelper.narrow(client().resolve_initial_references("NameService")).resolve_str(name);
   }

   /** The engine, published under the server's name (security off). */
   public IEngine engine() throws Exception {
      return IEngineHelper.narrow(resolve("ValreDor"));
   }

   public void close() throws Exception {
      for (Process p : agents) {
         p.destroyForcibly().waitFor();
      }
      if (client != null) {
         client.shutdown(false);
      }
      if (server != null) {
         server.destroyForcibly().waitFor();
      }
      if (nameServer != null) {
         nameServer.destroyForcibly().waitFor();
      }
   }
}
