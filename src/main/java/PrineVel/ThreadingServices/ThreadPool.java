package PrineVel.ThreadingServices;

import java.util.Vector;

/**
 * Threads that run callbacks handed to them by other threads. A callback is handed to an idle
 * thread of the pool, or to a new one while the pool has fewer than its maximum; when every
 * thread is busy, the caller waits until one is free. The threads are daemons.
 */
public class ThreadPool {

   private final String name;
   private final int maxThreads;
   private final Vector threads = new Vector();
   private int idle;
   private ThreadCallback handed;

   public ThreadPool(String name, int minThreads, int maxThreads) {
      this.name = name;
      this.maxThreads = Math.max(minThreads, maxThreads);
   }

   /** Hands the callback to a thread of the pool; waits while every thread is busy. */
   public synchronized void callFromOtherThread(ThreadCallback callback) throws InterruptedException {
      while (handed != null || (idle == 0 && threads.size() >= maxThreads)) {
         wait();
      }
      handed = callback;
      if (idle == 0) {
         Thread t = new Thread(this::work, name + "-" + threads.size());
         t.setDaemon(true);
         threads.addElement(t);
         t.start();
      }
      notifyAll();
   }

   /** Interrupts the pool's threads, so that a callback waiting in one of them stops waiting. */
   public synchronized void interrupt() {
      for (int i = 0; i < threads.size(); i++) {
         ((Thread) threads.elementAt(i)).interrupt();
      }
   }

   private void work() {
      while (true) {
         ThreadCallback callback;
         synchronized (this) {
            idle++;
            notifyAll();
            try {
               while (handed == null) {
                  try {
                     wait();
                  } catch (InterruptedException e) {
                     // an idle thread has nothing to stop
                  }
               }
            } finally {
               idle--;
            }
            callback = handed;
            handed = null;
            notifyAll();
         }
         callback.callback();
      }
   }
}
