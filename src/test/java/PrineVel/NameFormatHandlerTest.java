/*
 * Checks the round trips of NameFormatHandler between a business object and its name-format text.
 * Text from dumpBO or dump, and the output of saveBO fed a string message, all load back through
 * loadBO to the same content as the fixture object. dumpBOKeys gives the keys as XML that a
 * standard parser accepts, with types and escaped values. Text with no header, or with a header
 * naming an unknown object, is refused with BOFormatException; plain text comes back as it is.
 * Each test loads the fixture into its own temporary directory first.
 */
package PrineVel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class NameFormatHandlerTest {

   /**
    * An instance field, so JUnit gives each test its own temporary directory, which setUp fills
    * before the test runs.
    */
   @TempDir
   Path tempDir;

   @BeforeEach
   void setUp() throws Exception {
      BoFixture.setUp(tempDir);
   }

   @Test
   void dumpedObjectLoadsBackWhole() throws Exception {
      BusinessObject customer = BoFixture.customer();
      NameFormatHandler handler = new NameFormatHandler();

      // The dumped text must begin with the header marker; the text is the failure message, so a
      // bad dump shows itself.
      String text = handler.dumpBO(customer);
      assertTrue(text.startsWith("<StartHeader>"), text);
      // loadBO's result must equal the fixture's content form of the same object.
      assertEquals(BoFixture.content(customer), handler.loadBO(text));

      // saveBO turns the string-message form into name-format text that loadBO reads back.
      String saved = handler.saveBO(customer.toStringMessage().toString());
      assertEquals(BoFixture.content(customer), handler.loadBO(saved));

      BusinessObject empty = new BusinessObject("Customer");
      // A Customer with no values set must round-trip as well.
      assertEquals(BoFixture.content(empty), handler.loadBO(empty.dump()));
   }

   @Test
   void oneHandlerLoadsOneTextAfterAnother() throws Exception {
      BusinessObject customer = BoFixture.customer();
      BusinessObject other = new BusinessObject("Address");
      other.setAttrValue("Street", "2 Side St");
      NameFormatHandler handler = new NameFormatHandler();

      // The same handler loads both texts, so the second result must match the Address alone, with
      // nothing left from the Customer.
      assertEquals(BoFixture.content(customer), handler.loadBO(customer.dump()));
      assertEquals(BoFixture.content(other), handler.loadBO(other.dump()));
   }

   @Test
   void keysAreWellFormedXmlWithTheirTypes() throws Exception {
      BusinessObject customer = BoFixture.customer();
      // Id is set from the string "7", yet the key XML types it as Integer.
      customer.setAttrValue("Id", "7");
      ((BusinessObject) customer.getAttrValue(7)).setAttrValue("Street", "A&B <Road>");

      // The parser rejects an unescaped & or <, so a successful parse shows the street value was
      // escaped.
      String xml = customer.dumpBOKeys();
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();

      assertEquals("Customer", root.getTagName());
      Element id = (Element) root.getElementsByTagName("Id").item(0);
      assertEquals("Integer", id.getAttribute("type"));
      assertEquals("7", id.getTextContent());
      assertEquals("A&B <Road>", root.getElementsByTagName("Street").item(0).getTextContent());
      // Two OrderNo and two CustomerId elements come from the two orders; Name is not a key and so
      // is absent.
      assertEquals(2, root.getElementsByTagName("OrderNo").getLength());
      assertEquals(2, root.getElementsByTagName("CustomerId").getLength());
      assertEquals(0, root.getElementsByTagName("Name").getLength());
   }

   @Test
   void textThatIsNotAnObjectIsRefused() throws Exception {
      NameFormatHandler handler = new NameFormatHandler();
      // A single name = value line with no header is refused.
      assertThrows(BOFormatException.class, () -> handler.loadBO("Verb = Create"));
      // The header is present but "Nobody" has no spec, so the text is refused.
      assertThrows(BOFormatException.class,
            () -> handler.loadBO("<StartHeader>\n<Version = 3.0>\n<EndHeader>\nBusinessObject = Nobody\nVerb = Create\n"));
      // Text with neither a header nor a name = value line is returned unchanged.
      assertEquals("plain text", handler.loadBO("plain text"));
   }
}
