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

   /** Settings of the config's security section for the LDAP registry: the directory's address (ldap://host[:port]). */
   String ldapUrl = "ldapUrl";

   /** The DN and password with which the server binds to the directory. */
   String ldapUserDn = "ldapUserDn";
   String ldapUserPassword = "ldapUserPassword";

   /** The DN under which the users are searched. */
   String ldapUserbaseDN = "ldapUserbaseDN";

   /** The attribute that holds a user's name (e.g. uid). */
   String ldapUserNameAttribute = "ldapUserNameAttribute";

   /** The filter that selects the users; defaultSearchCriteria where unset. */
   String ldapSearchCriteria = "ldapSearchCriteria";
   String defaultSearchCriteria = "(objectclass=inetOrgPerson)";

   /** The most users a listing returns (0: no limit). */
   String ldapMaxNumEntriesReturn = "ldapMaxNumEntriesReturn";

   /** "true": the directory is reached over SSL. */
   String ldapSSL = "ldapSSL";
}
