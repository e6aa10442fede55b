package Server.SecurityServices;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.security.WBIcrypto.SecurityConstants;

import Server.SecurityServices.LoginClient.EncyptionUtil;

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
      return CwSecurityProvider.getProvider();
   }

   /**
    * The password of an encrypted log-in: the client's secret key is decrypted with the server's
    * private key (from the keystore that the security config names), then the password with it.
    */
   public static String decryptPassword(byte[] encryptedPassword, byte[] encryptedKey) throws CwSecurityException {
      return EncyptionUtil.decryptPwd(encryptedPassword, EncyptionUtil.decryptSecretKey(encryptedKey));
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
      try {
         return logIn(userName, decryptPassword(encryptedPassword, encryptedKey), false);
      }
      catch (CwSecurityException e) {
         throw error(e);
      }
   }

   /** The server's public key (X.509 encoding), with which a client encrypts its secret key. */
   public byte[] getPublicKey() throws ICxServerError {
      try {
         return EncyptionUtil.getPublicKey().getEncoded();
      }
      catch (CwSecurityException e) {
         throw error(e);
      }
   }

   public String getPublicKeyAlgorithm() throws ICxServerError {
      try {
         return EncyptionUtil.getPublicKey().getAlgorithm();
      }
      catch (CwSecurityException e) {
         throw error(e);
      }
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
         throw error(e);
      }
      catch (ServantNotActive | WrongPolicy e) {
         throw new ICxServerError(e.toString(), 0);
      }
   }

   private static ICxServerError error(CwSecurityException e) {
      return new ICxServerError(e.getMessage(), e.getExceptionObject().getMsgNumber());
   }
}
