package Collaboration;

/**
 * A collaboration that the engine has loaded from the repository. It is active (it runs) from
 * its start until it is unloaded.
 */
public class CollaborationManager {

   private final String name;
   private volatile boolean active;

   public CollaborationManager(String name, boolean active) {
      this.name = name;
      this.active = active;
   }

   public String getName() {
      return name;
   }

   public boolean isActive() {
      return active;
   }

   /** Shuts the collaboration down: it is active no longer. */
   public void unload() {
      active = false;
   }
}
