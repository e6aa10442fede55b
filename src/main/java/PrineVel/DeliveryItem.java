package PrineVel;

import PrineVel.WIPServices.WIPKey;

/**
 * An event of a connector on its way through the server: the business object, its key in the
 * work in progress, its UUID and its WIP status (2 kept until delivered, 12 a copy for a
 * receive-inbound subscription).
 */
public class DeliveryItem implements Cloneable {

   private final BusinessObject busObj;
   private WIPKey wipKey;
   private String uuid;
   private int wipObjectStatus;

   public DeliveryItem(BusinessObject busObj, WIPKey wipKey, String uuid, int wipObjectStatus) {
      this.busObj = busObj;
      this.wipKey = wipKey;
      this.uuid = uuid;
      this.wipObjectStatus = wipObjectStatus;
   }

   public BusinessObject getBusObj() {
      return busObj;
   }

   public WIPKey getWIPKey() {
      return wipKey;
   }

   public void setWIPKey(WIPKey wipKey) {
      this.wipKey = wipKey;
   }

   public String getUUID() {
      return uuid;
   }

   public void setUUID(String uuid) {
      this.uuid = uuid;
   }

   public int getWIPObjectStatus() {
      return wipObjectStatus;
   }

   public void setWIPObjectStatus(int status) {
      wipObjectStatus = status;
   }

   /** A copy with the same business object (which is not changed on the way). */
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e.toString());
      }
   }
}
