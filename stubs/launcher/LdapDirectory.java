package launcher;

import PrineVel.XMLServices.CxConfigXMLDocHandler;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Stands in for the LDAP directory of the LDAP user registry: UnboundID's in-memory directory
 * server, loaded from an LDIF whose first entry is its base, listening where the config's security
 * section says (ldapUrl, ldapSSL; SSL with the key of keystorefile) and taking the bind DN and
 * password that the section names (ldapUserDn, ldapUserPassword).
 *
 * java -Duser.home=runtime -cp "target/classes:target/lib/*" launcher.LdapDirectory [cfg file] [LDIF file]
 */
public class LdapDirectory {

   public static void main(String[] args) throws Exception {
      String home = System.getProperty("user.home");
      String cfg = args.length > 0 ? args[0] : Paths.get(home, "InterchangeSystem.cfg").toString();
      String ldif = args.length > 1 ? args[1] : Paths.get(home, "users.ldif").toString();
      InMemoryDirectoryServer server = start(new CxConfigXMLDocHandler(cfg).getSection("security"), ldif);
      System.out.println("LDAP directory listening on port " + server.getListenPort());
   }

   /** Starts the directory with the settings of a config's security section. */
   public static InMemoryDirectoryServer start(Properties security, String ldif) throws Exception {
      boolean ssl = "true".equalsIgnoreCase(security.getProperty("ldapSSL"));
      URI url = new URI(security.getProperty("ldapUrl"));
      int port = url.getPort() >= 0 ? url.getPort() : ssl ? 636 : 389;
      InetAddress address = InetAddress.getByName(url.getHost());

      LDIFReader reader = new LDIFReader(ldif);
      InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(reader.readEntry().getDN());
      reader.close();
      config.addAdditionalBindCredentials(security.getProperty("ldapUserDn"), security.getProperty("ldapUserPassword"));
      if (ssl) {
         String keystore = Paths.get(System.getProperty("user.home")).resolve(security.getProperty("keystorefile")).toString();
         SSLUtil sslUtil = new SSLUtil(new KeyStoreKeyManager(keystore, security.getProperty("keystorepassword").toCharArray()), null);
         config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("LDAPS", address, port, sslUtil.createSSLServerSocketFactory(), null));
      }
      else {
         config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP", address, port, null));
      }
      InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
      server.importFromLDIF(true, ldif);
      server.startListening();
      return server;
   }
}
