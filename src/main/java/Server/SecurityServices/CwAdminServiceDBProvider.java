package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Exceptions.RepositoryException;

import Server.RepositoryServices.ReposMembership;
import Server.SecurityServices.LoginClient.MessageDigestUsingSH1;
import Server.SecurityServices.UserRegistry.Database.CwDBSecurityUser;

import java.util.Vector;

public class CwAdminServiceDBProvider extends CwAdminServiceBaseProvider
{
	/**
	 * This method creates a new user in the repository.
         *
         * @param userName userName of the user to be created
         * @param dN distinguishedName of the user
         * @param cN commonName
         * @param sN Surname
         * @param pWD password (need not be one way hashed)
	 *  
	 * @throws CwSecurityException when the user could not be added to the repository
	 */
    public void createUser(String userName,
			   String dN,
			   String cN,
			   String sN,
			   String pWD) throws CwSecurityException
    {
        if ( this.isTraceEnabled(3) ) {
            printTrace("SecurityAdmin:CreateUser called");
        }
        
		checkUserName(userName);
		
		checkDN(dN);
		
		checkCN(cN);
		
		checkSN(sN);
		
		validatePassword(pWD);

		try
		{
			String passwd = MessageDigestUsingSH1.getOneWayHashUsingSH1(pWD);
			
			CwDBSecurityUser dBuser = new CwDBSecurityUser(userName, dN, cN, sN, passwd); 		
			if ( dBuser.exists() ) {
				throw new CwSecurityException(msg.generateMsg(81021, 6));
			}
			else {                
				dBuser.write();
				Vector v = new Vector(1);
				v.add(userName);
				logMsg(CwAdminService.ADMIN, CxContext.msgs.generateMsg(81109, 2, v));
			}
		}
	    catch (RepositoryException re)
	    {
		    Vector v = new Vector(1);
		    v.addElement(re.getMessage());
		    	throw new CwSecurityException(msg.generateMsg(81022, 6, v));
	    }
        if ( this.isTraceEnabled(3) ) {
            printTrace("Leaving SecurityAdmin:CreateUser");
        }
            }

	/**
	 * This method is used to fetch a specified user from the repository.
	 *
	 * @param userName UserName to be retrieved. 
	 *
	 * @return return value of the user object corresponding with the userName.
	 *
	 * @throws CwSecurityException when the user could not be retrieved for some reason
	 */
	public CwUser getUser(String userName) throws CwSecurityException
    {
        if ( this.isTraceEnabled(3) ) {
            printTrace( "SecurityAdmin:getUser called: " + userName );
        }
        
		checkUserName(userName);
		
		CwUser user = null;
		
		try
	    {
                CwDBSecurityUser dBuser = new CwDBSecurityUser();
                dBuser.setUserName(userName);
                if (!dBuser.exists())
                {
                    Vector v = new Vector(1);
                    v.addElement(userName);
                    throw new CwSecurityException(msg.generateMsg(81040, 6, v));
                }
                user = dBuser.retrieveUser(userName);
	    }
    	catch (RepositoryException re)
	    {
           Vector v = new Vector(2);
           v.addElement(userName);
           v.addElement(re.getMessage());
           throw new CwSecurityException(msg.generateMsg(81025 , 6, v));
	    } 

        if ( this.isTraceEnabled(3) ) {
            printTrace("SecurityAdmin:getUser returning: " + userName );
        }
        
		return user;
    }

	/**
	 * This method updates a user in the repository.
	 *
	 * @param user The updated user info entity
	 *
	 * @throws CwSecurityException when the user could not be updated in the repo
	 */
	public void updateUser(CwUser user) throws CwSecurityException
    {
        
        if ( this.isTraceEnabled(3) ) {
            printTrace("SecurityAdmin:updateUser called");
        }
        
		String userName = user.getUserName();
		String dN = user.getDistinguishedName();
		String cN = user.getCommonName();
		String sN = user.getSurName();

		checkUserName(userName);
		checkDN(dN);
		checkCN(cN);
		checkSN(sN);
		
		try
	    {
                CwDBSecurityUser dBuser = new CwDBSecurityUser();
                dBuser.setUserName(userName);
                dBuser.setCN(cN);
                dBuser.setSN(sN);
                dBuser.setDN(dN);
		if (!dBuser.exists()) {
                    Vector v = new Vector(1);
                    v.addElement(userName);
                    throw new CwSecurityException(msg.generateMsg(81040, 6, v));
		}
		else {
                        dBuser.update();
                        Vector v = new Vector(1);
                        v.add(userName);
                        logMsg(CwAdminService.ADMIN, CxContext.msgs.generateMsg(81110, 2, v));
		}


	    }
	    catch (RepositoryException re)
	    {
            Vector v = new Vector(2);
            v.addElement(userName);
            v.addElement(re.getMessage());
            logMsg(CwAdminService.ADMIN, CxContext.msgs.generateMsg( 81025 , 6, v));
		    throw new CwSecurityException(msg.generateMsg(81025 , 6, v));
	    }

        if ( this.isTraceEnabled(3) ) {
            printTrace("SecurityAdmin:updateUser returning. " );
        }
            }

