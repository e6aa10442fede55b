/*
 * Implements the shared part of a security administration service: it validates input, reads and
 * writes roles, role memberships and access-control entries through the repository classes, and
 * tracks each user's login sessions in memory. Most admin operations follow one path: an optional
 * trace on entry, parameter checks through the protected check methods, existence checks on
 * repository objects, the write or delete, then an audit entry through logMsg. Repository failures
 * are wrapped in CwSecurityException carrying a numbered message. Session state lives in one
 * static table keyed by user name whose values are vectors of session contexts, shared by every
 * instance. storeUserContext, deleteUserContext, generateSessionId and the logged-in queries all
 * read and change that same table, and XML import and export go through entity objects and a
 * serializer.
 */
package Server.SecurityServices;

import PrineVel.CxConfigException;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxLogging;
import PrineVel.CxMsgFormat;
import PrineVel.CxVector;
import PrineVel.EngineGlobals;
import PrineVel.EngineInterface;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.Tracing.Trace;
import PrineVel.Tracing.TraceObject;

import Server.RepositoryServices.ReposACL;
import Server.RepositoryServices.ReposMembership;
import Server.RepositoryServices.ReposRole;
import Server.RepositoryServices.ReposSysInfo;
import Server.SecurityServices.AuditTrail.CwSecurityAudit;
import Server.SecurityServices.AuditTrail.CwSecurityAuditToFile;
import Server.SecurityServices.UserRegistry.Database.CwDBSecurityUser;

import com.ibm.btools.entity.RoleMemberShip.RolesForMembership;
import com.ibm.btools.entity.Security.Security;
import com.ibm.btools.orion.XmlSerializer;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class CwAdminServiceBaseProvider implements CwAdminService {

	/** The copyright statement */
	public final static String copyrights =
		"Licensed Material - Property of IBM " +
		"IBM(R) ValreDor(R) Servers(R) Version 4.1, 5724-C10. " +
		"(C) Copyright IBM Corp. 1997-2002 - All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	// access to the message handler
	protected CxMsgFormat msg = CxContext.msgs;
   /** the trace name given to the CW_TRACE filter */
   protected static final String SECURITY_TRACE_NAME="Admin Service";

	/** a TraceHandle for printing trace */
   protected Trace trace;
   /**
    * Derived from trace, so it is non-null only when trace is too; isTraceEnabled tests it, which
    * keeps guarded printTrace calls from touching a null trace.
    */
   protected TraceObject traceObject;

   /** a hashTable that keeps login sessionContext objects for each user */
	protected static Hashtable userContextMap = new Hashtable();
	/**
	 * Stays null if the engine lookup in the constructor throws, because it is created inside the
	 * same try block after that lookup.
	 */
	protected CwSecurityCleanUp securityCleanUp = null;
	static protected String defaultLoggingTurnedOn = "true";
	static protected String defaultLogMessageTo = "FILE";
	static protected String defaultSecurityLogFileName =
	                                 "InterchangeSystemSecurity.log";

	/**
	 * Destination of audit entries written by both logMsg overloads; created at the end of the
	 * constructor outside the try, so it exists even when engine setup fails.
	 */
	CwSecurityAudit securityAuditTrail;
	/**
	 * Only the exact value "false" suppresses audit writes in logMsg(String, String); the empty
	 * default lets those writes through.
	 */
	String isLogging = "";

	/**
	 * Wires tracing, the clean-up helper and the audit trail. When there is no engine, trace and
	 * traceObject stay null, which makes every isTraceEnabled call return false so no trace is
	 * attempted.
	 */
	public CwAdminServiceBaseProvider()
	{
      try
      {
         EngineInterface engine = EngineGlobals.getEngine();
         if( engine != null )
         {
            //Acquire my TraceHandle
            trace = (Trace)engine.getInterchangeObject("TraceHandle");

            // The trace object looked up under SECURITY_TRACE_NAME holds the level filter that
            // isTraceEnabled consults.
            traceObject = trace.getMyTraceObject(SECURITY_TRACE_NAME);
         }
         securityCleanUp =  new CwSecurityCleanUp();
      }
      catch( InterchangeExceptions engineEx)
      {
      	// Engine failures are only logged with message 2153, so construction still succeeds;
      	// securityCleanUp then stays null while the audit trail below is still created.
      	CxContext.log.logMsg(msg.generateMsg(2153,
         			4, engineEx.getMessage() ));
      }
      securityAuditTrail = new CwSecurityAuditToFile();
	}


	/**
	 * Does nothing beyond tracing the flag at level 3; no authorization state is changed here.
	 */
	public void checkAuthorizations(boolean check) throws CwSecurityException {
		if (isTraceEnabled(3) ) {
			printTrace("SecAdmin:checkAuthorizations called: " + check );
		}
	}

	/**
	 * Creates a role after validating both fields. The name is checked first and trimmed
	 * afterwards, so a padded name such as " Ops " passes checkRoleName on its trimmed length and
	 * is stored as "Ops".
	 */
	public void createRole (String roleName, String description)
		throws CwSecurityException
	{
		if (isTraceEnabled(3) == true) {
					printTrace("SecAdmin:CreateRole called: roleName - " +
								roleName +
								", description - " +
								description);
		}

		checkRoleName(roleName);
		checkRoleDescription(description);
	 	roleName = roleName.trim();

		try {
		   	ReposRole reposRole = new ReposRole(roleName, description);
            // A duplicate role is rejected with 81029 instead of being overwritten by write().
            if (reposRole.exists() == true) {
			   throw new CwSecurityException(
					msg.generateMsg(81029,
					6) );
   		    }
		   	reposRole.write();
		   	Vector opt = new Vector(1);
		   	opt.add(roleName);
		   	// Success is audited through the String overload, which writes unless isLogging is
		   	// "false".
		   	logMsg("admin", CxContext.msgs.generateMsg(
		   			81107, 2, opt).getFormattedMsg());

       	}
		catch (RepositoryException re) {
			Vector opt = new Vector(1);
		   	opt.addElement(re.getMessage());
		   	// The failure path passes the message object itself, so it goes through the overload
		   	// that writes only when security and auditing are both on.
		   	logMsg("admin", msg.generateMsg(
			 	81030, 6, opt));
		   	throw new CwSecurityException(
			 	msg.generateMsg(81030,
			 	6, opt));
		}

		if (isTraceEnabled(3) == true) {
				printTrace("Leaving SecAdmin:CreateRole");
		}
	}

	/**
	 * Deletes a role together with its memberships and ACL entries. The name "Administrator",
	 * compared after trimming, is refused with 81059 so that role can never be removed.
	 */
	public void deleteRole (String roleName) throws CwSecurityException {
		if (isTraceEnabled(3) == true) {
			printTrace("DeleteRole called " + roleName );
		}

		checkRoleName(roleName);
		if ("Administrator".equals(roleName.trim()) ) {
			Vector opt = new Vector(1);
		   	opt.addElement( roleName  );
			throw new CwSecurityException(
						msg.generateMsg(81059,
						6, opt) );
		}

		try{
			ReposRole  deleteRole = new ReposRole();
			deleteRole.setRoleName(roleName);

			// A missing role is reported with 81041, the same "role not found" message used by
			// getRoleDescription, updateRoleDescription and addMemberToRole.
			if ( deleteRole.exists() == false) {
				Vector opt = new Vector(1);
				opt.addElement( roleName  );
				throw new CwSecurityException(
				msg.generateMsg(81041 ,
				6, opt) );
			}

		// Delete from Membership
			ReposMembership  deleteMembership = new ReposMembership();
			// Membership rows and ACL entries for the role are removed before the role record
			// itself, and each removal runs only if such rows exist, so a role with no members or
			// grants still deletes cleanly.
			if(deleteMembership.existsRole(roleName)) {
				deleteMembership.removeRole(roleName);
		   	}

		// Delete from ACL
			ReposACL deleteRoleFromACL = new ReposACL();
			if(deleteRoleFromACL.existsRole(roleName)) {
				deleteRoleFromACL.deleteRole(roleName);
		   	}

		  	deleteRole.delete();
		  	Vector opt = new Vector(1);
		   	opt.add(roleName);
		   	logMsg("admin", CxContext.msgs.generateMsg(
		   			81108, 2, opt).getFormattedMsg());

		}
		catch(RepositoryException re){

		 	Vector opt = new Vector(1);
		   	opt.addElement(re.getMessage());
		   	logMsg("admin", CxContext.msgs.generateMsg(
			 	81031, 6, opt).getFormattedMsg());
		   	throw new CwSecurityException(
			 	msg.generateMsg(81031,
			 	6, opt));

		}
		if (isTraceEnabled(3) == true) {
			printTrace("leaving DeleteRole");
		}
	}

// * public getRoleDescription
	public String getRoleDescription(String roleName) throws CwSecurityException
	{
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:getRoleDecription called: "
						+ roleName);
		}

		checkRoleName(roleName);
		String returnValue;
		try{
			ReposRole aRole = new ReposRole();
			aRole.setRoleName( roleName );
			if ( aRole.exists() == false ) {
			Vector v= new Vector(1);
			v.addElement( roleName  );
			throw new CwSecurityException(
			msg.generateMsg( 81041 ,
			6, v) );
			}
			returnValue = aRole.retrieveRoleDescription(roleName);
	    	}

		catch(RepositoryException re){
      		Vector v = new Vector(2);
	  		v.addElement( roleName );
	  		v.addElement( re.getMessage() );
	  		throw new CwSecurityException(
			msg.generateMsg(81032,
			6, v) );
		}

	if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:getRoleDescription returning: "
						+ returnValue);
	}
	return  returnValue;
	}

	/**
	 * Replaces a role's description. The new description is set on the object before the existence
	 * check, and update() is only reached when the role exists, so an unknown name never creates a
	 * record.
	 */
	public void updateRoleDescription(String roleName, String description)
	                                                 throws CwSecurityException
	{
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:UpdateRoleDescription called: "
				+ "roleName - " + roleName
				+ ", description - " + description);
		}
		checkRoleName(roleName);
		checkRoleDescription(description);
		roleName = roleName.trim();
		try {
			ReposRole roleDetails = new ReposRole();
			roleDetails.setRoleName( roleName );
			roleDetails.setDescription(description);
			if ( roleDetails.exists() == false ) {
				Vector v= new Vector(1);
				v.addElement( roleName  );
				throw new CwSecurityException(
				msg.generateMsg( 81041 ,
				6, v) );
			}
			roleDetails.update();
		}
		catch( RepositoryException re ) {
	  		Vector v = new Vector(2);
	  		v.addElement( roleName );
	  		v.addElement( re.getMessage() );
	  		throw new CwSecurityException(
			msg.generateMsg(81033,
			6, v) );
		}
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:updateRoleDescription returning. ");
		}
	}

	/**
	 * Passes the repository's name array through unchanged; only repository failures are
	 * translated, into 81034.
	 */
	public String[] getAllRoleNames() throws CwSecurityException
	{
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:getAllRoleNames called");
		}
		try {
			ReposRole roleDetails = new ReposRole();
			return roleDetails.retrieveAllRoleNames();
		}

		catch( RepositoryException re ) {
	  		Vector v = new Vector(1);
	  		v.addElement( re.getMessage() );
	  		throw new CwSecurityException(
			msg.generateMsg(81034,
			6, v) );
		}

	}

