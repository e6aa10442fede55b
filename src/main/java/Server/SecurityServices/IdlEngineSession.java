package Server.SecurityServices;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.CxSecurityConfig;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.security.WBIcrypto.SecurityConstants;

import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IEngineHelper;
import IdlStubs.IEngineSessionPOA;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * The server's log-in object, published as "Session" + the server's name: a client that logs in
 * here gets an engine.
 */
public class IdlEngineSession extends IEngineSessionPOA {

   private final CwAuthService authService;

   public IdlEngineSession(CwAuthService authService) {
      this.authService = authService;
   }

   /**
    * Which log-in a client is to use: SecurityConstants.NoSecurity when security is off, else the
    * user registry that the config's security section names.
    */
   public static String getUserRegistry(CwAuthService authService) {
      if (!authService.getSecurity()) {
         return SecurityConstants.NoSecurity;
      }
      CxSecurityConfig securityConfig = CxContext.config.getSecurityConfig();
      return securityConfig == null ? SecurityConstants.DBProvider : securityConfig.getProvider();
   }

   /**
    * The message for the log-in operations of the LDAP user registry (encryptedLogin, getPublicKey,
    * getPublicKeyAlgorithm), which this server does not offer.
    */
   public static CxExceptionObject encryptedLoginNotAvailable(String operation) {
      return CxContext.msgs.generateMsg(81152, 6, operation);
   }

   public String getUserRegistry() {
      return getUserRegistry(authService);
   }

   public IEngine login(String userName, String password) throws ICxServerError {
      return logIn(userName, password, false);
   }

   /** The password comes as its SHA-1 hash. */
   public IEngine securelogin(String userName, String passwordHash) throws ICxServerError {
      return logIn(userName, passwordHash, true);
   }

   public IEngine encryptedLogin(String userName, byte[] encryptedPassword, byte[] encryptedKey) throws ICxServerError {
      throw notAvailable("encryptedLogin");
   }

   public byte[] getPublicKey() throws ICxServerError {
      throw notAvailable("getPublicKey");
   }

   public String getPublicKeyAlgorithm() throws ICxServerError {
      throw notAvailable("getPublicKeyAlgorithm");
   }

   /**
    * With security on, the session gets an engine of its own, a CwEngineInterceptor that checks its
    * rights and is kept among the admin service's user contexts until it logs out; with security
    * off, the engine itself.
    */
   private IEngine logIn(String userName, String password, boolean isEncrypted) throws ICxServerError {
      try {
         CwSessionContext context = authService.login(userName, password, isEncrypted);
         if (authService.getSecurity()) {
            CwEngineInterceptor sessionEngine = new CwEngineInterceptor(context);
            CxContext.getAdminService().storeUserContext(userName, context);
            return IEngineHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(sessionEngine));
         }
         return IEngineHelper.narrow(CxCorbaConfig.getNamedPOA().servant_to_reference(EngineGlobals.getEngine()));
      }
      catch (CwSecurityException e) {
         throw new ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
      }
      catch (ServantNotActive | WrongPolicy e) {
         throw new ICxServerError(e.toString(), 0);
      }
   }

   private static ICxServerError notAvailable(String operation) {
      CxExceptionObject msg = encryptedLoginNotAvailable(operation);
      return new ICxServerError(msg.getFormattedMsg(), msg.getMsgNumber());
   }
}
