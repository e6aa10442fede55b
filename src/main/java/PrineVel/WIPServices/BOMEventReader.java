package PrineVel.WIPServices;

import Connector.BusObjManager;
import Connector.Controller;

import PrineVel.BusinessObject;
import PrineVel.CxVector;
import PrineVel.DeliveryItem;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.StringMessage;

/** Reads back the events that a connector's work in progress kept and hands them to its controller again. */
public class BOMEventReader {

   private final String connectorName;
   private BusObjManager instanceQue;

   public BOMEventReader(Controller controller, String connectorName) {
      this.connectorName = connectorName;
   }

   /** The controller that delivers the events. */
   public void setInstanceQue(BusObjManager bom) {
      instanceQue = bom;
   }

   /** Delivers each event of the rows (see PersistentBusinessObject.getRecoveryData) again, in their order. */
   public void recoverEvents(CxVector wipStates) throws WIPException {
      for (int i = 0; i < wipStates.size(); i++) {
         CxVector row = (CxVector) wipStates.elementAt(i);
         try {
            BusinessObject bo = new BusinessObject(new StringMessage((String) row.elementAt(5), true));
            WIPKey key = new WIPKey(connectorName, ((Number) row.elementAt(0)).intValue(), null, bo.getName(), bo.getVerb());
            instanceQue.deliver(new DeliveryItem(bo, key, (String) row.elementAt(1), ((Number) row.elementAt(4)).intValue()));
         } catch (InterchangeExceptions e) {
            throw new WIPException(e.getExceptionObject());
         }
      }
   }
}
