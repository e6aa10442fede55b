package Server.SecurityServices;

import PrineVel.CxExceptionObject;
import PrineVel.Exceptions.CwSecurityException;

import com.ibm.btools.entity.RoleMemberShip.RolesForMembership;
import com.ibm.btools.entity.Security.Security;

import java.util.Calendar;
import java.util.Vector;

public interface CwAdminService
{
  public final static String copyright = "Licensed Material - Property of Acme Acme(R) Orbital(R) Servers(R) Version 4.1, 5724-C10. (C) Copyright Acme Corp. 1997-2002 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Acme Corp.";
    public final static String[] OBJTYPE_STRINGS = {"Server","Colaboration Templates","Collaboration Objects","Connectors","Business Objects","Maps","Relationsships"};

	public final static String[] SERVER_STRINGS = {"Start",
				       "Shutdown",
				       "Administrationg users/roles",	
				       "Monitoring",	
				       "ReposCopy"	,
				       "BenchMark",	
				       "Scheduler",
				       "DBConnectionCache",
				       "Deploy",
				       "Deploy Config files",
				       "Export",
				       "Export Config Files",
				       "Delete",
				       "Query",
				       "Compile",
				       "Update",
				       "View Failed Events"};
	public final static int[] SERVER_VALID_OPS = {
	                               1,
				       2,		
				       3,	
				       4,	
				       5,
				       6,	
				       7,
				       8,
				       9,
				       10,
				       11,
				       12,
				       13,
				       14,
				       15,
				       16,
				       17};
	public final static String[] COLLABORATIONTEMPLATE_STRINGS = {"Create",	
					              "Update",	
					              "Delete"	,
								  "Compile"};
	public final static int[] COLLABORATIONTEMPLATE_VALID_OPS = {
									1,	
									2,	
									3	,
									4};
	public final static String[] COLLABORATION_STRINGS =       { "Create",
							     "Update",	
							     "Delete",
							     "Start",
							     "Stop",
							     "Pause",
							     "Resume",
							     "Execute(AccessFramework call",	
							     "Resolve transactional status",
                                                             "Cancel_LLBP_Flow",
							     "Drop_Failed_Events",
							     "Submit_Failed_Events"};
	public final static int[] COLLABORATION_VALID_OPS = { 
									1,
									2,	
									3,
									4,	
									5,
									6,	
									7,
									8,	
									9, 
                                                                        10,
                                                                        11,
                                                                        12};
	public final static String[] CONNECTOR_STRINGS = {"Create",	
					      "Update",	
					      "Delete",
					      "Start",
					      "Stop",
					      "Pause",
					      "Shutdown Agent",
					      "",
					      "",
					      "",
					      "Drop_Failed_Events",
					      "Submit_Failed_Events"
	                                      };
	public final static int[] CONNECTOR_VALID_OPS = {	
                                                1,
						2,	
						3,
						4,	
						5,
						6,
						7,
                                                11,
                                                12};                                                 

	public final static String[] BUSOBJ_STRINGS = {"Create",	
					   "Update",	
					   "Delete"};
	public final static int[] BUSOBJ_VALID_OPS = {	
						1,
						2,	
						3};
	public final static String[] MAPS_STRINGS = {"Create",	
				     "Update",	
				     "Compile",
				     "Delete",
				     "Start",
				     "Stop"};
	public final static int[] MAPS_VALID_OPS = {	
					1,
					2,	
					3,
					4,
					5,	
					6};
	public final static String[] RELATIONSHIP_STRINGS = {"Create",	
						     "Update",	
						     "Delete",
						     "Start",
						     "Stop"};
	public final static int[] RELATIONSHIP_VALID_OPS = {	
							1,	
							2,	
							3	,
							4,	
							5	};

    //  Special objects
    public final static String ADMIN = "admin";
    public final static String ADMINROLE = "Administrator";
        
        /**
         * @param roleName    Name of the role to be created.
         * @param description Description for the role to be created.
         *
         * @throws CwSecurityException when the role could not be created for some reason
         */
        public void createRole(String roleName, String description) throws CwSecurityException;

	/**
	 * Delete the role from the repository.
         *
         * @param roleName    Name of the role to be deleted.
	 *
	 * @throws CwSecurityException when the role could not be deleted
	 */
	public void deleteRole(String roleName) throws CwSecurityException;

