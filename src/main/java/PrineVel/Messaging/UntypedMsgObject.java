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

   /** The command that serialize wrote. */
   public UntypedMsgObject(StringMessage serialized) {
      magicId = serialized.nextField();
      name = serialized.nextField();
      msg = serialized.nextField();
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
