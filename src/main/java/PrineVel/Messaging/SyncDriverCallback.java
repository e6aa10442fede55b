package PrineVel.Messaging;

import PrineVel.Exceptions.TransportException;

import java.util.ArrayList;

/** What a transport's listener hands each message it takes off a queue to; the int is the status. */
public interface SyncDriverCallback {

   int receiverCallback(BusObjMsgObject msg) throws TransportException;

   /** A request for a results set: the results go into the list, at most maxResults of them. */
   int receiverCallback(BusObjMsgObject msg, ArrayList results, int maxResults) throws TransportException;

   int receiverCallback(UntypedMsgObject msg) throws TransportException;
}
