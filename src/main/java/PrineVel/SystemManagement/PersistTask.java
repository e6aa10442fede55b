package PrineVel.SystemManagement;

import PrineVel.CxVector;
import PrineVel.Exceptions.IndirectGetMethodException;
import PrineVel.Exceptions.InvalidMonitorTypeException;
import PrineVel.Exceptions.MethodNotImplementedException;
import PrineVel.Exceptions.MonitorNotFoundException;

import java.sql.Timestamp;
import java.util.Hashtable;

/**
 * The snapshot of one domain member that PersistTimer runs at each interval: it queues a tuple
 * for the member's table on the persistent monitor handler's queue.
 */
abstract class PersistTask implements Runnable {

   DomainMember domainMember;

   /** Queues the tuple as an entry {table: tuple} for the handler to write. */
   static void enqueueStatistics(String table, CxVector tuple) {
      Hashtable entry = new Hashtable();
      entry.put(table, tuple);
      PersistentMonitorHandler.getLinkedQueue().put(entry);
   }

   /**
    * The tuple of a member: time stamp, name, version, then the values of the monitors in order.
    * A monitor that can't be read is reported through the handler; it and those after it stay
    * null.
    */
   static CxVector persistInfo(DomainMember dm, String[] monitors) {
      CxVector info = new CxVector(3 + monitors.length);
      info.addElement(new Timestamp(System.currentTimeMillis()));
      info.addElement(dm.getName());
      info.addElement(dm.getVersion());
      int i = 0;
      try {
         for (; i < monitors.length; i++) {
            info.addElement(dm.getValue(monitors[i]));
         }
      } catch (IndirectGetMethodException e) {
         PersistentMonitorHandler.handleException(26012, monitors[i], null);
      } catch (MethodNotImplementedException e) {
         PersistentMonitorHandler.handleException(26010, null, null);
      } catch (InvalidMonitorTypeException e) {
         PersistentMonitorHandler.handleException(26015, monitors[i], null);
      } catch (MonitorNotFoundException e) {
         PersistentMonitorHandler.handleException(26017, monitors[i], null);
      }
      while (info.size() < 3 + monitors.length) {
         info.addElement(null);
      }
      return info;
   }
}
