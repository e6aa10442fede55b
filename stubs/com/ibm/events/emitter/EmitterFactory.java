// Stand-in for the event infrastructure client's emitter factory, which can't be had here: it is
// bound in the stand-in naming context (EmitterContextFactory) and makes emitters that append to a file.
package com.ibm.events.emitter;

public class EmitterFactory {

   private final String fileName;

   EmitterFactory(String fileName) {
      this.fileName = fileName;
   }

   public Emitter getEmitter() throws EmitterException {
      return new Emitter(fileName);
   }

   public String toString() {
      return "EmitterFactory[" + fileName + "]";
   }
}