        /**
         * @param roleName  Name of the role for which the description is needed.
         *
         * @return The description of the role
         */
        public String getRoleDescription(String roleName) throws CwSecurityException;

        /**
         * @param roleName  Name of the role for which the description is to be updated.
         * @param newDescription New description of the role.
         */
        public void updateRoleDescription(String roleName, String newDescription) throws CwSecurityException;
        
        
	/**
	 * This method is used to fetch a list of all the roles excluding the 
         * admin user from the repository.
	 *
	 * @return return value of the list of all roles of type roleName.
	 *
     * @throws CwSecurityException when the role names could not be retrieved for some reason
     */
    public String[] getAllRoleNames() throws CwSecurityException;

  /**
      * This method is used to fetch a list of all the roles
      * from the repository.
      * 
      * @return return value of the list of all roles 
	 *
     * @throws CwSecurityException when the roles
	 * could not be retrieved for some reason
     */
    public CwRole[] getAllRoles() throws CwSecurityException;

	/**
	 * This method creates a new user in the repository.
         *
         * @param userName Name of the User to be added to the repository
         * @param distinguishedName distinguishedName
         * @param commonName CommonName
         * @param surName surName
	 * @param password The password (hased or non hashed).
	 *
	 * @throws CwSecurityException when the user could not be added to the repository
	 */
    public void createUser(String userName,
			   String distinguishedName,
			   String commonName,
			   String surName,
			   String password) throws CwSecurityException;

	/**
	 * This method is used to fetch a specified user from the repository.
         * @param userName  Name of the user from ehich we are looking his details
         * 
	 * @return return value of the user object corresponding with the userName.
	 *
	 * @throws CwSecurityException when the user could not be retrieved for some reason
	 */
	public CwUser getUser(String userName) throws CwSecurityException;

	/**
	 * This method updates a user in the repository.
	 * @param user The updated user info entity
	 *
	 * @throws CwSecurityException when the user could not be updated in the repo
	 */
	public void updateUser(CwUser user) throws CwSecurityException;

	/**
	 * This method is used to delete a user from the repository.
         * @param userName name of the user to be deleted.
	 * 
	 * @throws CwSecurityException when the user could not be deleted in the repo
	 */
	public void deleteUser(String userName) throws CwSecurityException;

	/**
	 * This method is used to fetch a list of all the users from the repository.
	 * 
	 * @return return value of the list of all users.
	 *
	 * @throws CwSecurityException when the users could not be retrieved for some reason
	 */
	public CwUser[] getAllUsers() throws CwSecurityException;

    /**
     * This method is used to fetch all the user names 
     * from the repository.
     *
     * @return return value of the list of user names
     *
     * @throws CwSecurityException when the users could not be retrieved for some reason
     */
    public String[] getAllUserNames() throws CwSecurityException ;

	/**
	 * This method is used for changing the password of a user.
	 *
         * @param userName  User UserName
         * @param password  New password
	 *
	 * @throws CwSecurityException when the password could not be created for some reason.
	 */
    public void changePassword(String userName, String password) throws CwSecurityException;


	/**
	 * This method is used for checking the correctness of a users password.
	 * It is used by the security service to authenticate the user.
	 *
	 * @param userName  UserName
         * @param password User password
         * @param passwordIsHashed boolean which specifies whether the password entered by the user is 
         *                         one way hashed using SH1 or not.
	 *
	 * @return match of not of the password entered by the user.	 
     *
	 * @throws CwSecurityException when the password could not be generated for some reason
	 */    
     public boolean checkPassword(String userName, String password, boolean passwordIsHashed) throws CwSecurityException;

	/**
	 * This method is used for adding a memeber (e.g. user, role, etc.) 
         * to a role in the repsoitory.
	 *
         * @param member The user which is to be added to the role.
         * @param roleName Name of the role to which the memeber is to be added.
	 *
	 * @throws CwSecurityException when the member could not be added to the role 
         *                              for some reason.
	 */

	public void addMemberToRole(String roleName, String member) throws CwSecurityException;

	/**
	 * This method is used for removing a user which is assigned to the supplied role
         *
         * @param member The user which is to be removed to the role.
         * @param roleName Name of the role from which the memeber is to be removed.
	 *
	 * @throws CwSecurityException when the member could not be removed 
         *                              from the role for some reason.
	 */

