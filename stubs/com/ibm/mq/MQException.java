// Stand-in for the queue manager's base-API exception: a failed call on a queue, with its reason.
package com.ibm.mq;

public class MQException extends Exception {

   public MQException(String reason, Throwable cause) {
      super(reason, cause);
   }
}
