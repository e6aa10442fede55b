// Stand-in for the queue manager's JMS queue: an ActiveMQ queue of the same name.
package com.ibm.mq.jms;

import org.apache.activemq.command.ActiveMQQueue;

public class MQQueue extends ActiveMQQueue {

   public MQQueue(String queueName) {
      super(queueName);
   }
}
