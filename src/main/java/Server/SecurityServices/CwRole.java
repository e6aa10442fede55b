package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.Exceptions.CwSecurityException;

/**
 * This class provides the recommended user access to role information in the repository.
 *
 * @refers to  CxMsgFormat
 * @refers to  CxContext
 * @refers to  CwSecurityException
 */
public class CwRole {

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

    // Instance Variables
    /**
     * Role Name
     */
    private StringBuffer roleName;
    /**
     * Role Description
     */
    private StringBuffer roleDescription;

    // Constants
    private static final String BEGIN_CONST         = "( ";
    private static final String ROLENAME_CONST      = "roleName = ";
    private static final String RD_CONST            = "roleDescription = ";
    private static final String COMMA_CONST         = ", ";
    private static final String END_CONST           = ") ";
    private static final String NULL_CONST         = "NULL";

    public static CxMsgFormat msg = CxContext.msgs;

    /**
     * The only public constructor sets this flag, so from outside the class Initialize succeeds
     * only after clear().
     */
    private boolean initialized = false;

    // Constructors

    /**
     * Empty constructor
     */
    private CwRole ()
    {
    }

    /**
     * CwRole constructor
     */
    public CwRole(String name, String description) {
        // Both buffers start empty before the append, so a null argument is stored as the text
        // "null".
        roleName = new StringBuffer("");
        roleDescription = new StringBuffer("");
        roleName.append(name);
        roleDescription.append(description);
        initialized = true;
    }

    // Public Methods

    /**
     * Return roleName
     *
     * return String Role Name
     */
    public String getRoleName () throws CwSecurityException {

        // Both getters throw with the same message after clear() until Initialize runs again.
        if ( !initialized )
        {
	  throw new CwSecurityException (
		msg.generateMsg (81076, 6));
        }

	return (roleName.toString());
    }

    /**
     * Return roleDescription
     *
     * return String Role Description
     */
    public String getRoleDescription ()  throws CwSecurityException {

        if ( !initialized )
        {
	  throw new CwSecurityException (
		msg.generateMsg (81076, 6));
        }

	return (roleDescription.toString());
    }

    /**
     * Initialize the CwRole object
     */
    public void Initialize(String name, String description) throws CwSecurityException
    {
        if (initialized)
        {
	  throw new CwSecurityException (
		msg.generateMsg (81077, 6));
        }

        // append returns the same buffer, so this assignment keeps the object that clear()
        // emptied.
        roleName = roleName.append(name);
        roleDescription = roleDescription.append(description);
        initialized = true;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Clear variables
     */
    public void clear()
    {
        // The buffers are emptied rather than replaced, so a later Initialize can append into
        // them.
        roleName.setLength(0);
	roleDescription.setLength(0);
        initialized = false;
    }

    /**
     * Convert this object to String
     *
     * @return String Output stream
     */
    public String toString()
    {
        StringBuffer s = new StringBuffer();

        if (roleName == null)
            s.append(BEGIN_CONST + ROLENAME_CONST + NULL_CONST + COMMA_CONST);
        else
            s.append(BEGIN_CONST + ROLENAME_CONST + roleName + COMMA_CONST);

        // An empty description prints NULL, while the name is tested only for null. Example: name
        // "ops" and description "" give "( roleName = ops, roleDescription = NULL) ".
        if (roleDescription.length() == 0)
            s.append(RD_CONST + NULL_CONST + END_CONST);
        else
            s.append(RD_CONST + roleDescription + END_CONST);

	return s.toString();
    }

}
