/*
 * Registers a JCA provider whose RSA key factory and RSA cipher each pass every call to a JDK
 * instance obtained by algorithm name.
 */
package com.ibm.crypto.provider;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Stands in for the JCA provider named "IBMJCE" that the log-in code asks for (RSA key factory and
 * RSA cipher): each of its services hands on to the JDK's own implementation of the algorithm.
 * LoginClient.EncyptionUtil registers it when it is loaded.
 */
public final class IBMJCE extends Provider {

   public IBMJCE() {
      super("IBMJCE", "1.0", "Stand-in: RSA through the JDK's providers");
      // Only these two services are registered, so asking this provider for any other algorithm
      // fails with NoSuchAlgorithmException, unlike the real provider of this name, which offers
      // many more.
      put("KeyFactory.RSA", RSAKeyFactory.class.getName());
      put("Cipher.RSA", RSACipher.class.getName());
   }

   /** The JDK's RSA key factory. */
   public static final class RSAKeyFactory extends KeyFactorySpi {
      private final KeyFactory jdk;

      public RSAKeyFactory() throws GeneralSecurityException {
         jdk = KeyFactory.getInstance("RSA");
      }

      protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
         return jdk.generatePublic(spec);
      }

      protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
         return jdk.generatePrivate(spec);
      }

      protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> spec) throws InvalidKeySpecException {
         return jdk.getKeySpec(key, spec);
      }

      protected Key engineTranslateKey(Key key) throws InvalidKeyException {
         return jdk.translateKey(key);
      }
   }

   /** The JDK's RSA cipher ("RSA", i.e. RSA/ECB/PKCS1Padding). */
   public static final class RSACipher extends CipherSpi {
      private final Cipher jdk;

      public RSACipher() throws GeneralSecurityException {
         jdk = Cipher.getInstance("RSA");
      }

      protected void engineSetMode(String mode) throws java.security.NoSuchAlgorithmException {
         if (!"ECB".equalsIgnoreCase(mode)) {
            throw new java.security.NoSuchAlgorithmException(mode);
         }
      }

      protected void engineSetPadding(String padding) throws NoSuchPaddingException {
         if (!"PKCS1Padding".equalsIgnoreCase(padding)) {
            throw new NoSuchPaddingException(padding);
         }
      }

      protected int engineGetBlockSize() {
         return jdk.getBlockSize();
      }

      protected int engineGetOutputSize(int inputLen) {
         return jdk.getOutputSize(inputLen);
      }

      protected byte[] engineGetIV() {
         return jdk.getIV();
      }

      protected AlgorithmParameters engineGetParameters() {
         return jdk.getParameters();
      }

      protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
         jdk.init(opmode, key, random);
      }

      protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, java.security.InvalidAlgorithmParameterException {
         jdk.init(opmode, key, params, random);
      }

      protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, java.security.InvalidAlgorithmParameterException {
         jdk.init(opmode, key, params, random);
      }

      protected byte[] engineUpdate(byte[] input, int offset, int len) {
         return jdk.update(input, offset, len);
      }

      protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset) throws ShortBufferException {
         return jdk.update(input, offset, len, output, outOffset);
      }

      protected byte[] engineDoFinal(byte[] input, int offset, int len) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
         return jdk.doFinal(input, offset, len);
      }

      protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset) throws ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
         return jdk.doFinal(input, offset, len, output, outOffset);
      }
   }
}
