package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxSecurityConfig;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.security.WBIcrypto.SecurityConstants;

/**
 * This class is a default implementation of the security service
 * provider interface.
 */
public class CwSecurityProvider implements CwSecurity
{

    /**
     *  This constant identifies the copyright for a component
     *  of a product.
     */
    public static final String copyrights =
    "Licensed Material - Property of Acme " +
    "Acme(R) Skylark(R) Servers(R) " +
    "Version 4.1, 5724-C10. " +
    "(C) Copyright Acme 1997-2002 - All Rights Reserved. " +
    "US Government Users Restricted Rights - Use, duplication or" +
    "disclosure restricted by GSA ADP Schedule Contract with Acme.";

    /**
     * These fields are static, so each new provider replaces the services returned by every
     * existing instance.
     */
    private static CwAdminService adminService = null;
    private static CwAuthService authService = null;

    /**
     * The constructor for this class.
     */
    public CwSecurityProvider()
    {
        // A fresh pair of services is created on every construction, and neither is shared with
        // earlier instances.
        adminService = SecurityConstants.LdapProvider.equalsIgnoreCase(getProvider())
            ? newLdapProvider() : new CwAdminServiceDBProvider();
        authService = new CwAuthServiceProvider();
    }

    /** The user registry that the config's security section names (the database where unset). */
    static String getProvider()
    {
        CxSecurityConfig config = CxContext.config == null ? null : CxContext.config.getSecurityConfig();
        return config == null ? SecurityConstants.DBProvider : config.getProvider();
    }

    /** The LDAP registry, bound to the directory; where that fails, its message is logged. */
    private static CwAdminService newLdapProvider()
    {
        CwAdminServiceLdapProvider ldap = new CwAdminServiceLdapProvider();
        try {
            ldap.initLdap();
        }
        catch (CwSecurityException e) {
            CxContext.log.logMsg(e.getExceptionObject());
        }
        return ldap;
    }

    /**
     * Gets the admin service provider.
     *
     * @return  The admin service provider.
     */
    public CwAdminService getAdminService()
    {
        return adminService;
    }

    /**
     * Gets the auth service provider.
     *
     * @return  The auth service provider.
     */
    public CwAuthService getAuthService()
    {
        return authService;
    }

}
