/*
 * Holds one pairing of a role name with a user name in two reusable buffers, guarded by an
 * initialized flag. A membership is filled by the two-argument constructor or by Initialize on an
 * empty one. The getters refuse to work until then, Initialize refuses a second fill, and clear
 * resets the object so it can be filled again.
 */
package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.Exceptions.CwSecurityException;

/**
 * CwMembership Class
 * This class associates a Group(role) with a particular user and "assigns it"
 * as authorized role
 */

public class CwMembership {

    public static final String copyrights = "Licensed Material - Property of Example Corp. Example(R) Servers(R) Version 4.1. (C) Copyright Example Corp. 1997-2002 - All Rights Reserved.";


    private StringBuffer userName;
    private StringBuffer roleName;
    private static final String BEGIN_CONST = "( ";
    private static final String USERNAME_CONST = "userName = ";
    private static final String ROLENAME_CONST = "roleName = ";
    private static final String COMMA_CONST = ", ";
    private static final String END_CONST = ") ";
    private static final String NULL_CONST = "NULL";
    /**
     * Getters require this flag to be true, and Initialize requires it to be false.
     */
    private boolean initialized = false;

    /*
     * Formatter for translated messages
     */
    public static CxMsgFormat msg = CxContext.msgs;

    /**
     * CwMembership Constructor
     */
    public CwMembership() {
        userName = new StringBuffer("");
        roleName = new StringBuffer("");
    }
    public CwMembership(String aRoleName, String aUserName) {
        userName = new StringBuffer("");
        roleName = new StringBuffer("");
        // append on a null String adds the text "null", so a null name does not stay empty. Empty
        // names still count as initialized.
        userName.append(aUserName);
        roleName.append(aRoleName);
        initialized = true;
    }

    public String getUserName() throws CwSecurityException {
        if (!initialized)
            throw new CwSecurityException(msg.generateMsg(81078,6));
        return userName.toString();
    }

    public String getRoleName() throws CwSecurityException {
       if (!initialized)
            throw new CwSecurityException(msg.generateMsg(81078,6));
        return roleName.toString();
    }

   public void Initialize(String aRoleName, String aUserName) throws CwSecurityException {
        if (initialized)
            throw new CwSecurityException(msg.generateMsg(81079,6));
        // The buffers are appended to, not replaced, so Initialize relies on them being empty, as
        // they are after the no-argument constructor or clear.
        userName.append(aUserName);
        roleName.append(aRoleName);
        initialized = true;
    }
    public boolean isInitialized() {
        return initialized;
    }

    public void clear() {
        userName.setLength(0);
        roleName.setLength(0);
        initialized = false;
    }

    public String toString()
    {
        StringBuffer handle = new StringBuffer();
        // For role admin and an empty user name the result is "( roleName = admin, userName =
        // NULL) ", trailing space included. toString does not check initialized.
        if (roleName.length()==0) {
            handle.append( BEGIN_CONST + ROLENAME_CONST + NULL_CONST +COMMA_CONST);
        } else {
            handle.append( BEGIN_CONST + ROLENAME_CONST + roleName +COMMA_CONST);
        }

       if (userName.length()==0) {
            handle.append( USERNAME_CONST + NULL_CONST + END_CONST);
        } else {
            handle.append( USERNAME_CONST + userName + END_CONST);
        }
        return handle.toString();

    }
}
