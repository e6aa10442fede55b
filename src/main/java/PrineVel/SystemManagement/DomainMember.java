package PrineVel.SystemManagement;

import PrineVel.CxContext;
import PrineVel.Exceptions.IndirectGetMethodException;
import PrineVel.Exceptions.InvalidMonitorTypeException;
import PrineVel.Exceptions.MethodNotImplementedException;
import PrineVel.Exceptions.MonitorNotFoundException;

import java.lang.reflect.Field;
import java.util.function.IntSupplier;

/**
 * One component of the server's domain as the domain state manager knows it: its name, its
 * version and its type (0 server, 1 collaboration, 2 connector, 6 map, 7 relationship, 10
 * collaboration template, 12 business object definition). Its status is read from the component
 * at each call (4 active, 6 inactive, 8 paused) and kept with the time it last changed; its
 * monitors are the public count fields of the component's statistics; its snapshot frequency is
 * the minutes between the snapshots that persistent monitoring takes of it (0: none).
 */
public class DomainMember {

   private final String name;
   private final String version;
   private final int type;
   private final IntSupplier statusSource;
   private final Object statistics;
   private MemberStatus memberStatus;
   private int snapshotFrequency;

   /** A member that is active for as long as it is a member, and has no monitors. */
   public DomainMember(String name, String version, int type) {
      this(name, version, type, () -> 4, null);
   }

   public DomainMember(String name, String version, int type, IntSupplier statusSource, Object statistics) {
      this.name = name;
      this.version = version;
      this.type = type;
      this.statusSource = statusSource;
      this.statistics = statistics;
   }

   public String getName() {
      return name;
   }

   public String getVersion() {
      return version;
   }

   public int getType() {
      return type;
   }

   /** The component's status now; a change is kept as a new MemberStatus (ADD for the first). */
   public synchronized int getStatus() {
      int now = statusSource.getAsInt();
      if (memberStatus == null || memberStatus.status != now) {
         int change = memberStatus == null ? MemberStatus.ADD : MemberStatus.STATE_CHANGE;
         memberStatus = new MemberStatus(now, null);
         memberStatus.changeStatus = change;
      }
      return memberStatus.status;
   }

   public int getSnapshotFrequency() {
      return snapshotFrequency;
   }

   void setSnapshotFrequency(int minutes) {
      snapshotFrequency = minutes;
   }

   /**
    * The value now of the monitor of that name, as text: MethodNotImplementedException (26010)
    * where the member has no statistics, MonitorNotFoundException (26017) where they have no
    * such field, InvalidMonitorTypeException (26015) where it is no count, and
    * IndirectGetMethodException (26012) where it can't be read.
    */
   public Object getValue(String monitorName)
         throws IndirectGetMethodException, MethodNotImplementedException, InvalidMonitorTypeException, MonitorNotFoundException {
      if (statistics == null) {
         throw new MethodNotImplementedException(CxContext.msgs.generateMsg(26010, 6));
      }
      Field field;
      try {
         field = statistics.getClass().getField(monitorName);
      } catch (NoSuchFieldException e) {
         throw new MonitorNotFoundException(CxContext.msgs.generateMsg(26017, 6, monitorName));
      }
      if (field.getType() != int.class && field.getType() != long.class) {
         throw new InvalidMonitorTypeException(CxContext.msgs.generateMsg(26015, 6, monitorName));
      }
      try {
         return String.valueOf(field.get(statistics));
      } catch (IllegalAccessException e) {
         throw new IndirectGetMethodException(CxContext.msgs.generateMsg(26012, 6, monitorName));
      }
   }
}
