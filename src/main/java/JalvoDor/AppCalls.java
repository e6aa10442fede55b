/*
 * Every call to the wrapped connector passes through call(), which picks how to run it from
 * threadingModel: model 0 runs one call at a time under lock, model 2 queues the call for the
 * thread inside mainSingleThreadWait and waits for its answer, and any other value runs it on the
 * caller's thread. Each public method wraps its delegate call in a Call lambda, and int results
 * pass through callInt. In model 2, a thread must be running mainSingleThreadWait before other
 * threads call, or they wait until one does.
 */
package JalvoDor;

import PrineVel.CxVersion;
import PrineVel.ReturnStatusDescriptor;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The agent's calls into the connector, in the connector's threading model: 0 SINGLE_THREADED,
 * one call at a time; 1 MULTI_THREADED, each on the caller's thread; 2 MAIN_SINGLE_THREADED, each
 * on the agent's main thread, which waits for them in mainSingleThreadWait.
 */
public class AppCalls implements AppSideOperations {

   private interface Call {
      Object run();
   }

   private final AppSideOperations real;
   private final int threadingModel;
   private final Object lock = new Object();
   private final LinkedList queue = new LinkedList();
   private volatile Thread appCallingThread;

   public AppCalls(AppSideOperations real, int threadingModel) {
      this.real = real;
      this.threadingModel = threadingModel;
   }

   /** The thread that calls into the connector now, or null. */
   public Thread getAppCallingThread() {
      return appCallingThread;
   }

   public void setAppCallingThread(Thread thread) {
      appCallingThread = thread;
   }

   /** MAIN_SINGLE_THREADED: the calling (main) thread runs the calls of the other threads, until it is interrupted. */
   public void mainSingleThreadWait() {
      appCallingThread = Thread.currentThread();
      try {
         while (!Thread.currentThread().isInterrupted()) {
            Object[] job;
            synchronized (queue) {
               // The loop re-checks emptiness after each wakeup, so a spurious wakeup never
               // reaches removeFirst on an empty queue.
               while (queue.isEmpty()) {
                  queue.wait();
               }
               job = (Object[]) queue.removeFirst();
            }
            Object result;
            try {
               result = ((Call) job[0]).run();
            } catch (RuntimeException e) {
               // A RuntimeException becomes the job's result, so one failing call does not end the
               // main loop; call() rethrows it on the thread that asked.
               result = e;
            }
            synchronized (job) {
               job[1] = result;
               job[2] = Boolean.TRUE;
               job.notifyAll();
            }
         }
      } catch (InterruptedException e) {
         // The interrupt flag is set again so the thread's owner still sees it after this method
         // returns.
         Thread.currentThread().interrupt();
      }
   }

   private Object call(Call c) {
      switch (threadingModel) {
         case 0:
            synchronized (lock) {
               appCallingThread = Thread.currentThread();
               try {
                  return c.run();
               } finally {
                  // Reset in finally, so getAppCallingThread returns null between calls, even
                  // after one that threw.
                  appCallingThread = null;
               }
            }
         case 2:
            // When the main thread itself calls in (for example, from within a running call), the
            // call runs at once; queueing it would make that thread wait on a job only it can run.
            if (Thread.currentThread() == appCallingThread) {
               return c.run();
            }
            // The job holds the call, then its result, then a done flag that the main thread sets
            // to TRUE under the job's lock.
            Object[] job = { c, null, Boolean.FALSE };
            synchronized (queue) {
               queue.addLast(job);
               queue.notifyAll();
            }
            synchronized (job) {
               while (job[2] != Boolean.TRUE) {
                  try {
                     job.wait();
                  } catch (InterruptedException e) {
                     Thread.currentThread().interrupt();
                     // An interrupted caller stops waiting and gets null, and callInt turns that
                     // into -1, while the queued call may still run later.
                     return null;
                  }
               }
            }
            if (job[1] instanceof RuntimeException) {
               throw (RuntimeException) job[1];
            }
            return job[1];
         default:
            return c.run();
      }
   }

   private int callInt(Call c) {
      Object r = call(c);
      // Null becomes -1: for example, a caller interrupted while waiting in model 2 gets -1 from
      // poll().
      return r == null ? -1 : ((Integer) r).intValue();
   }

   public int init(CxVersion version) {
      return callInt(() -> Integer.valueOf(real.init(version)));
   }

   public int poll() {
      return callInt(() -> Integer.valueOf(real.poll()));
   }

   public int terminate() {
      return callInt(() -> Integer.valueOf(real.terminate()));
   }

   public void suspend() {
      call(() -> {
         real.suspend();
         return null;
      });
   }

   public void resume() {
      call(() -> {
         real.resume();
         return null;
      });
   }

   public int DoVerbFor(StringBucket busObj, String verb, boolean flag, ReturnStatusDescriptor rsd) {
      return callInt(() -> Integer.valueOf(real.DoVerbFor(busObj, verb, flag, rsd)));
   }

   public int DoVerbFor(StringBucket busObj, String verb, boolean flag, ReturnStatusDescriptor rsd, ArrayList results, int maxItems) {
      return callInt(() -> Integer.valueOf(real.DoVerbFor(busObj, verb, flag, rsd, results, maxItems)));
   }

   public int SubscribeTo(String boName, String verb, int perfTrace) {
      return callInt(() -> Integer.valueOf(real.SubscribeTo(boName, verb, perfTrace)));
   }

   public int CancelSub(String boName, String verb, String subscriber) {
      return callInt(() -> Integer.valueOf(real.CancelSub(boName, verb, subscriber)));
   }

   public int updateSubscription(String boName, String verb, int perfTrace, int id) {
      return callInt(() -> Integer.valueOf(real.updateSubscription(boName, verb, perfTrace, id)));
   }

   public ConnectorInterface getAppConnector() {
      // This method skips call(), so it runs on the caller's thread in every threading model.
      return real.getAppConnector();
   }

   public String getPerfMonitors() {
      return (String) call(() -> real.getPerfMonitors());
   }
}
