package Server;

import PrineVel.EngineInterface;

import IdlStubs.IMapServicePOA;

/** The map service of an engine as a CORBA object (IMapService). */
public class IdlMapService extends IMapServicePOA {

   private final EngineInterface engine;

   public IdlMapService(EngineInterface engine) {
      this.engine = engine;
   }
}
