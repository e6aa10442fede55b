/*
 * Parameter-specific CBEException whose constructors build messages for a missing or invalid event
 * parameter; each message is still prefixed by the parent's "CBE Event Processing Error: ".
 */
package JalvoDor;

public	class CBEInvalidParameterException
			extends		CBEException
{
    private static final	String	copyright = "(C) Copyright Example Vendor 1997, 2004.";

	static final	String		CBE_ENGINE_PARM_EXCEPTION_STRING			= "CBE Event Parameter Processing Error. ";
	static final	String		CBE_ENGINE_PARM_EXCEPTION_MISSING_STRING	= "Required parameter(s) missing for Event type: ";
	static final	String		CBE_ENGINE_PARM_EXCEPTION_INVALID			= "Invalid parameter specified for Event type: ";
	static final	String		CBE_ENGINE_PARM_EXCEPTION_NAME_STRING		= ", Parameter Name: ";
	static final	String		CBE_ENGINE_PARM_EXCEPTION_VALUE_STRING		= ", Parameter Value: ";

	public	CBEInvalidParameterException()
	{
		super(CBE_ENGINE_PARM_EXCEPTION_STRING);
	}
	
	/**
	 * For ("Create", "Id") getMessage gives "CBE Event Processing Error: Required parameter(s)
	 * missing for Event type: Create, Parameter Name: Id".
	 */
	public	CBEInvalidParameterException(String eventTypeString,
										String parmNameString)
	{
		super(CBE_ENGINE_PARM_EXCEPTION_MISSING_STRING + eventTypeString +
			CBE_ENGINE_PARM_EXCEPTION_NAME_STRING + parmNameString);
	}
		
	/**
	 * The value is appended after ", Parameter Value: " as given, so a null value appears as
	 * "null".
	 */
	public	CBEInvalidParameterException(String eventTypeString,
										String parmNameString,
										String parmValueString)
	{
		super(CBE_ENGINE_PARM_EXCEPTION_INVALID + eventTypeString +
			CBE_ENGINE_PARM_EXCEPTION_NAME_STRING + parmNameString + 
			CBE_ENGINE_PARM_EXCEPTION_VALUE_STRING + parmValueString);
	}
		
	/**
	 * The cause goes to the parent's nested detail, so getMessage and printStackTrace include it.
	 */
	public	CBEInvalidParameterException(java.lang.String parmNameString,
										 java.lang.Throwable cause)
	{
		super(CBE_ENGINE_PARM_EXCEPTION_STRING + parmNameString, cause);
	}
}
