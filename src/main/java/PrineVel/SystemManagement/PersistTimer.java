package PrineVel.SystemManagement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the snapshot task of each scheduled domain member every snapshot frequency minutes, the
 * first one interval after it is added, while the member still needs one
 * (PersistentMonitorHandler.needsTask). A member's task is known by the member's name and type.
 */
public class PersistTimer {

   private static final long MINUTE = 60000L;

   private final Hashtable tasks = new Hashtable();
   private Timer timer;

   /** One scheduled task, with the member and frequency it was scheduled for. */
   private static class Scheduled extends TimerTask {

      private final PersistTask task;
      private final int frequency;

      Scheduled(PersistTask task, int frequency) {
         this.task = task;
         this.frequency = frequency;
      }

      public void run() {
         if (PersistentMonitorHandler.needsTask(task.domainMember)) {
            task.run();
         }
      }
   }

   private static String key(DomainMember dm) {
      return dm.getName() + "::" + dm.getType();
   }

   /** The member (of the same name and type) that a task is scheduled for, or null. */
   public synchronized DomainMember getTask(DomainMember dm) {
      Scheduled s = (Scheduled) tasks.get(key(dm));
      return s == null ? null : s.task.domainMember;
   }

   /** Schedules the task of the member's type: 0 server, 1 collaboration, 2 connector; other types get none. */
   public synchronized void addTask(DomainMember dm) {
      PersistTask task;
      switch (dm.getType()) {
         case 0: task = new ServerPersistTask(); break;
         case 1: task = new CollabPersistTask(); break;
         case 2: task = new ConnPersistTask(); break;
         default: return;
      }
      task.domainMember = dm;
      if (timer == null) {
         timer = new Timer("PersistTimer", true);
      }
      Scheduled s = new Scheduled(task, dm.getSnapshotFrequency());
      tasks.put(key(dm), s);
      long period = dm.getSnapshotFrequency() * MINUTE;
      timer.schedule(s, period, period);
   }

   public synchronized void removeTask(DomainMember dm) {
      Scheduled s = (Scheduled) tasks.remove(key(dm));
      if (s != null) {
         s.cancel();
      }
   }

   /** Whether the member's task was scheduled for another member object or another frequency. */
   public synchronized boolean detectChangeTask(DomainMember dm) {
      Scheduled s = (Scheduled) tasks.get(key(dm));
      return s != null && (s.task.domainMember != dm || s.frequency != dm.getSnapshotFrequency());
   }

   public synchronized void removeAllTasks() {
      for (Enumeration e = tasks.elements(); e.hasMoreElements();) {
         ((Scheduled) e.nextElement()).cancel();
      }
      tasks.clear();
   }

   /** Stops the timer; no task runs after this. */
   public synchronized void cancel() {
      if (timer != null) {
         timer.cancel();
      }
   }
}
