/*
 * Runs the privacy handshake between two privacy services and then a signed and encrypted message
 * from one to the other. The agent and the server instance are static and shake hands once before
 * all tests: the agent's request for connector "Conn" is accepted by the server "Srv" at level
 * Integrity_Plus_Privacy, and the agent completes the handshake with the server's reply. The tests
 * then check the roles and levels each side holds, and a round trip in which the agent signs and
 * encrypts and the server decrypts and verifies.
 */
package PrineVel.security.WBIcrypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.BoFixture;
import PrineVel.Exceptions.WBISecurityException;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrivacyServiceTest {

   /**
    * Static so that the keys exchanged once in handShake serve both tests.
    */
   static PrivacyService agent = new PrivacyService(true);
   static PrivacyService server = new PrivacyService(true);

   @BeforeAll
   static void handShake(@TempDir Path tmp) throws Exception {
      BoFixture.setUp(tmp);
      String reply = server.acceptHandShake("Srv", agent.getHandShakeRequest("Conn"), "Integrity_Plus_Privacy");
      // A null result from completeHandShake is the agent's sign of success.
      assertNull(agent.completeHandShake(reply));
   }

   /** The handshake gives each side the other's key and the agent the connector's level. */
   @Test
   void handShakeAgreesKeysAndLevel() throws Exception {
      assertTrue(agent.isAdapterSession() && agent.isPrivacyReady());
      assertFalse(server.isAdapterSession());
      assertEquals("Srv", agent.getReceiverName());
      assertEquals("Integrity_Plus_Privacy", agent.getPrivacyLevel("Conn", "Customer"));
      assertEquals("Integrity_Plus_Privacy", server.getPrivacyLevel("Conn", "Customer"));
      // A connector that the handshake never named gets the level "None".
      assertEquals("None", server.getPrivacyLevel("Other", "Customer"));
      // A request that holds no key is answered with text starting "Fail" rather than an
      // exception.
      assertTrue(server.acceptHandShake("Srv", "no key", "Privacy").startsWith("Fail"));
   }

   /** Signed, then encrypted for the server: only the server reads it, and a change on the way shows. */
   @Test
   void signedAndEncryptedMessage() throws Exception {
      PrivacyProvider a = agent.getPrivacyProvider();
      CxSecureMessage signed = a.sign("Conn", agent.getKeyStorePassword().toCharArray(), "secret order 42");
      CxSecureMessage msg = a.encrypt(signed, "Srv", "secret order 42".getBytes());
      // After encryption the message carries no readable text, only the ciphertext and the
      // signature.
      assertNull(msg.getText());
      ByteArrayOutputStream wire = new ByteArrayOutputStream();
      new ObjectOutputStream(wire).writeObject(msg);
      // ISO-8859-1 maps each byte to one character, so plaintext anywhere in the serialized bytes
      // would show up as this substring.
      assertFalse(wire.toString("ISO-8859-1").contains("secret order"));

      PrivacyProvider s = server.getPrivacyProvider();
      byte[] plain = s.decrypt(msg, "Srv", server.getKeyStorePassword().toCharArray());
      assertArrayEquals("secret order 42".getBytes(), plain);
      assertTrue(s.verify(msg.getSignerName(), plain, msg.getSignature()));
      // Changing a single character of the plaintext makes the same signature fail to verify.
      assertFalse(s.verify(msg.getSignerName(), "secret order 43".getBytes(), msg.getSignature()));

      // The agent cannot open a message encrypted for the server under its own name, and the
      // server's key store refuses a wrong password.
      assertThrows(WBISecurityException.class, () -> a.decrypt(msg, "Conn", agent.getKeyStorePassword().toCharArray()));
      assertThrows(WBISecurityException.class, () -> s.decrypt(msg, "Srv", "wrong".toCharArray()));
   }
}
