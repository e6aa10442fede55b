// Stand-in for the Common Base Event of the event model, which can't be had here: a plain data
// class whose toString lists its fields.
package org.eclipse.hyades.logging.events.cbe;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the event's creation time, source component, situation, ids and extended data elements in
 * plain fields; toString prints them, naming each of the eleven source component strings by its
 * position in SOURCE_COMPONENT_FIELDS, which follows the setter's argument order.
 */
public class CommonBaseEvent {

   private long creationTime;
   private String[] sourceComponentId;
   private Situation situation;
   private String localInstanceId;
   private String extensionName;
   private final List<ExtendedDataElement> extendedDataElements = new ArrayList<ExtendedDataElement>();

   private static final String[] SOURCE_COMPONENT_FIELDS = { "application", "component", "subComponent",
         "componentType", "componentIdType", "executionEnvironment", "instanceId", "location",
         "locationType", "processId", "threadId" };

   public void setCreationTimeAsLong(long creationTime) {
      this.creationTime = creationTime;
   }

   public void setSourceComponentId(String application, String component, String subComponent,
         String componentType, String componentIdType, String executionEnvironment, String instanceId,
         String location, String locationType, String processId, String threadId) {
      sourceComponentId = new String[] { application, component, subComponent, componentType,
            componentIdType, executionEnvironment, instanceId, location, locationType, processId, threadId };
   }

   public void setSituation(Situation situation) {
      this.situation = situation;
   }

   public void setLocalInstanceId(String localInstanceId) {
      this.localInstanceId = localInstanceId;
   }

   public void setExtensionName(String extensionName) {
      this.extensionName = extensionName;
   }

   public void addExtendedDataElement(ExtendedDataElement element) {
      extendedDataElements.add(element);
   }

   public String toString() {
      StringBuilder sb = new StringBuilder("creationTime=").append(creationTime);
      sb.append(" extensionName=").append(extensionName).append(" localInstanceId=").append(localInstanceId);
      sb.append(" sourceComponentId={");
      for (int i = 0; sourceComponentId != null && i < sourceComponentId.length; i++) {
         sb.append(i == 0 ? "" : ", ").append(SOURCE_COMPONENT_FIELDS[i]).append('=').append(sourceComponentId[i]);
      }
      sb.append("} situation=").append(situation).append(" extendedDataElements=").append(extendedDataElements);
      return sb.toString();
   }
}
