/*
 * Logs outside clients in and hands each one a CORBA access session. All three log-in forms end in
 * logIn: plain password, SHA-1 hash (isEncrypted true), or a password encrypted with a key,
 * decrypted first and then passed on as plain text. logIn asks the auth service for a session
 * context, wraps it in an InterchangeAccessSession and activates that on the root POA. Security
 * failures reach the client as ICxAccessError carrying the exception's message.
 */
package Server.AccessInterfaces;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CwSecurityException;
import PrineVel.Exceptions.InterchangeExceptions;

import IdlAccessInterfaces.IAccessEnginePOA;
import IdlAccessInterfaces.ICxAccessError;
import IdlAccessInterfaces.IInterchangeAccessSession;
import IdlAccessInterfaces.IInterchangeAccessSessionHelper;

import Server.Engine;
import Server.SecurityServices.CwSessionContext;
import Server.SecurityServices.IdlEngineSession;
import Server.SecurityServices.LoginClient.EncyptionUtil;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * The server's access engine, published as "Access" + the server's name: outside clients log in
 * here and get an access session.
 */
public class AccessEngine extends IAccessEnginePOA {

   private final String serverName;
   private Engine engine;

   public AccessEngine(String serverName) {
      this.serverName = serverName;
   }

   /** Takes the server's engine, through which access sessions reach the server's objects. */
   public void setMetaObject() throws InterchangeExceptions {
      engine = EngineGlobals.getEngine();
      // Message 30009 names this server when no engine is set in EngineGlobals yet.
      if (engine == null) {
         throw new InterchangeExceptions(CxContext.msgs.generateMsg(30009, 4, serverName));
      }
   }

   public String getUserRegistry() {
      return IdlEngineSession.getUserRegistry(CxContext.getAuthService());
   }

   public IInterchangeAccessSession login(String userName, String password) throws ICxAccessError {
      return logIn(userName, password, false);
   }

   /** The password comes as its SHA-1 hash. */
   public IInterchangeAccessSession securelogin(String userName, String passwordHash) throws ICxAccessError {
      return logIn(userName, passwordHash, true);
   }

   public IInterchangeAccessSession encryptedLogin(String userName, byte[] encryptedPassword, byte[] encryptedKey) throws ICxAccessError {
      try {
         // Once decrypted, the password is clear text, so it goes through with isEncrypted false,
         // like login.
         return logIn(userName, IdlEngineSession.decryptPassword(encryptedPassword, encryptedKey), false);
      }
      catch (CwSecurityException e) {
         throw new ICxAccessError(e.getMessage());
      }
   }

   public byte[] getPublicKey() throws ICxAccessError {
      try {
         // The encoded bytes of EncyptionUtil's public key; getPublicKeyAlgorithm gives the
         // algorithm needed to read them.
         return EncyptionUtil.getPublicKey().getEncoded();
      }
      catch (CwSecurityException e) {
         throw new ICxAccessError(e.getMessage());
      }
   }

   public String getPublicKeyAlgorithm() throws ICxAccessError {
      try {
         return EncyptionUtil.getPublicKey().getAlgorithm();
      }
      catch (CwSecurityException e) {
         throw new ICxAccessError(e.getMessage());
      }
   }

   private IInterchangeAccessSession logIn(String userName, String password, boolean isEncrypted) throws ICxAccessError {
      try {
         // isEncrypted true tells the auth service that the password is a hash rather than clear
         // text.
         CwSessionContext context = CxContext.getAuthService().login(userName, password, isEncrypted);
         // Each successful log-in activates a new servant, which stays active until its logout
         // deactivates it.
         return IInterchangeAccessSessionHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(new InterchangeAccessSession(context)));
      }
      catch (CwSecurityException e) {
         throw new ICxAccessError(e.getMessage());
      }
      catch (ServantNotActive | WrongPolicy e) {
         // POA failures have no message object, so the client gets the exception's toString.
         throw new ICxAccessError(e.toString());
      }
   }
}
