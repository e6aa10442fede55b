package PrineVel.PersistentServices;

import IdlTestStubs.IconnectionCachePOA;

/** The engine's connection cache as a CORBA object (IconnectionCache). */
public class IdlConnectionCache extends IconnectionCachePOA {

   private final ConnectionCache cache;

   public IdlConnectionCache(ConnectionCache cache) {
      this.cache = cache;
   }
}
