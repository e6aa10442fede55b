package Connector;

/** What a connector's controller counts for one business object type and verb. */
public class ConnBOStatistics {

   public final String busObjName;
   public final String verb;

   ConnBOStatistics(String busObjName, String verb) {
      this.busObjName = busObjName;
      this.verb = verb;
   }
}
