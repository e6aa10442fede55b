package PrineVel;

import PrineVel.Exceptions.CxEngineObjectNotFound;

/** The engine as the server's own code sees it: Server.Engine and the per-session CwEngineInterceptor. */
public interface EngineInterface {

   public String getServerName();

   public Object getInterchangeObject(String key) throws CxEngineObjectNotFound;

   // ==== server operations ====

   public String getICSVersion();

   public void setStatus(int newStatus);

   public void shutdownImmediate();




   // ==== interchange objects ====

   public Server.RegistryService getEngineObjRegistry();

   public Object getInterchangeObject(String objName, String objType) throws CxEngineObjectNotFound;

   public void putInterchangeObject(Object icObj, String objName, String objType) throws PrineVel.Exceptions.CxEngineDuplicateObject;




   // ==== collaborations ====

   public java.util.Enumeration getCollaborations();

   public Collaboration.CollaborationManager getCollaboration(String name) throws CxEngineObjectNotFound;

   public void unloadCollaboration(Collaboration.CollaborationManager collab, boolean sendRulesCollabShutdown, boolean execTestEvent)
         throws CxEngineObjectNotFound, PrineVel.Exceptions.UnloadCollaborationException;




   // ==== maps, relationships and DLMs ====




   // ==== repository sessions and services ====




   // ==== monitoring, tracing, SOAP, tests and benchmarks ====




   // ==== security and connectors ====



}
