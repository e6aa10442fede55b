/*
 * Builds the test context the other tests share. setUp writes numbered message texts to a file in
 * the given folder and registers that file as the global messaging source. It then installs a spec
 * directory holding Customer, Address and Order specs. customer builds a filled Customer against
 * those specs, so setUp must run before it. content turns any object into its message text, so two
 * objects can be compared as strings.
 */
package PrineVel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * What the tests share: the message file, written to a temp folder, and a spec directory with a
 * Customer (keys, every simple type, one Address child, Order children) and its child types.
 */
public class BoFixture {

   /**
    * Each line is a message number followed by its text, with placeholders in braces numbered from
    * 1, and the newline join puts each message on a line of its own.
    */
   private static final String MESSAGES = String.join("\n",
         "60 Business object {1} could not be written in the name format.",
         "27004 Line {1}: the name-format text ends early.",
         "27011 Line {1}: a name is not known or not where it is expected.",
         "27020 No business object spec named {1} is known.",
         "27021 Business object {1} has no attribute {2}.",
         "27022 The value {3} is not valid for attribute {2} of business object {1}.",
         "27023 {2} is not a verb of business object {1}.",
         "27024 The serialized business object has version {1}; version {2} is expected.",
         "27025 The serialized business object {1} does not fit its spec: {2}",
         "27026 Business object {1} has no verb handler for the verb {2}.",
         "27027 No data handler is known for the MIME type {1}: {2}",
         "80016 {1} is not a known locale.");

   public static void setUp(Path tempDir) throws IOException {
      Path file = tempDir.resolve("InterchangeSystem.txt");
      Files.write(file, MESSAGES.getBytes(StandardCharsets.UTF_8));
      CxContext.setGlobalMessaging(file.toString(), "");

      BusObjSpecDirectory dir = new BusObjSpecDirectory();
      BusObjSpec customer = new BusObjSpec("Customer", "1.0.0", "bidi=no");
      // Only Id, Street and OrderNo get true as the first flag, and the class comment calls these
      // the keys.
      customer.addAttribute(new CxObjectAttr("Id", "Integer", "1", true, false));
      customer.addAttribute(new CxObjectAttr("Name", "String", "1", false, false));
      customer.addAttribute(new CxObjectAttr("Active", "Boolean", "1", false, false));
      customer.addAttribute(new CxObjectAttr("Rate", "Float", "1", false, false));
      customer.addAttribute(new CxObjectAttr("Balance", "Double", "1", false, false));
      customer.addAttribute(new CxObjectAttr("Since", "Date", "1", false, false));
      customer.addAttribute(new CxObjectAttr("Note", "LongText", "1", false, false));
      customer.addAttribute(new CxObjectAttr("Home", "Address", "1", false, false));
      // The cardinality "n" lets Orders hold several Order children, while every other attribute
      // takes "1".
      customer.addAttribute(new CxObjectAttr("Orders", "Order", "n", false, false));
      // Each of the three specs ends with an ObjectEventId string attribute.
      customer.addAttribute(new CxObjectAttr("ObjectEventId", "String", "1", false, false));
      customer.addVerb("Create");
      customer.addVerb("Retrieve");
      dir.addSpec(customer);
      BusObjSpec address = new BusObjSpec("Address", "1.0.0", null);
      address.addAttribute(new CxObjectAttr("Street", "String", "1", true, false));
      address.addAttribute(new CxObjectAttr("City", "String", "1", false, false));
      address.addAttribute(new CxObjectAttr("ObjectEventId", "String", "1", false, false));
      address.addVerb("Create");
      dir.addSpec(address);
      // Order has version 2.0.0, while Customer and Address have 1.0.0.
      BusObjSpec order = new BusObjSpec("Order", "2.0.0", null);
      order.addAttribute(new CxObjectAttr("OrderNo", "Integer", "1", true, false));
      // CustomerId is the only attribute in any spec with the second flag set.
      order.addAttribute(new CxObjectAttr("CustomerId", "Integer", "1", false, true));
      order.addAttribute(new CxObjectAttr("Amount", "Double", "1", false, false));
      order.addAttribute(new CxObjectAttr("ObjectEventId", "String", "1", false, false));
      order.addVerb("Create");
      dir.addSpec(order);
      // Installed only after all three specs are added, so Customer's Home and Orders types are
      // present when the directory is set.
      CxContext.setSpecDir(dir);
   }

   /** A Customer with every kind of value: typed, blank, ignored, one child and two children. */
   public static BusinessObject customer() throws Exception {
      // The spec names used here must already be known, so setUp has to run first.
      BusinessObject c = new BusinessObject("Customer");
      c.setVerb("Create");
      c.setLocale("fr_FR");
      c.setAttrValue("Id", "42");
      c.setAttrValue("Name", "Smith & <Sons> \"Ltd\"");
      // Values are given both as strings, such as "42" and "1.5", and as typed objects, such as
      // Boolean and Double.
      c.setAttrValue("Active", Boolean.TRUE);
      c.setAttrValue("Rate", "1.5");
      c.setAttrValue("Balance", Double.valueOf(-20.25));
      c.setAttrValue("Since", "2004-01-31");
      // Note is set to the empty string, and Customer's own ObjectEventId is left unset.
      c.setAttrValue("Note", "");
      BusinessObject home = new BusinessObject("Address");
      home.setVerb("Create");
      home.setAttrValue("Street", "1 Main St");
      home.setAttrValue("City", "Springfield");
      c.setAttrValue("Home", home);
      for (int i = 1; i <= 2; i++) {
         BusinessObject o = new BusinessObject("Order");
         o.setVerb("Create");
         // For i = 1 the order gets OrderNo 1, Amount "10.5" and event id ev1; for i = 2 it gets
         // 2, "21.0" and ev2.
         o.setAttrValue("OrderNo", Integer.valueOf(i));
         o.setAttrValue("CustomerId", "42");
         o.setAttrValue("Amount", String.valueOf(i * 10.5));
         o.setObjectEventId("ev" + i);
         // Set once in each pass of the loop, which the method's comment counts as two Order
         // children.
         c.setAttrValue("Orders", o);
      }
      return c;
   }

   /** Everything an object holds, as one comparable text. */
   public static String content(BusinessObjectInterface bo) {
      // Because of the cast, any BusinessObjectInterface that is not a BusinessObject throws
      // ClassCastException here.
      return ((BusinessObject) bo).toStringMessage().toString();
   }
}
