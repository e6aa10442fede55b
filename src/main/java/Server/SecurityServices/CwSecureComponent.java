package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.Exceptions.CwSecurityException;

/**
 * A more general way of protecting components via a user control interface, 
 * the CwSecureComponent provides this for the repository.
 *
 * @refers to  CxMsgFormat
 * @refers to  CxContext
 * @refers to  CwSecurityException
 */
public class CwSecureComponent {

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
     * ComponentType, -1 when not set
     */
    private int componentType = -1;
    /**
     * ComponentName
     */
    private StringBuffer componentName = new StringBuffer("");

    // Constants
    private static final String BEGIN_CONST         = "( ";
    private static final String COMPONENTNAME_CONST = "componentName = ";
    private static final String COMPONENTTYPE_CONST = "componentType = ";
    private static final String COMMA_CONST         = ", ";
    private static final String END_CONST           = ") ";
    private static final String NULL_CONST         = "NULL";

    public static CxMsgFormat msg = CxContext.msgs;

    private boolean initialized = false;

// Constructors

    /**
     * Empty constructor
     */
    public CwSecureComponent()
    {
    }

    /**
     * CwSecureComponent constructor
     *
     * @param   componentType ComponentType
     * @param   name          ComponentName
     */
    public CwSecureComponent (int componentType, String name)
    {
        // A null name is appended as the text "null"; the assignment keeps the same buffer,
        // because append returns it.
        componentName = new StringBuffer("");
        componentName = componentName.append(name);
        this.componentType = componentType;
        initialized = true;
    }

// Public Methods

     /**
     * Return ComponentName .
     *
     * @return String ComponentName
     */
    public String getComponentName() throws CwSecurityException {
        // Both getters throw until a constructor with arguments or Initialize has run, and again
        // after clear().
        if (!initialized)
        {
	  throw new CwSecurityException (
		msg.generateMsg (81082, 6));
        }
	return (componentName.toString());
    }

    /**
     * Return ComponentType.
     *
     * @return int ComponentType
     */
    public int getComponentType() throws CwSecurityException {
        if (!initialized)
        {
	  throw new CwSecurityException (
		msg.generateMsg (81082, 6));
        }

        return componentType;
    }

    /**
     * Initialize the CwSecureComponent object
     * @param   componentType ComponentType
     * @param   name          ComponentName
     */
    public void Initialize (int componentType, String name) throws CwSecurityException
    {
        // A second Initialize without clear() throws, so the name is never appended twice.
        if (initialized)
        {
            throw new CwSecurityException (
                msg.generateMsg (81081, 6));
        }

        // The buffer is empty here, from the field initializer or from clear(), so the name ends
        // up equal to the argument.
        componentName = componentName.append(name);
        this.componentType = componentType;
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
        // This restores the -1 type sentinel and an empty name, which toString prints as NULL, and
        // it re-enables Initialize.
        componentName.setLength(0);
	componentType = -1;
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

	// -1 means "not set", so a real type of -1 prints NULL. Example: type 4 and name "Map" give "(
	// componentType = 4, componentName = Map) ".
	if (componentType == -1)
	    s.append(BEGIN_CONST + COMPONENTTYPE_CONST + NULL_CONST + COMMA_CONST);
	else
	    s.append(BEGIN_CONST + COMPONENTTYPE_CONST + componentType + COMMA_CONST);

	if (componentName.length() == 0)
	    s.append(COMPONENTNAME_CONST + NULL_CONST + END_CONST);
	else
	    s.append(COMPONENTNAME_CONST + componentName + END_CONST);

	return s.toString();
    }
}
