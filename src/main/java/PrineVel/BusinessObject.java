package PrineVel;

import PrineVel.Exceptions.BusObjInvalidVerbException;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.CxObjectInvalidAttrException;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;
import PrineVel.Exceptions.IllegalLocaleException;
import PrineVel.Exceptions.SerializationVersionFormatException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A business object: an instance of a spec from the spec directory, with a verb, a locale and a
 * value for each attribute of the spec. A simple attribute holds a Boolean, Integer, Float,
 * Double or String (Date and LongText are Strings), the blank value "" or null (the ignore
 * value: not set). A child attribute of cardinality "1" holds a business object of the
 * attribute's type; one of multiple cardinality holds a CxObjectContainer of them, and setting
 * such an attribute to a business object adds it to the container.
 */
public class BusinessObject implements BusinessObjectInterface, Cloneable {

   /** The version of the string form that toStringMessage writes and the constructor reads. */
   private static final String SERIALIZATION_VERSION = "1.0";

   private static final Set KNOWN_LOCALES = new HashSet(Arrays.asList(Locale.getAvailableLocales()));

   private final BusObjSpec spec;
   private String verb;
   private Locale locale;
   private Object[] values;

   /** A new object of the named type, with no verb and no attribute set. */
   public BusinessObject(String typeName) throws BusObjSpecNameNotFoundException {
      this(CxContext.getSpecDir().getSpec(typeName));
   }

   /** The object that a string message (as toStringMessage writes it) carries. */
   public BusinessObject(StringMessage msg)
         throws BusObjSpecNameNotFoundException, CxObjectInvalidAttrException, SerializationVersionFormatException {
      this(CxContext.getSpecDir().getSpec(readHeader(msg)));
      readContent(msg);
   }

   private BusinessObject(BusObjSpec spec) {
      this.spec = spec;
      this.values = new Object[spec.getAttrCount()];
      this.locale = toLocale(CxContext.getGlobalLocaleName());
   }

   public static boolean isIgnoreValue(Object value) {
      return value == null || CxObjectBase.NULL_VALUE.equals(value);
   }

   public static boolean isBlankValue(Object value) {
      return CxObjectBase.BLANK_VALUE.equals(value);
   }

   public String getName() {
      return spec.getName();
   }

   public BusObjSpec getSpecFor() {
      return spec;
   }

   /** The name of the object's type as the spec directory holds it now. */
   public String getBaseType() throws BusObjSpecNameNotFoundException {
      return CxContext.getSpecDir().getSpec(getName()).getName();
   }

   public String getBusinessObjectVersion() {
      return spec.getVersion();
   }

   public String getVerb() {
      return verb;
   }

   /** A verb of the spec; the ignore or the blank value leaves the object without a verb. */
   public void setVerb(String newVerb) throws BusObjInvalidVerbException {
      if (isIgnoreValue(newVerb) || isBlankValue(newVerb)) {
         verb = null;
      } else if (spec.isVerbSupported(newVerb)) {
         verb = newVerb;
      } else {
         throw new BusObjInvalidVerbException(CxContext.msgs.generateMsg(27023, 6, getName(), newVerb));
      }
   }

   public Locale getLocale() {
      return locale;
   }

   /** A locale name such as "en_US": language, then country, then variant. */
   public void setLocale(String localeName) throws IllegalLocaleException {
      Locale l = localeName == null ? null : toLocale(localeName);
      if (!KNOWN_LOCALES.contains(l)) {
         throw new IllegalLocaleException(CxContext.msgs.generateMsg(80016, 6, String.valueOf(localeName)).getFormattedMsg());
      }
      locale = l;
   }

   private static Locale toLocale(String name) {
      String[] parts = name.split("_", 3);
      return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
   }

   public int getAttrCount() {
      return values.length;
   }

   public CxObjectAttr getAttrDesc(int index) throws CxObjectNoSuchAttributeException {
      CxObjectAttr attr = spec.getAttrDesc(index);
      if (attr == null) {
         throw new CxObjectNoSuchAttributeException(CxContext.msgs.generateMsg(27021, 6, getName(), String.valueOf(index)));
      }
      return attr;
   }

