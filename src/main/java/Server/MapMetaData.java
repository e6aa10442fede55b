package Server;

import Server.RepositoryServices.ReposNativeMapDefinition;

/**
 * What the engine knows of a map: its name and the business objects it maps from and to, taken
 * from its repository definition. Its compiled form is the DLM of the same name.
 */
public class MapMetaData {

   private final String mapName;
   private final String sourceBusObj;
   private final String destBusObj;

   public MapMetaData(ReposNativeMapDefinition definition) {
      mapName = definition.getMapName();
      sourceBusObj = definition.getSourceBusObj();
      destBusObj = definition.getDestBusObj();
   }

   public String getMapName() {
      return mapName;
   }

   public String getSourceBusObj() {
      return sourceBusObj;
   }

   public String getDestBusObj() {
      return destBusObj;
   }
}
