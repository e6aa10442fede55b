package Server.SecurityServices;

import PrineVel.ConvertDataTypes.DateFormat;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxMsgFormat;
import PrineVel.CxSecurityConfig;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.PersistentServices.PersistentSession;
import PrineVel.security.WBIcrypto.SecurityConstants;
import PrineVel.security.WBIcrypto.WBICrytptographyUtility;

import IdlStubs.DateDef;
import IdlStubs.ICwSecurityException;
import IdlStubs.ISecurityAdminServicePOA;
import IdlStubs.Membership;
import IdlStubs.Operation;
import IdlStubs.ResultState;
import IdlStubs.Role;
import IdlStubs.SecureComponent;
import IdlStubs.SecuredComponents;
import IdlStubs.User;
import IdlStubs.UserRunTimeInfo;
import IdlStubs.UserWithPassword;

import Server.SecurityServices.UserRegistry.Database.CwDBSecurityUser;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.security.Key;
import java.util.Calendar;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Presents the security administration service to admin users through an IDL interface.
 */
public class IdlSecurityAdminService extends ISecurityAdminServicePOA
{
   public static final String COPYRIGHT = "(C) Copyright Example Corporation 2004.";

   private static CwAdminService secAdmin;
    // text formatter
   protected CxMsgFormat msg = CxContext.msgs;

   /**
    * Default constructor.
    */
   public IdlSecurityAdminService() {
      super();
   }
   
   /**
    * Constructor with CwAdminService passed in.  
    */
   public IdlSecurityAdminService(CwAdminService adminService) {
      super();
      secAdmin = adminService;
   }
   
   /**
    * This method enables or disables "operation security" checking in this
    * authentication service for this IntegrationBroker, and updates the
    * in-memory security configuration accordingly.
    *
    * @param value The security setting.  Pass in "true" for security checking
    * ON, "false" for OFF.
    */
    public void setSecurity(boolean value) throws ICwSecurityException
    {

       CwAuthService authService = CxContext.getAuthService();
       try
       {
          authService.setSecurity(value);
          //also update CxContext's SecurityConfig object so that it reflects that new security value
          CxSecurityConfig secConfig = CxContext.config.getSecurityConfig();
          if (secConfig != null) {
             secConfig.setSecurity(value);
          }
       }
       catch (CwSecurityException ex)
       {
          throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
       }
    }

    /**
     * This method returns whether or not "operation security" checking is
     * enabled for this authentication service for this IntegrationBroker.
     *
     * @return A boolean indicating the security setting.  Returns "true" for
     * security checking ON, "false" for OFF.
     */
    public boolean getSecurity()
    {
      CwAuthService authService = CxContext.getAuthService();
      return authService.getSecurity();
    }

    //////////////////////////////////////////////////////////////////
    // here begins the wrapper work for CwRole
    /////////////////////////////////////////////////////////////////
    public void CreateRole(String roleName, String description) throws ICwSecurityException
    {
       try
       {
         secAdmin.createRole(roleName, description);
       }
       catch (CwSecurityException ex)
       {
           throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
       }
    }
    /**
     *  This method deletes a role  
     */
    public void DeleteRole(String roleName) throws ICwSecurityException
    {
         try
       {
         secAdmin.deleteRole(roleName);
       }
       catch (CwSecurityException ex)
       {
          throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
       }
    }
   
    /**
     *  This method returns the description of a role.  
     */
    public String getRoleDescription(String roleName) throws ICwSecurityException
    {
       String desc = "";
         try
       {
         desc = secAdmin.getRoleDescription(roleName);
       }
       catch (CwSecurityException ex)
       {
          throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
       }
       return desc;
    }

    /**
     *  This method is used to modify the description of a role.  
     */
    public void UpdateRoleDescription(String roleName, String newDescription) throws ICwSecurityException
    {
         try
       {
         secAdmin.updateRoleDescription(roleName, newDescription);
       }
       catch (CwSecurityException ex)
       {
          throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
       }
    }
   
    /**
     * This method returns an array of all the role names in the system
     */
   public String[] getAllRoleNames() throws ICwSecurityException
   {
       String[] roles = null;
           
       try
        {
            roles = secAdmin.getAllRoleNames();
        }
        catch (CwSecurityException ex)
        {
            throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
        }

       return (roles);
   }
   
