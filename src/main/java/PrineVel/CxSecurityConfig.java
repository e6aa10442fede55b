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

   /** The config holds its passwords in plain text, so there is nothing to decrypt here. */
   public void processPassword() {
   }
}
