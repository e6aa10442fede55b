package PrineVel.security.WBIcrypto;

import PrineVel.CxContext;
import PrineVel.Exceptions.WBISecurityException;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Hashtable;

/**
 * The privacy (message signing and encryption) service of a server or of an adapter session. Each
 * side holds an RSA key pair of its own, under its own name as the alias. The privacy handshake
 * hands the agent's public key to the server and the server's public key, with the connector's
 * privacy level, back to the agent; from then on each side signs with its own key and encrypts
 * for the other's.
 */
public class PrivacyService {

   /** The level of a connector without privacy. */
   private static final String NONE = "None";

   private final KeyPair keyPair;
   private final String keyStorePassword;
   private final PrivacyProvider provider = new PrivacyProvider(this);
   private final Hashtable publicKeys = new Hashtable();
   private final Hashtable levels = new Hashtable();
   private String alias;
   private String receiverName;
   private boolean adapterSession = false;
   private boolean privacyReady = false;

   /** With withKeys true, the service makes its key pair now; without, it can only send plain text. */
   public PrivacyService(boolean withKeys) {
      KeyPair pair = null;
      if (withKeys) {
         try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            pair = generator.generateKeyPair();
         } catch (java.security.GeneralSecurityException e) {
            CxContext.log.logMsg(CxContext.msgs.generateMsg(84020, 6, e.toString()));
         }
      }
      keyPair = pair;
      byte[] secret = new byte[18];
      new SecureRandom().nextBytes(secret);
      keyStorePassword = Base64.getEncoder().encodeToString(secret);
   }

   /** True on the agent's side, once it has started the handshake. */
   public boolean isAdapterSession() {
      return adapterSession;
   }

   /** True on the agent's side once the handshake has given it the server's key and its level. */
   public boolean isPrivacyReady() {
      return privacyReady;
   }

   /** "None", "Integrity", "Privacy" or "Integrity_Plus_Privacy": the level agreed for the adapter. */
   public String getPrivacyLevel(String adapterName, String messageType) {
      String level = adapterName == null ? null : (String) levels.get(adapterName);
      return level == null ? NONE : level;
   }

   public PrivacyProvider getPrivacyProvider() {
      return provider;
   }

   /** The name under which this side signs and takes encrypted messages. */
   public String getAlias() {
      return alias;
   }

   public String getKeyStorePassword() {
      return keyStorePassword;
   }

   /** On the agent's side: the server, for which it encrypts. */
   public String getReceiverName() {
      return receiverName;
   }

   /** The agent's first step: its name and public key, to send to the server. */
   public String getHandShakeRequest(String connectorName) {
      adapterSession = true;
      alias = connectorName;
      return connectorName + "\n" + encodedPublicKey();
   }

   /**
    * The server's step: keeps the agent's key and the connector's privacy level, and answers with
    * its own name, key and that level; a reply starting with "Fail" where the request is not one.
    */
   public String acceptHandShake(String serverName, String request, String level) {
      alias = serverName;
      String[] parts = request == null ? new String[0] : request.split("\n");
      try {
         if (parts.length != 2 || keyPair == null)
            throw new WBISecurityException(CxContext.msgs.generateMsg(84021, 6, String.valueOf(request)));
         publicKeys.put(parts[0], decodePublicKey(parts[1]));
         levels.put(parts[0], level == null ? NONE : level);
      } catch (WBISecurityException e) {
         return "Fail: " + e.getMessage();
      }
      return serverName + "\n" + encodedPublicKey() + "\n" + levels.get(parts[0]);
   }

   /** The agent's last step: keeps the server's key and the level; null, or the failure text. */
   public String completeHandShake(String reply) {
      if (reply == null || reply.startsWith("Fail"))
         return reply;
      String[] parts = reply.split("\n");
      try {
         if (parts.length != 3)
            throw new WBISecurityException(CxContext.msgs.generateMsg(84021, 6, reply));
         publicKeys.put(parts[0], decodePublicKey(parts[1]));
      } catch (WBISecurityException e) {
         return "Fail: " + e.getMessage();
      }
      receiverName = parts[0];
      levels.put(alias, parts[2]);
      privacyReady = true;
      return null;
   }

   java.security.PrivateKey privateKey(String keyAlias, char[] password) throws WBISecurityException {
      if (keyPair == null || keyAlias == null || !keyAlias.equals(alias) || !keyStorePassword.equals(new String(password)))
         throw new WBISecurityException(CxContext.msgs.generateMsg(84022, 6, String.valueOf(keyAlias)));
      return keyPair.getPrivate();
   }

   PublicKey publicKey(String name) throws WBISecurityException {
      PublicKey key = name == null ? null : (PublicKey) publicKeys.get(name);
      if (key == null)
         throw new WBISecurityException(CxContext.msgs.generateMsg(84022, 6, String.valueOf(name)));
      return key;
   }

   private String encodedPublicKey() {
      return keyPair == null ? "" : Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
   }

   private static PublicKey decodePublicKey(String text) throws WBISecurityException {
      try {
         return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(text)));
      } catch (Exception e) {
         throw new WBISecurityException(CxContext.msgs.generateMsg(84021, 6, e.toString()));
      }
   }
}
