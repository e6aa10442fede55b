package JalvoDor;

import PrineVel.BusinessObject;
import PrineVel.BusinessObjectInterface;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;

/** What a Java connector asks of the agent. */
public class JavaConnectorUtil {

   /** A new business object of the named type from the spec directory. */
   public static BusinessObjectInterface createBusinessObject(String typeName) throws BusObjSpecNameNotFoundException {
      return new BusinessObject(typeName);
   }

   /** The agent's config property, or null. */
   public static String getConfigProp(String name) {
      return AppEndConfig.getConfig().getConfigProp(name);
   }

   public static String[] getSupportedBusObjNames() {
      return AppEndConfig.getConfig().getSupportedBusObjNames();
   }
}
