package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.Exceptions.CwSecurityException;

/**
 * This class provides the recommended user access to security operations 
 * information in the repository
 *
 * @refers to  CxMsgFormat
 * @refers to  CxContext
 * @refers to  CwSecurityException
 */
public class CwOperation {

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
     * operationId, -1 when not set
     */
    private int operationId = -1;
    /**
     * operationName
     */
    private StringBuffer operationName = new StringBuffer("");
 
    // Constants 
    private static final String BEGIN_CONST            = "( ";
    private static final String OPERATIONNAME_CONST    = "operationName = ";
    private static final String OPERATIONID_CONST      = "operationId = ";
    private static final String COMMA_CONST            = ", ";
    private static final String END_CONST              = ") ";
    private static final String NULL_CONST             = "NULL";

    public static CxMsgFormat msg = CxContext.msgs;

    private boolean initialized = false;

// Constructors

    /**
     * Empty constuctor
     */
    public CwOperation()
    {
    }

    /**
     * CwOperation constuctor
     *
     * @param   operationId The operationId
     * @param   name        The operationName 
     */
    public CwOperation (int operationId, String name){
        // The name is appended to a fresh buffer, so a null name is stored as the text "null"
        // rather than left empty.
        operationName = new StringBuffer("");
        operationName.append(name);
        this.operationId = operationId;
        initialized = true;
    }

// Public Methods

    /**
     * Return the operationName
     */
    public String getOperationName() throws CwSecurityException
    {
	// The getters throw until a constructor with arguments or Initialize has run, or after
	// clear(); the empty constructor yields an unusable object until then.
	if ( !initialized )
	{
	  throw new CwSecurityException (
		msg.generateMsg (81082, 6));
	}
	
	return (operationName.toString());
    }

    /**
     * Return the operationId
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
     * Initialize the CwOperation object
     *
     * @param   operationId The operationId
     * @param   name        The operationName 
     */
    public void Initialize (int operationId, String name) throws CwSecurityException {
        // Initialize may run once per initialized cycle; calling it again without clear() throws
        // instead of appending a second name onto the first.
        if (initialized)
        {
            throw new CwSecurityException (
                msg.generateMsg (81083, 6));
        }

        // The buffer is empty after the empty constructor or clear(), so after this append the
        // name equals the argument.
        operationName.append(name);
        this.operationId = operationId;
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
        // The buffer is emptied in place and the id goes back to the -1 sentinel, so toString
        // prints NULL for both and Initialize is allowed again.
        operationName.setLength(0);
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
	// -1 means "not set", so a real id of -1 also prints NULL. Example: id 3 and name "read" give
	// "( operationId = 3, operationName = read) ".
	if (operationId == -1)
	    s.append(BEGIN_CONST + OPERATIONID_CONST + NULL_CONST + COMMA_CONST);
	else
	    s.append(BEGIN_CONST + OPERATIONID_CONST + operationId + COMMA_CONST);

	if (operationName.length() == 0)
	    s.append(OPERATIONNAME_CONST + NULL_CONST + END_CONST);
	else
	    s.append(OPERATIONNAME_CONST + operationName + END_CONST);

 	return s.toString();
    }
}
