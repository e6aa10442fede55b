package Server.SecurityServices;

import PrineVel.Exceptions.CwSecurityException;

public interface CwAuthService {

   public static final String copyrights =
                                          "Licensed Material - Property of Example Corp. " +
                                          "Example(R) Servers(R) Version 4.1. " +
                                          "(C) Copyright Example Corp. - All Rights Reserved. " +
                                          "Use, duplication or" +
                                          "disclosure restricted by contract with Example Corp."; 


    /** 
     * This method returns a session context which is 
     * a container for the session security context.
     * The session value has to be "lookup" later.
     * @return CxSessionContext session_name, session_role.
     * @param username caller's userName.
     * @param password caller's password.
     * @param isEncrypted the isEncrypted flag.
     * @throw CwSecurityException
     */
   public CwSessionContext login( java.lang.String username, 
                                java.lang.String password, 
                                boolean isEncrypted)
    throws  CwSecurityException;

    /**
     * This method check the caller has privilege o
     * to perform the operation on the component with objectName.
     * @param session caller's session context.
     * @param component_type component type.
     * @param object_name object name.
     * @param operation operation type.
     * @throw CwSecurityException
     */
    public void checkAccess( CwSessionContext session, 
                                int                 component_type,
                                java.lang.String    object_name, 
                                int                 operation )
    throws CwSecurityException;


    /**
     * This method allows the caller to perform the operation, known
     * by the session context, if the current principal is called
     * a string equal to the role specified.
     * @param sessionCTX session context.
     * @param role_name role name.
     * @return true or false.
     * @throw CwSecurityException
     */
    public boolean IsCallerInRole( CwSessionContext        sessionCTX,
                                java.lang.String        role_name)
        throws  CwSecurityException;

    /**
     * This method will enable or disable the security service.
     * @param securityOn flag.
     */
     public void setSecurity(boolean securityOn) 
        throws  CwSecurityException;


    /**
     * This method get the security flag.
     * @return boolean
     */
     public boolean getSecurity();


}
