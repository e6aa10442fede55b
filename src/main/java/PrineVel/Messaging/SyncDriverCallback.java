package PrineVel.Messaging;

import PrineVel.Exceptions.TransportException;

import PrineVel.Messaging.MQSeries.LockRequestor;
import PrineVel.Messaging.jms.JmsOWIPHandle;

import java.util.ArrayList;
import java.util.List;

/** What a transport's listener hands each message it takes off a queue to; the int is the status. */
public interface SyncDriverCallback {

   int receiverCallback(BusObjMsgObject msg) throws TransportException;

   /** A request for a results set: the results go into the list, at most maxResults of them. */
   int receiverCallback(BusObjMsgObject msg, ArrayList results, int maxResults) throws TransportException;

   int receiverCallback(UntypedMsgObject msg) throws TransportException;

   /**
    * An event of a work-in-progress queue whose lock the owner holds (its event in
    * owner.m_WIPContext); the request set holds the requestors in line for the same key.
    */
   int receiverCallback(JmsOWIPHandle handle, LockRequestor owner, List requestSet) throws TransportException;
}
