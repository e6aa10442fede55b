package PrineVel.security.WBIcrypto;

/** The privacy (message signing and encryption) service of a server or of an adapter session. */
public class PrivacyService {

   private final boolean serverSession;

   public PrivacyService(boolean serverSession) {
      this.serverSession = serverSession;
   }
}
