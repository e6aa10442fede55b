package PrineVel.SystemManagement;

/**
 * One component of the server's domain as the domain state manager knows it: its name, its
 * version and its type (0 server, 1 collaboration, 2 connector, 6 map, 7 relationship, 10
 * collaboration template, 12 business object definition).
 */
public class DomainMember {

   private final String name;
   private final String version;
   private final int type;

   public DomainMember(String name, String version, int type) {
      this.name = name;
      this.version = version;
      this.type = type;
   }

   public String getName() {
      return name;
   }

   public String getVersion() {
      return version;
   }

   public int getType() {
      return type;
   }
}
