package PrineVel.security.WBIcrypto;

/**
 * The user registries that check log-ins. The server's log-in objects tell a client which one is
 * in use (getUserRegistry), and the client picks its way of logging in from it.
 */
public interface SecurityConstants {

   /** Users and their password hashes in the repository database. */
   String DBProvider = "DB";

   /** Users in an LDAP directory. */
   String LdapProvider = "LDAP";

   /** Security is off: any log-in is taken. */
   String NoSecurity = "NoSecurity";
}
