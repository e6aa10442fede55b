/*
 * Relays a benchmark participant's sync and unsync calls to a remote coordinator. The coordinator
 * is looked up through the transport's engine on first use and then cached. CORBA system errors
 * and server exceptions are both rewrapped as TransportException with message 45163, which names
 * the benchmark, the participant and the cause.
 */
package PrineVel.BenchMark;

import JalvoDor.AppEndConfig;

import PrineVel.CxContext;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.ClientTransportManager;

import IdlStubs.IBenchCoordinator;
import IdlStubs.ICwServerException;

/**
 * A benchmark participant's link to the coordinator, in the server, of the benchmark that its
 * property BenchmarkName names: the server's engine hands out the coordinator after the agent's log-in.
 */
public class BenchAdminProxy {

   private final String participantName;
   private final ClientTransportManager transport;
   /**
    * Null until the first call, then fetched once and reused.
    */
   private IBenchCoordinator coordinator;

   public BenchAdminProxy(String participantName, ClientTransportManager transport) {
      this.participantName = participantName;
      this.transport = transport;
   }

   public void sync(boolean isSampleProvider) throws TransportException {
      try {
         coordinator().Isync(participantName, isSampleProvider);
      } catch (org.omg.CORBA.SystemException e) {
         throw failed(e.toString());
      }
   }

   public void unsync(double[] samples) throws TransportException {
      try {
         coordinator().Iunsync(participantName, samples);
      } catch (ICwServerException e) {
         throw failed(e.IerrorMessage);
      } catch (org.omg.CORBA.SystemException e) {
         throw failed(e.toString());
      }
   }

   /**
    * Synchronized so that concurrent first calls fetch the coordinator only once; a failed lookup
    * leaves the field null, so the next call tries again.
    */
   private synchronized IBenchCoordinator coordinator() throws TransportException {
      if (coordinator == null) {
         try {
            coordinator = transport.openEngine().IgetBenchCoordinator(benchmarkName());
         } catch (ICwServerException e) {
            throw failed(e.IerrorMessage);
         } catch (org.omg.CORBA.SystemException e) {
            throw failed(e.toString());
         }
      }
      return coordinator;
   }

   /** The coordinator could not be reached or refused the call (45163). */
   private TransportException failed(String cause) {
      return new TransportException(CxContext.msgs.generateMsg(45163, 6, benchmarkName(), participantName, cause));
   }

   /**
    * Read from the agent's config on each call rather than stored.
    */
   private static String benchmarkName() {
      return AppEndConfig.getConfig().getConfigProp("BenchmarkName");
   }
}
