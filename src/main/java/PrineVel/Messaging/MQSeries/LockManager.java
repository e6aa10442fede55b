package PrineVel.Messaging.MQSeries;

import PrineVel.CxContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The event-sequencing locks of a work-in-progress listener: requestors line up in the order they
 * take their events; one holds the lock of its event's key while no requestor ahead of it has the
 * same key or has not yet said which key it has.
 */
public class LockManager {

   private final String src;
   private final int traceLevel;
   private final LinkedList requests = new LinkedList();
   private boolean shutdown;

   public LockManager(String src, int traceLevel) {
      this.src = src;
      this.traceLevel = traceLevel;
   }

   /** The requestor lines up; it says its key when it asks whether it owns the lock. */
   public synchronized void requestLock(LockRequestor r) {
      r.manager = this;
      r.keyDeclared = false;
      requests.remove(r);
      requests.addLast(r);
   }

   /** The requestor leaves the line (again and again does no harm). */
   public synchronized void releaseLock(LockRequestor r) {
      if (requests.remove(r)) {
         notifyAll();
      }
   }

   /** The requestors in line with the same key as the owner's, the owner first. */
   public synchronized List getRequestSet(LockRequestor owner) {
      List set = new ArrayList();
      set.add(owner);
      for (Iterator it = requests.iterator(); it.hasNext();) {
         LockRequestor r = (LockRequestor) it.next();
         if (r != owner && r.keyDeclared && r.m_WIPContext.m_EventSeqKey == owner.m_WIPContext.m_EventSeqKey) {
            set.add(r);
         }
      }
      return set;
   }

   /** No lock is granted any more; the waiting requestors give up. */
   public synchronized void shutdown() {
      shutdown = true;
      notifyAll();
   }

   synchronized boolean awaitOwner(LockRequestor r, boolean wait) throws InterruptedException {
      if (!r.keyDeclared) {
         r.keyDeclared = true;
         notifyAll();
      }
      while (!shutdown && !r.isshutdown()) {
         if (owns(r)) {
            if (traceLevel >= 5)
               CxContext.trace.write(src, "JMS", "lock of key " + r.m_WIPContext.m_EventSeqKey + " granted");
            return true;
         }
         if (!wait)
            return false;
         wait();
      }
      return false;
   }

   private boolean owns(LockRequestor r) {
      for (Iterator it = requests.iterator(); it.hasNext();) {
         LockRequestor ahead = (LockRequestor) it.next();
         if (ahead == r)
            return true;
         if (!ahead.keyDeclared || ahead.m_WIPContext.m_EventSeqKey == r.m_WIPContext.m_EventSeqKey)
            return false;
      }
      return false;
   }
}
