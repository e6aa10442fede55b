package PrineVel;

/**
 * One attribute of a business object spec: its name, its type and its cardinality, and whether
 * it is a key or a foreign key. The type is a simple type (Boolean, Integer, Float, Double,
 * String, Date, LongText) or else the name of the spec of a child business object; a child
 * attribute of cardinality "1" holds one child, any other cardinality (such as "n") a container
 * of children.
 */
public class CxObjectAttr {

   public static final int OBJECT = 0;
   public static final int BOOLEAN = 1;
   public static final int INTEGER = 2;
   public static final int FLOAT = 3;
   public static final int DOUBLE = 4;
   public static final int STRING = 5;
   public static final int DATE = 6;
   public static final int LONGTEXT = 7;
   private static final String[] TYPE_NAMES = {null, "Boolean", "Integer", "Float", "Double", "String", "Date", "LongText"};

   /** The attribute that carries the object's event id. */
   static final String OBJECT_EVENT_ID = "ObjectEventId";

   public final boolean isKey;
   public final boolean isForeignKey;
   private final String name;
   private final String typeName;
   private final int typeNum;
   private final String cardinality;

   public CxObjectAttr(String name, String typeName, String cardinality, boolean isKey, boolean isForeignKey) {
      this.name = name;
      this.typeName = typeName;
      this.cardinality = cardinality;
      this.isKey = isKey;
      this.isForeignKey = isForeignKey;
      int num = OBJECT;
      for (int i = 1; i < TYPE_NAMES.length; i++) {
         if (TYPE_NAMES[i].equals(typeName)) {
            num = i;
         }
      }
      this.typeNum = num;
   }

   public String getName() {
      return name;
   }

   /** The simple type's name, or the name of the child's spec. */
   public String getTypeName() {
      return typeName;
   }

   /** 0 for a child business object, else 1 Boolean ... 7 LongText. */
   public int getTypeNum() {
      return typeNum;
   }

   public String getCardinality() {
      return cardinality;
   }

   public boolean isObjectType() {
      return typeNum == OBJECT;
   }

   public boolean isMultipleCard() {
      return !"1".equals(cardinality);
   }

   public boolean isObjectEventIdAttr() {
      return OBJECT_EVENT_ID.equals(name);
   }
}
