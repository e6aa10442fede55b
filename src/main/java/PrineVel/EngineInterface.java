package PrineVel;

import PrineVel.Exceptions.CxEngineObjectNotFound;

/** The engine as the server's own code sees it: Server.Engine and the per-session CwEngineInterceptor. */
public interface EngineInterface {

   public String getServerName();

   public Object getInterchangeObject(String key) throws CxEngineObjectNotFound;
}
