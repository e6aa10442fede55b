package PrineVel;

/** Reads where a property's value came from (the command line, the config file, the repository). */
public class CxPropertyAccessor {

   private final CxProperty property;

   public CxPropertyAccessor(CxProperty property) {
      this.property = property;
   }

   public String getValueFromWhere() {
      return property.getSource() == null ? "UNKNOWN" : property.getSource();
   }
}
