package PrineVel;

import PrineVel.Exceptions.CxEngineObjectNotFound;

/** The engine as the server's own code sees it: Server.Engine and the per-session CwEngineInterceptor. */
public interface EngineInterface {

   public String getServerName();

   public Object getInterchangeObject(String key) throws CxEngineObjectNotFound;

   // ==== server operations ====




   // ==== interchange objects ====




   // ==== collaborations ====




   // ==== maps, relationships and DLMs ====




   // ==== repository sessions and services ====




   // ==== monitoring, tracing, SOAP, tests and benchmarks ====




   // ==== security and connectors ====

   public Connector.BusObjManager getConnector(String name) throws CxEngineObjectNotFound;

   public java.util.Enumeration getAllConnectors();

   public void unloadConnector(Connector.BusObjManager connector) throws CxEngineObjectNotFound;

}
