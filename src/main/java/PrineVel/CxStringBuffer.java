/*
 * Builds text in a wrapped StringBuilder; each append returns this same buffer, so calls can be
 * chained.
 */
package PrineVel;

/** A text built up piece by piece. */
public class CxStringBuffer {

   private final StringBuilder buffer;

   public CxStringBuffer() {
      buffer = new StringBuilder();
   }

   public CxStringBuffer(int capacity) {
      // A capacity below 16, even a negative one, becomes 16.
      buffer = new StringBuilder(Math.max(capacity, 16));
   }

   public CxStringBuffer append(String text) {
      buffer.append(text);
      return this;
   }

   public CxStringBuffer append(long number) {
      buffer.append(number);
      return this;
   }

   public String toString() {
      return buffer.toString();
   }
}
