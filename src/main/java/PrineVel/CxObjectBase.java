package PrineVel;

/**
 * The two special values an attribute or a verb can take: the ignore value (not set; an
 * attribute that holds it reads as null) and the blank value (set, but empty).
 */
public class CxObjectBase {

   public static final String NULL_VALUE = "CxIgnore";
   public static final String BLANK_VALUE = "";
}
