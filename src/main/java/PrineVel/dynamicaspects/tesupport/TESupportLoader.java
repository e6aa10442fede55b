package PrineVel.dynamicaspects.tesupport;

import PrineVel.CxContext;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.CxEngineDuplicateObject;

import Server.Engine;
import Server.RegistryService;

/** Loads the test environment's support into a server started with -test. */
public class TESupportLoader {

   /** The registry keys under which the engine holds the test environment's support. */
   public static final String TE_SUPPORT_AGENT = "TESupportAgent";
   public static final String PROCESS_TEST_DRIVER = "ProcessTestDriver";

   /**
    * Puts the test environment's support agent and process test driver into the engine's
    * registry, where the engine hands them to the test environment. Called only for a server
    * started with -test.
    */
   public static void loadTESupportIfEnabled() {
      Engine engine = EngineGlobals.getEngine();
      RegistryService registry = engine.getEngineObjRegistry();
      try {
         registry.insert(TE_SUPPORT_AGENT, new IdlTESupportAgent(), engine.getServerName());
         registry.insert(PROCESS_TEST_DRIVER, new IdlProcessTestDriver(), engine.getServerName());
         CxContext.log.logMsg(CxContext.msgs.generateMsg(34011, 2, engine.getServerName()));
      } catch (CxEngineDuplicateObject e) {
         CxContext.log.logMsg(e.getMessage());
      }
   }
}
