package PrineVel.Messaging;

import PrineVel.BusinessObject;
import PrineVel.CxListBuffer;
import PrineVel.DelimBasedStringMessage;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;

/**
 * A business object as a transport carries it: the object, the magic id of the exchange, the
 * status and return descriptor of its verb, and its work-in-progress status and note.
 */
public class BusObjMsgObject extends MsgObject {

   private BusinessObject busObj;
   private int status;
   private ReturnStatusDescriptor returnObj;
   private int wipObjectStatus;
   private String wipObjectMessage;
   private MsgCookieContext cookieContext;

   public BusObjMsgObject(BusinessObject busObj, String magicId) {
      this.busObj = busObj;
      this.magicId = magicId;
   }

   /**
    * What serialize wrote: the magic id, the status, the return descriptor, then the object. A
    * text without them gives status -1 and a return descriptor that tells why; one without a
    * readable object, no object.
    */
   public BusObjMsgObject(StringMessage serialized) {
      try {
         magicId = serialized.nextField();
         status = Integer.parseInt(String.valueOf(serialized.nextField()));
         returnObj = new ReturnStatusDescriptor(serialized);
      } catch (RuntimeException e) {
         status = -1;
         returnObj = new ReturnStatusDescriptor(-1, e.toString());
         return;
      }
      try {
         busObj = new BusinessObject(serialized);
      } catch (Exception e) {
         busObj = null;
      }
   }

   /** The message that the text carries, or null where it carries no business object. */
   public static BusObjMsgObject convertStringToBO_JMS(String text) {
      BusObjMsgObject bomo = new BusObjMsgObject(new DelimBasedStringMessage(text));
      return bomo.busObj == null ? null : bomo;
   }

   public static BusObjMsgObject convertStringToBO_JMS(CxListBuffer text) {
      return convertStringToBO_JMS(text.toString());
   }

   public String serialize() {
      StringMessage out = new StringMessage();
      out.appendField(magicId);
      out.appendField(String.valueOf(status));
      ReturnStatusDescriptor rsd = returnObj == null ? new ReturnStatusDescriptor() : returnObj;
      return out.toString() + rsd.toStringMessage().toString() + (busObj == null ? "" : busObj.toStringMessage().toString());
   }

   public BusinessObject getBusinessObject() {
      return busObj;
   }

   public void setBusinessObject(BusinessObject busObj) {
      this.busObj = busObj;
   }

   /** The event-sequencing lock of the object: its type and keys. */
   public LockObject getLockObject() {
      return new LockObject(busObj.getName() + "." + busObj.getPrintableKeys());
   }

   public void setCookieContext(MsgCookieContext cookieContext) {
      this.cookieContext = cookieContext;
   }

   public String getBOName() {
      return busObj.getName();
   }

   public String getBOVerb() {
      return busObj.getVerb();
   }

   /** The type the object's spec derives from (its own name where it derives from none). */
   public String getBOBaseType() {
      try {
         return busObj.getBaseType();
      } catch (BusObjSpecNameNotFoundException e) {
         return busObj.getName();
      }
   }

   public int getStatus() {
      return status;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public ReturnStatusDescriptor getReturnObj() {
      return returnObj;
   }

   public void setReturnObj(ReturnStatusDescriptor returnObj) {
      this.returnObj = returnObj;
   }

   public int getWIPObjectStatus() {
      return wipObjectStatus;
   }

   public void setWIPObjectStatus(int wipObjectStatus) {
      this.wipObjectStatus = wipObjectStatus;
   }

   public String getWIPObjectMessage() {
      return wipObjectMessage;
   }

   public void setWIPObjectMessage(String wipObjectMessage) {
      this.wipObjectMessage = wipObjectMessage;
   }
}
