package PrineVel.Messaging.jms;

import PrineVel.Messaging.SyncDriverCallback;

/*
 *
 * to implement an asyncrhonous receiver, we have the basic ability to send
 * messages to some receive destination. We implement an interface which contains
 * a method for the receiver to report incoming messages, called the SyncDrvCallback
 * and we also implement an interhace to allow thread clean up to occur. The
 * transport calls this when is wants to stop the receiver.
 *
 *
 */
public interface IReceiveAsync
{
    // local methods
    public void stop() throws Exception;
    /**
     * Registers the callback through which the receiver reports each incoming message to the
     * transport.
     */
    public void setSyncDrvCallback( SyncDriverCallback receiveCallback);
}
