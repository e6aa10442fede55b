package PrineVel.Messaging.jms;

import PrineVel.Exceptions.TransportException;

/**
 * Container-managed events (ContainerManagedEvents=JMS): at each poll, the events of the input
 * queue go to the destination queue in one transaction. Only a JMS transport builds one; the
 * CORBA transport has none (ClientTransportManager.getCMEProxy), and the JMS transport is the
 * JMS issue's.
 */
public class CMEProxy {

   public void initGED() throws TransportException {
   }

   public void doTransaction() throws TransportException {
   }
}
