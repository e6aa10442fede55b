package PrineVel;

/** A named config property: its value and where the value came from. */
public class CxProperty {

   private final String name;
   private final String value;
   private final String source;

   public CxProperty(String name, String value, String source) {
      this.name = name;
      this.value = value;
      this.source = source;
   }

   public String getName() {
      return name;
   }

   public String getFirstValue() {
      return value;
   }

   String getSource() {
      return source;
   }
}
