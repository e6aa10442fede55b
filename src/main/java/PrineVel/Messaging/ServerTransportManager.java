package PrineVel.Messaging;

/** The transport between a connector's controller in the server and its agent. */
public class ServerTransportManager {

   private final ClientProxy clientProxy;

   public ServerTransportManager(String connectorName) {
      clientProxy = new ClientProxy(connectorName);
   }

   /** The link to the agent. */
   public ClientProxy getClientProxy() {
      return clientProxy;
   }
}
