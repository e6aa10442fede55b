// Stand-in for the queue manager's base-API message: its id and its body, as read off a queue.
package com.ibm.mq;

public class MQMessage {

   public byte[] messageId;

   private final String body;

   public MQMessage(byte[] messageId, String body) {
      this.messageId = messageId;
      this.body = body;
   }

   /** The body as text. */
   public String readString() {
      return body;
   }
}
