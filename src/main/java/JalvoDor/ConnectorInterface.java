package JalvoDor;

import PrineVel.CxVersion;

/** A Java connector, as the agent loads it by its class name (-l) and calls it. */
public interface ConnectorInterface {

   String getVersion();

   /** 0: ready; 9999: call init(BusObjJavaInterface, CxVersion) instead. */
   int init();

   int init(BusObjJavaInterface boIF, CxVersion version);

   int terminate();

   int pollForEvents();

   /** The handler of the verbs of one business object type, or null. */
   BOHandlerBase getBOHandlerForBO(String boName);
}
