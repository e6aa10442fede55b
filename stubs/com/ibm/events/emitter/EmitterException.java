// Stand-in for the event infrastructure client's emitter exception, which can't be had here.
package com.ibm.events.emitter;

import com.ibm.events.EventsException;

public class EmitterException extends EventsException {

   public EmitterException(String message) {
      super(message);
   }
}
