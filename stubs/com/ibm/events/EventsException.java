// Stand-in for the event infrastructure client's base exception (com.ibm.events), which can't be had here.
package com.ibm.events;

public class EventsException extends Exception {

   public EventsException(String message) {
      super(message);
   }

   public EventsException(Throwable cause) {
      super(cause);
   }
}
