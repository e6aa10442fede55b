package JalvoDor;

import PrineVel.BusinessObject;
import PrineVel.CxVector;

import java.util.Hashtable;

/**
 * The subscriptions of a Java connector's agent: for each business object type, the verbs whose
 * events the server takes. An event of the connector goes on to the server only where it is
 * subscribed to.
 */
public class SubscriptionHandler {

   private final BusObjJavaInterface javaIF;
   /** Business object type name to a CxVector of SubscriptionInfo. */
   private final Hashtable subTable = new Hashtable();

   public SubscriptionHandler(BusObjJavaInterface javaIF) {
      this.javaIF = javaIF;
   }

   /** The handler of the running Java connector: the one BusObjJavaInterface holds. */
   public static SubscriptionHandler getSubMgr() {
      return BusObjJavaInterface.getSubMgr();
   }

   public synchronized int subscribeTo(String boName, String verb, int perfTraceLevel) {
      CxVector verbs = (CxVector) subTable.get(boName);
      if (verbs == null) {
         verbs = new CxVector();
         subTable.put(boName, verbs);
      }
      SubscriptionInfo info = find(verbs, verb);
      if (info == null) {
         verbs.addElement(new SubscriptionInfo(verb, perfTraceLevel));
      } else {
         info.perfTraceLevel = perfTraceLevel;
      }
      return 0;
   }

   /** Sets the performance trace level of a subscription; -1 where there is none. */
   public synchronized int updateSubscription(String boName, String verb, int perfTraceLevel, int id) {
      CxVector verbs = (CxVector) subTable.get(boName);
      SubscriptionInfo info = verbs == null ? null : find(verbs, verb);
      if (info == null) {
         return -1;
      }
      info.perfTraceLevel = perfTraceLevel;
      return 0;
   }

   /** Drops a subscription; -1 where there is none. */
   public synchronized int cancelSub(String boName, String verb, String subscriber) {
      CxVector verbs = (CxVector) subTable.get(boName);
      SubscriptionInfo info = verbs == null ? null : find(verbs, verb);
      if (info == null) {
         return -1;
      }
      verbs.removeElement(info);
      if (verbs.isEmpty()) {
         subTable.remove(boName);
      }
      return 0;
   }

   public synchronized boolean isSubscribed(String boName, String verb) {
      CxVector verbs = (CxVector) subTable.get(boName);
      return verbs != null && find(verbs, verb) != null;
   }

   /** An event of the connector: handed to the agent, which delivers it where it is subscribed to. */
   public int gotApplEvent(BusinessObject bo) {
      return javaIF.GotObjectFromApp(bo);
   }

   public Hashtable getsubTable() {
      return subTable;
   }

   private static SubscriptionInfo find(CxVector verbs, String verb) {
      for (int i = 0; i < verbs.size(); i++) {
         SubscriptionInfo info = (SubscriptionInfo) verbs.elementAt(i);
         if (info.verb == null ? verb == null : info.verb.equals(verb)) {
            return info;
         }
      }
      return null;
   }
}
