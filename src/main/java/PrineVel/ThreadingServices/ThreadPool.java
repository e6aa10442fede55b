package PrineVel.ThreadingServices;

import PrineVel.CxContext;

import java.util.LinkedList;
import java.util.Vector;

/**
 * Runs callbacks on up to maxThreads threads of its own, started as work comes. When every thread
 * is busy, the caller waits until one is free. Stopping the pool stops the callbacks it runs.
 */
public class ThreadPool {

   private final String name;
   private final int maxThreads;
   private final LinkedList queue = new LinkedList();
   private final Vector workers = new Vector();
   private final Vector running = new Vector();
   private int idle = 0;
   private boolean stopped = false;

   public ThreadPool(String name, int minThreads, int maxThreads) {
      this.name = name;
      this.maxThreads = Math.max(1, Math.max(minThreads, maxThreads));
   }

   public synchronized void callFromOtherThread(ThreadCallback callback) throws MaxQueueDepthException {
      while (!stopped && queue.size() >= idle && workers.size() >= maxThreads) {
         try {
            wait();
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            break;
         }
      }
      if (stopped || queue.size() >= idle && workers.size() >= maxThreads)
         throw new MaxQueueDepthException(name + " takes no more work");
      queue.addLast(callback);
      if (queue.size() > idle && workers.size() < maxThreads) {
         Thread worker = new Thread(this::work, name + "-" + workers.size());
         worker.setDaemon(true);
         workers.add(worker);
         worker.start();
      }
      notifyAll();
   }

   private void work() {
      while (true) {
         ThreadCallback callback;
         synchronized (this) {
            idle++;
            notifyAll();
            while (queue.isEmpty() && !stopped) {
               try {
                  wait();
               } catch (InterruptedException e) {
                  // destroy or interrupt: look at the state again
               }
            }
            idle--;
            if (stopped)
               return;
            callback = (ThreadCallback) queue.removeFirst();
            running.add(callback);
         }
         try {
            callback.callback();
         } catch (Throwable t) {
            CxContext.log.logMsg(name + ": " + t);
         } finally {
            running.remove(callback);
         }
      }
   }

   /** Takes no more work and stops the running callbacks; with wait, waits for the threads to end. */
   public void stop(boolean wait) {
      Object[] now;
      synchronized (this) {
         stopped = true;
         queue.clear();
         notifyAll();
         now = running.toArray();
      }
      for (int i = 0; i < now.length; i++)
         ((ThreadCallback) now[i]).stop();
      if (wait) {
         for (Object worker : workers.toArray()) {
            try {
               ((Thread) worker).join();
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               return;
            }
         }
      }
   }

   /** Interrupts the pool's threads. */
   public void interrupt() {
      for (Object worker : workers.toArray())
         ((Thread) worker).interrupt();
   }

   /** Ends the pool: stops it and interrupts its threads. */
   public void destroy() {
      stop(false);
      interrupt();
   }
}