	/**
	 * This method is used to delete a user from the repository.
	 *
     * @param userName Name of the user to be deleted
	 *
	 * @throws CwSecurityException when the user could not be deleted in the repo
	 */
	public void deleteUser(String userName) throws CwSecurityException
    {
        if ( this.isTraceEnabled(3) ) {
            printTrace("SecurityAdmin:deleteUser called " + userName);
        }
        
		checkUserName(userName);
		
		try
	    {
                CwDBSecurityUser dBuser = new CwDBSecurityUser();
                dBuser.setUserName(userName);
                if (dBuser.exists()){
                    //first delete all the mappings of that user to the various roles
                    ReposMembership mem = new ReposMembership();
                    if (mem.existsUser(userName)){
                        mem.removeUser(userName);
                    }
                    dBuser.delete();
                    Vector v = new Vector(1);
                    v.add(userName);
                    logMsg(CwAdminService.ADMIN, CxContext.msgs.generateMsg(81111, 2, v));
                }
                else{
                    Vector v = new Vector(1);
                    v.addElement(userName);
                    throw new CwSecurityException(msg.generateMsg(81040, 6, v));
                }

	    }
	    catch (RepositoryException re)
	    {
            Vector v = new Vector(1);
            v.addElement(re.getMessage());
            logMsg(CwAdminService.ADMIN, CxContext.msgs.generateMsg(81023, 6, v));
		    throw new CwSecurityException(msg.generateMsg(81023, 6, v));
	    }

        if ( this.isTraceEnabled(3) ) {
            printTrace("leaving SecurityAdmin:DeleteUser");
        }
            }

	/**
	 * This method is used to fetch a list of all the users from the repository.
	 *
	 * @return return value of the list of all users, or null if there are none.
	 *
	 * @throws CwSecurityException when the users could not be retrieved for some reason
	 */
	public CwUser[] getAllUsers() throws CwSecurityException
    {
        if ( this.isTraceEnabled(3) ) {
            printTrace("SecurityAdmin:getAllUsers called");
        }
        
		CwUser[] arr = null;
		Vector v =  null;
				
		try
	    {            
                v = new CwDBSecurityUser().retrieveAsAVector();
		int n = v.size();
		if (n>0)
		{
			arr = new CwUser[n];
			v.copyInto(arr);
		}
		else
		{
			return null;
		}
	    }
    	catch (RepositoryException re)
	    {
			Vector msgArgs = new Vector(1);
			msgArgs.addElement(re.getMessage());
		    throw new CwSecurityException(msg.generateMsg(81026, 6, msgArgs));
	    }
        if ( this.isTraceEnabled(3) ) {
            printTrace("leaving SecurityAdmin:getAllUsers");
        }
        return arr;
	}

    /**
	 * This method is used to fetch all the user names 
     * from the repository.
	 *
	 * @return return value of the list of user names
	 *
	 * @throws CwSecurityException when the users could not be retrieved for some reason
	 */
	public String[] getAllUserNames() throws CwSecurityException
    {
        if ( this.isTraceEnabled(3) ) {
            printTrace( "SecurityAdmin:getAllUserNames called" );
        }

        String[] allUserNames = null;

		try
	    {            
            CwDBSecurityUser dBUser = new CwDBSecurityUser();
            allUserNames = dBUser.retrieveAllUserNames();
	    }
    	catch (RepositoryException re)
	    {
            Vector v = new Vector(1);
            v.addElement(re.getMessage());
            throw new CwSecurityException(msg.generateMsg(81024, 6, v));
	    }

        return allUserNames;
    }