// * public getAllRoles
	public CwRole[] getAllRoles() throws CwSecurityException
	{
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:getAllRoles called");
		}
		CwRole[] returnArray = null;
		try {
			ReposRole reposrole=new ReposRole();
			Vector roleVector = reposrole.retrieveAsAVector ();
			int size = roleVector.size();
			if (size <= 0) {
				return returnArray;
			}
			returnArray = new CwRole[size];
            // copyInto needs the array to be at least the vector's size and its element type to
            // accept each element; the repository vector is expected to hold CwRole objects.
            roleVector.copyInto(returnArray);

		}
		catch (RepositoryException re){
			Vector v = new Vector(1);
			v.addElement(re.getMessage());
			throw new CwSecurityException(
				msg.generateMsg(81035,
				6, v) );
		}
		if (isTraceEnabled(3) == true) {
			printTrace("leaving SecurityAdmin:getAllRoles");
		}
		return returnArray;
	}

// * public Hashtable getUserContextMap
	public Hashtable getUserContextMap() {
		return userContextMap;
	}

// * public storeUserContext
	public synchronized void storeUserContext(String userName,
			  				CwSessionContext newUserContext )
			  				throws CwSecurityException {
        try {
			if(userContextMap.containsKey(userName)) {
				Vector valueVector = (Vector)userContextMap.get(userName);
				valueVector.add(newUserContext);

			} else {
				Vector valueVector = new Vector();
				valueVector.add(newUserContext);
				userContextMap.put(userName, valueVector);

		    }
		}
		catch (Exception e) {
			Vector v = new Vector(1);
		   	v.addElement(userName);
			throw new CwSecurityException(
				msg.generateMsg(81001,
					6, v) );
		}
	}

// * public deleteUserContext
	public synchronized CwSessionContext
				deleteUserContext(String userName, int sessionId)
	                               throws CwSecurityException {
		CwSessionContext sessionContext = null;
		boolean found=false;
		try {
			Vector valueVector = (Vector)userContextMap.get(userName);
			int size = valueVector.size();
			// Scans the user's vector for the id; removal breaks out right away, so the loop never
			// reads past an index that shifted after remove(i).
			for (int i=0; i < size; i++) {
				sessionContext = (CwSessionContext)valueVector.get(i);
				if( sessionContext.getSessionId() == sessionId ) {
					found=true;
					// The user's key stays in the table even after the last session is removed,
					// which is why hasLoggedIn still returns true and getNotLoggedNotCleanedUsers
					// can list such users.
					valueVector.remove(i);
					break;
                }
			}
			// A plain Exception is thrown only to reach the shared catch block and turn "not
			// found" into 81002.
			if (found == false) { throw new Exception(); }
			return sessionContext;
		}
		catch (Exception e) {
			Vector v = new Vector(1);
		    v.addElement(userName);
		    throw new CwSecurityException(
				msg.generateMsg(81002,
					6, v) );
        }
	}

