package PrineVel.WIPServices;

import Connector.BusObjManager;
import Connector.Controller;

import PrineVel.BusinessObject;
import PrineVel.CxVector;
import PrineVel.DeliveryItem;
import PrineVel.CxContext;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Messaging.OWIPMsgHandle;
import PrineVel.StringMessage;

import com.ibm.mq.MQException;

import java.nio.charset.StandardCharsets;

/** Reads back the events that a connector's work in progress kept and hands them to its controller again. */
public class BOMEventReader {

   private final String connectorName;
   private BusObjManager instanceQue;
   private OWIPMsgHandle queue;

   public BOMEventReader(Controller controller, String connectorName) {
      this.connectorName = connectorName;
   }

   /** Events kept on the connector's queue: each recovered one (its UUID the message id) is taken off the queue before it is delivered. */
   public BOMEventReader(Controller controller, String connectorName, OWIPMsgHandle queue) {
      this(controller, connectorName);
      this.queue = queue;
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
            if (queue != null) {
               queue.deleteMessage(((String) row.elementAt(1)).getBytes(StandardCharsets.UTF_8));
            }
            instanceQue.deliver(new DeliveryItem(bo, key, (String) row.elementAt(1), ((Number) row.elementAt(4)).intValue()));
         } catch (InterchangeExceptions e) {
            throw new WIPException(e.getExceptionObject());
         } catch (MQException e) {
            throw new WIPException(CxContext.msgs.generateMsg(9077, 6, e.toString()));
         }
      }
   }
}
