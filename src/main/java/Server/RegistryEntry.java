package Server;

/** One object in the engine's registry: its key, the object and the engine that holds it. */
public class RegistryEntry {

   public String key;
   public Object objRef;
   public String engineName;

   public RegistryEntry(String key, Object objRef, String engineName) {
      this.key = key;
      this.objRef = objRef;
      this.engineName = engineName;
   }
}
