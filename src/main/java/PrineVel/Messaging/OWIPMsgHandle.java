package PrineVel.Messaging;

import PrineVel.Exceptions.MsgDrvException;

/** The work-in-progress queue of a connector, as its recovery sees it. */
public interface OWIPMsgHandle {

   /** The events still on the queue are handed out again, from the first. */
   void recoverEvents() throws MsgDrvException;
}
