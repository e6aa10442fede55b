/*
 * Lifecycle calls (init, poll, terminate, suspend, resume), verb requests and subscription changes
 * that the agent sends to the connector it hosts. Verb requests pass the business object
 * serialized in a StringBucket, and the same bucket carries the result back.
 */
package JalvoDor;

import PrineVel.CxVersion;
import PrineVel.ReturnStatusDescriptor;

import java.util.ArrayList;

/** What the agent asks of the connector it runs, Java (BusObjJavaInterface) or native (BusObjNativeInterface). */
public interface AppSideOperations {

   int init(CxVersion version);

   int poll();

   int terminate();

   void suspend();

   void resume();

   int DoVerbFor(StringBucket busObj, String verb, boolean flag, ReturnStatusDescriptor rsd);

   int DoVerbFor(StringBucket busObj, String verb, boolean flag, ReturnStatusDescriptor rsd, ArrayList results, int maxItems);

   int SubscribeTo(String boName, String verb, int perfTrace);

   int CancelSub(String boName, String verb, String subscriber);

   int updateSubscription(String boName, String verb, int perfTrace, int id);

   ConnectorInterface getAppConnector();

   String getPerfMonitors();
}
