package PrineVel;

import PrineVel.Exceptions.EncryptionException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a text with a key text: AES-GCM under the SHA-256 of the key, with a fresh random IV;
 * the result is the IV followed by the ciphertext, in Base64.
 */
public class CxEncryptJavaInterface {

   private static final SecureRandom RANDOM = new SecureRandom();

   public String encrypt(String text, String key) throws EncryptionException {
      try {
         byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
         byte[] iv = new byte[12];
         RANDOM.nextBytes(iv);
         Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
         cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
         byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
         byte[] out = new byte[iv.length + sealed.length];
         System.arraycopy(iv, 0, out, 0, iv.length);
         System.arraycopy(sealed, 0, out, iv.length, sealed.length);
         return Base64.getEncoder().encodeToString(out);
      } catch (GeneralSecurityException e) {
         throw new EncryptionException(CxContext.msgs.generateMsg(81151, 6, e.toString()));
      }
   }
}
