package PrineVel.Messaging;

import PrineVel.Exceptions.MsgDrvException;

import com.ibm.mq.MQException;

/** The work-in-progress queue of a connector, as its recovery sees it. */
public interface OWIPMsgHandle {

   /** The events still on the queue are handed out again, from the first; none is handed out before. */
   void recoverEvents() throws MsgDrvException;

   /** Takes the event of that message id off the queue. */
   void deleteMessage(byte[] messageId) throws MQException;
}
