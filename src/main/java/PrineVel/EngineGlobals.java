package PrineVel;

import Server.Engine;

/** The server's engine and what it shares, for code that is not handed the engine. */
public class EngineGlobals {

   private static Engine engine;

   public static Engine getEngine() {
      return engine;
   }

   public static void setEngine(Engine theEngine) {
      engine = theEngine;
   }

   /** The work-in-progress store has no settings of its own in this config. */
   public static void setWIPConfiguration() {
   }
}
