// Stand-in for the queue manager's JMS connection factory: it hands on to ActiveMQ's client.
// Client transport (1) connects over TCP to the host and port set; bindings transport (0) reaches
// the broker of this JVM that is named after the queue manager. Messages received through its
// connections carry their reply-to queue as an MQQueue, as the queue manager's client gives it.
package com.ibm.mq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.MessageTransformer;

public class MQQueueConnectionFactory extends ActiveMQConnectionFactory {

   private String queueManager = "";
   private String hostName = "localhost";
   private int port = 1414;
   private int transportType = 0;

   public MQQueueConnectionFactory() {
      // Object messages carry the program's own serializable classes.
      setTrustedPackages(java.util.Arrays.asList("PrineVel", "java.lang", "java.util"));
      setTransformer(new MessageTransformer() {
         public Message producerTransform(Session session, MessageProducer producer, Message message) {
            return message;
         }

         public Message consumerTransform(Session session, MessageConsumer consumer, Message message) throws JMSException {
            Destination replyTo = message.getJMSReplyTo();
            if (replyTo instanceof Queue && !(replyTo instanceof MQQueue))
               message.setJMSReplyTo(new MQQueue(((Queue) replyTo).getQueueName()));
            return message;
         }
      });
   }

   public void setQueueManager(String name) {
      queueManager = name == null ? "" : name;
   }

   public void setHostName(String host) {
      hostName = host;
   }

   public void setTransportType(int type) {
      transportType = type;
   }

   public void setChannel(String channel) {
      // The broker has no channels: any channel reaches it.
   }

   public void setPort(int port) {
      this.port = port;
   }

   public void setSecurityExit(String className) {
      // The broker calls no security exit.
   }

   public void setSecurityExitInit(String data) {
   }

   public QueueConnection createQueueConnection() throws JMSException {
      setBrokerURL(brokerUrl());
      return super.createQueueConnection();
   }

   public QueueConnection createQueueConnection(String userName, String password) throws JMSException {
      setBrokerURL(brokerUrl());
      return super.createQueueConnection(userName, password);
   }

   private String brokerUrl() {
      return transportType == 1 ? "tcp://" + hostName + ":" + port : "vm://" + queueManager + "?create=false";
   }
}
