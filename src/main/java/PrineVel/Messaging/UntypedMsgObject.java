package PrineVel.Messaging;

import PrineVel.CxListBuffer;
import PrineVel.StringMessage;

/** An administrative command (GetVersion, say): its name, and a message that carries its argument or answer. */
public class UntypedMsgObject extends MsgObject {

   private String name;

   public UntypedMsgObject(String name, String magicId, Object msg) {
      this.name = name;
      this.magicId = magicId;
      this.msg = msg;
   }

   /** The command that serialize wrote; its message is the rest of the text, delimiters and all. */
   public UntypedMsgObject(StringMessage serialized) {
      magicId = serialized.nextField();
      name = serialized.nextField();
      String text = serialized.toString();
      int start = Math.min(text.length(), String.valueOf(magicId).length() + String.valueOf(name).length() + 2);
      msg = text.endsWith(StringMessage.DEFAULT_DELIMITER) && text.length() > start ? text.substring(start, text.length() - 1) : text.substring(start);
   }

   public String getName() {
      return name;
   }

   /** The magic id, the name and the message, as fields. */
   public String serialize() {
      StringMessage out = new StringMessage();
      out.appendField(magicId);
      out.appendField(name);
      out.appendField(msg instanceof CxListBuffer ? msg.toString() : (String) msg);
      return out.toString();
   }
}
