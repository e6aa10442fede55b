// Stand-in for the event infrastructure client's emitter, which can't be had here: instead of
// sending each event to an event server it appends it, with its fields, as one line to a file.
package com.ibm.events.emitter;

import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

import org.eclipse.hyades.logging.events.cbe.CommonBaseEvent;

public class Emitter {

   private final String fileName;

   Emitter(String fileName) {
      this.fileName = fileName;
   }

   /** The file takes events in any mode. */
   public boolean isSynchronizationModeSupported(int mode) {
      return true;
   }

   /** Appends the event to the file and returns the global instance id given to it. */
   public String sendEvent(CommonBaseEvent event, int synchronizationMode, int transactionMode)
         throws EmitterException {
      String globalInstanceId = "CE" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
      String line = "globalInstanceId=" + globalInstanceId + " synchronizationMode=" + synchronizationMode
            + " transactionMode=" + transactionMode + " " + event + System.lineSeparator();
      synchronized (Emitter.class) {
         try (FileWriter out = new FileWriter(fileName, true)) {
            out.write(line);
         } catch (IOException e) {
            throw new SendFailureException("Event not written to " + fileName + ": " + e.getMessage());
         }
      }
      return globalInstanceId;
   }

   public String toString() {
      return "Emitter[" + fileName + "]";
   }
}
