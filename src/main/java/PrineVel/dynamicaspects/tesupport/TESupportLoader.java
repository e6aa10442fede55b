package PrineVel.dynamicaspects.tesupport;

/** Loads the test environment's support into a server started with -test. */
public class TESupportLoader {

   /** The test environment has no support parts in this system to load. */
   public static void loadTESupportIfEnabled() {
   }
}