   /**
    * This method returns an array of objects that contain the name and descriptions 
    * of all the roles in the system.
    * @exception ICwSecurityException an system exception thrown if their is a security problem 
    */
   public Role[] getAllRoles() throws ICwSecurityException
   {
       Role[] roles = null;

       try
       {
         CwRole[] cwroles = secAdmin.getAllRoles();
         roles = new Role[cwroles.length];
         for (int i=0; i < cwroles.length; i++)
           roles[i] = new Role(cwroles[i].getRoleName(),
                               cwroles[i].getRoleDescription());
       }
       catch (CwSecurityException ex)
       {
           throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
       }
       return (roles);
   }
    
   
   ////////////////////////////////////////////////////////////////// 
   //
   // here begins the wrapper work for CwUser
   // 
   //////////////////////////////////////////////////////////////////
   /**
    * This method creates one user. 
    * 
    * @param userName The name of the user to be created
    * @param distinguishedName The full name of the user to be created
    * @param commonName The shortened name of the user to be created
    * @param surName The last name of the user to be created
    * @param password The password to set for the user to be created
    */
   public void CreateUser(String userName, String distinguishedName, String commonName, 
                          String surName, String password) throws ICwSecurityException
   {
         try
         {
            secAdmin.createUser(userName,
                        distinguishedName, 
                        commonName, 
                        surName, 
                        password);
         }
         catch (CwSecurityException ex)
         {
            throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
         }
   }
   
   /**
    * This method creates an array of new users.  
    * 
    * @param userNames An array of structures that contain the information 
    * to be inserted for each new user. 
    */  
   public ResultState[] CreateUsers(UserWithPassword[] userNames) throws ICwSecurityException
   {
       //For each new user, we don't want this method to bail out with an error if
       //one of the new users does not get inserted properly.  In this case, we want 
       //the method to add enough info into the returned ResultState structure so that 
       //the calling method will know that insertion was not successful.
       ResultState[]    resultArray;
       UserWithPassword user;
       resultArray = new ResultState[userNames.length];
       
       for (int i = 0; i < userNames.length; i++)
       {
           user = userNames[i];
           try
           {
               secAdmin.createUser(user.UserName, 
                                   user.DistinguishedName, 
                                   user.CommonName,
                                   user.SurName,
                                   user.password);
              resultArray[i] = new ResultState(user.UserName,
                                               true,
                                               "successfully inserted user" + user.UserName);
           }
           catch (Exception ex)
           {
              resultArray[i] = new ResultState(user.UserName, 
                                               false, 
                                               ex.getMessage());
           }
       }
       return resultArray;
       
   }

   
   
   /**
    * This method returns the IDL representation of the user with the given name.  
    */
   public User getUser(String userName) throws ICwSecurityException
   {
      try
      {
         CwUser user = secAdmin.getUser(userName);
         // the LDAP registry answers null for a user it has not got
         if (user == null)
            throw new CwSecurityException(CxContext.msgs.generateMsg(81040, 6, userName));
         return user.toIdlUser();
      
      }
      catch (CwSecurityException ex)
      {
         throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
      }
   }
   
   /**
    * This method updates existing records for a user.  
    */
   public void UpdateUser(User user) throws ICwSecurityException
   {
         try
         {
            CwUser cwUser = new CwUser(user.UserName, 
                                       user.DistinguishedName, 
                                       user.CommonName,
                                       user.SurName
                                       );
            secAdmin.updateUser(cwUser);
         }
         catch (CwSecurityException ex)
         {
            throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
         }
   }
   
   /**
    * This method deletes the user from the user registry.  
    */
   public void DeleteUser(String userName) throws ICwSecurityException
   {
         try
         {
            secAdmin.deleteUser(userName);
         }
         catch (CwSecurityException ex)
         {
            throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
         }
   }
   
