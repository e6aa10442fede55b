package DLM;

/**
 * The base of every DLM's class (the compiled form of a map). Its instances are made and lent
 * by the DLMManager of the DLM, which gives each the DLM's name.
 */
public abstract class BaseDLM {

   private String dlmName;

   protected BaseDLM() {
   }

   void setDLMName(String name) {
      dlmName = name;
   }

   /** The name of the DLM that this instance was lent by. */
   public String getDLMName() {
      return dlmName;
   }
}
