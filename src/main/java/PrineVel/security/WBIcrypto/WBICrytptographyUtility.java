package PrineVel.security.WBIcrypto;

import PrineVel.CxContext;
import PrineVel.Exceptions.CwSecurityException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Encrypts and decrypts strings with a DES key (DES/ECB/PKCS5Padding, the text as UTF-8), as the
 * user registry's export file holds them: the key, then each value encrypted with it.
 */
public class WBICrytptographyUtility {

   private static final String ALGORITHM = "DES";
   private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

   /** A new DES key; its encoded form is a DES key spec. */
   public static Key generateSecretKey() {
      try {
         return KeyGenerator.getInstance(ALGORITHM).generateKey();
      }
      catch (GeneralSecurityException e) {
         // The JDK's own provider has DES, so this does not happen on a standard runtime.
         throw new IllegalStateException(CxContext.msgs.generateMsg(35000, 6, e.toString()).getFormattedMsg(), e);
      }
   }

   /** The text encrypted with the key; a null text is taken as the empty one. */
   public static byte[] encryptString(String text, Key key) throws CwSecurityException {
      try {
         Cipher cipher = Cipher.getInstance(TRANSFORMATION);
         cipher.init(Cipher.ENCRYPT_MODE, key);
         return cipher.doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
      }
      catch (GeneralSecurityException e) {
         throw new CwSecurityException(CxContext.msgs.generateMsg(35001, 6, e.toString()));
      }
   }

   /** The text that encryptString encrypted with the key. */
   public static String decryptString(byte[] data, Key key) throws CwSecurityException {
      try {
         Cipher cipher = Cipher.getInstance(TRANSFORMATION);
         cipher.init(Cipher.DECRYPT_MODE, key);
         return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
      }
      catch (GeneralSecurityException e) {
         throw new CwSecurityException(CxContext.msgs.generateMsg(35002, 6, e.toString()));
      }
   }
}
