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

   public SubmissionManagerInterface getSubmissionManager() throws CxEngineObjectNotFound;

   public java.util.Enumeration getLoadedBenchmarks() throws CxEngineObjectNotFound;

   public PrineVel.BenchMark.BenchCoordinator getBenchCoordinator(String key) throws CxEngineObjectNotFound;

   public void loadBenchmark(String requestedName) throws PrineVel.Exceptions.InterchangeExceptions;

   // ==== security and connectors ====



}
