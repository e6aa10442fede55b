/*
 * Sits between the JMS listener and the agent's handler: every receiverCallback overload passes
 * its arguments straight to the wrapped handler and returns its result. onException only logs the
 * failed connection's exception as message 9061, without rethrowing or reconnecting.
 */
package PrineVel.Messaging;

import PrineVel.CxContext;
import PrineVel.Exceptions.TransportException;

import java.util.ArrayList;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

/**
 * The agent's side of a JMS request listener: hands each request to the agent's handler, answers
 * GetVersion with the adapter's version, and logs what fails on the connection.
 */
public class ClientPacketSyncDrvFormatter implements SyncDriverCallback, ExceptionListener {

   private final SyncDriverCallback handler;
   private final String adapterVersion;

   public ClientPacketSyncDrvFormatter(SyncDriverCallback handler, String adapterVersion) {
      this.handler = handler;
      this.adapterVersion = adapterVersion;
   }

   /**
    * Returns the version given at construction, unchanged; nothing here looks it up.
    */
   public String getAdapterVersion() {
      return adapterVersion;
   }

   public int receiverCallback(BusObjMsgObject msg) throws TransportException {
      return handler.receiverCallback(msg);
   }

   public int receiverCallback(BusObjMsgObject msg, ArrayList results, int maxResults) throws TransportException {
      return handler.receiverCallback(msg, results, maxResults);
   }

   public int receiverCallback(UntypedMsgObject msg) throws TransportException {
      return handler.receiverCallback(msg);
   }

   public int receiverCallback(PrineVel.Messaging.jms.JmsOWIPHandle handle, PrineVel.Messaging.MQSeries.LockRequestor owner, java.util.List requestSet) throws TransportException {
      return handler.receiverCallback(handle, owner, requestSet);
   }

   /**
    * JMS calls this on a connection failure; logging is its only effect, so no connection state
    * changes here.
    */
   public void onException(JMSException e) {
      CxContext.log.logMsg(CxContext.msgs.generateMsg(9061, 6, e.toString()));
   }
}
