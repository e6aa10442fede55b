package Collaboration;

import PrineVel.BusinessObject;
import PrineVel.CxContext;

/** A business object as a collaboration holds it. */
public class BusObj {

   private final BusinessObject content;

   public BusObj(BusinessObject content) {
      this.content = content;
   }

   public BusinessObject getContent() {
      return content;
   }

   /** A copy that holds a copy of the business object. */
   public BusObj duplicate() throws CollaborationException {
      if (content == null) {
         throw new CollaborationException(CxContext.msgs.generateMsg(27028, 6));
      }
      return new BusObj((BusinessObject) content.clone());
   }
}