	public void removeMemberFromRole(String roleName, String member) throws CwSecurityException;

	/**
	 * This method is used for fetching the list of all the members in a given role.
	 *
	 * @param roleName The name of the role for which the member list 
         *                 is to be fetched.
	 *
         * @return  Array of members added to the role (it could be user or role or some other members)
	 *
	 * @throws CwSecurityException when the members could not be retrieved for some reason.
	 */
	public String[] getMembers(String roleName) throws CwSecurityException;

	/**
	 * This method is used for fetching the list of roles which a given user belongs to.
	 *
         * @param userName    UserName for whom the role is is to be fetched.
	 *
         * @return  List of roles to which the user belongs.
	 *
	 * @throws CwSecurityException when the roles could not be retrieved for some reason
	 */
	public String[] getRoles(String userName) throws CwSecurityException ;


    /**
     * This method fetches the membership information for all roles (returns
     *    a list of name/value pairs, where the names are the roles and the
     *    values are the list of roles and users' distinguished names that
     *    belong to each role).
     *
     * @return  Array of CwMembership objects - each object in the array
     *          contains a role name (secure component) and a list of
     *          all of the members who belong to that role (users' DNs
     *          as well as other roles)
     *
     * @throws CwSecurityException when the membership list could not 
     *                             be retrieved for some reason
     */
    public CwMembership[] getMembership() throws CwSecurityException;
    

	/**
	 * This method is used to grant Access a user to a secureable object, given a particular roel.
	 *
         * @param objectType        Type of Object (like server, templates, relationsship are objects here) 
         * @param ObjectName
         * @param operation
         * @param roleName
	 *
	 * @throws CwSecurityException
	 *             <code>UnauthorizedException </code> if the user is not authorized to view the object
	 *             <code>PrivilgedGrantingDenied </code> if the user is not authorized to give the privilege to the role
         */
        public void GrantAccess(int objectType,
                       String ObjectName,
                       int operation,
				String roleName) throws CwSecurityException;


    /**
	 * This method is used to revoke a given privilege from a given roll , corresponing
	 * to the objectname and object type.
	 *	
         * @param objectType 
         * @param ObjectName
         * @param operation_id
         * @param roleName
	 *
	 * @throws CwSecurityException
	 *             <code>UnauthorizedException </code> if the user is not authorized to view the object
	 *             <code>PrivilgedGrantingDenied </code> if the user is not authorized to revoke the privilege
	 */
	public void RevokeAccess(int objectType,
		       	String ObjectName ,
			int operation_id,
			String roleName) throws CwSecurityException;

    /**
     * This method is used to get the list of all the securable components (i.e, object names
     * which are in the repository) corresponding to each object type.
     *
     * @return Array of CwSecurableComponent, each entry 
     *                           of which contains the object type and the object name
     *
     * @throws CwSecurityException when the list of secured components could not be fetched form the repo for some reason
     */
         public CwSecureComponent[] getSecurableComponents() throws CwSecurityException;


         /**
         * This method is used to get all the securable operations (i.e, operation) 
         * associated with the given object type
         *
         * @param objectType      Type of object for which the securable operations are being retrieved
         *
         * @return Array consisting of all the privileges available to the 
         *         object type.
         *
         * @throws CwSecurityException when the list of secured operations could 
         *                               not be fetched for some reason
         */

        public CwOperation[] getSecurableOperations(int objectType) throws CwSecurityException;

	/**
	 * This method is used to check if a user has been granted a particular privilege
         * given a particular role.
	 * 
         * @param objectType      Type of Object (like server, templates, relationsship are objects here) 
         * @param ObjectName      Name of the Object
         * @param operation_id    Operation Type
         * @param roleName        Name of the role
	 *
	 * @throws CwSecurityException when the query failed for some reason
	 */
	public boolean QueryAccess(int objectType,
				      String ObjectName,
				      int operation_id,
				      String roleName) throws CwSecurityException;


    /**
     * This method is used to check if fetch the set of roles which have
     * their access granted to a particular operation for a particular object.
     *
     * @param objectType      Type of Object (like server, templates, relationsship are objects here) 
     * @param ObjectName      Name of the Object
     * @param operation_id    Operation Type
     *
     * @return Array of roles that are granted the privilege
     *
     * @throws CwSecurityException when the roles with access could 
     *                             not be fetched for some reason
     */
    public String[] getRolesWithAccess(int objectType,
                                            String ObjectName,
                                            int operation_id)
                                            throws CwSecurityException;