   public String getAttrName(int index) throws CxObjectNoSuchAttributeException {
      return getAttrDesc(index).getName();
   }

   /** 0 for a child business object, else 1 Boolean, 2 Integer, 3 Float, 4 Double, 5 String, 6 Date, 7 LongText. */
   public int getAttributeType(int index) throws CxObjectNoSuchAttributeException {
      return getAttrDesc(index).getTypeNum();
   }

   public int getAttributeIndex(String attrName) throws CxObjectNoSuchAttributeException {
      int index = spec.getAttributeIndex(attrName);
      if (index < 0) {
         throw new CxObjectNoSuchAttributeException(CxContext.msgs.generateMsg(27021, 6, getName(), String.valueOf(attrName)));
      }
      return index;
   }

   public Object getAttrValue(int index) throws CxObjectNoSuchAttributeException {
      getAttrDesc(index);
      return values[index];
   }

   public void setAttrValue(int index, Object value) throws CxObjectNoSuchAttributeException, CxObjectInvalidAttrException {
      store(getAttrDesc(index), index, value);
   }

   public void setAttrValue(String attrName, Object value) throws CxObjectNoSuchAttributeException, CxObjectInvalidAttrException {
      int index = getAttributeIndex(attrName);
      store(spec.getAttrDesc(index), index, value);
   }

   public boolean isIgnore(int index) throws CxObjectNoSuchAttributeException {
      return getAttrValue(index) == null;
   }

   public boolean isBlank(int index) throws CxObjectNoSuchAttributeException {
      return isBlankValue(getAttrValue(index));
   }

   /** The value of the ObjectEventId attribute, or null where it is not set or the spec has none. */
   public String getObjectEventId() {
      int index = spec.getAttributeIndex(CxObjectAttr.OBJECT_EVENT_ID);
      return index < 0 || values[index] == null ? null : values[index].toString();
   }

   public void setObjectEventId(String eventId) throws CxObjectNoSuchAttributeException, CxObjectInvalidAttrException {
      setAttrValue(CxObjectAttr.OBJECT_EVENT_ID, eventId);
   }

   private void store(CxObjectAttr attr, int index, Object value) throws CxObjectInvalidAttrException {
      if (isIgnoreValue(value)) {
         values[index] = null;
      } else if (!attr.isObjectType()) {
         values[index] = isBlankValue(value) ? CxObjectBase.BLANK_VALUE : convert(attr, value);
      } else if (value instanceof BusinessObjectInterface && attr.getTypeName().equals(((BusinessObjectInterface) value).getName())) {
         if (attr.isMultipleCard()) {
            if (values[index] == null) {
               values[index] = new CxObjectContainer();
            }
            ((CxObjectContainer) values[index]).addObject((BusinessObjectInterface) value);
         } else {
            values[index] = value;
         }
      } else if (value instanceof CxObjectContainer && attr.isMultipleCard()) {
         CxObjectContainer children = (CxObjectContainer) value;
         for (int i = 0; i < children.getObjectCount(); i++) {
            if (!attr.getTypeName().equals(children.getObject(i).getName())) {
               throw invalid(attr, children.getObject(i).getName());
            }
         }
         values[index] = children;
      } else {
         throw invalid(attr, value);
      }
   }

