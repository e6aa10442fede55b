package PrineVel.Tracing;

/** The trace level of one part of the system: messages up to that level are traced. */
public class TraceObject {

   private final int level;

   public TraceObject(int level) {
      this.level = level;
   }

   public boolean isEnabled(int traceLevel) {
      return traceLevel <= level;
   }
}
