package PrineVel.Messaging;

/** A connector property: its name, its value (null where it has none) and its type. */
public class CwProperty {

   public String name;
   public String value;
   public int type;

   public CwProperty(String name, String value, int type) {
      this.name = name;
      this.value = value;
      this.type = type;
   }
}
