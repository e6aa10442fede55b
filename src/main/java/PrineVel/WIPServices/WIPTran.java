package PrineVel.WIPServices;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.DeliveryItem;
import PrineVel.EngineGlobals;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentBusinessObjectException;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.PersistentServices.PersistentBusObjState;
import PrineVel.PersistentServices.PersistentBusinessObject;
import PrineVel.PersistentServices.PersistentReceiveInbound;
import PrineVel.PersistentServices.PersistentSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A transaction of the work in progress: the changes of its store gathered, then run in one
 * repository transaction by commit, which gives the items enqueued for delivery. DB work 6: a
 * receive-inbound subscription got its event (the item's UUID names it) and is removed; 7: the
 * workflow event waiting (state 0) for that UUID is answered and removed.
 */
public class WIPTran {

   private static final int SAVE = 0;
   private static final int DONE = 1;

   private final Vector work = new Vector();
   private final List queue = new ArrayList();

   /** The connector's events left in the work in progress, in their order (see PersistentBusinessObject.getRecoveryData). */
   public CxVector getWIPStates(String connectorName) throws WIPException {
      try {
         return new PersistentBusinessObject(PersistentBusinessObject.WIP_OBJECTS).getRecoveryData(connectorName);
      } catch (PersistentBusinessObjectException e) {
         throw new WIPException(e.getExceptionObject());
      }
   }

   public void enqueuePureDBWork(int dbWork, DeliveryItem item) {
      work.addElement(new Object[] {Integer.valueOf(dbWork), item});
   }

   /** The item is written to the store in its state. */
   public void save(DeliveryItem item) {
      enqueuePureDBWork(SAVE, item);
   }

   /** The item is done: removed from the store. */
   public void done(DeliveryItem item) {
      enqueuePureDBWork(DONE, item);
   }

   /** The item is to be delivered once the transaction is committed. */
   public void enqueue(DeliveryItem item) {
      queue.add(item);
   }

   /** Runs the gathered work in one transaction and gives the items enqueued; WIPException 9037 where it failed and was rolled back. */
   public List commit() throws WIPException {
      PersistentBusinessObject store = new PersistentBusinessObject(PersistentBusinessObject.WIP_OBJECTS);
      PersistentSession ps = null;
      try {
         ps = EngineGlobals.getPersistentSession(0);
         ps.beginWork();
         for (int i = 0; i < work.size(); i++) {
            Object[] w = (Object[]) work.elementAt(i);
            DeliveryItem item = (DeliveryItem) w[1];
            switch (((Integer) w[0]).intValue()) {
               case SAVE:
                  store.write(ps, item);
                  break;
               case DONE:
                  store.delete(ps, item.getWIPKey());
                  break;
               case 6:
                  new PersistentReceiveInbound().delete(ps, item.getWIPKey().getConnectorName(), item.getUUID());
                  break;
               case 7:
                  new PersistentBusObjState().deleteWaitingWorkflowEvent(ps, item.getUUID(), 0);
                  break;
            }
         }
         ps.commit();
      } catch (InterchangeExceptions e) {
         throw new WIPException(CxContext.msgs.generateMsg(9037, 6, e.getMessage()));
      } finally {
         if (ps != null) {
            ps.release();
         }
      }
      work.removeAllElements();
      return queue;
   }
}
