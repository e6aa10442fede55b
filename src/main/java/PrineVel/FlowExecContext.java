/*
 * Holds the context a flow began in, fixed once by the constructor since every field is final and
 * no setter exists. Being Serializable, its state can be written and read back by Java
 * serialization.
 */
package PrineVel;

/** Where a flow came from: the event, its originators, its keys and verb, and when it started. */
public class FlowExecContext implements java.io.Serializable {

   private final String objectEventId;
   /**
    * The only numeric field; every other part of the context, the start date and time zone
    * included, is kept as a string, so nothing here parses dates.
    */
   private final int flowSequence;
   private final String originatorDefinitionName;
   private final String keyInformation;
   private final String verb;
   private final String connectorOriginator;
   private final String serverOriginator;
   private final String startDate;
   private final String timeZone;
   private final String version;
   private final String collaborationOriginator;
   private final String originatorType;

   /**
    * Stores each argument as given, with no checks, so null or empty values are kept as they are.
    */
   public FlowExecContext(String objectEventId, int flowSequence, String originatorDefinitionName,
         String keyInformation, String verb, String connectorOriginator, String serverOriginator,
         String startDate, String timeZone, String version, String collaborationOriginator,
         String originatorType) {
      this.objectEventId = objectEventId;
      this.flowSequence = flowSequence;
      this.originatorDefinitionName = originatorDefinitionName;
      this.keyInformation = keyInformation;
      this.verb = verb;
      this.connectorOriginator = connectorOriginator;
      this.serverOriginator = serverOriginator;
      this.startDate = startDate;
      this.timeZone = timeZone;
      this.version = version;
      this.collaborationOriginator = collaborationOriginator;
      this.originatorType = originatorType;
   }
}
