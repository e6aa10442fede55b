package PrineVel.Connectors;

/**
 * The state of a connector's controller or agent, as a code: 4 active, 6 inactive, 8 paused. The
 * holder of the state keeps one ConnStatus and sets it at each change, so that whoever was handed
 * it reads the present state.
 */
public class ConnStatus {

   /** The state of an agent that the server can't reach (10). */
   public static final String UNAVAILABLE_STRING = "unavailable";
   /** A state or transport whose code is not known. */
   public static final String UNKNOWN_STRING = "unknown";

   private volatile int status;

   public ConnStatus(int status) {
      this.status = status;
   }

   public int getStatus() {
      return status;
   }

   public void setStatus(int status) {
      this.status = status;
   }
}
