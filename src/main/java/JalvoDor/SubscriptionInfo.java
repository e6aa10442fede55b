package JalvoDor;

/** One verb that the server subscribes to for a business object type, with its performance trace level. */
public class SubscriptionInfo {

   public String verb;
   public int perfTraceLevel;

   public SubscriptionInfo(String verb, int perfTraceLevel) {
      this.verb = verb;
      this.perfTraceLevel = perfTraceLevel;
   }
}