// addMemberToRole
	public void addMemberToRole(String roleName, String userName)
		throws CwSecurityException {
		// The "guest" name is refused in any letter case with 81133, before tracing or any other
		// check.
		if ( "guest".equalsIgnoreCase(userName) ) {
			throw new CwSecurityException(
				msg.generateMsg(81133,
					6) );
		}
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:AddMemberToRole called: "
		 		+ "role-" + roleName + ", username - " + userName);

		}

		checkRoleName(roleName);
		checkUserName(userName);

		try {
			CwDBSecurityUser user = new CwDBSecurityUser();
			user.setUserName(userName);
			if ( user.exists() == false) {
				Vector opt = new Vector(1);
				opt.addElement( userName  );
				throw new CwSecurityException(
					msg.generateMsg(81040 ,
					6, opt) );
			}
			ReposRole  role = new ReposRole();
			role.setRoleName(roleName);
			if ( role.exists() == false) {
				Vector opt = new Vector(1);
				opt.addElement( roleName  );
				throw new CwSecurityException(
				msg.generateMsg(81041 ,
				6, opt) );
			}

			ReposMembership retrieveMemberShip=new ReposMembership();
			retrieveMemberShip.setRoleName(roleName);
			retrieveMemberShip.setUserName(userName);
			// An existing membership is an error here rather than a silent no-op, so adding the
			// same pair twice fails on the second call.
			if ( retrieveMemberShip.exists() == true) {
				Vector opt = new Vector(2);
				opt.addElement( userName  );
				opt.addElement( roleName );
				throw new CwSecurityException(
				msg.generateMsg(81042,
				6, opt) );

			}
			retrieveMemberShip.write();
			Vector opt = new Vector(2);
			opt.add( roleName );
			opt.add( userName );
			logMsg("admin" , CxContext.msgs.generateMsg(
			81113, 2, opt).getFormattedMsg());

		}
     
		catch (RepositoryException re) {
		   Vector opt = new Vector(3);
		   opt.addElement( userName  );
		   opt.addElement( roleName  );
		   opt.addElement( re.getMessage() );
		   logMsg("admin" , CxContext.msgs.generateMsg(
		   81036, 6, opt).getFormattedMsg());
		   throw new CwSecurityException(
		   msg.generateMsg(81036,
		   6, opt) );

		}

    }

    /**
     * Removes one user from one role. Unlike addMemberToRole, the missing-user (81040) and
     * missing-membership (81068) failures are audited before being thrown, as is a repository
     * failure (81037).
     */
    public void removeMemberFromRole(String roleName, String userName)
		throws CwSecurityException {
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:removeMemberFromRole called: "
			+ "role-" + roleName + ", username - " + userName);
		}
	    checkUserName(userName);
	    checkRoleName(roleName);
	    // checkRoleExists runs before the user lookup, so an unknown role is reported with 81053
	    // even when the user is also unknown.
	    checkRoleExists(roleName);
	    try{
	    	CwDBSecurityUser user = new CwDBSecurityUser();
	    	user.setUserName(userName);
	    	if ( user.exists() != true) {
				Vector opt = new Vector(1);
				opt.addElement( userName );
				logMsg("admin" , CxContext.msgs.generateMsg(
				81040, 6, opt).getFormattedMsg());
				throw new CwSecurityException(
				msg.generateMsg(81040 ,
				6, opt) );
			}
			ReposMembership retrieveMemberShip = new ReposMembership();
			retrieveMemberShip.setUserName(userName);
			retrieveMemberShip.setRoleName(roleName);
			if (retrieveMemberShip.exists() == false ) {
				Vector opt = new Vector(2);
				opt.addElement( userName  );
				opt.addElement( roleName  );
				logMsg("admin" , CxContext.msgs.generateMsg(
				81068, 6, opt).getFormattedMsg());
				throw new CwSecurityException(
				msg.generateMsg(81068,
				6, opt) );

			}
			retrieveMemberShip.delete();
			Vector opt = new Vector(1);
			opt.add( roleName  );
			opt.add( userName  );
			logMsg("admin" , CxContext.msgs.generateMsg(
			81114, 2, opt).getFormattedMsg());

	    }

	    catch(RepositoryException e){
			Vector opt = new Vector(3);
			opt.addElement( userName  );
			opt.addElement( roleName  );
			opt.addElement( e.getMessage() );
			logMsg("admin" , CxContext.msgs.generateMsg(
			81037, 6, opt).getFormattedMsg());
			throw new CwSecurityException(
			msg.generateMsg(81037,
			6, opt) );

		}
    }

// getMembers
	public String[] getMembers(String roleName)
			  				    throws CwSecurityException {
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:getMembers called");
		}
		checkRoleName(roleName);
	    checkRoleExists(roleName);
		try{
			ReposMembership reposmember = new ReposMembership();
			return reposmember.retrieveRoleMembers(roleName);
		}
		catch(RepositoryException re){
			Vector v = new Vector(1);
			v.addElement(re.getMessage());
			throw new CwSecurityException(
				msg.generateMsg(81038,
				6, v) );
		}
	}

// * getRoles
	public String[] getRoles(String userName)
		                throws CwSecurityException {
		   if ( "guest".equals(userName) ) {
			   return new String[0];
		   }
		   if (isTraceEnabled(3) == true) {
				printTrace("SecurityAdmin:getRoles called: " + userName);
		   }
			checkUserName(userName);
	 		try {
				// getUser returning null is treated as an unknown user and reported with 81040.
				if ( getUser(userName) == null) {
					Vector opt = new Vector(1);
					opt.addElement( userName  );
					throw new CwSecurityException(
					msg.generateMsg( 81040 ,
					6, opt) );
				}
			ReposMembership reposmember = new ReposMembership();
			return reposmember.retrieveUserRoles(userName);
		}
		catch(RepositoryException re){
			Vector v = new Vector(2);
	  		v.addElement( userName );
	  		v.addElement( re.getMessage() );
	  		throw new CwSecurityException(
				msg.generateMsg( 81039 ,
				6, v) );

		}
	}


	/**
	 * Returns all role memberships as an array; when there are none this returns an empty array,
	 * unlike getAllRoles which returns null.
	 */
	public CwMembership[] getMembership() throws CwSecurityException {
        if (isTraceEnabled(3) == true) {
                printTrace("SecurityAdmin:getMembership called");
        }
		CwMembership[] returnArray = null;
        try {
			ReposMembership reposMembership=new ReposMembership();

			Vector membershipVector = reposMembership.retrieveAsAVector ();
            int size = membershipVector.size();

			if ( size <= 0 ) {
				return new CwMembership[0];
			}
			returnArray = new CwMembership[size];
			membershipVector.copyInto(returnArray);

        }
		catch(RepositoryException re){
   		  	Vector v = new Vector(1);
   		  	v.addElement(re.getMessage());
   		  	throw new CwSecurityException(
   				msg.generateMsg(81046,
   				6, v) );
   		}

		if (isTraceEnabled(3) == true) {
            printTrace("leaving SecurityAdmin:getMembership");
        }
		return returnArray;
	}