	/**
	 * This method is used for changing the password of a user.
	 *
     * @param userName User's name for whom the password is to be changed.
	 * @param password New password that is to be set for the UserName
	 *
	 * @throws CwSecurityException when the password could not be created for some reason
	 */
    public void changePassword(String userName, String password) throws CwSecurityException
    {
        if ( this.isTraceEnabled(3) ) {
            printTrace("SecurityAdmin:changePassword called: " + userName);
        }
        
        checkUserName(userName);
        
				try
	    {
					validatePassword(password);
		    String passwd = MessageDigestUsingSH1.getOneWayHashUsingSH1(password);
                CwDBSecurityUser dBuser = new CwDBSecurityUser();
                dBuser.setPWD(passwd);
                dBuser.setUserName(userName);
                if (dBuser.exists()){
                    dBuser.writePW();
                    Vector v = new Vector(1);
                    v.add(userName);
                    logMsg(CwAdminService.ADMIN, CxContext.msgs.generateMsg(81112, 2, v));
                }
                else {
                    Vector v = new Vector(1);
                    v.addElement(userName);
                    throw new CwSecurityException(msg.generateMsg(81040, 6, v));
                }
	    }
	    catch (RepositoryException re)
	    {
		    Vector v =  new Vector(2); 
		    v.addElement(userName);
		    v.addElement(re.getMessage());
            logMsg(CwAdminService.ADMIN, CxContext.msgs.generateMsg(81027, 6, v));
		    throw new CwSecurityException(msg.generateMsg(81027, 6,v));
	    }
    }

	/**
	 * This method is used for checking the correctness of a users password.
	 * It is used by the security service to authenticate the user.
	 *
	 * @param userName  User's name whose password is to be checked
	 * @param entered_password User's password
	 *
	 * @return match of not of the password entered by the user.
     *         The user password is one way hashed using SHA1 algorithm
     *         and check that with what is stored for that user in the database
	 *       
	 * @throws CwSecurityException when the password could not be generated for some reason
	 */    
     public boolean checkUnHashedPassword(String userName, String entered_password) throws CwSecurityException
     {
		if ( this.isTraceEnabled(3) ) { 
            printTrace( "SecurityAdmin:checkPassword called: " + userName);
        }
        	    String passwd = null;		
		checkUserName(userName);

		boolean returnValue = false;

		try
	    {
		    passwd = MessageDigestUsingSH1.getOneWayHashUsingSH1(entered_password);
                CwDBSecurityUser user = new CwDBSecurityUser();
                user.setUserName(userName);
                if (user.exists()){
                    if ( user.getPWD().trim().equals(passwd.trim())){
                        returnValue = true;
                    }
                    else{
                        returnValue = false;
                    }
		}
		else {
                    Vector v = new Vector(1);
                    v.addElement(userName);
                    throw new CwSecurityException(msg.generateMsg(81040, 6, v));
	    }
	    }
	    catch (RepositoryException re)
	    {
            Vector v = new Vector(2);
            v.addElement(userName);
            v.addElement(re.getMessage());
		    throw new CwSecurityException(msg.generateMsg(81028, 6, v));
	    }

        if ( this.isTraceEnabled(3) ) {
            printTrace( "SecurityAdmin:checkPassword returning: " + returnValue);
        }

		return returnValue;

     }

/**
 * This method is used for checking the correctness of a users password.
 * It is used by the security service to authenticate the user.
 * 
 * @param userName  User's name whose password is to be checked
 * @param entered_hashed_password Users one way hashed using SH1
 * @return match of not of the password entered by the user.
 * 
 * @throws CwSecurityException 
 *             when the password could not be generated for some reason
 */
	public boolean checkHashedPassword(String userName, String entered_hashed_password) throws CwSecurityException
	{
        	if ( this.isTraceEnabled(3) ) { 
            	printTrace( "SecurityAdmin:checkPassword called: " + userName);
        	}
        
		String passwd = null;
		checkUserName(userName);
		boolean returnValue = false;

		try {
			passwd = entered_hashed_password;
			CwDBSecurityUser user = new CwDBSecurityUser();
                user.setUserName(userName);
			if (user.exists()) {
				if (user.getPWD().trim().equals(passwd.trim()))
					returnValue = true;
				else
					returnValue = false;
			} else {
				Vector v = new Vector(1);
				v.addElement(userName);
				throw new CwSecurityException(msg.generateMsg(81040, 6, v));
			}
		} catch (RepositoryException re) {
			Vector v = new Vector(2);
			v.addElement(userName);
			v.addElement(re.getMessage());
			throw new CwSecurityException(msg.generateMsg(81028, 6, v));
		}

		if ( this.isTraceEnabled(3) ) {
			printTrace("SecurityAdmin:checkPassword returning: " + returnValue);
		}

		return returnValue;
	}

    public boolean checkPassword(String userName, String password, boolean isHashed) throws CwSecurityException {
        if (isHashed) 
            return checkHashedPassword(userName, password);
        else
            return checkUnHashedPassword(userName, password);
    }
}