   /**
    * This method returns an array that contains all the users in the 
    * registry.  
    */
   public User[] getAllUsers() throws ICwSecurityException
   {
      User[] users = null;

      try
      {
        CwUser[] cwusers = secAdmin.getAllUsers();
        if (cwusers == null) cwusers = new CwUser[0];
        users = new User[cwusers.length];
        for (int i=0; i < cwusers.length; i++)
          users[i] = cwusers[i].toIdlUser();
      }
      catch (CwSecurityException ex)
      {
        throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
      }
      return (users);
   }

   /**
    * This method returns an array of all the user names in the system
    */
   public String[] getAllUserNames() throws ICwSecurityException
   {
       String[] users = null;

       try
       {
         users = secAdmin.getAllUserNames();
       }
       catch (CwSecurityException ex)
       {
          throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
       }
       return (users);
   }

    /**
     * This method returns whether the input user has ever logged in.
     *
     * @param searchUserName The name to be searched for in the user registry.
     *
     * @return boolean true if the user has ever logged in; false otherwise
     * @exception ICwSecurityException If there is a security problem.
     */
  public boolean hasLoggedIn(String searchUserName)
     throws ICwSecurityException
  {
       boolean loggedIn = false;
       try
       {
         loggedIn = secAdmin.hasLoggedIn(searchUserName);
       }
       catch (CwSecurityException ex)
       {
          throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
       }
       return loggedIn;
   }

   /**
    * This method gets all the users logged into the system and returns a list of information
    * regarding their current runtime context.
    * @return An array of <code>UserRunTimeInfo</code> objects containing loggedin user info.
    * @exception ICwSecurityException an system exception thrown if their is a security problem
    * or the system is set up for a non secured environment.
    */
   public UserRunTimeInfo[] getAllLoggedInUsers() throws ICwSecurityException
   {
      UserRunTimeInfo[] users = null;
      if (!getSecurity()) 
      {
         //if the secure environment property is not set to true, throw up an exception
         Vector paramList = new Vector(1);
         paramList.add("getAllLoggedInUsers");
         CxExceptionObject exObj = msg.generateMsg(81148, 6, paramList);
         throw new ICwSecurityException(exObj.getMsg(),
                                     exObj.getMsgNumber(),
                                     3);
      }
      try
      {
        CwUser[] cwusers = secAdmin.getAllLoggedInUsers();
        users = new UserRunTimeInfo[cwusers.length];
        for (int i=0; i < cwusers.length; i++)
          users[i] = cwusers[i].toRuntimeIdlUser();
      }
      catch (CwSecurityException ex)
      {
        throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
      }
      return (users);
   }

   /**
    * This method return the time a user logged in to the system.
    * @param  userName Name of the user for whom the login time is needed
    * @param sessionID Session ID the user was assigned when the user logged into the system
    * @return DateDef returns the date and time the user logged in.
    * @exception ICwSecurityException an system exception thrown if their is a security problem 
    */
   public DateDef getLoggedInTime(String userName, int sessionID) throws ICwSecurityException
   {
      Calendar cal = null;
      DateDef  date = null;
      try
      {
        cal = secAdmin.getLoggedInTime(userName, sessionID);
        date = DateFormat.CalendarToDateDef(cal);
      }
      catch (CwSecurityException ex)
      {
        throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
      }
      return date;
   }

   /**
    *  This method allows you to set a new password for an existing user.  
    */
   public void setPassword(String userName, String newPassword) throws ICwSecurityException
   {
      try
      {
        secAdmin.changePassword(userName, newPassword);
      }
      catch (CwSecurityException ex)
      {
        throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
      }
   }
   
   /**
    * This method checks whether the given password matches the
    * password stored for the user.  
    */
   public boolean CheckPassword(String userName, String password) throws ICwSecurityException     
   {
      boolean matches = false;
      try
      {
        matches = secAdmin.checkPassword(userName,
                                       password,
                                       false);
       
      }
      catch (CwSecurityException ex)
      {
        throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
      }
      return matches;
   }

   ////////////////////////////////////////////////////////////////// 
   //
   // here begins the wrapper work for CwMembership
   // 
   //////////////////////////////////////////////////////////////////
  /**  
   * This method makes a user a member of a role.  
   */
   public void AddMemberToRole(String roleName, String userName) throws ICwSecurityException
   {  
         try
         {
           secAdmin.addMemberToRole(roleName, userName);
         }
         catch (CwSecurityException ex)
         {
           throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
         }
   }
   