// GrantAccess
	public void GrantAccess( int objectType,
					  		 String objectName, int actionID, String roleName)
					  		 throws CwSecurityException {
		if (isTraceEnabled(3) == true) {
            printTrace( "Entering SecurityAdmin:GrantAccess: " +
                        objectType + ", " +
                        objectName + ", " +
                        actionID + ", " +
                        roleName );
		}
		Vector message;

		checkComponentType(objectType);

		checkOperationID (objectType, actionID);

		// Names for the type and the operation are looked up only after checkOperationID, so the
		// lookup always receives a pair that passed validation.
		String permission = CwConstants.getOperationName(objectType, actionID);
		String object = CwConstants.getComponentName(objectType);

		checkComponentName(objectName);

		checkRoleName(roleName);
	    checkRoleExists(roleName);

	    try{
			ReposACL reposacl=new ReposACL(objectName, objectType, actionID, roleName);
			// Granting an existing entry is not an error: an informational 81132 goes to the
			// system log, not the audit trail, and the method returns normally.
			if (reposacl.exists()== true){
				message = new Vector(1);
			    message.addElement( roleName );
			    message.addElement( objectName );
			    message.addElement(new Integer(objectType).toString());
			    CxContext.log.logMsg(CxContext.msgs.generateMsg(
			    81132,
						    2, message));
			}
		    else{
				reposacl.write();
				Vector opt = new Vector(4);
				opt.add( roleName  );
				opt.add( permission  );
				opt.add( objectName );
				opt.add( object );
				logMsg("admin" , CxContext.msgs.generateMsg(
				81115, 2, opt).getFormattedMsg());

			}
         
        }
        catch(RepositoryException e){

			// The failure message receives five arguments: role, action id, object name, object
			// type and the repository's message.
			Vector opt = new Vector(5);
			opt.addElement( roleName );
			opt.addElement( new Integer(actionID) );
			opt.addElement( objectName );
			opt.addElement( new Integer(objectType) );
			opt.addElement( e.getMessage());
			logMsg("admin", CxContext.msgs.generateMsg(
		    81048,
		    6, opt).getFormattedMsg());
		    throw new CwSecurityException(
		    msg.generateMsg(81048,
					 6, opt));
		}

	 	if (isTraceEnabled(3) == true) {
      	            printTrace("Leaving SecurityAdmin:GrantAccess");
        }
	}

// RevokeAccess
	public void RevokeAccess( int objectType,
						  	  String objectName,
						  	  int actionID,
						  	  String roleName)
						      throws CwSecurityException {
       if (isTraceEnabled(3) == true) {
      	printTrace( "SecurityAdmin:RevokeAccess called - " + roleName);
        }
		checkComponentType(objectType);

		checkOperationID (objectType, actionID);
		String permission = CwConstants.getOperationName(objectType, actionID);
		String object = CwConstants.getComponentName(objectType);

		checkComponentName(objectName);

		checkRoleName(roleName);
		checkRoleExists(roleName);
		try{
			ReposACL reposacl=new ReposACL(objectName, objectType, actionID, roleName);
			if ( reposacl.exists()!= true){
			  	Vector v = new Vector(4);
			  	v.addElement( roleName );
			  	v.addElement( new Integer(actionID) );
			  	v.addElement(objectName);
			  	v.addElement(new Integer(objectType));
			  	throw new CwSecurityException(
			  	msg.generateMsg(81050,
				6, v) );
			}
			else{
				reposacl.delete();
				Vector opt = new Vector(4);
				opt.add( roleName  );
				opt.add( permission  );
				opt.add( objectName );
				opt.add( object );
				logMsg("admin" , CxContext.msgs.generateMsg(
				81116, 2, opt).getFormattedMsg());
			}
		}
		catch(RepositoryException re){
			// The argument order here is role, object name, action id, type, cause, which differs
			// from the order GrantAccess uses for its failure message.
			Vector v = new Vector(5);
			v.addElement(roleName);
			v.addElement(objectName);
			v.addElement( new Integer(actionID) );
			v.addElement( new Integer(objectType) );
			v.addElement(re.getMessage());
			logMsg("admin", CxContext.msgs.generateMsg(
			 81049, 6, v).getFormattedMsg());
			throw new CwSecurityException(
			msg.generateMsg(81049,
			6, v) );
		}

        if (isTraceEnabled(3) == true) {
        	printTrace("leaving SecurityAdmin:RevokeAccess");
        }
	}

// getsecurabletypes
	public CwSecureComponent[] getSecurableComponents()
	                                          throws CwSecurityException {
        if (isTraceEnabled(3) == true) {
           printTrace("SecurityAdmin:getSecurableComponents called");
        }

		CwSecureComponent[] returnArray =
					new CwSecureComponent[CwAdminService.OBJTYPE_STRINGS.length];
		for (int cnt=0; cnt<CwAdminService.OBJTYPE_STRINGS.length; ++cnt) {
			returnArray[cnt] = new CwSecureComponent(cnt + 1, CwAdminService.OBJTYPE_STRINGS[cnt]);
		}

		return returnArray;
	}

// getsecurableopertaions
	public CwOperation[] getSecurableOperations(int objectType) throws CwSecurityException {
        if (isTraceEnabled(3) == true) {
           printTrace("SecurityAdmin:getSecurableOperations called");
        }
		String[] inputArray =  CwConstants.operationList[objectType];
		// First pass counts the non-empty entries so the result array has no gaps; the second pass
		// fills it using k as the write position.
		int totalSize = 0;
		for(int i=0, l=inputArray.length; i < l; i++){
            if (!"".equals(inputArray[i])){
        	   totalSize++;
            }
		}
		CwOperation returnArray[] =  new CwOperation[totalSize];
		int i = 0;
		int k = 0;
		for(i=0, k=0; i < inputArray.length; i++){
            if ("".equals(inputArray[i])){
                continue;
            }else{
            	int oppid = i;
				String entry = inputArray[i];
				String token, operationName;
				operationName = "";
				// the first "_"-separated token is dropped, the rest are rejoined
    	        StringTokenizer st = new StringTokenizer(entry, "_");
    	        // count tracks how many tokens remain so a "_" is added only between kept tokens;
    	        // for example "X_READ_ONLY" gives tokens X, READ, ONLY, X is dropped, and the
    	        // result is "READ_ONLY" with no trailing separator.
    	        int count = st.countTokens();
    	        token = st.nextToken();
    	        count--;
    	        while (st.hasMoreTokens() ){
            	   	token  = st.nextToken();
                    operationName = new StringBuffer().append(operationName).append(token).toString();
                   	count--;
                   	if (count > 0){
					    operationName = new StringBuffer().append(operationName).append("_").toString();
					  }
    	        }
                returnArray[k] = new CwOperation(oppid,operationName);
                k++;
	        }
		}
	   return returnArray;
	}

