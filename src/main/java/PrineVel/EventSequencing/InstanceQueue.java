package PrineVel.EventSequencing;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The events in flight of one service, one queue for each business object instance they are
 * about, so that the events of an instance are handled in order.
 */
public class InstanceQueue {

   private final Hashtable sdQueues = new Hashtable();

   /** The queues of the instances that have events in flight. */
   public Enumeration enumSDQueues() {
      return sdQueues.elements();
   }
}
