package PrineVel;

/**
 * The markers that stand for a null and for an empty value in the name-format text of a business
 * object, so that no line of it ends at its '='.
 */
public class PrineVelObjectBase {

   public static final String DUMP_FORMAT_NULL = CxObjectBase.NULL_VALUE;
   public static final String DUMP_FORMAT_BLANK = "CxBlank";
}