    /**
     * This method is used to fetch the list of objects which are secured
     * for a particular object type. i.e., if a tempalte is not secured,
     * it won't be in the list returned to the caller.
     *
     * @param objectType      Type of Object (like server, templates, relationsship are objects here) 
     *
     * @return Array of objects secured of the given object type
     *
     * @throws CwSecurityException when the roles with access could 
     *                             not be fetched for some reason
     */
    public String[] getSecuredObjectNames(int objectType) throws CwSecurityException;

    /**
     * This method is used to getSecuredComponents 
     *
     * @return Array of all secured components 
     * (each element of the array contains the type and the name of the object)
     *
     * @throws CwSecurityException when the roles with access could 
     *                             not be fetched for some reason
     */

    public CwSecuredComponents[] getSecuredComponents() throws CwSecurityException; 

    /**
     * This method is used to delete the object from the SecurableObjects Table
     * @param objectType      Type of Object (like server, templates, relationsship are objects here) 
     * @param objectName      Name of the Object
     *
     * @throws CwSecurityException when the roles with access could 
     *                             not be fetched for some reason
     */

    public void deleteObject(int objectType,
               String objectName ) throws CwSecurityException; 

    /**
     * This method is used to determine if a particular user is already logged in or not.
     * @param userName
     *
     * @return false : if the person has not logged on (there is no entry
     *               corresponding to the UserConnection object table of the database)
     *         true : if the user has already logged on
     * @throws CwSecurityException when the roles with access could 
     *                             not be fetched for some reason
     */

    public boolean hasLoggedIn(String userName ) throws CwSecurityException; 
    
    /**
     * Method consults Security repos for protected users and returns the CwUser array of users
     *
     * @return Array of CwUser objects of all users that are logged in.
     *
     * @throws CwSecurityException when the roles with access could 
     *                             not be fetched for some reason
     */
    public CwUser[] getAllLoggedInUsers() throws CwSecurityException;

    /**
     * Method consults Security repository for
     * protected users and returns the CwUser array of users that
     * are not logged in but still stored in CwUserConnection table.
     *
     * @return Array of CwUser objects.
     *
     * @throws CwSecurityException when the roles with access could 
     *                             not be fetched for some reason
     */
    public CwUser[] getNotLoggedNotCleanedUsers() throws CwSecurityException;


    /**
     * Method consults Security repository to determine when a user is logged in
     *
     * @param username UserName for which information is to fetched
     * @param sessionId sessionId for which information is to fetched
     *
     * @return Calendar object not null if user with sessionId is logged in
     * 		Null object otherwise.
     *
     * @throws CwSecurityException when the roles with access could 
     *                             not be fetched for some reason
     */
    public Calendar getLoggedInTime(String username, int sessionId) throws CwSecurityException;


    /**
     * Method consults Security repos for User Context 
     * corresponding to the userName
     *
     * @param userName UserName for which the user context details are to be fetched from the repository.
     *
     * @return Vector of SessionContext objects
     *
     * @throws CwSecurityException when the roles with access could 
     *                             not be fetched for some reason
     */
    public Vector getUserContext(String userName) throws CwSecurityException;
    
    /**
     * This method gets the user context details for this userName and session id
     * from the repository.
     * @param userName UserName for which the user context details are to be fetched from the repository.
     * @param sessionID For which if the user is logged in, the user context details are to be fetched
     *
     * when there is no entry for the sessionID, then this method
     * returns null
     * @throws CwSecurityException whenever the operation could not be completed for some 
     */
    public CwSessionContext getUserContextForSession
    	(String userName, int sessionID) throws CwSecurityException;

    /**
     * This method adds this user session details to the context of 
     * the session for that user already stored in the repository.
     *
     * @param userName UserName for which the user context details are to be fetched from the repository.
     * @param sessionContext preference object, i.e the SessionContext which has to be set for the userName
     *
     * @throws CwSecurityException when the sessionContext could not be created in the repository
     */
    public void storeUserContext(
	String userName,
	CwSessionContext sessionContext) throws CwSecurityException;

