// Stand-in for the Common Base Event model's factory, which can't be had here: it makes the plain
// data classes of this package.
package org.eclipse.hyades.logging.events.cbe;

public class EventFactory {

   public static final EventFactory eINSTANCE = new EventFactory();

   public CommonBaseEvent createCommonBaseEvent() {
      return new CommonBaseEvent();
   }

   public Situation createSituation() {
      return new Situation();
   }

   public ExtendedDataElement createExtendedDataElement() {
      return new ExtendedDataElement();
   }
}
