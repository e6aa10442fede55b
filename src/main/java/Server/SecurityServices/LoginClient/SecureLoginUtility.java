package Server.SecurityServices.LoginClient;

import JalvoDor.AppEnd;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.security.WBIcrypto.SecurityConstants;

import IdlAccessInterfaces.IAccessEngine;
import IdlAccessInterfaces.ICxAccessError;
import IdlAccessInterfaces.IInterchangeAccessSession;

import IdlPerformanceServices.IInterchangePerfMonitorSession;
import IdlPerformanceServices.IPerfMonitorEngine;

import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IEngineSession;
import IdlStubs.IEngineSessionHelper;

import java.util.Properties;

public class SecureLoginUtility
{

       public static IEngine login(IEngineSession session, Properties props)
		 throws ICxServerError
       {
        String username = props.getProperty("username");
        String password = props.getProperty("password");

        byte[] encryptedPwd = null;
        IEngine engine = null;

        String userRegistry = session.getUserRegistry();
        // The constants are the receivers of the case-insensitive comparisons, so a null registry
        // matches no branch and falls through to the plain login at the end.
        if (SecurityConstants.DBProvider.equalsIgnoreCase(userRegistry)) {
			// give the one  way hash value from SH1 algorithm
			engine = session.securelogin(username,MessageDigestUsingSH1.getOneWayHashUsingSH1(password));
        } else if(SecurityConstants.LdapProvider.equalsIgnoreCase(userRegistry))
        {
            // The endpoint's public key and algorithm are used only to encrypt the secret key;
            // both ciphertexts then go to encryptedLogin with the user name.
            byte[] pubKey = session.getPublicKey();
            String algorithm = session.getPublicKeyAlgorithm();

            byte[] encSecKey;
            try{
               encryptedPwd = EncyptionUtil.encryptPwd(password);
               encSecKey  = EncyptionUtil.encryptSecretKey(pubKey, algorithm);
            }catch(CwSecurityException se){
               // Encryption failures are rethrown as ICxServerError with code 0, so callers only
               // ever see the declared exception type.
               throw new ICxServerError(se.getMessage(), 0);
            }

            engine = session.encryptedLogin(username, encryptedPwd, encSecKey);
        }
		else if("NoSecurity".equalsIgnoreCase(userRegistry)) 
		{
			engine = session.login("dummy","dummy");
			}
        else
            engine = session.login(username, password); 
		// Reached after every branch, so whichever login path ran, its engine is registered before
		// it is returned.
		AppEnd.addEngine(engine);


		return engine;
       }

       public static IInterchangeAccessSession login(IAccessEngine engine, Properties props)
		 throws ICxAccessError
       {
        String username = props.getProperty("username");
        String password = props.getProperty("password");

        byte[] encryptedPwd = null;
        IInterchangeAccessSession session= null;
        
        String userRegistry = engine.getUserRegistry();
        if (SecurityConstants.DBProvider.equalsIgnoreCase(userRegistry)) {
			
			session = engine.securelogin(username,MessageDigestUsingSH1.getOneWayHashUsingSH1(password));
        } else if(SecurityConstants.LdapProvider.equalsIgnoreCase(userRegistry))
		{
            byte[] pubKey = engine.getPublicKey();
            String algorithm = engine.getPublicKeyAlgorithm();

            byte[] encSecKey;
            try{
               encryptedPwd = EncyptionUtil.encryptPwd(password);
               encSecKey  = EncyptionUtil.encryptSecretKey(pubKey, algorithm);
            }catch(CwSecurityException se){
               // Here the error carries only the message, unlike the server error above, which
               // also takes a code.
               throw new ICxAccessError(se.getMessage());
            }
            session = engine.encryptedLogin(username, encryptedPwd, encSecKey);
        }
		else if("NoSecurity".equalsIgnoreCase(userRegistry)) 
		{
			session = engine.login("dummy","dummy");
		}
		else {
            session = engine.login(username, password);
        }
				

		AppEnd.addEngine(session);

		return session;
       }

       public static IInterchangePerfMonitorSession login(IPerfMonitorEngine engine, Properties props)
		 throws IdlPerformanceServices.ICxAccessError
       {
        String username = props.getProperty("username");
        String password = props.getProperty("password");

        byte[] encryptedPwd = null;
        IInterchangePerfMonitorSession session= null;
        
        String userRegistry = engine.getUserRegistry();
        if (SecurityConstants.DBProvider.equalsIgnoreCase(userRegistry)) 
		{	
			session = engine.securelogin(username,MessageDigestUsingSH1.getOneWayHashUsingSH1(password));
        } 
		else if(SecurityConstants.LdapProvider.equalsIgnoreCase(userRegistry))
		{
            byte[] pubKey = engine.getPublicKey();
            String algorithm = engine.getPublicKeyAlgorithm();

            byte[] encSecKey;
            try{
               encryptedPwd = EncyptionUtil.encryptPwd(password);
               encSecKey  = EncyptionUtil.encryptSecretKey(pubKey, algorithm);
            }catch(CwSecurityException se){
               // The declared error type is the performance-services ICxAccessError, not the
               // imported access-interface one, so it is written with its full name.
               throw new IdlPerformanceServices.ICxAccessError(se.getMessage());
            }
            session = engine.encryptedLogin(username, encryptedPwd, encSecKey);
        }
		else if("NoSecurity".equalsIgnoreCase(userRegistry)) 
		{
			session = engine.login("dummy","dummy");
		}
		else 
		{
            session = engine.login(username, password);
        }
		
        AppEnd.addEngine(session);

        return session;
       }

	   /**
	    * Each logout simply forwards to the object's own logout, with no AppEnd bookkeeping.
	    */
	   public static void logout(IEngine engine)
		 throws ICxServerError
	   {
		engine.logout();
	   }

	   public static void logout(IInterchangeAccessSession session)
		 throws ICxAccessError
	   {
		session.logout();
	   }

	   public static void logout(IInterchangePerfMonitorSession session)
		 throws IdlPerformanceServices.ICxAccessError
	   {
		session.logout();
	   }

    /**
     * Command-line check that needs one argument, the session name suffix; with no argument,
     * args[0] throws. It binds to "Session" plus that name through the ORB configured as
     * "securelogin". It then logs in as admin twenty-one times and prints a message after the last
     * login.
     */
    public static void main(String[] args)
        throws ICxServerError
    {

        String name = args[0];
        CxCorbaConfig.setOrb("securelogin", null);

        IEngineSession session =  (IEngineSession)CxCorbaConfig.cxBind("Session"+name,IEngineSessionHelper.class);
		
		Properties props = new Properties();
        props.put("username", "admin");
        props.put("password", "admin");

        for(int i=0;i<20;i++)
        {
           IEngine engine = login(session,props);
        }

        IEngine engine = login(session, props);
        System.out.println("logged in successfully!");
    }


}