    /**
     * This method deletes this sessionContext for the user's session (i.e,
     * shared preferences , set by the user for e.g. deleteConnectorAgent on shutdown,
     * autoreleaseOnMessageSend preferences)
     *
     * @param userName UserName for which the datas are to be deleted.
     * @param sessionID sid of the session for which the preferences are to be deleted.
     *
     * @return sessionContext corresponding with the sessionId (user, sid)
     *         null if there is no preference set for that sid
     *
     * @throws CwSecurityException whenever th operation could not be completed for some 
     */
    public CwSessionContext deleteUserContext(String userName, int sessionID) throws CwSecurityException;

     /**
     * Method consults Security repos for to fetch all the 
     * users who have not logged out correctly.
     *
     * @return Clean-up information for the user session connection objects that have to be removed.
     *
     * @throws CwSecurityException when the users could 
     *                             not be fetched for some reason
     */
    
    public CwSecurityCleanUp getSecurityCleanUp () throws CwSecurityException;

    /**
     * This method is used to persist an entire set of Security information
     * into the repository. If the replace boolean is true, then the existing
     * Security information is deleted from the repository, then replaced with
     * the given info. If replace is false, then only new users,
     * roles and privileges are added.
     *
     * @param securityInfo The new Security Information
     * @param replace true = replace existing repository with this info,
     *                false = append to existing repository information
     *
     * @throws CwSecurityException If <b>anything</b> goes wrong
     */
    public void readSecurityXML(Security securityInfo, boolean replace) throws CwSecurityException;

    /**
     * This method is used to generate XML from all of the Security information
     * found in the repository.
     * <br>Notes:
     *  <li> Generates the complete XML for the SECURITY section (users, roles and priviliges). </li>
     *
     * @throws CwSecurityException If <b>anything</b> goes wrong
     */
    public String generateSecurityXML() throws CwSecurityException;

    /**
     * This method is used to persist an entire set of RoleMembership information
     * into the repository. If the replace boolean is true, then the existing
     * Membership information is deleted from the repository, then replaced with
     * the given info. If replace is false, then only new users,
     * roles and privileges are added.
     *
     * @param roleMemberInfo The new Role Membership Information
     * @param replace true = replace existing repository with this info,
     *                false = append to existing repository information
     *
     * @throws CwSecurityException If <b>anything</b> goes wrong
     */
    public void readRoleMembershipXML(RolesForMembership roleMemberInfo, boolean replace) throws CwSecurityException;


    /**
     * This method is used to generate Role Membership XML from all of the Role Membership information
     * found in the repository.
     *
     * @throws CwSecurityException If <b>anything</b> goes wrong
     */
    public String generateRoleMembershipXML() throws CwSecurityException;

    /**
     * Log message to server's log if one exists.  Otherwise log with CxContext.msgs
     *
     * @param userName User on whose behalf the message is logged.
     * @param msg To be written to stdout and log if one exists
     */
    public void logMsg(String userName, String msg);

    /**
     * This method is used to get the number of active Sessions(user lined logged in for this user)
     * 
     * @param userName User whose sessions are counted.
     * 
     * @return returns the number of active sessions
     */
    public int getNumberOfAactiveSessions(String userName)throws CwSecurityException;
    
    /**
     * Log message to server's log if one exists.  Otherwise log with CxContext.msgs
     *
     * @param userName User on whose behalf the message is logged.
     * @param exObject Exception within CxExceptionObject that should be in log.
     */
    public void logMsg(String userName, CxExceptionObject exObject);

    /**
     * A method to create unique session Id for a user.
     * 
     * @param userName User for whom the session id is created.
     * @return Unique sessionId for the user
     * 
     * @throws CwSecurityException
     */
    public int  generateSessionId(String userName) throws CwSecurityException;	

    /**
     * This method is used to get the set of all accessible components to the user roles, 
     * for the given object type, operation.
     *
     * @param roleName 
     * @param object_type 
     * @param operation_id
     * @return Array of components corresponding to which the user role has access.
     *
     * @throws CwSecurityException
     */
	public String[] GetAllAccessibleComponents(String roleName,
						  int object_type, 
						  int operation_id ) throws CwSecurityException;

    /**
     * Determines the valid object names (secured ones).
     *
     * @param object_type 
     * @param operation_id 
     *
     * @return Array of secured object names.
     *
     * @throws CwSecurityException
     */
	public String[] GetDistinctSecuredComponents(int object_type,
						    int operation_id) throws CwSecurityException;	

}
