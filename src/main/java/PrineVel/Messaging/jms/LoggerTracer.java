package PrineVel.Messaging.jms;

import PrineVel.CxContext;

/** Where a JMS transport writes its log messages and its trace, at the trace level it was given. */
public class LoggerTracer {

   private final String name;
   private final int traceLevel;

   public LoggerTracer(String name, int traceLevel) {
      this.name = name;
      this.traceLevel = traceLevel;
   }

   public void log(String msg, int severity) {
      CxContext.log.logMsg(msg);
   }

   public void trace(String msg) {
      CxContext.trace.write(name, "JMS", msg);
   }

   public boolean isTraceEnabled(int level) {
      return traceLevel >= level;
   }
}
