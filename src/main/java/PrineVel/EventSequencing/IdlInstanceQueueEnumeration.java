package PrineVel.EventSequencing;

import IdlStubs.IInstanceQueueEnumerationPOA;

import java.util.Enumeration;

/** The CORBA object of the queues of an InstanceQueue (see InstanceQueue.enumSDQueues). */
public class IdlInstanceQueueEnumeration extends IInstanceQueueEnumerationPOA {

   private final Enumeration queues;

   public IdlInstanceQueueEnumeration(Enumeration queues) {
      this.queues = queues;
   }
}