   /**
    * This method deletes a user from the role. 
    * 
    * @param roleName The role the user should be removed from.
    * @param userName The user to remove from the role.
    */
   public void RemoveMemberFromRole(String roleName, String userName) throws ICwSecurityException
   {
        
         try
         {
           secAdmin.removeMemberFromRole(roleName, userName);
         }
         catch (CwSecurityException ex)
         {
           throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
         }
   }

   /**
    * This method takes as input the name of a role.  The return is an array 
    * of all the users that are members of that role.  
    */
   public String[] getMembers(String roleName) throws ICwSecurityException
   {
       String[] members = null;

        try
        {
            members = secAdmin.getMembers(roleName);
        }
        catch (CwSecurityException ex)
        {
           throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
        }
        return members;
   }
   
   /**
    * Takes as input the name of a user.  The return is an array 
    * of all the roles that user belongs to.  
    */
   public String[] getRoles(String userName) throws ICwSecurityException
   {
       String[] roles = null;

       try
       {
         roles = secAdmin.getRoles(userName);
       }
       catch (CwSecurityException ex)
       {
         throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
       }
       return roles;
   }
   
   /**
    * This method returns an array of Membership IDL objects that
    * contain both the name of the user and the name of the role.  
    * 
    */
   public Membership[] getMembership() throws ICwSecurityException
   {
       Membership[] memberships = null;

        try
        {
           CwMembership[] cwmembers = secAdmin.getMembership();
           memberships = new Membership[cwmembers.length];
           for (int i=0; i < cwmembers.length; i++)
             memberships[i] = new Membership(
                                             cwmembers[i].getRoleName(),
                                             cwmembers[i].getUserName() 
                                             );
        }
        catch (CwSecurityException ex)
        {
           throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
        }
        return memberships;
   }
   
   //////////////////////////////////////////////////////////////////
   // here begins the wrapper methods for CwOperationAccess 
   // 
   //////////////////////////////////////////////////////////////////
   
   /**
    * This method grants a role access to an operation on a particular  
    * component.  
    */
   public void GrantAccess(int componentType, 
                           String componentName, 
                           int operationId, 
                           String roleName
                           ) throws ICwSecurityException
   {      
        try
           {
             secAdmin.GrantAccess(componentType, 
                                  componentName,
                                  operationId,
                                  roleName
                                  );
           }
           catch (CwSecurityException ex)
           {
             throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
           }
   }
   
   /**
    * This method removes the access a role has to an operation on a  
    * component.  
    */
   public void RevokeAccess(int componentType, 
                            String componentName, 
                            int operationId, 
                            String roleName
   ) throws ICwSecurityException
   {
         try
         {
           secAdmin.RevokeAccess(componentType, 
                                componentName, 
                                operationId, 
                                roleName
                                );
         }
         
         catch (CwSecurityException ex)
           {
            throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
           }
   }
  
   /**
    * This method returns an array of all the operations that apply  
    * to the corresponding input componentType.  
    */
   public Operation[] getSecurableOperations(int componentType) throws ICwSecurityException
   {
       Operation[] opers = null;

        try
        {
            CwOperation[] coper = secAdmin.getSecurableOperations(componentType);
            opers = new Operation[coper.length];
            for (int i = 0; i < coper.length; i++)
               opers[i] = new Operation(coper[i].getOperationId(),
                                        coper[i].getOperationName());
        }
        catch (CwSecurityException ex)
        {
            throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
        }
        return opers;
   }
   
   /**
    * This method returns an array of all components of all 
    * component types.  
    */
   public SecureComponent[] getSecurableComponents() throws ICwSecurityException
   {
       SecureComponent[] comps = null;

        try
        {
            CwSecureComponent[] ccomp = secAdmin.getSecurableComponents();
            comps = new SecureComponent[ccomp.length];
            for (int i = 0; i< ccomp.length; i++)
               comps[i] = new SecureComponent(ccomp[i].getComponentType(),
                                              ccomp[i].getComponentName());
        }
        catch (CwSecurityException ex)
        {
            throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
        }
        return comps;
   }

