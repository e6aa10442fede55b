// Stand-in for the event infrastructure client's exception for an event that could not be sent.
package com.ibm.events.emitter;

public class SendFailureException extends EmitterException {

   public SendFailureException(String message) {
      super(message);
   }
}
