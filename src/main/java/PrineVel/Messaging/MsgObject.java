package PrineVel.Messaging;

/**
 * What a transport carries: an envelope with its magic id (the kind of exchange, such as a
 * consume or the privacy handshake) and its message, the text as it travels (a String or a
 * CxListBuffer).
 */
public abstract class MsgObject {

   protected String magicId = "";
   protected Object msg;

   public String getMagicId() {
      return magicId;
   }

   public Object getMsg() {
      return msg;
   }

   public void setMsg(Object msg) {
      this.msg = msg;
   }
}
