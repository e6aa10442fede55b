package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.CxSecurityConfig;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Tracing.Trace;
import PrineVel.Tracing.TraceObject;

import Server.InterchangeServerMain;

import java.util.Calendar;
import java.util.Vector;

/**
 * This object represents an CwAuthService.CwAuthServiceProvider class.
 */

public class CwAuthServiceProvider implements CwAuthService {

    public static final String copyrights =
                                          "Licensed Material - Property of Example Corp. " +
                                          "Example(R) Servers(R) Version 4.1. " +
                                          "(C) Copyright Example Corp. - All Rights Reserved. " +
                                          "Use, duplication or" +
                                          "disclosure restricted by contract with Example Corp."; 


    /**
     * The MsgCatalog.
     */
    public static CxMsgFormat msg = CxContext.msgs;

  private Trace trace;
  private TraceObject traceObject;
    /**
     * this object keeps the realtime security on or off flag
     */
    private boolean CwCheckAuth = false;


    // trace name for the security service
    private static final String SECURITY_TRACE_NAME = "Security Service";
    private final static String ON = "on";
    private final static String OFF = "off";

    /** 
     * Constructor
     */
    public CwAuthServiceProvider() {
         initialize();
    }

    /**
     * This method returns a session context which is 
     * a container for the session security context.
     * The session value has to be "lookup" later.
     * @return CxSessionContext session_name, session_role.
     * @param userName caller's userName.
     * @param password caller's password.
     * @param isEncrpted encrypted flag
     * @throw CwSecurityException
     */
    public CwSessionContext login(String userName, String password, boolean isEncrpted)
    throws  CwSecurityException{
       

       CwSessionContext sessionCtx = null;

       String [] roles = null;
 
       int session_id = 0;
     
       if (CxContext.getAuthService().getSecurity())
       { // security is on

       CwAdminService admin = CxContext.getAdminService();
       if (admin.checkPassword(userName, password, isEncrpted) == false) {

        // password not match
          throw new CwSecurityException(msg.generateMsg(81071, 6));
       } 
 
       roles = admin.getRoles(userName);
       session_id = admin.generateSessionId(userName);

       sessionCtx = new CwSessionContextProvider(userName, roles, 
			Calendar.getInstance(), session_id);
   }
   else
   {// security is off
    sessionCtx = new CwSessionContextProvider(userName,  Calendar.getInstance());
   }

   return sessionCtx; 

    }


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
        			int         component_type,
                		String object_name, 
                		int                operation )
    throws CwSecurityException{
  	 
	boolean allowed = false;

	String aclObjectName = object_name;

	String userName = "";


 	if (CwCheckAuth){
        // security is on
        CwAdminService admin = CxContext.getAdminService();

        if (session != null )
        {
        // service running while security is on
           userName = session.getUserName();
        }
        else
        {
        //service running while security is off
	   userName = InterchangeServerMain.getLogin();
        }

        if (CwSecurityUtility.checkCreate(component_type, operation))
           aclObjectName = "";

        String [] permissionRoles = admin.getRolesWithAccess( component_type,aclObjectName, operation); 

       // the Administrator role has all the privileges;
 	// if no role exists for the operation, operation is allowed
        if (permissionRoles.length == 0) {
           allowed = true;
        } else {

           String [] sessionRoles = null;

           if (session != null ) {
       		sessionRoles = session.getRoles();
           }else{// while running with security off, all user operations equals to administrator
                    //role is administrator                  
       		sessionRoles = new String[1];
       		sessionRoles[0] = "Administrator";
           }

           outerloop: for (int i=0; i < permissionRoles.length; i++)
           {
	      String permission = permissionRoles[i].trim();
     	      for (int k = 0; k < sessionRoles.length; k++) {
        		String role = sessionRoles[k].trim();
        		if ("Administrator".equals(role)) {
            			allowed = true;
            			break outerloop;
        		}
        		if (permission.equals(role)){
            			allowed = true;
            			break outerloop;
        		} 
     		}
      	  }
     }

	//constuct msg ID with operationName and componentType
	String operationName = CwConstants.getOperationName(component_type, operation);
	String componentType = CwConstants.getComponentName(component_type);
       
	Vector args = new Vector();
	args.add(userName);
	args.add(operationName);
	args.add(object_name);
	args.add(componentType);

   
    	if(allowed == false)
        {

		// log the current security activity 
	
          admin.logMsg(userName, msg.generateMsg(81072, 6, args));
	  CxContext.log.logMsg(msg.generateMsg(81072, 6, args));

          throw new CwSecurityException(msg.generateMsg(81072, 6, args));
          	
       }

       else
       {  // log the current security activity 
          
          admin.logMsg(userName, msg.generateMsg(81106, 2, args));
       }
   }
  }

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
                                String        role_name)
        throws  CwSecurityException {

	boolean inRole = false;

	// if the session is not initialized, the permission is not allowed
	if(!sessionCTX.isInitialized())
	{
		throw new CwSecurityException(msg.generateMsg(81069, 6));

	}	


 	if (CwCheckAuth){
        // security is on
           String [] sessionRoles = sessionCTX.getRoles();
           String role = role_name.trim();

           for(int k = 0; k < sessionRoles.length; k++){
        	String eRole = sessionRoles [k].trim();
        	if(role.equals(eRole)) {
            		inRole = true;
	    		break;
        	}
     	   }
	}else{// while running with security off, all user operations equals to administrator
         // role is administrator
              inRole = true;
      
      }
 
        return inRole;      
	}
   

    /**
     * This method will enable or disable the security service.
     * @param securityOn flag.
     */
     public synchronized void setSecurity(boolean securityOn) throws CwSecurityException {
       	CwCheckAuth = securityOn;
     }

    /**
     * This method get the security flag.
     * @return boolean
     */
     public boolean getSecurity() {
       	return CwCheckAuth;
    }

    /**
     * This method initializes the security flag.
     */ 
   private void initialize() {

	String isOn = "false";
	
	CxSecurityConfig config = CxContext.config.getSecurityConfig();
        if (config != null) {
            isOn = config.getIsRBACOn();
        }   

	try {
		if ("true".equals(isOn)) {
      			setSecurity(true);  
    		}
    		else if ("false".equals(isOn)) {
      			setSecurity(false);  
    		}   
    		else {
      			// a value that is neither leaves the checks on
      			setSecurity(true);
      			throw new CwSecurityException(msg.generateMsg(81012, 6));
    		}

		//Logging: Security service is: (on/off)
		Vector args = new Vector(1);
		args.addElement(isOn);

		CxContext.log.logMsg(CxContext.msgs.generateMsg(81119, 2, args));		

	} catch (CwSecurityException cse) {
   
		CxContext.log.logMsg(cse.getMessage());
	}
    }

  protected void printTrace(String traceString) {
    trace.write(SECURITY_TRACE_NAME, "", ":" + traceString);
  }
 
  protected boolean isTraceEnabled(int traceLevel) {
  if (traceObject != null &&
      traceObject.isEnabled(traceLevel))
      return true;
  else
     return false;

  }
 
  protected boolean isTraceEnabled() {
  return isTraceEnabled(1);

}
}
