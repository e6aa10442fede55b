package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.Exceptions.CwSecurityException;

import java.util.Calendar;

/**
 * This is a default implementation of the CwSessionContext.
 */
public class CwSessionContextProvider implements CwSessionContext
{
    /**
     * This constant identifies the copyright for a component
     * of a product.
     */
    public static final String COPYRIGHT = "(C) Copyright Acme 2004.";

    /**
     * The user name for the user logged into this session.
     */
    private String                       userName = null;
    /**
     * The roles for this session.
     */
    private String[]                     roleNames = null;
    /**
     * This enables a user to logout a user programattically.
     */
    private CwLogout myEngineInterface = null;
    /**
     * The time at which logged in.
     */
    private Calendar timeLoggedIn = null;

    /**
     * The session id associated with this context.
     */
    private int sessionId = 0;

    //////////////////////////////////////////////////////////
    // constants for each of text is invoked to form 
    // the more comprehensive return.
    //////////////////////////////////////////////////////////
    /**
     * A string constant that identifies the position of the text userName
     * while issuing the toString call.
     */
    private static final String USERNAME_CONST         = "userName = ";
    /**
     * A string constant that identifies the position of the text roles
     * while issuing the toString call.
     */
    private static final String ROLES_CONST           = "roles: ";
    /**
     * A string constant that identifies the position of the text comma (,) 
     * while issuing the toString call.
     */
    private static final String COMMA_CONST            = ", ";

    /**
     * The common message format.
     */
    private static CxMsgFormat msg = CxContext.msgs;

    //Set if initialized.
    private boolean initialized = false;

    /**
     * This flag is independent of initialized; clear() leaves it set, and only setInactive changes
     * it.
     */
    private boolean isActive = false;

    /**
     * The constructor creates a CwSessionContextProvider object, and
     * initializes it.
     *
     * @param   userName(IN).     The user name.
     * @param   timeLoggedIn(IN). The time the user logged in
     */
    public CwSessionContextProvider(String userName, Calendar timeLoggedIn)
    {
        // this() runs first, so every constructor yields a context that is initialized and active.
        this();
        this.userName = userName;
        this.timeLoggedIn = timeLoggedIn;
    }

    /**
     * The constructor creates an empty CwSessionContextProvider object.
     */
    public CwSessionContextProvider()
    {
        // Because every constructor sets this flag, Initialize throws unless clear() has run
        // first.
        initialized = true;
        isActive = true;
    }

    /**
     * The constructor creates a CwSessionContextProvider object, and
     * initializes it.
     *
     * @param   userName(IN).     The user name.
     * @param   roles(IN).        The roles associated with a user.
     * @param   timeLoggedIn(IN). The time the user logged in
     * @param   sessionId(IN). The session id
     */
    public CwSessionContextProvider(String userName, String[] roles, 
        Calendar timeLoggedIn, int sessionId)
    {
        this();
        this.userName = userName;
        // The array is stored by reference, so later changes the caller makes to it affect
        // IsCallerInRole.
        this.roleNames = roles;
        this.timeLoggedIn = timeLoggedIn;
        this.sessionId = sessionId;
    }

    /**
     * The constructor creates a CwSessionContextProvider object, and
     * initializes it with the roles of the user from the admin service.
     *
     * @param   userName(IN). The user name.
     */
    public CwSessionContextProvider(String userName) 
        throws CwSecurityException
    {
        this();
        this.userName = userName;
        // Roles are fetched once here; this context sees later role changes only if clear() and
        // Initialize run.
        this.roleNames = CxContext.getAdminService().getRoles(userName);
    }

    /**
     * This method returns a user name.
     *
     * @return  The user name for this instance.
     */
    public String getUserName() throws CwSecurityException
    {
        // The getters throw only after clear(); every constructor leaves the context initialized.
        if ( !initialized )
        throw new CwSecurityException(
            msg.generateMsg (81069, 6));
        return userName;
    }

    /**
     * This method returns the role names.
     *
     * @return  The role names for this instance.
     */
    public String[] getRoles() throws CwSecurityException
    {
        if ( !initialized )
        throw new CwSecurityException(
            msg.generateMsg (81069, 6));

        // The internal array is returned directly, so changes the caller makes alter later role
        // checks.
        return roleNames;
    }

