// Stand-in for the situation of a Common Base Event, which can't be had here: a plain data class
// that keeps the kind of situation and its fields.
package org.eclipse.hyades.logging.events.cbe;

/**
 * Each setter overwrites the one text field with the situation's kind and arguments, so only the
 * last call counts, and toString returns null before any setter runs.
 */
public class Situation {

   private String text;

   public void setStartSituation(String reasoningScope, String successDisposition, String situationQualifier) {
      text = "StartSituation{reasoningScope=" + reasoningScope + ", successDisposition=" + successDisposition
            + ", situationQualifier=" + situationQualifier + "}";
   }

   public void setStopSituation(String reasoningScope, String successDisposition, String situationQualifier) {
      text = "StopSituation{reasoningScope=" + reasoningScope + ", successDisposition=" + successDisposition
            + ", situationQualifier=" + situationQualifier + "}";
   }

   public void setConnectSituation(String reasoningScope, String successDisposition, String situationDisposition) {
      text = "ConnectSituation{reasoningScope=" + reasoningScope + ", successDisposition=" + successDisposition
            + ", situationDisposition=" + situationDisposition + "}";
   }

   public void setCreateSituation(String reasoningScope, String successDisposition) {
      text = "CreateSituation{reasoningScope=" + reasoningScope + ", successDisposition=" + successDisposition + "}";
   }

   public void setDestroySituation(String reasoningScope, String successDisposition) {
      text = "DestroySituation{reasoningScope=" + reasoningScope + ", successDisposition=" + successDisposition + "}";
   }

   public void setOtherSituation(String reasoningScope, String successDisposition) {
      text = "OtherSituation{reasoningScope=" + reasoningScope + ", successDisposition=" + successDisposition + "}";
   }

   public String toString() {
      return text;
   }
}
