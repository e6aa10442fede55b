package PrineVel.ThreadingServices;

import PrineVel.Exceptions.InterchangeExceptions;

/** A thread pool that takes no more work: its queue is full, or it has stopped. */
public class MaxQueueDepthException extends InterchangeExceptions {

   public MaxQueueDepthException(String msg) {
      super(msg);
   }
}