   /**
    * This method is used to query to find out if a particular role 
    * has access to a particular component.  
    */
   public boolean QueryAccess(int componentType, 
                              String componentName, 
                              int operationId,
                              String roleName) throws ICwSecurityException
   {
       boolean query = false;
        try
        {
           query = secAdmin.QueryAccess(componentType, 
                                        componentName, 
                                        operationId, 
                                        roleName
                                       );
        }
        catch (CwSecurityException ex)
        {
            throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
        }
        return query;
   }
   
   /**
    * This method returns the roles that can perform the
    * input operation on the input component  
    */
   public String[] getRolesWithAccess(int componentType, 
                                      String componentName, 
                                      int operationID
                                      ) throws ICwSecurityException
   {
       String[] roles = null;
        try
        {
            roles =secAdmin.getRolesWithAccess(componentType, 
                                                componentName, 
                                                operationID
                                                );
        }
        catch (CwSecurityException ex)
        {
            throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
        }
        return roles;
   }
   
   /**
    * This method returns the names of the secured objects of the given component type. 
    */
   public String[] getSecuredObjectNames(int componentType) throws ICwSecurityException
   {
       String[] compName = null;

        try
        {
           compName = secAdmin.getSecuredObjectNames(componentType);
        }
        catch (CwSecurityException ex)
        {
           throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
        }
        return compName;
   }
  
   /**
    * This method returns a list of the secured components with their
    * operations and roles. 
    */
   public SecuredComponents[] getSecuredComponents() throws ICwSecurityException
   {
       SecuredComponents[] comp = null;
        try
        {
            CwSecuredComponents[] ccomp = secAdmin.getSecuredComponents();
            comp = new SecuredComponents[ccomp.length];
            for (int i = 0; i < ccomp.length; i++)
               comp[i] = new SecuredComponents(ccomp[i].getComponentType(),
                                               ccomp[i].getComponentName(),
                                               ccomp[i].getOperationId(),
                                               ccomp[i].getRoleName());
        }
        catch (CwSecurityException ex)
        {
           throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
        }
        return comp;
   }
    
   //////////////////////////////////////////////////////////////////
   // here begins the wrapper methods for the Runtime operations supported 
   // by this AuthService
   // 
   //////////////////////////////////////////////////////////////////

    /**
     * This method forces the specified user to be logged out by terminating
     * all the sessions that the specified user has.
    *
     * @param userName The user whose session(s) to terminate.
     *
     * @exception ICwSecurityException If there is a security problem.
     */
    public void logoutAllSessions(String userName)
        throws ICwSecurityException
    {
      try
      {
         Vector sessions = secAdmin.getUserContext (userName);
         // each logout removes its session from that vector, so a copy is walked
         sessions = sessions == null ? new Vector() : new Vector(sessions);
         int NumberofSessions = sessions.size();
         for (int i = 0; i < NumberofSessions; i++)
         {
            CwSessionContext session = (CwSessionContext)
               (sessions.elementAt(i));

            session.getEngineInterface().logout();
         }
      }
      catch (CwSecurityException ex)
      {
        throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
      }
    }

    /**
     * This method logs out the session specified by a sessionID of a
     * user.
     *
     * @param userName The user whose session to log out.
     * @param sessionID The session ID of the session that we want to
     * log out.
     *
     * @exception ICwSecurityException If there is a security problem.
     */
    public void logoutSession(String userName, int sessionID)
        throws ICwSecurityException
    {
      try
      {
         CwSessionContext session = secAdmin.getUserContextForSession (userName, sessionID);
         session.getEngineInterface().logout();
      }
      catch (CwSecurityException ex)
      {
        throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
      }
    }

