package PrineVel;

import PrineVel.security.WBIcrypto.SecurityConstants;

import java.util.Properties;

/** The security section of the config file. */
public class CxSecurityConfig {

   private final Properties props;

   public CxSecurityConfig(Properties props) {
      this.props = props == null ? new Properties() : props;
   }

   public String get(String key) {
      return props.getProperty(key);
   }

   /** "true" or "false": whether role-based access control is on ("false" where unset). */
   public String getIsRBACOn() {
      return props.getProperty("isRBACOn", "false");
   }

   /** Turns role-based access control on or off: the value that getIsRBACOn gives from now on. */
   public void setSecurity(boolean value) {
      props.setProperty("isRBACOn", String.valueOf(value));
   }

   /** The user registry that checks log-ins: SecurityConstants.DBProvider (where unset) or LdapProvider. */
   public String getProvider() {
      return props.getProperty("provider", SecurityConstants.DBProvider);
   }

   /**
    * The keystore holding the server's key pair for the encrypted log-in, under the server's name
    * (setting keystorefile); a relative path is taken in the server's home folder (user.home).
    */
   public String getKeystorefile() {
      String file = props.getProperty("keystorefile");
      return file == null ? null : java.nio.file.Paths.get(System.getProperty("user.home")).resolve(file).toString();
   }

   /** The password of that keystore and of its key (setting keystorepassword). */
   public String getKeystorePassword() {
      return props.getProperty("keystorepassword");
   }

   /** The config holds its passwords in plain text, so there is nothing to decrypt here. */
   public void processPassword() {
   }

   /** The user an agent logs in with: AdapterUserName of the section, or -u. */
   public String getAdapterUsername() {
      return props.getProperty("AdapterUserName");
   }

   public void setAdapterUsername(String user) {
      props.setProperty("AdapterUserName", user);
   }

   /** The password an agent logs in with: AdapterPassword of the section, or -k. */
   public String getAdapterPassword() {
      return props.getProperty("AdapterPassword");
   }

   public void setAdapterPassword(String password) {
      props.setProperty("AdapterPassword", password);
   }
}
