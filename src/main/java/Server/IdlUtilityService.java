package Server;

import PrineVel.EngineInterface;

import IdlStubs.IUtilityServicePOA;

/** The utility service of an engine as a CORBA object (IUtilityService). */
public class IdlUtilityService extends IUtilityServicePOA {

   private final EngineInterface engine;

   public IdlUtilityService(EngineInterface engine) {
      this.engine = engine;
   }
}