   //--------------------------------------------------------------
   //export and import the user registry 
   public void exportUserRegistry (String _directory, String _fileName)
        throws ICwSecurityException
    {
        // Check whether security provider is DB or not
        // If not, throw an exception
        if(!CxContext.config.getSecurityConfig().getProvider().equals(SecurityConstants.DBProvider))
        {
            CxExceptionObject exObj = msg.generateMsg(81146,
                                                    6);
            throw new ICwSecurityException(exObj.getMsg(), exObj.getMsgNumber(), 3);
        }
      //form the complete filename
      String separator = System.getProperty("file.separator");
      String completePath = _directory + separator + _fileName;
      CwAdminService admService = CxContext.getAdminService();
       
      CwUser[] users;
      try{
          users = admService.getAllUsers();
          if (users == null) users = new CwUser[0];
      }
      catch (CwSecurityException ex)
      {
        throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
      }
      Key secretKey = WBICrytptographyUtility.generateSecretKey();
       String userName = "";
       String distName = "";
       String common = "";
       String surName = "";
       String password = "";
      //open the file for writing; it is closed on an error too
      try (FileOutputStream fileout = new FileOutputStream(completePath))
      {
         ObjectOutputStream objectout = new ObjectOutputStream(fileout);
         // write the encoded secret key into the file first
         objectout.writeObject(secretKey.getEncoded());
         //iterate through each user record and store that into the file
         int k = 0;
         int totalCount = users.length;
         for(  k=0; k < totalCount; k++)
         {
             userName = users[k].getUserName();
             distName = users[k].getDistinguishedName();
             common = users[k].getCommonName();
             surName = users[k].getSurName();
             password = users[k].getPassword();
             //take up each string and encrypt 
             objectout.writeObject(WBICrytptographyUtility.encryptString(userName,
                                                                         secretKey));
             objectout.writeObject(WBICrytptographyUtility.encryptString(distName,
                                                                         secretKey));
             objectout.writeObject(WBICrytptographyUtility.encryptString(common,
                                                                         secretKey));
             objectout.writeObject(WBICrytptographyUtility.encryptString(surName,
                                                                         secretKey));
             objectout.writeObject(WBICrytptographyUtility.encryptString(password,
                                                                         secretKey));                        
         }
         //now we are done exporting the user records
         objectout.close();  
                                   
      } catch (IOException e) {
                Vector paramList = new Vector();
                paramList.add(_fileName);
                paramList.add(_directory);
                paramList.add(e.getMessage());
                CxExceptionObject exObj = msg.generateMsg(81144,
                                                        6,
                                                        paramList);
                throw new ICwSecurityException(exObj.getMsg(), exObj.getMsgNumber(), 3);
       }
      catch (CwSecurityException ex)
      {
      throw new ICwSecurityException(ex.getMessage(), ex.getExceptionObject().getMsgNumber(), 3);
      }
    }

