package Server.SecurityServices;

import PrineVel.Exceptions.CwSecurityException;

import java.util.Calendar;

/** The security context of one logged-in session: who, with which roles, since when. */
public interface CwSessionContext {

    public String getUserName() throws CwSecurityException;

    public String[] getRoles() throws CwSecurityException;

    public Calendar getTimeLoggedIn() throws CwSecurityException;

    public int getSessionId() throws CwSecurityException;

    public boolean isInitialized();

    public void clear();

    public void setEngineInterface(CwLogout myEngineInterface);

    public CwLogout getEngineInterface();

    public void setInactive();

    public boolean isActive();
}
