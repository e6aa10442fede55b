package PrineVel.WIPServices;

/** The key of an event in the work in progress: its connector and its index there, with its type and verb. */
public class WIPKey {

   private final String connectorName;
   private final int index;
   private final String busObjType;
   private final String verb;

   /** The collaboration name is null for an event of a connector, which is all the store keeps. */
   public WIPKey(String connectorName, int index, String collabName, String busObjType, String verb) {
      this.connectorName = connectorName;
      this.index = index;
      this.busObjType = busObjType;
      this.verb = verb;
   }

   public String getConnectorName() {
      return connectorName;
   }

   public int getIndex() {
      return index;
   }

   public String getBusObjType() {
      return busObjType;
   }

   public String getVerb() {
      return verb;
   }
}
