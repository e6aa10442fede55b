package PrineVel.Messaging;

/** A subscription that the server hands to a connector's agent: a business object type, a verb, and the performance trace level. */
public class CwConnectorSubInfo {

   public String boName;
   public String verb;
   public int perfTraceLevel;

   public CwConnectorSubInfo(String boName, String verb, int perfTraceLevel) {
      this.boName = boName;
      this.verb = verb;
      this.perfTraceLevel = perfTraceLevel;
   }
}
