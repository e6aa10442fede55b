package PrineVel.Messaging;

/** The event-sequencing lock of a business object: events of one key are handled in order. */
public class LockObject {

   private final String keyStr;

   public LockObject(String keyStr) {
      this.keyStr = keyStr;
   }

   public String getKeyStr() {
      return keyStr;
   }
}
