package PrineVel.WIPServices;

/** Where an event in progress is kept on its queue: the id of its message. */
public class MsgContext {

   private final byte[] messageId;

   public MsgContext(byte[] messageId) {
      this.messageId = messageId;
   }

   public byte[] getMessageId() {
      return messageId;
   }
}
