package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.Exceptions.CwSecurityException;

/**
 * This class provides the recommended user access to information about 
 * secured components in the repository.
 *
 * @refers to  CxMsgFormat
 * @refers to  CxContext
 * @refers to  CwSecurityException
 */
public class CwSecuredComponents {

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
     * OperationId, -1 when not set
     */
    private int   operationId = -1;
    /**
     * ComponentType, -1 when not set
     */
    private int   componentType = -1;
    /**
     * ComponentName
     */
    private StringBuffer     componentName;
    /**
     * roleName
     */
    private StringBuffer     roleName;

    // Constants
    private static final String BEGIN_CONST         = "( ";
    private static final String COMPONENTTYPE_CONST = "componentType = ";
    private static final String COMPONENTNAME_CONST = "componentName = ";
    private static final String ROLENAME_CONST      = "roleName = ";
    private static final String OPERATIONID_CONST   = "operationId = ";
    private static final String COMMA_CONST         = ", ";
    private static final String END_CONST           = ") ";
    private static final String NULL_CONST          = "NULL";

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
    private CwSecuredComponents()
    {
    }

    /**
     * CwSecuredComponents constuctor
     *
     * @param  componentType  ComponentType
     * @param  name           ComponentName
     * @param  operationId    OperationId
     * @param  role           roleName
     */
    public CwSecuredComponents(int componentType, String name, int operationId, String role)
    {
        // Both buffers start empty before the appends, so null arguments are stored as the text
        // "null".
        componentName = new StringBuffer("");
	roleName      = new StringBuffer("");

	this.componentType = componentType;
	componentName = componentName.append(name);
	this.operationId   = operationId;
	roleName      = roleName.append(role);
        initialized = true;
    }

    // Public Methods
    /**
     * Return roleName
     */
    public String getRoleName () throws CwSecurityException
    {
	// The name getters report message 81084 and the numeric getters report 81082; all four throw
	// after clear() until Initialize runs.
	if ( !initialized )
	{
	  throw new CwSecurityException (
		msg.generateMsg (81084, 6));
	}

	return (roleName.toString());
    }

    /**
     * Return ComponentName
     */
    public String getComponentName () throws CwSecurityException
    {
	if ( !initialized )
	{
	  throw new CwSecurityException (
		msg.generateMsg (81084, 6));
	}

	return (componentName.toString());
    }

    /**
     * Return ComponentType
     */
    public int getComponentType () throws CwSecurityException
    {
  	if ( !initialized )
	{
	  throw new CwSecurityException (
		msg.generateMsg (81082, 6));
	}

	return componentType;
    }

    /**
     * Return OperationId
     */
    public int getOperationId () throws CwSecurityException
    {
	if ( !initialized )
	{
	  throw new CwSecurityException (
		msg.generateMsg (81082, 6));
	}
	return operationId;
    }

    /**
     * Initialize the CwSecuredComponents object.
     *
     * @param  componentType  ComponentType
     * @param  name           ComponentName
     * @param  operationId    OperationId
     * @param  role           roleName
     */
    public void Initialize (int componentType, String name, int operationId, String role) throws CwSecurityException
    {
	// Initialize throws unless clear() ran first, so the appends below always start from emptied
	// buffers.
	if (initialized)
	{
	    throw new CwSecurityException (
		msg.generateMsg (46067, 6));
	}

        this.componentType = componentType;
        // append returns the same buffer, so these assignments keep the objects that clear()
        // emptied.
        componentName = componentName.append(name);
        this.operationId = operationId;
	roleName = roleName.append(role);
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
	// Both ids go back to the -1 sentinel and both buffers are emptied in place, so every field
	// prints NULL.
	componentType = -1;
        componentName.setLength(0);
	roleName.setLength(0);
	operationId = -1;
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
	
	// The pieces are appended in a fixed order. Example: type 2, name "Map", operation 1 and role
	// "admin" give "( componentType = 2, componentName = Map) operationId = 1, roleName = admin)
	// ".
	if (componentType == -1)
	    s.append(BEGIN_CONST + COMPONENTTYPE_CONST + NULL_CONST + COMMA_CONST);
	else 
	    s.append(BEGIN_CONST + COMPONENTTYPE_CONST + componentType + COMMA_CONST);
	if (componentName.length() == 0)
	    s.append(COMPONENTNAME_CONST + NULL_CONST + END_CONST);
	else
	    s.append(COMPONENTNAME_CONST + componentName + END_CONST);

	if (operationId == -1)
	    s.append(OPERATIONID_CONST + NULL_CONST + COMMA_CONST);
	else 
	    s.append(OPERATIONID_CONST + operationId + COMMA_CONST);
 
	if (roleName.length() == 0)
	    s.append(ROLENAME_CONST + NULL_CONST + END_CONST);
	else
	    s.append(ROLENAME_CONST + roleName + END_CONST);

	return s.toString();
    }
}
