package PrineVel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.Exceptions.BusObjInvalidVerbException;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.CxObjectInvalidAttrException;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;
import PrineVel.Exceptions.SerializationVersionFormatException;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BusinessObjectTest {

   @TempDir
   Path tempDir;

   @BeforeEach
   void setUp() throws Exception {
      BoFixture.setUp(tempDir);
   }

   @Test
   void stringMessageCarriesTheWholeObject() throws Exception {
      BusinessObject customer = BoFixture.customer();
      String text = customer.toStringMessage().toString();

      BusinessObject back = new TransactionBusinessObject(new StringMessage(text, true));
      assertEquals(text, back.toStringMessage().toString());
      assertEquals(text, new BusinessObject(new StringMessage(customer.toStringMessage().toList())).toStringMessage().toString());

      assertThrows(SerializationVersionFormatException.class, () -> new BusinessObject(new StringMessage("9.9" + text.substring(3))));
      assertThrows(CxObjectInvalidAttrException.class, () -> new BusinessObject(new StringMessage(text.substring(0, text.length() / 2))));
   }

   @Test
   void keysAndTheObjectEventId() throws Exception {
      BusinessObject customer = BoFixture.customer();
      assertEquals("Id=42", customer.getPrintableKeys());
      assertNull(customer.getObjectEventId());
      customer.setObjectEventId("C_1");
      assertEquals("C_1", customer.getAttrValue(customer.getAttributeIndex("ObjectEventId")));
      assertEquals("C_1", customer.getObjectEventId());
   }

   @Test
   void cardinalityDecidesWhatAChildAttributeHolds() throws Exception {
      BusinessObject customer = BoFixture.customer();
      int orders = customer.getAttributeIndex("Orders");
      int home = customer.getAttributeIndex("Home");

      CxObjectContainer held = (CxObjectContainer) customer.getAttrValue(orders);
      assertEquals(2, held.getObjectCount());
      assertEquals(2, ((BusinessObject) held.getObject(1)).getAttrValue(0));

      BusinessObject other = new BusinessObject("Address");
      customer.setAttrValue(home, other);
      assertSame(other, customer.getAttrValue(home));

      assertThrows(CxObjectInvalidAttrException.class, () -> customer.setAttrValue(orders, other));
      assertThrows(CxObjectInvalidAttrException.class, () -> customer.setAttrValue(home, "text"));
      assertEquals(2, held.getObjectCount());
   }

   @Test
   void ignoreAndBlankValues() throws Exception {
      BusinessObject customer = BoFixture.customer();
      int id = customer.getAttributeIndex("Id");

      customer.setAttrValue(id, CxObjectBase.NULL_VALUE);
      assertTrue(customer.isIgnore(id));
      assertNull(customer.getAttrValue(id));
      customer.setAttrValue(id, "");
      assertTrue(customer.isBlank(id));
      assertFalse(customer.isIgnore(id));
      assertTrue(BusinessObject.isIgnoreValue(null));
      assertTrue(BusinessObject.isBlankValue(customer.getAttrValue(id)));

      assertThrows(CxObjectInvalidAttrException.class, () -> customer.setAttrValue(id, "forty"));
      assertThrows(CxObjectInvalidAttrException.class, () -> customer.setAttrValue("Active", "maybe"));
      assertEquals(Float.valueOf(1.5f), customer.getAttrValue(customer.getAttributeIndex("Rate")));

      customer.setVerb(CxObjectBase.NULL_VALUE);
      assertNull(customer.getVerb());
   }

   @Test
   void cloneCopiesTheChildren() throws Exception {
      BusinessObject customer = BoFixture.customer();
      String before = BoFixture.content(customer);

      BusinessObject copy = (BusinessObject) customer.clone();
      ((BusinessObject) copy.getAttrValue(7)).setAttrValue("City", "Elsewhere");
      copy.setAttrValue("Orders", new BusinessObject("Order"));
      copy.setAttrValue("Name", "Jones");

      assertEquals(before, BoFixture.content(customer));
      assertEquals(3, ((CxObjectContainer) copy.getAttrValue(8)).getObjectCount());
   }

   @Test
   void unknownNamesAndVerbsAreRefused() throws Exception {
      BusinessObject customer = BoFixture.customer();

      assertThrows(CxObjectNoSuchAttributeException.class, () -> customer.setAttrValue("Nickname", "x"));
      assertThrows(CxObjectNoSuchAttributeException.class, () -> customer.getAttrValue(10));
      assertThrows(BusObjInvalidVerbException.class, () -> customer.setVerb("Delete"));
      assertEquals("Create", customer.getVerb());
      assertThrows(BusObjSpecNameNotFoundException.class, () -> new BusinessObject("Supplier"));

      // The version is the repository's (that of the spec table), not the spec's own.
      CxContext.getSpecDir().delete("Order", "4.2.1");
      assertThrows(BusObjSpecNameNotFoundException.class, () -> new BusinessObject("Order"));
   }

   @Test
   void verbGoesToTheHandlerOfTheSpec() throws Exception {
      BusinessObject customer = BoFixture.customer();
      ReturnStatusDescriptor rsd = new ReturnStatusDescriptor();
      assertEquals(-1, customer.doVerbFor(rsd));
      assertEquals(-1, rsd.getStatus());

      customer.getSpecFor().setVerbHandler(new BOHandlerInterface() {
         public int doVerbFor(BusinessObjectInterface bo, ReturnStatusDescriptor r) {
            r.setStatus(1);
            return 1;
         }

         public int doVerbFor(BusinessObjectInterface bo, ReturnStatusDescriptor r, ArrayList results, int max) {
            for (int i = 0; i < max; i++) {
               results.add(((BusinessObject) bo).clone());
            }
            return 1;
         }
      });
      assertEquals(1, customer.doVerbFor(rsd));
      ArrayList found = new ArrayList();
      assertEquals(1, customer.doVerbFor(rsd, found, 3));
      assertEquals(3, found.size());

      ReturnStatusDescriptor back = new ReturnStatusDescriptor(new StringMessage("-5\u0004a row\u0004", "\u0004"));
      assertEquals(-5, back.getStatus());
      assertEquals("a row", back.getErrorString());
   }
}