   /** The value in the attribute's simple type; a String is parsed. */
   private Object convert(CxObjectAttr attr, Object value) throws CxObjectInvalidAttrException {
      String text = value.toString().trim();
      try {
         switch (attr.getTypeNum()) {
            case CxObjectAttr.BOOLEAN:
               if (value instanceof Boolean) {
                  return value;
               }
               if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                  return Boolean.valueOf(text);
               }
               break;
            case CxObjectAttr.INTEGER:
               return value instanceof Integer ? value : Integer.valueOf(text);
            case CxObjectAttr.FLOAT:
               return value instanceof Float ? value : Float.valueOf(text);
            case CxObjectAttr.DOUBLE:
               return value instanceof Double ? value : Double.valueOf(text);
            default:
               return value.toString();
         }
      } catch (NumberFormatException e) {
      }
      throw invalid(attr, value);
   }

   private CxObjectInvalidAttrException invalid(CxObjectAttr attr, Object value) {
      return new CxObjectInvalidAttrException(CxContext.msgs.generateMsg(27022, 6, getName(), attr.getName(), String.valueOf(value)));
   }

   /** A deep copy: the children are copied too; the spec is shared. */
   public Object clone() {
      BusinessObject copy;
      try {
         copy = (BusinessObject) super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e);
      }
      copy.values = new Object[values.length];
      for (int i = 0; i < values.length; i++) {
         if (values[i] instanceof CxObjectContainer) {
            CxObjectContainer from = (CxObjectContainer) values[i];
            CxObjectContainer to = new CxObjectContainer();
            for (int j = 0; j < from.getObjectCount(); j++) {
               to.addObject(copyOf(from.getObject(j)));
            }
            copy.values[i] = to;
         } else if (values[i] instanceof BusinessObjectInterface) {
            copy.values[i] = copyOf((BusinessObjectInterface) values[i]);
         } else {
            copy.values[i] = values[i];
         }
      }
      return copy;
   }

   private static BusinessObjectInterface copyOf(BusinessObjectInterface bo) {
      return bo instanceof BusinessObject ? (BusinessObjectInterface) ((BusinessObject) bo).clone() : bo;
   }

   /** Carries out the object's verb through the verb handler of its spec. */
   public int doVerbFor(ReturnStatusDescriptor rsd) {
      BOHandlerInterface handler = spec.getVerbHandler();
      return handler == null ? noHandler(rsd) : handler.doVerbFor(this, rsd);
   }

   /** Carries out a verb that finds objects: at most maxItems of them are added to results. */
   public int doVerbFor(ReturnStatusDescriptor rsd, ArrayList results, int maxItems) {
      BOHandlerInterface handler = spec.getVerbHandler();
      return handler == null ? noHandler(rsd) : handler.doVerbFor(this, rsd, results, maxItems);
   }

   private int noHandler(ReturnStatusDescriptor rsd) {
      rsd.setStatus(-1);
      rsd.setErrorString(CxContext.msgs.generateMsg(27026, 6, getName(), String.valueOf(verb)).getMsg());
      return -1;
   }

   /** The object in the name-format text, or the reason it can't be written. */
   public String dump() {
      try {
         return new NameFormatHandler().dumpBO(this);
      } catch (BOFormatException e) {
         return e.getMessage();
      }
   }

   /** The key and foreign-key attributes of the object and its children, as XML elements. */
   public String dumpBOKeys() {
      try {
         return new NameFormatHandler().dumpBOKeys(this);
      } catch (BOFormatException e) {
         return e.getMessage();
      }
   }

   /** A first guess at the length of the object's dump, for the size of the buffer. */
   int estimateDumpSize() {
      int size = 128 + 2 * getName().length();
      for (int i = 0; i < values.length; i++) {
         size += spec.getAttrDesc(i).getName().length() + 8;
         if (values[i] instanceof BusinessObject) {
            size += ((BusinessObject) values[i]).estimateDumpSize();
         } else if (values[i] instanceof CxObjectContainer) {
            CxObjectContainer children = (CxObjectContainer) values[i];
            for (int j = 0; j < children.getObjectCount(); j++) {
               BusinessObjectInterface child = children.getObject(j);
               size += child instanceof BusinessObject ? ((BusinessObject) child).estimateDumpSize() : 128;
            }
         } else if (values[i] != null) {
            size += values[i].toString().length();
         }
      }
      return size;
   }

   /** The simple key attributes, as "name=value" pairs separated by ", ". */
   public String getPrintableKeys() {
      StringBuilder keys = new StringBuilder();
      for (int i = 0; i < values.length; i++) {
         CxObjectAttr attr = spec.getAttrDesc(i);
         if (attr.isKey && !attr.isObjectType()) {
            if (keys.length() > 0) {
               keys.append(", ");
            }
            keys.append(attr.getName()).append('=').append(values[i] == null ? CxObjectBase.NULL_VALUE : values[i]);
         }
      }
      return keys.toString();
   }

   /**
    * The object as a string message: the version of the form, then the type name, the verb (the
    * ignore value for none), the locale, the number of attributes and each attribute in spec
    * order: a simple value (the ignore value for null), or the number of children followed by
    * each child from its type name on.
    */
   public StringMessage toStringMessage() {
      StringMessage msg = new StringMessage();
      msg.appendField(SERIALIZATION_VERSION);
      writeContent(msg);
      return msg;
   }

   private void writeContent(StringMessage msg) {
      msg.appendField(getName());
      msg.appendField(verb == null ? CxObjectBase.NULL_VALUE : verb);
      msg.appendField(locale.toString());
      msg.appendField(String.valueOf(values.length));
      for (int i = 0; i < values.length; i++) {
         Object value = values[i];
         if (!spec.getAttrDesc(i).isObjectType()) {
            msg.appendField(value == null ? CxObjectBase.NULL_VALUE : value.toString());
         } else if (value instanceof CxObjectContainer) {
            CxObjectContainer children = (CxObjectContainer) value;
            msg.appendField(String.valueOf(children.getObjectCount()));
            for (int j = 0; j < children.getObjectCount(); j++) {
               ((BusinessObject) children.getObject(j)).writeContent(msg);
            }
         } else if (value == null) {
            msg.appendField("0");
         } else {
            msg.appendField("1");
            ((BusinessObject) value).writeContent(msg);
         }
      }
   }

   private static String readHeader(StringMessage msg) throws SerializationVersionFormatException {
      String version = msg.nextField();
      if (!SERIALIZATION_VERSION.equals(version)) {
         throw new SerializationVersionFormatException(
               CxContext.msgs.generateMsg(27024, 6, String.valueOf(version), SERIALIZATION_VERSION));
      }
      return msg.nextField();
   }

   /** Reads what writeContent wrote after the type name. */
   private void readContent(StringMessage msg) throws BusObjSpecNameNotFoundException, CxObjectInvalidAttrException {
      String verbField = nextField(msg);
      String localeField = nextField(msg);
      String count = nextField(msg);
      try {
         setVerb(verbField);
         setLocale(localeField);
      } catch (BusObjInvalidVerbException | IllegalLocaleException e) {
         throw malformed(e.getMessage());
      }
      if (!count.equals(String.valueOf(values.length))) {
         throw malformed(count + " attributes where the spec has " + values.length);
      }
      for (int i = 0; i < values.length; i++) {
         CxObjectAttr attr = spec.getAttrDesc(i);
         if (!attr.isObjectType()) {
            store(attr, i, nextField(msg));
            continue;
         }
         int children;
         try {
            children = Integer.parseInt(nextField(msg));
         } catch (NumberFormatException e) {
            throw malformed("no child count for " + attr.getName());
         }
         if (children < 0 || (children > 1 && !attr.isMultipleCard())) {
            throw malformed(children + " children in " + attr.getName());
         }
         for (int j = 0; j < children; j++) {
            BusinessObject child = new BusinessObject(CxContext.getSpecDir().getSpec(nextField(msg)));
            child.readContent(msg);
            store(attr, i, child);
         }
      }
   }

   private String nextField(StringMessage msg) throws CxObjectInvalidAttrException {
      String field = msg.nextField();
      if (field == null) {
         throw malformed("the message ends early");
      }
      return field;
   }

   private CxObjectInvalidAttrException malformed(String detail) {
      return new CxObjectInvalidAttrException(CxContext.msgs.generateMsg(27025, 6, getName(), detail));
   }
}
