package PrineVel.BenchMark;

import PrineVel.CxContext;
import PrineVel.Exceptions.TransportException;

/**
 * A benchmark participant's link to the benchmark's coordinator in the server. The agent's CORBA
 * transport holds no coordinator operations, so sync and unsync are refused.
 */
public class BenchAdminProxy {

   private final String participantName;

   public BenchAdminProxy(String participantName) {
      this.participantName = participantName;
   }

   public void sync(boolean isSampleProvider) throws TransportException {
      throw refused();
   }

   public void unsync(double[] samples) throws TransportException {
      throw refused();
   }

   private TransportException refused() {
      return new TransportException(CxContext.msgs.generateMsg("No benchmark coordinator can be reached from " + participantName, 6));
   }
}