    /**
     * This method returns the time logged in.
     *
     * @return  The time logged in for this instance.
     */
    public Calendar getTimeLoggedIn() throws CwSecurityException
    {
        if ( !initialized )
        throw new CwSecurityException(
            msg.generateMsg (81069, 6));

        return timeLoggedIn;
    }
    /**
     * This method returns the session id.
     *
     * @return  The session id logged in for this instance.
     */
    public int getSessionId() throws CwSecurityException
    {
        if ( !initialized )
        throw new CwSecurityException(
            msg.generateMsg (81069, 6));

        return sessionId;
    }

    /**
     * This method sets a time logged in.
     *
     * @param   timeLoggedIn(IN). The time the user logged in.
     */
    public void setTimeLoggedIn(Calendar timeLoggedIn) throws CwSecurityException
    {
        if ( !initialized )
        throw new CwSecurityException(
            msg.generateMsg (81069, 6));

        this.timeLoggedIn = timeLoggedIn;
    }

    /**
     * Initialize the CwSessionContextProvider object.  
     *
     * @param   userName(IN). 
     * @param   roles(IN).    
     */
    public void Initialize(String userName, String[] roles) 
        throws CwSecurityException
    {
        // This succeeds only after clear(), and it leaves the login time, the session id and the
        // active flag as they were.
        if (initialized)
        {
            throw new CwSecurityException (msg.generateMsg(81070, 6));
        }

        this.userName = userName;
        this.roleNames = roles;
        initialized = true;
    }

    /**
     * This method returns a flag indicating if this object is initialized.
     */
    public boolean isInitialized()
    {
        return initialized;
    }        

    /**
     * This method will clear the instance, do not use the instance again.
     */
    public void clear()
    {
        // clear() leaves the login time, the session id and the active flag untouched. After it,
        // IsCallerInRole returns false because the roles are null.
        initialized = false;
        userName = null;
        roleNames = null;
        myEngineInterface = null;
    }

    /** 
     * This method determines if a user is in a role.
     *
     * @param   roleName(IN). The name od the role to check against.
     *
     * @return  true - If the user is in the passed in role.
     *          false- If the user is not in the passed in role.
     */
    public boolean IsCallerInRole(String roleName)
    {
        boolean found = false;
        // This check does not require initialized. With a non-empty role array, a null roleName or
        // a null entry throws NullPointerException from compareTo.
        if (roleNames == null)
            return found;
        for (int i = 0; i < roleNames.length; i++)
        {
            // compareTo returns 0 only for identical strings, so the match is exact and
            // case-sensitive.
            if (roleName.compareTo(roleNames[i]) == 0)
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * This method will return a string types object.
     *
     * @return String representation.
     */
    public String toString()
    {
        StringBuffer s = new StringBuffer();

        // The session id and the login time are not printed. Example: user "u1" with roles
        // {"a","b"} gives "userName = u1, roles: a, b".
        if (userName == null)
            s.append(USERNAME_CONST + "NULL" + COMMA_CONST);
        else
            s.append(USERNAME_CONST + userName + COMMA_CONST);

        s.append(ROLES_CONST);
        if (roleNames == null)
            s.append("NULL");
        else
        {
            for (int i = 0; i < roleNames.length; i++)
            {
                if (i != 0)
                    s.append(COMMA_CONST);
                s.append(roleNames[i]);
            }
        }
        return s.toString();
    }

    /**
     * This method sets the engine interface.
     *
     * @param myEngineInterface (IN). The engine interface.
     */
    public void setEngineInterface(CwLogout myEngineInterface)
    {
        // The cleanup thread casts this value to CwEngineInterceptor, so a queued context must
        // hold that type or null.
        this.myEngineInterface = myEngineInterface;
    }

    /**
     * This method gets the engine interface.
     *
     * @return The engine interface.
     */
    public CwLogout getEngineInterface()
    {
        return myEngineInterface;
    }

    /**
     * This method will set the sessioncontext to be inactive.
     */
    public void setInactive()
    {
        // No method sets the context active again; this change is one-way.
        isActive = false;
    }

    /**
     * This method will determine if the session context is active.
     *
     * @return If the context is active.
     */
    public boolean isActive()
    {
        return isActive;
    }
}
