/*
 * Round-trip tests for the text/cwxml data handler: most tests build a business object, write it
 * to XML through the handler, read it back, and compare BoFixture.content of both sides. Before
 * each test, setUp passes a new JUnit temporary directory to BoFixture.setUp. Other tests check
 * that a broken document or an unknown attribute is refused, that the MIME type selects the cwxml
 * class, and that a return status survives the round trip. The last test checks that, under the
 * WAS setting, fixed numbers are written for an empty Id and a null Rate.
 */
package com.valredor.DataHandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrineVel.BoFixture;
import PrineVel.BusObjSpec;
import PrineVel.BusinessObject;
import PrineVel.BusinessObjectInterface;
import PrineVel.CxContext;
import PrineVel.CxObjectAttr;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;
import PrineVel.Exceptions.UnknownMimeTypeException;
import PrineVel.ReturnStatusDescriptor;

import com.valredor.DataHandlers.Exceptions.MalformedDataException;
import com.valredor.DataHandlers.text.cwxml;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CwxmlTest {

   /**
    * JUnit injects a new empty directory for each test.
    */
   @TempDir
   Path tempDir;

   @BeforeEach
   void setUp() throws Exception {
      BoFixture.setUp(tempDir);
   }

   @Test
   void objectGoesToXmlAndBackInBothNamespaceForms() throws Exception {
      BusinessObject customer = BoFixture.customer();
      DataHandler handler = DataHandler.createHandler("text/cwxml", null);

      String longForm = handler.getStringFromBO(customer, null);
      // In the default form, each element carries the object's type name as its prefix, and the
      // root element declares that prefix.
      assertTrue(longForm.contains("<Customer:Customer xmlns:Customer="), longForm);
      assertEquals(BoFixture.content(customer), BoFixture.content(handler.getBO(longForm, null)));

      // From here on the handler writes the short form, whose root element uses the Q1 prefix
      // checked below.
      handler.setOption("XMLNameSpaceFormat", "short");
      // The stream is read as UTF-8, the encoding named in the XML declaration. getBO accepts a
      // Reader as well as a String.
      InputStreamReader shortForm = new InputStreamReader(handler.getStreamFromBO(customer, null), StandardCharsets.UTF_8);
      BusinessObjectInterface back = handler.getBO(shortForm, null);
      assertEquals(BoFixture.content(customer), BoFixture.content(back));
      assertTrue(handler.getStringFromBO(customer, null).startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Q1:Customer"));

      // A Customer made here with no values set must also survive the round trip.
      BusinessObject empty = new BusinessObject("Customer");
      assertEquals(BoFixture.content(empty), BoFixture.content(handler.getBO(handler.getStringFromBO(empty, null), null)));
   }

   @Test
   void malformedDocumentIsRefused() throws Exception {
      cwxml handler = new cwxml();
      String xml = handler.getStringFromBO(BoFixture.customer(), null);
      // Cutting the text just before the root's closing tag makes the XML not well formed.
      String broken = xml.substring(0, xml.lastIndexOf("</Customer:Customer>"));

      assertThrows(MalformedDataException.class, () -> handler.getBO(new StringReader(broken), null));
      // Both the opening and closing Name tags are renamed, so the XML stays well formed. The
      // refusal therefore has to come from the attribute lookup, not from the parser.
      String unknownAttr = xml.replace("Customer:Name>", "Customer:Nickname>");
      assertThrows(CxObjectNoSuchAttributeException.class, () -> handler.getBO(new StringReader(unknownAttr), null));
   }

   @Test
   void mimeTypeNamesTheHandlerClass() throws Exception {
      assertInstanceOf(cwxml.class, DataHandler.createHandler("text/cwxml", null));
      // This type matches the path of an existing class under the handler package,
      // Exceptions.MalformedDataException. That class is not a handler, and the test expects it to
      // be refused.
      assertThrows(UnknownMimeTypeException.class, () -> DataHandler.createHandler("Exceptions/MalformedDataException", null));
      assertThrows(UnknownMimeTypeException.class, () -> DataHandler.createHandler("text/nosuchformat", null));
   }

   @Test
   void returnStatusTravelsInTheDocument() throws Exception {
      DataHandler handler = DataHandler.createHandler("text/cwxml", null);
      // The error text contains double quotes, so the check below expects them back unchanged
      // after the XML round trip.
      String xml = handler.getStringFromBO(BoFixture.customer(), new ReturnStatusDescriptor(-3, "no \"such\" row"));

      // getBO fills this descriptor with the status and error text read from the document.
      ReturnStatusDescriptor read = new ReturnStatusDescriptor();
      handler.getBO(new StringReader(xml), read);
      assertEquals(-3, read.getStatus());
      assertEquals("no \"such\" row", read.getErrorString());
   }

   @Test
   void childInTheLastAttributeIsDeclared() throws Exception {
      BusObjSpec shipment = new BusObjSpec("Shipment", "1.0.0", null);
      shipment.addAttribute(new CxObjectAttr("Ref", "String", "1", true, false));
      // The child-object attribute is added last, which is the case this test covers.
      shipment.addAttribute(new CxObjectAttr("To", "Address", "1", false, false));
      CxContext.getSpecDir().addSpec(shipment);
      BusinessObject s = new BusinessObject("Shipment");
      s.setAttrValue("Ref", "S1");
      BusinessObject to = new BusinessObject("Address");
      to.setAttrValue("City", "Paris");
      // The value set here is an object rather than a string, so the writer has to nest it inside
      // Shipment.
      s.setAttrValue("To", to);

      DataHandler handler = DataHandler.createHandler("text/cwxml", null);
      assertEquals(BoFixture.content(s), BoFixture.content(handler.getBO(handler.getStringFromBO(s, null), null)));
   }

   @Test
   void strictNumberBrokerGetsStandInNumbersAndReadsThemBack() throws Exception {
      BusinessObject customer = BoFixture.customer();
      // An empty string and a null go into the number attributes. The final check expects the
      // original content back after reading.
      customer.setAttrValue("Id", "");
      customer.setAttrValue("Rate", null);
      customer.setObjectEventId("c1");
      ((BusinessObject) customer.getAttrValue(7)).setObjectEventId("h1");
      DataHandler handler = DataHandler.createHandler("text/cwxml", "WAS");

      String xml = handler.getStringFromBO(customer, null);
      // -2147483647 is Integer.MIN_VALUE + 1, and -3.4028235E38 is -Float.MAX_VALUE; these are
      // what the handler writes for the empty Id and the null Rate.
      assertTrue(xml.contains("<Customer:Id>-2147483647</Customer:Id>"), xml);
      assertTrue(xml.contains("<Customer:Rate>-3.4028235E38</Customer:Rate>"), xml);
      assertEquals(BoFixture.content(customer), BoFixture.content(handler.getBO(xml, null)));
   }
}
