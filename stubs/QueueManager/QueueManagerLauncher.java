// Stand-in for the queue manager: starts an ActiveMQ broker named after the queue manager, which
// takes client connections on the host and port of the broker string (QM:CHANNEL:HOST:PORT, the
// form of the setting jms.MessageBrokerName) and bindings connections from its own JVM.
package QueueManager;

import org.apache.activemq.broker.BrokerService;

public class QueueManagerLauncher {

   /** Starts the broker of the broker string and returns it running. */
   public static BrokerService start(String brokerString) throws Exception {
      String[] parts = brokerString.split(":");
      if (parts.length < 4)
         throw new IllegalArgumentException("expected QM:CHANNEL:HOST:PORT, got " + brokerString);
      BrokerService broker = new BrokerService();
      broker.setBrokerName(parts[0]);
      broker.setPersistent(false);
      broker.setUseJmx(false);
      broker.setUseShutdownHook(true);
      broker.addConnector("tcp://" + parts[2] + ":" + parts[3]);
      broker.start();
      broker.waitUntilStarted();
      return broker;
   }

   public static void main(String[] args) throws Exception {
      if (args.length != 1) {
         System.err.println("usage: QueueManager.QueueManagerLauncher QM:CHANNEL:HOST:PORT");
         System.exit(1);
      }
      BrokerService broker = start(args[0]);
      System.out.println("Queue manager " + broker.getBrokerName() + " listening on " + args[0]);
      broker.waitUntilStopped();
   }
}
