package Server.SecurityServices;

/**
 * CwLogout Interface - implemented by objects that can log a user out
 * of a security session.
 */

public interface CwLogout {

    static final String copyrights = "Licensed Material - Property of Example Corp. Example(R) Servers(R) Version 4.1. (C) Copyright Example Corp. 1997-2002 - All Rights Reserved.";

    /**
     * logout will log a user out of a session context
     */
    public void logout();

}
