package PrineVel.SystemManagement;

import PrineVel.CxConfigException;
import PrineVel.CxContext;

import java.util.Vector;

/**
 * The members of the server's domain: the server itself and the components that run in it. A
 * member is known by its name and type; its removal and the deletion of a component from the
 * repository are told to the domain's listener, the server log. With persistent monitoring on
 * (startPersistentMonitoring), every member has its snapshot frequency, and the members that
 * join or leave are told to the PersistentMonitorHandler.
 */
public class DomainStateManager {

   private final Vector members = new Vector();
   private int snapshotFrequency;

   /** A domain whose first member is the server (type 0) of that name and version. */
   public DomainStateManager(String serverName, String serverVersion) {
      addMember(new DomainMember(serverName, serverVersion, 0, () -> 4, new ServerStatistics()));
   }

   /** Adds a member, replacing the one of the same name and type. */
   public void addMember(DomainMember member) {
      synchronized (this) {
         member.setSnapshotFrequency(snapshotFrequency);
         boolean replaced = false;
         for (int i = 0; i < members.size() && !replaced; i++) {
            DomainMember m = (DomainMember) members.elementAt(i);
            if (m.getType() == member.getType() && m.getName().equals(member.getName())) {
               members.setElementAt(member, i);
               replaced = true;
            }
         }
         if (!replaced) {
            members.addElement(member);
         }
      }
      if (snapshotFrequency > 0) {
         PersistentMonitorHandler.updateStatusSchedulableElements(member);
         PersistentMonitorHandler.manageTaskForDomainMember(member);
      }
   }

   /**
    * Starts persistent monitoring when PERSISTENT_MONITORING/SNAPSHOT_FREQUENCY (minutes) is
    * above 0: every member gets that frequency and the handler's thread, returned, is started.
    * Null when monitoring is off.
    */
   public Thread startPersistentMonitoring() {
      String minutes = null;
      try {
         minutes = CxContext.config.getAttrValue("PERSISTENT_MONITORING", "SNAPSHOT_FREQUENCY");
      } catch (CxConfigException e) {
         CxContext.log.logMsg(e.getExceptionObject());
      }
      int frequency = minutes == null ? 0 : Integer.parseInt(minutes.trim());
      if (frequency <= 0) {
         return null;
      }
      synchronized (this) {
         snapshotFrequency = frequency;
         for (int i = 0; i < members.size(); i++) {
            ((DomainMember) members.elementAt(i)).setSnapshotFrequency(frequency);
         }
      }
      Thread monitor = new Thread(new PersistentMonitorHandler(), "PersistentMonitorHandler");
      monitor.start();
      return monitor;
   }

   /** The members of one type, in the order they were added. */
   public synchronized DomainMember[] getMembers(int type) {
      Vector found = new Vector();
      for (int i = 0; i < members.size(); i++) {
         DomainMember m = (DomainMember) members.elementAt(i);
         if (m.getType() == type) {
            found.addElement(m);
         }
      }
      DomainMember[] result = new DomainMember[found.size()];
      found.copyInto(result);
      return result;
   }

   /**
    * Removes the member of that name and type, when its version is the one given (any version
    * when none is given), and tells the listener. A component that is no member is left alone.
    */
   public void removeMember(String name, String version, int type) {
      DomainMember removed = null;
      synchronized (this) {
         for (int i = 0; i < members.size(); i++) {
            DomainMember m = (DomainMember) members.elementAt(i);
            if (m.getType() == type && m.getName().equals(name)
                  && (version == null || m.getVersion() == null || version.equals(m.getVersion()))) {
               removed = m;
               members.removeElementAt(i);
               break;
            }
         }
      }
      if (removed != null) {
         if (snapshotFrequency > 0) {
            PersistentMonitorHandler.removeScheduleableElement(removed);
         }
         notifyListenerOfDelete(name, version, type);
      }
   }

   /** Tells the listener that a component of that name, version and type was deleted. */
   public void notifyListenerOfDelete(String name, String version, int type) {
      CxContext.log.logMsg(CxContext.msgs.generateMsg(34009, 2, name, String.valueOf(version), String.valueOf(type)));
   }
}
