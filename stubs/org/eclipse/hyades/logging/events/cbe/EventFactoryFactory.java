// Stand-in for the Common Base Event model's factory finder (org.eclipse.hyades.logging.events.cbe),
// which can't be had here.
package org.eclipse.hyades.logging.events.cbe;

public class EventFactoryFactory {

   public static EventFactory createEventFactory() {
      return EventFactory.eINSTANCE;
   }
}