    public void importUserRegistry (String _directory, String _fileName, boolean _overwrite)
        throws ICwSecurityException
    {
        // Check whether security provider is DB or not
        // If not, throw an exception
        if(!CxContext.config.getSecurityConfig().getProvider().equals(SecurityConstants.DBProvider))
        {
            CxExceptionObject exObj = msg.generateMsg(81146,
                                                    6);
            throw new ICwSecurityException(exObj.getMsg(), exObj.getMsgNumber(), 3);
        }
      PersistentSession persession = null;

      //form the complete filename
      String separator = System.getProperty("file.separator");
      String completePath = _directory + separator + _fileName;
      
      FileInputStream fis = null;
      ObjectInputStream ois = null;
      SecretKey secretKey = null;
      byte[] line = null;
      String userName = "";
       String distName = "";
       String common = "";
       String surName = "";
       String password = "";
       CwAdminService admService = CxContext.getAdminService();

      try
      {
         persession = EngineGlobals.getPersistentSession(4);
         // the old records are deleted in the same work as the new ones are written
         persession.beginWork();
        if(!_overwrite){
            //first delete all the records from db
            CwDBSecurityUser dbuser = new CwDBSecurityUser ();
            dbuser.deleteAll(persession);
        }
         fis = new FileInputStream(completePath);
         // the registry file holds only byte arrays
         ois = new ObjectInputStream(fis) {
            protected Class resolveClass(ObjectStreamClass desc)
               throws IOException, ClassNotFoundException
            {
               if (!byte[].class.getName().equals(desc.getName())) {
                  throw new InvalidClassException(desc.getName(),
                                                  "unexpected class in user registry file");
               }
               return super.resolveClass(desc);
            }
         };
         // read the secret key first
            line=(byte[])ois.readObject();
            DESKeySpec desKeySpec = new DESKeySpec(line);
            
            SecretKeyFactory desKeyFactory = SecretKeyFactory.getInstance("DES");
            secretKey = desKeyFactory.generateSecret(desKeySpec);
         // the records are read until the end of the file is reached
         while((line=(byte[])ois.readObject()) != null)
            {
             byte[] distLine = (byte[])ois.readObject();
             byte[] commonLine = (byte[])ois.readObject();
             byte[] surLine = (byte[])ois.readObject();
             byte[] passwordLine = (byte[])ois.readObject();
             userName = WBICrytptographyUtility.decryptString(line, secretKey);
             distName = WBICrytptographyUtility.decryptString(distLine, secretKey);
             common = WBICrytptographyUtility.decryptString(commonLine, secretKey);
             surName = WBICrytptographyUtility.decryptString(surLine, secretKey);
             password = WBICrytptographyUtility.decryptString(passwordLine, secretKey);

            //now insert into the database
            CwDBSecurityUser user = new CwDBSecurityUser (userName,distName,common,surName, password);
            user.write(persession);     // insert the created object
         }

        } 
      catch(EOFException eof){
        try
            {
            persession.commit();
            } catch (PersistentSessionException exc)
            {
            Vector paramList = new Vector();
            paramList.add(eof.getMessage());
            CxExceptionObject exObj = msg.generateMsg(81145,
                                                        6,
                                                        paramList);
            throw new ICwSecurityException(exObj.getMsg(), exObj.getMsgNumber(), 3);
            }
        } 
      catch (IOException e) {
            try
            {
            if(persession.inTransaction()){
                persession.rollback();
            }
            } catch (PersistentSessionException exc)
            {
            Vector paramList = new Vector();
            paramList.add(e.getMessage());
            CxExceptionObject exObj = msg.generateMsg(81145,
                                                        6,
                                                        paramList);
            throw new ICwSecurityException(exObj.getMsg(), exObj.getMsgNumber(), 3);
            }
                Vector paramList = new Vector();
                paramList.add(_fileName);
                paramList.add(_directory);
                paramList.add(e.getMessage());
                CxExceptionObject exObj = msg.generateMsg(81144,
                                                        6,
                                                        paramList);
                throw new ICwSecurityException(exObj.getMsg(), exObj.getMsgNumber(), 3);
            } 
        catch (ClassNotFoundException e) {
            try
            {
            if(persession.inTransaction()){
                persession.rollback();
            }
            } catch (PersistentSessionException exc)
            {
            Vector paramList = new Vector();
            paramList.add(e.getMessage());
            CxExceptionObject exObj = msg.generateMsg(81145,
                                                        6,
                                                        paramList);
            throw new ICwSecurityException(exObj.getMsg(), exObj.getMsgNumber(), 3);
            }
                Vector paramList = new Vector();
                paramList.add(e.getMessage());
                CxExceptionObject exObj = msg.generateMsg(81145,
                                                        6,
                                                        paramList);
                throw new ICwSecurityException(exObj.getMsg(), exObj.getMsgNumber(), 3);
        }
        catch(Exception e){
            try
            {
            if(persession.inTransaction())
                persession.rollback();
            } catch (PersistentSessionException exc)
            {
            Vector paramList = new Vector();
            paramList.add(e.getMessage());
            CxExceptionObject exObj = msg.generateMsg(81145,
                                                        6,
                                                        paramList);
            throw new ICwSecurityException(exObj.getMsg(), exObj.getMsgNumber(), 3);
            }
                Vector paramList = new Vector();
                paramList.add(e.getMessage());
                CxExceptionObject exObj = msg.generateMsg(81145,
                                                        6,
                                                        paramList);
                throw new ICwSecurityException(exObj.getMsg(), exObj.getMsgNumber(), 3);

        } 
        finally{
            try{
            if (ois != null)ois.close();
            if(persession != null )
                {
                persession.release();
                }
            } 
            catch(java.io.IOException ioex){
                CxExceptionObject exObj = msg.generateMsg(81145,
                                                        6);
                throw new ICwSecurityException(exObj.getMsg(), exObj.getMsgNumber(), 3);

            }
        }
    }
}
