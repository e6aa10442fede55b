package PrineVel;

import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.CxObjectInvalidAttrException;
import PrineVel.Exceptions.SerializationVersionFormatException;

/** A business object of a request that the connector carries out as one transaction. */
public class TransactionBusinessObject extends BusinessObject {

   public TransactionBusinessObject(StringMessage msg)
         throws BusObjSpecNameNotFoundException, CxObjectInvalidAttrException, SerializationVersionFormatException {
      super(msg);
   }
}
