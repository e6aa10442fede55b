/*
 * Authenticates monitoring clients and hands each one a CORBA reference to its own session object.
 * The plain, hashed and encrypted logins all go through logIn, which gets a session context from
 * the engine's auth service, wraps it in an InterchangePerfMonitorSession servant and registers
 * that servant with the root POA. Security and POA failures are rethrown as ICxAccessError.
 * Clients can fetch the public key and its algorithm so they can encrypt a password for
 * encryptedLogin.
 */
package PrineVel.PerformanceServices;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CxContext;
import PrineVel.Exceptions.CwSecurityException;

import IdlPerformanceServices.ICxAccessError;
import IdlPerformanceServices.IInterchangePerfMonitorSession;
import IdlPerformanceServices.IInterchangePerfMonitorSessionHelper;
import IdlPerformanceServices.IPerfMonitorEnginePOA;

import Server.SecurityServices.CwSessionContext;
import Server.SecurityServices.IdlEngineSession;
import Server.SecurityServices.LoginClient.EncyptionUtil;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * The server's performance monitor, published as "Perf" + the server's name: monitoring clients
 * log in here and get a monitor session.
 */
public class PerfMonitorEngine extends IPerfMonitorEnginePOA {

   private final String name;

   /** @param name the name it is published under */
   public PerfMonitorEngine(String name) {
      this.name = name;
   }

   public String getUserRegistry() {
      return IdlEngineSession.getUserRegistry(CxContext.getAuthService());
   }

   public IInterchangePerfMonitorSession login(String userName, String password) throws ICxAccessError {
      return logIn(userName, password, false);
   }

   /** The password comes as its SHA-1 hash. */
   public IInterchangePerfMonitorSession securelogin(String userName, String passwordHash) throws ICxAccessError {
      return logIn(userName, passwordHash, true);
   }

   public IInterchangePerfMonitorSession encryptedLogin(String userName, byte[] encryptedPassword, byte[] encryptedKey) throws ICxAccessError {
      try {
         // Once decrypted, the password is plain text, so isEncrypted is false here; a decryption
         // failure becomes ICxAccessError.
         return logIn(userName, IdlEngineSession.decryptPassword(encryptedPassword, encryptedKey), false);
      }
      catch (CwSecurityException e) {
         throw new ICxAccessError(e.getMessage());
      }
   }

   public byte[] getPublicKey() throws ICxAccessError {
      try {
         // This is the key whose private half decryptPassword in encryptedLogin relies on.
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

   private IInterchangePerfMonitorSession logIn(String userName, String password, boolean isEncrypted) throws ICxAccessError {
      try {
         // isEncrypted is true only on the securelogin path, telling the auth service that the
         // password is a SHA-1 hash; a rejected login throws CwSecurityException.
         CwSessionContext context = CxContext.getAuthService().login(userName, password, isEncrypted);
         // Every login builds a fresh servant, so sessions never share a context; the reference is
         // narrowed to the session interface.
         return IInterchangePerfMonitorSessionHelper.narrow(CxCorbaConfig.getRootPOA().servant_to_reference(new InterchangePerfMonitorSession(context)));
      }
      catch (CwSecurityException e) {
         throw new ICxAccessError(e.getMessage());
      }
      catch (ServantNotActive | WrongPolicy e) {
         // POA failures use toString, which keeps the exception's class name in the error text.
         throw new ICxAccessError(e.toString());
      }
   }
}
