package PrineVel.security.WBIcrypto;

import PrineVel.CxContext;
import PrineVel.Exceptions.WBISecurityException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs and verifies (SHA256withRSA), encrypts and decrypts (a fresh AES key per message, sent
 * wrapped with the receiver's RSA key) with the keys of its privacy service.
 */
public class PrivacyProvider {

   private static final String SIGNATURE = "SHA256withRSA";
   private static final String WRAP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
   private static final String CIPHER = "AES/GCM/NoPadding";

   private final PrivacyService service;

   PrivacyProvider(PrivacyService service) {
      this.service = service;
   }

   /** The text with the signature of the key under alias. */
   public CxSecureMessage sign(String alias, char[] password, String text) throws WBISecurityException {
      try {
         Signature signature = Signature.getInstance(SIGNATURE);
         signature.initSign(service.privateKey(alias, password));
         signature.update(text.getBytes());
         CxSecureMessage msg = new CxSecureMessage();
         msg.setText(text);
         msg.setSignature(alias, signature.sign());
         return msg;
      } catch (GeneralSecurityException e) {
         throw failure(e);
      }
   }

   /** True where the signature is the signer's over the data. */
   public boolean verify(String signerName, byte[] data, byte[] signatureBytes) throws WBISecurityException {
      if (signatureBytes == null)
         return false;
      try {
         Signature signature = Signature.getInstance(SIGNATURE);
         signature.initVerify(service.publicKey(signerName));
         signature.update(data);
         return signature.verify(signatureBytes);
      } catch (GeneralSecurityException e) {
         return false;
      }
   }

   /** The data encrypted for the receiver. */
   public CxSecureMessage encrypt(String receiverName, byte[] data) throws WBISecurityException {
      return encrypt(new CxSecureMessage(), receiverName, data);
   }

   /** The message (a signed one, say) with the data encrypted for the receiver and its plain text left out. */
   public CxSecureMessage encrypt(CxSecureMessage msg, String receiverName, byte[] data) throws WBISecurityException {
      try {
         KeyGenerator generator = KeyGenerator.getInstance("AES");
         generator.init(128);
         SecretKey key = generator.generateKey();
         byte[] iv = new byte[12];
         new SecureRandom().nextBytes(iv);
         Cipher cipher = Cipher.getInstance(CIPHER);
         cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
         msg.cipherText = cipher.doFinal(data);
         msg.iv = iv;
         Cipher wrap = Cipher.getInstance(WRAP);
         wrap.init(Cipher.WRAP_MODE, service.publicKey(receiverName));
         msg.wrappedKey = wrap.wrap(key);
         msg.setText(null);
         return msg;
      } catch (GeneralSecurityException e) {
         throw failure(e);
      }
   }

   /** The data that was encrypted for the key under alias. */
   public byte[] decrypt(CxSecureMessage msg, String alias, char[] password) throws WBISecurityException {
      try {
         Cipher unwrap = Cipher.getInstance(WRAP);
         unwrap.init(Cipher.UNWRAP_MODE, service.privateKey(alias, password));
         SecretKeySpec key = (SecretKeySpec) unwrap.unwrap(msg.wrappedKey, "AES", Cipher.SECRET_KEY);
         Cipher cipher = Cipher.getInstance(CIPHER);
         cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, msg.iv));
         return cipher.doFinal(msg.cipherText);
      } catch (GeneralSecurityException | RuntimeException e) {
         throw failure(e);
      }
   }

   private static WBISecurityException failure(Exception e) {
      return new WBISecurityException(CxContext.msgs.generateMsg(84020, 6, e.toString()));
   }
}
