package Server.SecurityServices;

/**
 * This interface is implemented by all security aware objects of workflow.
 */
public interface CwSecurable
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
     * This method is used to set the sessionContext for the object.
     *
     * @param   sessionContext (IN). The session context. 
     */
    public void setSessionContext(CwSessionContext sessionContext);

    /**
     * This method is used to get the sessionContext for the object.
     *
     * @return  The session context. 
     */
    public CwSessionContext getSessionContext();
}
