package PrineVel.Messaging;

import PrineVel.Messaging.MQSeries.LockRequestor;

/** A listener on a work-in-progress queue: each of its LockRequestor threads runs this loop. */
public interface OWIPListener {

   void listenOptimizedWIP(LockRequestor requestor);
}
