package PrineVel.Tracing;

import IdlStubs.ITracingEnumerationPOA;

import java.util.Vector;

/** The trace objects that the engine held when it was asked, as remote clients reach them. */
public class IdlTracingEnumeration extends ITracingEnumerationPOA {

   private final Vector traceObjects;

   public IdlTracingEnumeration(Vector traceObjects) {
      this.traceObjects = traceObjects;
   }
}
