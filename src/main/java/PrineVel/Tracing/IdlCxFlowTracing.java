package PrineVel.Tracing;

import IdlStubs.ICxFlowTracingPOA;

/** The flow tracing of the server, over the server's trace, as remote clients reach it. */
public class IdlCxFlowTracing extends ICxFlowTracingPOA {

   private final Trace trace;

   public IdlCxFlowTracing(Trace trace) {
      this.trace = trace;
   }
}
