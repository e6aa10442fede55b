package JalvoDor;

import PrineVel.BusinessObject;
import PrineVel.BusinessObjectInterface;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.ReturnStatusDescriptor;

import java.util.ArrayList;

/**
 * An example Java connector (-lJalvoDor.ExampleConnector). It handles the first business object
 * type of its property SupportedBusObjNames: a request on it comes back with its attribute
 * ExampleText set to "handled by <connector>" and status 1; and each poll sends one Create event
 * of that type, while the count in its property ExampleEvents (default 1) lasts.
 */
public class ExampleConnector extends ConnectorBase {

   private String boName;
   private int eventsLeft;
   private int sent;

   public String getVersion() {
      return "1.0.0";
   }

   public int init() {
      String[] supported = getSupportedBusObjNames();
      if (supported.length == 0) {
         logMsg("ExampleConnector: the property SupportedBusObjNames names no business object type", 6);
         return -1;
      }
      boName = supported[0];
      String events = getConfigProp("ExampleEvents");
      eventsLeft = events == null ? 1 : Integer.parseInt(events.trim());
      return 0;
   }

   public int terminate() {
      return 0;
   }

   public int pollForEvents() {
      if (eventsLeft <= 0) {
         return 0;
      }
      try {
         BusinessObject bo = new BusinessObject(boName);
         bo.setVerb("Create");
         bo.setAttrValue(0, String.valueOf(++sent));
         eventsLeft--;
         int rc = gotApplEvent(bo);
         logMsg("ExampleConnector: event " + sent + " sent, status " + rc, 2);
         return 0;
      } catch (InterchangeExceptions e) {
         logMsg(e.getFormattedMessage(), 6);
         return -1;
      }
   }

   public BOHandlerBase getBOHandlerForBO(String name) {
      return name.equals(boName) ? new Handler() : null;
   }

   /** The verb handler of the connector's business object type. */
   private class Handler extends BOHandlerBase {

      public int doVerbFor(BusinessObjectInterface bo, ReturnStatusDescriptor rsd) {
         try {
            ((BusinessObject) bo).setAttrValue("ExampleText", "handled by " + getConfigProp("ConnectorName"));
            rsd.setStatus(1);
            rsd.setErrorString(bo.getVerb() + " done");
            return 1;
         } catch (InterchangeExceptions e) {
            rsd.setStatus(-1);
            rsd.setErrorString(e.getFormattedMessage());
            return -1;
         }
      }

      public int doVerbFor(BusinessObjectInterface bo, ReturnStatusDescriptor rsd, ArrayList results, int maxItems) {
         int rc = doVerbFor(bo, rsd);
         results.add(bo);
         return rc;
      }
   }
}
