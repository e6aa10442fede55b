package PrineVel.SystemManagement;

import PrineVel.CxContext;

import java.util.Vector;

/**
 * The members of the server's domain: the server itself and the components that run in it. A
 * member is known by its name and type; its removal and the deletion of a component from the
 * repository are told to the domain's listener, the server log.
 */
public class DomainStateManager {

   private final Vector members = new Vector();

   /** A domain whose first member is the server (type 0) of that name and version. */
   public DomainStateManager(String serverName, String serverVersion) {
      addMember(new DomainMember(serverName, serverVersion, 0));
   }

   /** Adds a member, replacing the one of the same name and type. */
   public synchronized void addMember(DomainMember member) {
      for (int i = 0; i < members.size(); i++) {
         DomainMember m = (DomainMember) members.elementAt(i);
         if (m.getType() == member.getType() && m.getName().equals(member.getName())) {
            members.setElementAt(member, i);
            return;
         }
      }
      members.addElement(member);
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
      boolean removed = false;
      synchronized (this) {
         for (int i = 0; i < members.size(); i++) {
            DomainMember m = (DomainMember) members.elementAt(i);
            if (m.getType() == type && m.getName().equals(name)
                  && (version == null || m.getVersion() == null || version.equals(m.getVersion()))) {
               members.removeElementAt(i);
               removed = true;
               break;
            }
         }
      }
      if (removed) {
         notifyListenerOfDelete(name, version, type);
      }
   }

   /** Tells the listener that a component of that name, version and type was deleted. */
   public void notifyListenerOfDelete(String name, String version, int type) {
      CxContext.log.logMsg(CxContext.msgs.generateMsg(34009, 2, name, String.valueOf(version), String.valueOf(type)));
   }
}
