package PrineVel.security.WBIcrypto;

import java.io.Serializable;

/**
 * A message text as it travels with privacy on: the text and its signer's signature (integrity),
 * or the text encrypted for its receiver, the text itself then left out (privacy), or both.
 */
public class CxSecureMessage implements Serializable {

   private String jmsType;
   private String text;
   private String signerName;
   private byte[] signature;
   byte[] wrappedKey;
   byte[] iv;
   byte[] cipherText;

   public String getJMSType() {
      return jmsType;
   }

   public void setJMSType(String jmsType) {
      this.jmsType = jmsType;
   }

   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getSignerName() {
      return signerName;
   }

   public byte[] getSignature() {
      return signature;
   }

   void setSignature(String signerName, byte[] signature) {
      this.signerName = signerName;
      this.signature = signature;
   }
}
