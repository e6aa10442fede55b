/*
 * Checked throwable for CBE event processing errors that can wrap a nested cause held in its own
 * field. Every message starts with "CBE Event Processing Error", getMessage appends the nested
 * cause's text, and the printStackTrace overloads print this exception's line followed by the
 * cause's trace.
 */
package JalvoDor;

public	class CBEException
		extends		java.lang.Throwable
{
    private static final	String	copyright = "(C) Copyright Example Vendor 2004.";

	static final	String			CBE_ENGINE_EXCEPTION_STRING		= "CBE Event Processing Error";
	static final	String			CBE_ENGINE_EXCEPTION_SIMPLE_DELIM		= ": ";
	static final	String			CBE_ENGINE_EXCEPTION_NESTED_DELIM		= "nested exception is: ";
	private	Throwable		detail;
	
	public	CBEException(String detailMsg)
	{
		super(CBE_ENGINE_EXCEPTION_STRING + CBE_ENGINE_EXCEPTION_SIMPLE_DELIM + detailMsg);
	}
	
	public CBEException(String detailMsg,
	                    Throwable theObj)
	{
		super(CBE_ENGINE_EXCEPTION_STRING + CBE_ENGINE_EXCEPTION_SIMPLE_DELIM + detailMsg);
		detail = theObj;			
	}
	
	public CBEException(Throwable theObj)
	{
		super(CBE_ENGINE_EXCEPTION_STRING);
		detail = theObj;			
	}
	
	/**
	 * With a cause, new CBEException("bad", e) gives "CBE Event Processing Error: bad: nested
	 * exception is: " followed by e.toString().
	 */
	public String getMessage()
	{
		if (detail == null)
			return super.getMessage();
		else
			return super.getMessage() + CBE_ENGINE_EXCEPTION_SIMPLE_DELIM +
			                CBE_ENGINE_EXCEPTION_NESTED_DELIM + 
				            detail.toString();
	}
	
	public void printStackTrace()
	{
		printStackTrace(System.err);
	}
	
	public void printStackTrace(java.io.PrintStream ps)
	{
		if (detail == null)
			super.printStackTrace(ps);
		else {
		// Locking the stream keeps the two parts together; this exception's own frames are not
		// printed.
		synchronized(ps) {
			ps.println(this);
			detail.printStackTrace(ps); }
		}
	}

	public void printStackTrace(java.io.PrintWriter pw)
	{
		if (detail == null)
			super.printStackTrace(pw);
		else {
		synchronized(pw) {
			pw.println(this);
			detail.printStackTrace(pw); }
		}
	}	
	
}
