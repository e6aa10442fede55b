package PrineVel;

/** A serialized message held in a buffer that can be emptied and refilled in place. */
public class CxListBuffer {

   private final StringBuilder buffer = new StringBuilder();

   public CxListBuffer append(String text) {
      buffer.append(text);
      return this;
   }

   public void setLength(int length) {
      buffer.setLength(length);
   }

   public String toString() {
      return buffer.toString();
   }
}
