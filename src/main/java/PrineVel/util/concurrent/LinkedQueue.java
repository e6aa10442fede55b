package PrineVel.util.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An unbounded first-in first-out queue that threads share: put never waits, take waits for an item. */
public class LinkedQueue {

   private final LinkedBlockingQueue items = new LinkedBlockingQueue();

   public void put(Object x) {
      items.add(x);
   }

   /** The first item, waiting until there is one. */
   public Object take() throws InterruptedException {
      return items.take();
   }

   /** The first item, waiting at most msecs milliseconds for one; null when there is none. */
   public Object poll(long msecs) throws InterruptedException {
      return items.poll(msecs, TimeUnit.MILLISECONDS);
   }

   public boolean isEmpty() {
      return items.isEmpty();
   }
}
