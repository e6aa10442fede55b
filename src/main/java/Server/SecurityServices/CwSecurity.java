package Server.SecurityServices;

/**
 * This is the base interface for security services
 *
 * <p> All security function modules must implement  <code>CwSecurity</code>.
 */
public interface CwSecurity
{

    /**
     * This constant identifies the copyright for a component
     * of a product.
     */
    public static final String copyrights = 
        "Licensed Material - Property of Acme "               + 
        "Acme(R) Skylark(R) Servers(R) "                      + 
        "Version 4.1, 5724-C10. "                             + 
        "(C) Copyright Acme 1997-2002 - All Rights Reserved. " + 
        "US Government Users Restricted Rights - Use, duplication or" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme.";

    /**
     * This method is used to get the Admin services interface for this
     * object.
     *
     * @return  The admin service interface for this object. 
     */
    public CwAdminService getAdminService();

    /**
     * This method is used to get the Auth services interface for this
     * object.
     *
     * @return  The auth service interface for this object. 
     */
    public CwAuthService getAuthService();
}
