package Server.SecurityServices;

import PrineVel.CxContext;
import PrineVel.CxEncryptJavaInterface;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Exceptions.EncryptionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.Tracing.Trace;
import PrineVel.Tracing.TraceObject;

import Server.RepositoryServices.ReposSysInfo;

/**
 * Static helpers for create checks and password encryption, plus instance helpers for security
 * tracing.
 */
public class CwSecurityUtility 
{

    /**
     *  This constant identifies the copyright for a component
     *  of a product.
     */
    public static final String copyrights =
    "Licensed Material - Property of Acme " +
    "Acme(R) Skylark(R) Servers(R) " +
    "Version 4.1, 5724-C10. " +
    "(C) Copyright Acme 1997-2002 - All Rights Reserved. " +
    "US Government Users Restricted Rights - Use, duplication or" +
    "disclosure restricted by GSA ADP Schedule Contract with Acme.";

    public static int traceLevel = 0;
    private static final String SECURITY_TRACE_NAME = "Security Service";
    private Trace trace = CxContext.trace;
    public static TraceObject traceObject;


    /**
     * Returns true when the given operation is operation 1, create, of a
     * component type that can be created.
     */
    protected static boolean checkCreate(int componentType, int operation) throws CwSecurityException
    {
        // Only component types 2 through 7 may be created, and only when operation is 1; every other pair
        // returns false.
        boolean allow = false;
        switch (componentType)
        {
	        case 2:
                if (operation == 1) allow = true;
                break;

            case 3:
                if (operation == 1) allow = true;
                break;
    
            case 4:
                if (operation == 1) allow = true;
                break;
    
            case 5:
                if (operation == 1) allow = true;
                break;
    
            case 6:
                if (operation == 1) allow = true;
                break;
    
            case 7:
                if (operation == 1) allow = true;
                break;

            default:
                break;
        }
        return allow;
    }

    /**
     * Method used to encrypt a password
     * @param password to be encrypted
     * @return encrypted version of password
     */

    public static String encryptPW(String password) throws EncryptionException, RepositoryException
    {
        ReposSysInfo sysInfo = new ReposSysInfo();
        // The key is read from the repository's CwInstallId entry on every call, so encryption
        // depends on that entry being present.
        String key = sysInfo.retrieve("CwInstallId").getValue();
        CxEncryptJavaInterface encryptor = new CxEncryptJavaInterface();
        return encryptor.encrypt(password, key);
    }


    /**
     * Writes a trace message.
     */
    protected void printTrace(String s)
    {
        // Each message is written under the Security Service trace name, with a leading colon.
        trace.write(SECURITY_TRACE_NAME, "", ":" + s);
    }

    protected boolean isTraceEnabled(int level)
    {
        // A null traceObject means tracing is off at every level.
        if (traceObject == null || !traceObject.isEnabled(level))
            return false;
        return true;
    }

    protected boolean isTraceEnabled()
    {
        // The no-argument form checks level 1.
        return isTraceEnabled(1);
    }
   
}