// query for access
	public boolean QueryAccess(int objectType,
								   String objectName,
								   int actionID,
								   String roleName)
								   throws CwSecurityException {
		if (isTraceEnabled(3) == true) {
          	printTrace("SecurityAdmin:QueryAccess called");
		}

        checkComponentType(objectType);

        checkOperationID (objectType, actionID);

        checkComponentName(objectName);

		checkRoleName(roleName);
	    checkRoleExists(roleName);

		String trimmedRole = roleName.trim();
		// "Administrator" is granted every operation without consulting the ACL; the comparison
		// uses the trimmed name, while the ACL lookup below uses the name as passed.
		if ( trimmedRole.equals( "Administrator" ) ) {
			return true;
	    }

		try {
			ReposACL reposacl=new ReposACL();
			reposacl.setObjType ( objectType);
			reposacl.setObjName ( objectName );
			reposacl.setActionID( actionID);
			reposacl.setRoleName( roleName );
			// The result is simply whether an entry with exactly these four values exists; there
			// is no matching by wildcard or by type alone.
			return reposacl.exists();
		}
		catch (RepositoryException re ){
			Vector v =new Vector(1);
			v.addElement(re.getMessage());
			throw new CwSecurityException(
				msg.generateMsg(81052,
				6, v) );
		}
	}

	//--- Returns the Roles which have access on an Object.
	public String[] getRolesWithAccess( int objectType,
							  	  		String objectName,
							  	  		int actionID )
							  	  		throws CwSecurityException {
      if (isTraceEnabled(3) == true) {
      	printTrace("SecurityASdmin:getRolesWithAccess called");
      }

      checkComponentType(objectType);

      checkOperationID (objectType, actionID);
      
	  String trimmedCompName = objectName;	
	
	   // create operations are looked up without a component name
      if(CwSecurityUtility.checkCreate(objectType,actionID)){
      	trimmedCompName = "";	
      }else{
          checkComponentName(trimmedCompName);
	  }     
      
try {
    ReposACL reposACL=new ReposACL();
    return reposACL.QueryAccessRoles(objectType,trimmedCompName,actionID);
    }
    catch(RepositoryException re){
    Vector v = new Vector(1);
    v.addElement( re.getMessage() );
    throw new CwSecurityException(
    msg.generateMsg(
    81064,
    6,v) );
    }
    }

	//--- Returns the Distinct Securable Objects Defined in table.
	public String[] getSecuredObjectNames(int objectType) throws CwSecurityException {
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityASdmin:getSecuredObjectNames called");
		}
		checkComponentType(objectType);

 		try {
			ReposACL reposACL = new ReposACL();
 			return reposACL.retrieveObjectNames(objectType);
    	}
		catch(RepositoryException re){

 	  		Vector v = new Vector(1);
 	  		v.addElement( re.getMessage() );
 	  		throw new CwSecurityException(
				msg.generateMsg( 81064 ,
				6,v) );

        }

	}

// getSecuredComponents
	public CwSecuredComponents[] getSecuredComponents() throws CwSecurityException {
			if (isTraceEnabled(3) == true) {
                printTrace("SecurityAdmin:getSecuredComponents called");
         }
		CwSecuredComponents[] returnArray = null;
        try {
			ReposACL reposACL=new ReposACL();
            Vector aclVctr = reposACL.retrieveAsAVector();
            int size = aclVctr.size();
            if ( size <= 0 ) {
				return new CwSecuredComponents[0];
			}
			returnArray = new CwSecuredComponents[size];
            aclVctr.copyInto(returnArray);
        }catch(RepositoryException re){
			Vector v = new Vector(1);
			v.addElement(re.getMessage());
            throw new CwSecurityException(
				msg.generateMsg(81060,
				6, v) );

      	  }
		if (isTraceEnabled(3) == true) {
            printTrace("leaving SecurityAdmin:getSecuredOperations");
      }
	return returnArray;
	}

// deleteObject
	public void deleteObject (int objectType, String objectName) throws CwSecurityException {
		if (isTraceEnabled(3) == true) {
			printTrace("DeleteObject called " + objectName );
        }

		        try{
		                ReposACL deleteObject = new ReposACL();
		                if(deleteObject.existsObject(objectType, objectName)){
		                        // Delete from ACL
					deleteObject.deleteObject(objectType, objectName);
		        	}

			}catch(RepositoryException re){
				Vector v = new Vector(1);
				v.addElement(re.getMessage());
                throw new CwSecurityException(
                		msg.generateMsg(81073,
                		6, v) );

			}
		if (isTraceEnabled(3) == true) {
            printTrace("leaving DeleteObject");
        }
	}
