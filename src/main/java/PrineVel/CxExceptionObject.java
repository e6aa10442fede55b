package PrineVel;

/**
 * One generated message: where it comes from, its number, its severity and its text.
 * Severities: 2 information, 4 warning, 6 error, 8 fatal.
 */
public class CxExceptionObject implements java.io.Serializable {

   private String origin;
   private int msgNumber;
   private int msgType;
   private String msg;

   public CxExceptionObject(String origin, int msgNumber, int msgType, String msg) {
      this.origin = origin;
      this.msgNumber = msgNumber;
      this.msgType = msgType;
      this.msg = msg;
   }

   public int getMsgNumber() {
      return msgNumber;
   }

   public int getMsgType() {
      return msgType;
   }

   public void setMsgType(int msgType) {
      this.msgType = msgType;
   }

   /** The message text with its arguments filled in. */
   public String getMsg() {
      return msg;
   }

   /** The text with its severity and number, as it is logged. */
   public String getFormattedMsg() {
      String type;
      switch (msgType) {
         case 2: type = "Info"; break;
         case 4: type = "Warning"; break;
         case 6: type = "Error"; break;
         case 8: type = "Fatal Error"; break;
         default: type = "Trace"; break;
      }
      return CxConstant.TYPE_PREFIX_STRING + type + CxConstant.CLOSE_BRACKET_STRING + CxConstant.MSG_ID_PREFIX_STRING
         + msgNumber + CxConstant.CLOSE_BRACKET_STRING + CxConstant.MSG_PREFIX_STRING + msg + "]";
   }

   public String toString() {
      return getFormattedMsg();
   }
}
