package PrineVel.Tracing;

import java.io.IOException;
import java.io.PrintStream;

/**
 * The trace: lines from the parts of the system, written to the trace file ("STDOUT" or none:
 * standard output). Every part traces at the one level that the config names.
 */
public class Trace {

   private final int level;
   private PrintStream out = System.out;

   public Trace(String traceFile, int level) {
      this.level = level;
      resetTraceFile(traceFile);
   }

   public synchronized void resetTraceFile(String traceFile) {
      if (traceFile != null && !"STDOUT".equalsIgnoreCase(traceFile)) {
         try {
            out = new PrintStream(new java.io.FileOutputStream(traceFile, true), true);
         } catch (IOException e) {
            System.out.println("Cannot open the trace file " + traceFile + ": " + e);
         }
      }
   }

   public TraceObject getMyTraceObject(String... names) {
      return new TraceObject(level);
   }

   public synchronized void write(String... parts) {
      out.println(String.join(" ", parts));
   }

   /** With toLog, the line goes to the log as well. */
   public void write(String a, String b, String c, String d, String e, boolean toLog) {
      write(a, b, c, d, e);
      if (toLog) {
         PrineVel.CxContext.log.logMsg(String.join(" ", a, b, c, d, e));
      }
   }
}