/********************Check the validity of the input parameters ***********/

	protected void checkUserName(String userName)
								throws CwSecurityException
	{
		if (( userName == null )  ||
					!((userName.trim().length() > 0) & (userName.trim().length() < 80 )  ))
		{
				throw new CwSecurityException(
							msg.generateMsg(81044,
							6) );


		}
	}

	/**
	 * Optional value: null and "" pass outright. Anything else must have a trimmed length of 1 to
	 * 1023, so a value of only spaces fails with 81054 even though "" passes.
	 */
	protected void checkDN(String value) throws CwSecurityException {
      if (value == null) {
		  return;
   	  }

	  if (value.length() == 0) {
		  return;
      }

 	  if (	value == null  ||
			!( (value.trim().length() > 0) & (value.trim().length() < 1024 )  ))
	{
		throw new CwSecurityException(
		msg.generateMsg(81054, 6) );

	}
 	}

	/**
	 * Same pattern as checkDN with an 80-character limit: null and "" pass, other values need a
	 * trimmed length of 1 to 79, otherwise 81055.
	 */
	protected void checkCN(String value) throws CwSecurityException {
		if (value == null) {
			return;
		}

		if (value.length() == 0) {
			return;
    	}

	if ( value != null  &&
	     (value.trim().length() > 0) & (value.trim().length() < 80 )  )
	{
	} else {
		throw new CwSecurityException(
			msg.generateMsg(81055, 6) );

	}
	}

	/**
	 * Same rule as checkCN, reported with 81056 instead.
	 */
	protected void checkSN(String value) throws CwSecurityException {
		if (value == null) {
			return;
		}

		if (value.length() == 0) {
			return;
		}

		if ( value != null  &&
			 (value.trim().length() > 0) & (value.trim().length() < 80 )  )
		{
		} else {
			throw new CwSecurityException(
				  msg.generateMsg(81056, 6) );

	}
    }

	/**
	 * Role names must be non-null with a trimmed length of 1 to 29; for example a 30-character
	 * name fails with 81057.
	 */
	protected void checkRoleName(String roleName) throws CwSecurityException
	{
		if (( roleName != null ) &&
				 roleName.trim().length() > 0 & roleName.trim().length() < 30 )
		{	}
		else {
		throw new CwSecurityException(
				msg.generateMsg(81057, 6) );

	}
    }

    /**
     * Descriptions are required: a trimmed length of 1 to 1999, so null or blank fails with 81061.
     */
    protected void checkRoleDescription(String description)	throws CwSecurityException
	{
		if( (description != null)  &&
		    (description.trim().length() > 0) &
			(description.trim().length() < 2000)  )
		{	}
		else {
			throw new CwSecurityException(
			msg.generateMsg(81061,
				6) );
		}
    }

	/**
	 * Public helper used by most role-based operations; an unknown role gives 81053 and a
	 * repository failure gives 81063 carrying the name and cause.
	 */
	public void checkRoleExists( String roleName ) throws CwSecurityException {
		try{
			ReposRole aRole= new ReposRole();
			aRole.setRoleName( roleName );
			if ( aRole.exists() == false) {
				Vector v= new Vector(1);
				v.addElement( roleName  );
				throw new CwSecurityException(
					msg.generateMsg( 81053 ,
					6, v) );
			}
		}
		catch ( RepositoryException re ){
			Vector v = new Vector(2);
			v.addElement(roleName  );
			v.addElement(re.getMessage());
			throw new CwSecurityException(
				msg.generateMsg(81063,
					6, v) );
		}

	}

	/**
	 * Component names need a trimmed length of 1 to 79; otherwise 81065.
	 */
	protected void checkComponentName( String componentName )
									throws CwSecurityException
	{
		if (componentName != null &&
			(componentName.trim().length() > 0 &
			 componentName.trim().length() < 80 ))
		 {}
		else {
			throw new CwSecurityException(
			msg.generateMsg( 81065,
			6) );
		 }
	 }

	/**
	 * Accepts types 1 through 8. checkOperationID has cases only for 1 through 7, so type 8 passes
	 * this check but is rejected there by its default branch with 81066.
	 */
	protected void checkComponentType(int type)	throws CwSecurityException {
		if ( type > 0 & type <=8 )
		{
		} else {
		throw new CwSecurityException(
			msg.generateMsg(81066,
				6) );
		}
	}

	/**
	 * Checks that actionID appears in the list of valid operations for the object type. Each case
	 * scans its own array from CwAdminService and throws 81067 with the action id and type when
	 * the id is absent.
	 */
	protected void checkOperationID(int objectType, int actionID) throws CwSecurityException {
		boolean found = false;

		// Every case follows the same steps with a different list, so adding a new object type
		// needs a new case here as well as a wider range in checkComponentType.
		switch (objectType) {
			case 1:
			for (int i = 0; i < CwAdminService.SERVER_VALID_OPS.length; i++) {
                if (actionID == CwAdminService.SERVER_VALID_OPS[i]) {
                	found = true;
                	break;
                }
            }

            if (!found) {
    			CxVector consistentParams = new CxVector(2);
    			consistentParams.addElement(new Integer(actionID));
    			consistentParams.addElement(new Integer(objectType));
    			throw new CwSecurityException( msg.generateMsg(81067, 6,consistentParams) );
            }

			break;

			case 2:
			for (int i = 0; i < CwAdminService.COLLABORATIONTEMPLATE_VALID_OPS.length; i++) {
            	if (actionID == CwAdminService.COLLABORATIONTEMPLATE_VALID_OPS[i]) {
                	found = true;
                	break;
                }
            }

            if (!found) {
    			CxVector consistentParams = new CxVector(2);
    			consistentParams.addElement(new Integer(actionID));
    			consistentParams.addElement(new Integer(objectType));
    			throw new CwSecurityException( msg.generateMsg(81067, 6,consistentParams) );
            }
			break;

			case 3:
			for (int i = 0; i < CwAdminService.COLLABORATION_VALID_OPS.length; i++) {
				if (actionID == CwAdminService.COLLABORATION_VALID_OPS[i]){
                    found = true;
                    break;
                }
            }

            if (!found) {
    			CxVector consistentParams = new CxVector(2);
    			consistentParams.addElement(new Integer(actionID));
    			consistentParams.addElement(new Integer(objectType));
    			throw new CwSecurityException( msg.generateMsg(81067, 6,consistentParams) );
            }
			break;

			case 4:
			for (int i = 0; i < CwAdminService.CONNECTOR_VALID_OPS.length; i++) {
               	if (actionID == CwAdminService.CONNECTOR_VALID_OPS[i]){
                	found = true;
                	break;
                }
            }

            if (!found) {
    			CxVector consistentParams = new CxVector(2);
    			consistentParams.addElement(new Integer(actionID));
    			consistentParams.addElement(new Integer(objectType));
    			throw new CwSecurityException( msg.generateMsg(81067, 6,consistentParams) );
            }
			break;

			case 5:
			for (int i = 0; i < CwAdminService.BUSOBJ_VALID_OPS.length; i++) {
                if (actionID == CwAdminService.BUSOBJ_VALID_OPS[i]){
                    found = true;
                    break;
                }
            }

            if (!found) {
    			CxVector consistentParams = new CxVector(2);
    			consistentParams.addElement(new Integer(actionID));
    			consistentParams.addElement(new Integer(objectType));
    			throw new CwSecurityException( msg.generateMsg(81067, 6,consistentParams) );
            }
			break;

			case 6:
			for (int i = 0; i < CwAdminService.MAPS_VALID_OPS.length; i++) {
                if (actionID == CwAdminService.MAPS_VALID_OPS[i]){
                    found = true;
                    break;
                }
            }

            if (!found) {
    			CxVector consistentParams = new CxVector(2);
    			consistentParams.addElement(new Integer(actionID));
    			consistentParams.addElement(new Integer(objectType));
    			throw new CwSecurityException( msg.generateMsg(81067, 6,consistentParams) );
            }
			break;

			case 7:
			for (int i = 0; i < CwAdminService.RELATIONSHIP_VALID_OPS.length; i++) {
                if (actionID == CwAdminService.RELATIONSHIP_VALID_OPS[i]){
                    found = true;
                    break;
                }
            }

            if (!found) {
    			CxVector consistentParams = new CxVector(2);
    			consistentParams.addElement(new Integer(actionID));
    			consistentParams.addElement(new Integer(objectType));
    			throw new CwSecurityException( msg.generateMsg(81067, 6,consistentParams) );
            }
			break;

			default:
			throw new CwSecurityException(
			msg.generateMsg(81066,
				6) );
		}
	}

	/**
	 * Passwords may not begin or end with a space, and the trimmed length must be 1 to 20; both
	 * failures use 81045, so the caller cannot tell which rule was broken.
	 */
	protected void validatePassword(String password)	throws CwSecurityException {
		if ( password.startsWith( " " ) ||
			 password.endsWith( " " ) ) {
			throw new CwSecurityException(
			msg.generateMsg(81045, 6) );
		}
		if(( password != null ) &&
			 (password.trim().length() > 0) & (password.trim().length() < 21)) {
		} else {
			throw new CwSecurityException(
					msg.generateMsg(81045,
					6) );

		}
	}

	/**
	 * Ensures the "CwAuthCheck" system setting exists. A failed retrieve is taken to mean it is
	 * missing, and a default of "off" is written; a failure while writing is only logged, so this
	 * method never throws.
	 */
	public void createCwAuthorizationCheck()
	{
		try{
			ReposSysInfo sysInfo = new ReposSysInfo();
			sysInfo.retrieve("CwAuthCheck");
		
		}catch( RepositoryException currentRe ){
			ReposSysInfo sysInfo = new ReposSysInfo("CwAuthCheck",
							 // default value is off for authorization check
							 "off" ,
							 // information for the sysInfo
							 "Valredor authorization checking");

			try{
			   sysInfo.write();
			}catch( RepositoryException re ){
               CxContext.log.logMsg	(re.getMessage() );
			}	
		}
	}

	/**
	 * Prefixes every line with ":" and writes under SECURITY_TRACE_NAME; callers guard it with
	 * isTraceEnabled, which is false whenever trace was not obtained.
	 */
	protected void printTrace(String message) {
		trace.write(SECURITY_TRACE_NAME, "", ":" + message);
	}

	/**
	 * True only when a trace object exists and it is enabled for the given level; every trace call
	 * in this class asks for level 3.
	 */
	protected boolean isTraceEnabled(int level) {
		if((traceObject != null) && (traceObject.isEnabled(level)))
			return true;
		else
			return false;
	}

	/**
	 * Convenience form that checks level 1.
	 */
	protected boolean isTraceEnabled() {
		return isTraceEnabled(1);
	}

	/**
	 * Tests only whether the user has a key in the session table, so a user whose sessions were
	 * all removed by deleteUserContext still counts as logged in.
	 */
	public boolean hasLoggedIn(String senderUserName) throws CwSecurityException {
		if(userContextMap.containsKey(senderUserName)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Produces one CwUser per session, not per user, so a user with two open sessions appears
	 * twice with different session ids.
	 */
	public CwUser[] getAllLoggedInUsers() throws CwSecurityException {
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:getAllLoggedInUsers called");
		}

		CwUser[] returnArray=null;
		try {
			Hashtable contextMap = getUserContextMap();
			Enumeration userNames = contextMap.keys();
			Vector returnVector = new Vector();

			while (userNames.hasMoreElements())
			{
				String userName = (String)userNames.nextElement();

				CwSessionContext aSessionContext = null;
				// The vector comes from the same table whose keys are being walked, so it is never
				// null here; an empty vector just contributes no entries.
				Vector userSessionVector = getUserContext(userName);
				int vsize = userSessionVector.size();
				for (int i=0; i < vsize; i++) {
					aSessionContext = (CwSessionContext)userSessionVector.elementAt(i);
					int sessionId = aSessionContext.getSessionId();
					Calendar timeLoggedIn = aSessionContext.getTimeLoggedIn();
					returnVector.add( new CwUser(userName, sessionId, timeLoggedIn) );
				}
			}
			returnArray = new CwUser[returnVector.size()];
			returnVector.copyInto(returnArray);

		}
		catch( Exception e ) {
			Vector v = new Vector(1);
			v.addElement(e.getMessage());
			throw new CwSecurityException(
				msg.generateMsg( 81004,
				6, v) );
		}

		if (isTraceEnabled(3) == true) {
			printTrace("leaving SecurityAdmin:getAllLoggedInUsers");
		}
		return returnArray;
     }//end of getAllLoggedInUsers

	/**
	 * Returns the helper made in the constructor, which is null if engine setup failed there; the
	 * catch wraps unexpected failures in 81009.
	 */
	public CwSecurityCleanUp getSecurityCleanUp() throws CwSecurityException {
		try {
			return securityCleanUp;
		}catch( Exception e ) {
			throw new CwSecurityException(
				msg.generateMsg( 81009,
				6, e.getMessage() ));
		}
     }

	/**
	 * Lists stored users that still have a key in the session table but no sessions left, which is
	 * the state deleteUserContext leaves behind. Returns null, not an empty array, when there are
	 * none.
	 */
	public CwUser[] getNotLoggedNotCleanedUsers() throws CwSecurityException {
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:getNotLoggedNotCleanedUsers called");
		}

		CwUser[] returnArray = null;
		Vector returnVector = new Vector();
		try {
			CwDBSecurityUser dbUser = new CwDBSecurityUser();


			Vector userVector = dbUser.retrieveAsAVector();
			int usize = userVector.size();
			for (int i=0; i < usize; i++) {
				CwUser aUser = (CwUser)userVector.elementAt(i);
				String userName = aUser.getUserName();
				// Users with no key at all are skipped, so someone who has never had a session
				// stored is not listed.
				if ((userContextMap.containsKey(userName)) && (((Vector)userContextMap.get(userName)).isEmpty())) {
					returnVector.add(aUser);
				}
			}
			int vsize = returnVector.size();
			if (vsize <= 0) {
				return returnArray;
			}

			returnArray = new CwUser[vsize];
			returnVector.copyInto(returnArray);

		}
		catch( RepositoryException re ) {
			Vector v = new Vector(1);
			v.addElement(re.getMessage());
			throw new CwSecurityException(
				msg.generateMsg(81004,
				6, v) );
		}

		// The trace text names getAllLoggedInUsers, so trace output from this method cannot be
		// told apart from that one by its exit line.
		if (isTraceEnabled(3) == true) {
			printTrace("leaving SecurityAdmin:getAllLoggedInUsers");
		}
		return returnArray;
	}

	/**
	 * Returns the live vector for the user, or null when the user has no key; callers such as
	 * getAllLoggedInUsers use it directly without copying.
	 */
	public Vector getUserContext(String userName)
					throws CwSecurityException {
		try {
			return (Vector)userContextMap.get(userName);
		}
		catch (Exception e) {
			Vector v = new Vector(1);
		    v.addElement(userName);
		    throw new CwSecurityException(
				msg.generateMsg( 81003,
				6, v) );
		}
	}

	/**
	 * Finds one session of a user by id. A missing id throws 81122 with the id and user name; an
	 * unknown user leads to a null vector, and that failure is reported as 81003.
	 */
	public CwSessionContext getUserContextForSession(
				String senderUserName, int sessionId)
				throws
				CwSecurityException {
		CwSessionContext retVal = null;
		try {
			Vector userSessionVector = (Vector)userContextMap.get(senderUserName);
			boolean found = false;
			int vsize = userSessionVector.size();
			for (int i=0; i < vsize; i++) {
				CwSessionContext aSessionContext = (CwSessionContext)userSessionVector.elementAt(i);
				if (aSessionContext.getSessionId() == sessionId) {
					retVal = aSessionContext;
					found = true;
					break;
				}
    		}
			if (!found) {
				Vector v = new Vector(2);
				v.addElement(Integer.toString(sessionId) );
				v.addElement(senderUserName);
				throw new CwSecurityException(
					msg.generateMsg( 81122,
						6, v) );
			}
			return retVal;
		}
		catch(CwSecurityException cse) {
			throw cse;
		}
		catch(Exception e) {
			Vector v = new Vector(1);
			v.addElement(senderUserName);

			throw new CwSecurityException(
				msg.generateMsg(81003,
					6, v) );
		}
	}

	/**
	 * Depends on getUserContextForSession to throw for an unknown user or session, so the result
	 * is never dereferenced from null.
	 */
	public Calendar getLoggedInTime(String userName, int sessionId)
			    			throws
			    			CwSecurityException {
	   	CwSessionContext userContext = getUserContextForSession(userName, sessionId);
		return userContext.getTimeLoggedIn();
	}

	/**
	 * Imports roles and ACL entries from a security entity. Validation failure gives 81016; any
	 * failure while writing, from either repository, becomes 81018 without the cause.
	 */
	public void readSecurityXML(Security security, boolean replaceExisting) throws CwSecurityException {
		//validate param 1
		try {
			security.validate();
		} catch (Exception e) {
			throw new CwSecurityException(
				msg.generateMsg(81016,
				6) );
		}
		try {
			ReposACL reposACL = new ReposACL();
			ReposRole reposRole = new ReposRole();
			// Roles are written before ACL entries, and replaceExisting is passed to both writers
			// unchanged.
			reposRole.writeFromXml(security, replaceExisting);
		    reposACL.writeFromXml(security, replaceExisting);
		} catch (Exception e) {
			throw new CwSecurityException(
				msg.generateMsg(81018,
				6) );
		}
	}

	/**
	 * Exports roles and ACL entries as one XML string, both added to a single security entity
	 * named "security" before it is serialized.
	 */
	public String generateSecurityXML() throws CwSecurityException {
		StringWriter stringWriter = new StringWriter(2*1024);

		XmlSerializer xmlSerializer = new XmlSerializer();

		try {
			Security security = new Security();
			security.setName("security");
			ReposACL reposACL = new ReposACL();
			ReposRole reposRole = new ReposRole();
			reposRole.toXml(security);
			reposACL.toXml(security);
			xmlSerializer.serialize(security, stringWriter);
		} catch (Exception e) {
			throw new CwSecurityException(
				msg.generateMsg(81017,
				6) );
		} finally {
			try {
				// Closing a StringWriter has no effect on its buffer, so toString after the
				// finally block still returns the serialized text.
				stringWriter.close();
			} catch (Exception e) {
				throw new CwSecurityException(
				msg.generateMsg(81017,
				6) );
			}
		}
		return stringWriter.toString();
	}

	/**
	 * Same flow as readSecurityXML for roles and memberships, except that the 81018 failure
	 * carries the cause's message.
	 */
	public void readRoleMembershipXML(RolesForMembership rolesForMembership, boolean replaceExisting) throws CwSecurityException {
		//validate param 1
		try {
			rolesForMembership.validate();
		} catch (Exception e) {
			throw new CwSecurityException(
				msg.generateMsg(81016,
				6) );
		}
		try {
			ReposMembership reposMembership = new ReposMembership();
			ReposRole reposRole = new ReposRole();
			reposRole.writeFromXml(rolesForMembership, replaceExisting);
			reposMembership.writeFromXml(rolesForMembership, replaceExisting);
		} catch (Exception e) {
			Vector msgArgs = new Vector(1);
			msgArgs.add (e.getMessage());
			throw new CwSecurityException(
				msg.generateMsg(81018,
				6, msgArgs) );
		}
	}

	/**
	 * Exports roles and memberships into one entity named "roles"; failures during building or
	 * serializing become 81017.
	 */
	public String generateRoleMembershipXML() throws CwSecurityException {
		StringWriter stringWriter = new StringWriter(2*1024);
		XmlSerializer xmlSerializer = new XmlSerializer();
		try {
			RolesForMembership rolesForMembership = new RolesForMembership();
			rolesForMembership.setName("roles");
			ReposMembership reposMembership = new ReposMembership();
			ReposRole reposRole = new ReposRole();
			reposRole.toXml(rolesForMembership);
			reposMembership.toXml (rolesForMembership);
			xmlSerializer.serialize(rolesForMembership, stringWriter);
		} catch (Exception e) {
			throw new CwSecurityException(
				msg.generateMsg(81017,
				6) );
		} finally {
			try {
				stringWriter.close();
			} catch (Exception e) {
			   throw new CwSecurityException(
				msg.generateMsg(81017,
				6) );
			}
		}
		return stringWriter.toString();
	}

	/**
	 * Writes an audit entry with the current date unless isLogging is exactly "false", in which
	 * case message 81091 goes to the system log instead and nothing is audited.
	 */
	public void logMsg(String category, String msg) {

		if("false".equals(isLogging)) {
	      	CxContext.log.logMsg(CxContext.msgs.generateMsg(81091, 6));
	     	return;
		}
		StringBuffer time = CxLogging.getDate();
		securityAuditTrail.log(time, category, msg);
	}
	/**
	 * Writes the message object to the audit trail only when the auth service reports security on
	 * and auditing is on; otherwise it is dropped with no other log entry.
	 */
	public void logMsg(String category, CxExceptionObject eObj) {
		boolean securityEnabled = CxContext.getAuthService().getSecurity();
		boolean status = isAuditingTurnedOn();
		if (securityEnabled && status) {
			StringBuffer time = CxLogging.getDate();
			securityAuditTrail.log(time, category, eObj);
		}
	}

	/**
	 * Reads IS_LOGGING_TURNED_ON from the "security" configuration; only the exact string "false"
	 * turns auditing off, and a missing attribute or config error leaves it on.
	 */
	public boolean isAuditingTurnedOn() {
		boolean status = true;
		String str = "true";
		try {
			str = CxContext.config.getAttrValue("security",
				                    "IS_LOGGING_TURNED_ON");
			if("false".equals(str)) {
				status = false;
			}
		} catch (CxConfigException cce) {
			status = true;
		}
		return status;
	}

	/**
	 * Picks the lowest positive id not used by the user's current sessions. For ids {1, 2, 4} the
	 * sorted scan finds 4 at index 2 where 3 is expected and returns 3; for {1, 2, 3} no gap is
	 * found and size plus one, 4, is returned.
	 */
	public int generateSessionId(String userName) throws CwSecurityException {
		int sessionId = 0;
		Vector userSessionVector = null;
		if (userContextMap.containsKey(userName)) {
			userSessionVector = (Vector)userContextMap.get(userName);
			int vsize = userSessionVector.size();
			int sessionArr[] = new int[vsize] ;
			for (int i=0; i < vsize; i++) {
				CwSessionContext aSessionContext =
							(CwSessionContext)userSessionVector.get(i);
				sessionArr[i] = aSessionContext.getSessionId();
			}
			// Sorting lets a single pass find the first gap by comparing each value with its
			// 1-based position.
			Arrays.sort( sessionArr );
			boolean sessionidFound = false ;
			for (int i=0; i < sessionArr.length; i++) {
				if ( sessionArr[i] != i + 1 ) {
					sessionidFound = true ;
					sessionId = i + 1 ;
					break;
				}
			}
			if ( sessionidFound == false ) {
				// Also covers a user whose key exists with an empty vector: the loop does not run
				// and the id becomes 1.
				sessionId = userSessionVector.size() + 1;
			}
		} else {
	   		// A user with no key gets id 1, the same as a user whose vector is empty.
	   		sessionId = 1;
    	}

		return sessionId;
	}

	/**
	 * Counts open sessions for the user; an unknown user gives 0 rather than an exception.
	 */
	public int getNumberOfAactiveSessions(String userName)
				    						throws CwSecurityException {
		Vector userSessionVector = null;
		int vsize = 0;
		if (userContextMap.containsKey(userName)) {
			userSessionVector = (Vector)userContextMap.get(userName);
			vsize = userSessionVector.size();
		}

		return vsize;
	}
	/**
	 * Returns the component names a role has been granted for one type and operation, after the
	 * same type, operation, role name and role existence checks used by GrantAccess.
	 */
	public String[] GetAllAccessibleComponents( String role,
							  					int objType,
							  					int actionId)
							              throws CwSecurityException
	{
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:GetAllAccessibleComponents called");
		}

		checkComponentType(objType);
		checkOperationID (objType, actionId);
		checkRoleName(role);

	    checkRoleExists(role);
      try {
		   ReposACL reposACL = new ReposACL();
		   return reposACL.GetAllAccessibleComponents(role, objType, actionId);
      }
		catch(RepositoryException re){
			Vector v = new Vector(1);
			v.addElement(re.getMessage());
			throw new CwSecurityException(
			msg.generateMsg(81137,
				6, v) );
      }
    }

	/**
	 * Returns the distinct component names with any grant for a type and operation; repository
	 * failures share message 81137 with GetAllAccessibleComponents.
	 */
	public String[] GetDistinctSecuredComponents( int objType, int actionId)
    										throws CwSecurityException
	{
		if (isTraceEnabled(3) == true) {
			printTrace("SecurityAdmin:GetDistinctSecuredComponents called");
		}

		checkComponentType(objType);
		checkOperationID (objType, actionId);
      try {
		   ReposACL reposACL = new ReposACL();
		   return reposACL.GetDistinctSecuredComponents(objType, actionId);
      }
		catch(RepositoryException re){
			Vector v = new Vector(1);
			v.addElement(re.getMessage());
			throw new CwSecurityException(
			msg.generateMsg(81137,
				6, v) );
      }
    }


}
