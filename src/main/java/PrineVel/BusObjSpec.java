package PrineVel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The spec of a business object type: its name and version, its application text, its attributes
 * in order and the verbs its objects may carry, and the handler that carries out those verbs.
 */
public class BusObjSpec {

   private final String name;
   private final String version;
   private final String appText;
   private final Vector attributes = new Vector();
   private final Hashtable attrIndexes = new Hashtable();
   private final Vector verbs = new Vector();
   private BOHandlerInterface verbHandler;

   public BusObjSpec(String name, String version, String appText) {
      this.name = name;
      this.version = version;
      this.appText = appText;
   }

   /** The spec that toStringMessage wrote. */
   public BusObjSpec(StringMessage m) {
      this(m.nextField(), m.nextField(), m.nextField());
      int verbCount = Integer.parseInt(m.nextField());
      for (int i = 0; i < verbCount; i++) {
         addVerb(m.nextField());
      }
      int attrCount = Integer.parseInt(m.nextField());
      for (int i = 0; i < attrCount; i++) {
         addAttribute(new CxObjectAttr(m.nextField(), m.nextField(), m.nextField(), Boolean.parseBoolean(m.nextField()),
               Boolean.parseBoolean(m.nextField())));
      }
   }

   /** Adds an attribute after those already there. Attribute names are unique in a spec. */
   public void addAttribute(CxObjectAttr attr) {
      if (attrIndexes.containsKey(attr.getName())) {
         throw new IllegalArgumentException("Spec " + name + " already has an attribute " + attr.getName());
      }
      attrIndexes.put(attr.getName(), Integer.valueOf(attributes.size()));
      attributes.addElement(attr);
   }

   public void addVerb(String verb) {
      verbs.addElement(verb);
   }

   /** The verbs, in order. */
   public java.util.Enumeration getVerbs() {
      return verbs.elements();
   }

   public String getName() {
      return name;
   }

   String getVersion() {
      return version;
   }

   public String getAppText() {
      return CxObjectBase.NULL_VALUE.equals(appText) ? null : appText;
   }

   public void setVerbHandler(BOHandlerInterface handler) {
      verbHandler = handler;
   }

   BOHandlerInterface getVerbHandler() {
      return verbHandler;
   }

   int getAttrCount() {
      return attributes.size();
   }

   /** The attribute at the position, or null past the last one. */
   CxObjectAttr getAttrDesc(int index) {
      return index >= 0 && index < attributes.size() ? (CxObjectAttr) attributes.elementAt(index) : null;
   }

   /** The position of the named attribute, or -1. */
   int getAttributeIndex(String attrName) {
      Integer i = attrName == null ? null : (Integer) attrIndexes.get(attrName);
      return i == null ? -1 : i.intValue();
   }

   boolean isVerbSupported(String verb) {
      return verbs.contains(verb);
   }

   /**
    * The spec as a string message: name, version, application text, the number of verbs and the
    * verbs, the number of attributes and, for each, its name, type, cardinality, key and
    * foreign-key flags.
    */
   public StringMessage toStringMessage() {
      StringMessage m = new StringMessage();
      m.appendField(name);
      m.appendField(version);
      m.appendField(appText == null ? CxObjectBase.NULL_VALUE : appText);
      m.appendField(String.valueOf(verbs.size()));
      for (int i = 0; i < verbs.size(); i++) {
         m.appendField((String) verbs.elementAt(i));
      }
      m.appendField(String.valueOf(attributes.size()));
      for (int i = 0; i < attributes.size(); i++) {
         CxObjectAttr a = (CxObjectAttr) attributes.elementAt(i);
         m.appendField(a.getName());
         m.appendField(a.getTypeName());
         m.appendField(a.getCardinality());
         m.appendField(String.valueOf(a.isKey));
         m.appendField(String.valueOf(a.isForeignKey));
      }
      return m;
   }
}
