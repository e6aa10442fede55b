package PrineVel.Tracing;

import IdlStubs.IInterchangeTraceInfoPOA;

/** The trace of one business object's flow through one collaboration, as remote clients reach it. */
public class IdlInterchangeTraceInfo extends IInterchangeTraceInfoPOA {

   private final String busObjName;
   private final String collabName;
   private final TraceObject traceObject;

   public IdlInterchangeTraceInfo(String busObjName, String collabName, TraceObject traceObject) {
      this.busObjName = busObjName;
      this.collabName = collabName;
      this.traceObject = traceObject;
   }
}
