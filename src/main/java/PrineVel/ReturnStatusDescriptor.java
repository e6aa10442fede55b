package PrineVel;

/** The outcome of a verb or a request: a status number and a text that describes it. */
public class ReturnStatusDescriptor {

   private int status;
   private String errorString;

   public ReturnStatusDescriptor() {
   }

   public ReturnStatusDescriptor(int status, String errorString) {
      this.status = status;
      this.errorString = errorString;
   }

   /** The descriptor that a string message (as toStringMessage writes it) carries. */
   public ReturnStatusDescriptor(StringMessage msg) {
      String s = msg.nextField();
      String text = msg.nextField();
      status = s == null || s.length() == 0 ? 0 : Integer.parseInt(s.trim());
      errorString = BusinessObject.isIgnoreValue(text) ? null : text;
   }

   public int getStatus() {
      return status;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public String getErrorString() {
      return errorString;
   }

   public void setErrorString(String errorString) {
      this.errorString = errorString;
   }

   /** The status, then the text (the ignore value for none). */
   public StringMessage toStringMessage() {
      StringMessage msg = new StringMessage();
      msg.appendField(String.valueOf(status));
      msg.appendField(errorString == null ? CxObjectBase.NULL_VALUE : errorString);
      return msg;
   }
}
