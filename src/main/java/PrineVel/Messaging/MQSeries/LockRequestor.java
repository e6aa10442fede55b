package PrineVel.Messaging.MQSeries;

import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.OWIPListener;
import PrineVel.WIPServices.MsgContext;

/**
 * One thread of a work-in-progress listener: it runs the listener's loop, and for each event it
 * takes asks the LockManager for the lock of the event's key (event sequencing), so that events of
 * one key are handled one after the other, in the order they were taken.
 */
public class LockRequestor implements Runnable {

   /** The event this requestor handles now. */
   public static class WIPContext {
      public BusObjMsgObject m_WIPObj;
      public MsgContext m_MsgCtx;
      public int m_EventSeqKey;
   }

   public final WIPContext m_WIPContext = new WIPContext();

   private final OWIPListener listener;
   private volatile boolean shutdown;
   /** The lock manager of the request in progress, and whether this requestor has declared its key to it. */
   LockManager manager;
   boolean keyDeclared;

   public LockRequestor(OWIPListener listener, String src, int traceLevel) {
      this.listener = listener;
   }

   public void run() {
      listener.listenOptimizedWIP(this);
   }

   /**
    * Whether this requestor holds the lock of its event's key (m_EventSeqKey): no requestor that
    * took an event earlier and still holds it has the same key. With wait, it waits until it holds
    * the lock (false where the listener shuts down first).
    */
   public boolean isLockOwner(boolean wait) throws InterruptedException {
      LockManager m = manager;
      return m != null && m.awaitOwner(this, wait);
   }

   public boolean isshutdown() {
      return shutdown;
   }

   /** The listener stops: this requestor ends its loop and waits for no lock. */
   public void errorshutdown() {
      shutdown = true;
   }
}
