package PrineVel.metadata.client;

import java.util.Hashtable;

/** The names of the repository's component types and their codes (ReposAPIConstants). */
public class ConstantMaps implements ReposAPIConstants {

   /** The type names, as a list of components to deploy or delete gives them, and their codes. */
   public static final TypeDispenser cwTypeDispenser = new TypeDispenser(
         new String[] {"BusObj", "Connector", "Map", "Relationship", "Collaboration", "DBConnection", "CollaborationTemplate", "Benchmark", "Schedule"},
         new int[] {BUSINESS_OBJECT, CONNECTOR, MAP, RELATIONSHIP, COLLABORATION, DB_CONNECTION, COLLABORATION_TEMPLATE, BENCHMARK, SCHEDULE});

   /** Turns a type name into its code and back. */
   public static class TypeDispenser {

      private final Hashtable codes = new Hashtable();
      private final Hashtable names = new Hashtable();

      TypeDispenser(String[] typeNames, int[] typeCodes) {
         for (int i = 0; i < typeNames.length; i++) {
            codes.put(typeNames[i], Integer.valueOf(typeCodes[i]));
            names.put(Integer.valueOf(typeCodes[i]), typeNames[i]);
         }
      }

      /** The code of the type name; -1 for a name that is no type. */
      public int type2int(String typeName) {
         Integer code = typeName == null ? null : (Integer) codes.get(typeName);
         return code == null ? -1 : code.intValue();
      }

      /** The name of the type code; null for a code that is no type. */
      public String int2type(int typeCode) {
         return (String) names.get(Integer.valueOf(typeCode));
      }
   }
}
