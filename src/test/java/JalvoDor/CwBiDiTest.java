/*
 * Tests the bidirectional-text transformations: a business object and its child turned from one
 * layout to another and back, a URL's path segments, and config properties changed in place. Each
 * test gets a fresh temp folder with BoFixture's messages and specs.
 */
package JalvoDor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import PrineVel.BoFixture;
import PrineVel.BusinessObject;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CwBiDiTest {

   // Hebrew letters alef, bet, gimel, dalet
   private static final String AB = "\u05D0\u05D1", GD = "\u05D2\u05D3";

   @TempDir
   Path tempDir;

   @BeforeEach
   void setUp() throws Exception {
      BoFixture.setUp(tempDir);
   }

   @Test
   void stringAttributesOfTheObjectAndItsChildrenChangeLayoutButNotTheEventId() throws Exception {
      BusinessObject customer = BoFixture.customer();
      customer.setAttrValue("Name", "Mr " + AB);
      customer.setObjectEventId("ev " + AB);
      ((BusinessObject) value(customer, "Home")).setAttrValue("City", GD + " City");

      BusinessObject visual = CwBiDiEngine.BiDiBOTransformation(customer, "ILYNN", "VLYNN", false);

      // Only the Hebrew run is reversed, with alef-bet becoming bet-alef, while the Latin "Mr "
      // keeps its place.
      assertEquals("Mr " + "\u05D1\u05D0", value(visual, "Name"));
      assertEquals("\u05D3\u05D2 City", value((BusinessObject) value(visual, "Home"), "City"));
      // The event id and the source object keep their text, so the transformation returns a new
      // object.
      assertEquals("ev " + AB, visual.getObjectEventId());
      assertEquals("Mr " + AB, value(customer, "Name"));
      // Transforming back with the two layouts swapped restores the first text.
      BusinessObject back = CwBiDiEngine.BiDiBOTransformation(visual, "VLYNN", "ILYNN", false);
      assertEquals("Mr " + AB, value(back, "Name"));
   }

   /**
    * Reads an attribute by name, going through its index.
    */
   private static Object value(BusinessObject bo, String name) throws Exception {
      return bo.getAttrValue(bo.getAttributeIndex(name));
   }

   @Test
   void pathsOfUrlsChangeLayoutPartByPart() {
      String url = "http://host/" + AB + "/" + GD + ".txt";
      // Each segment is reversed on its own, and the host and the .txt extension stay as written,
      // even with the same layout given twice.
      assertEquals("http://host/\u05D1\u05D0/\u05D3\u05D2.txt",
            new CwBiDiDefVal().BiDiDefValTransformation(url, "VLYNN", "VLYNN"));
   }

   @Test
   void propertiesWithRightToLeftTextTakeTheApplicationsLayout() {
      AppEndConfig config = AppEndConfig.getConfig();
      config.setConfigProp("BiDiTestDir", "/data/" + AB);
      config.setConfigProp("BiDiTestTransport", "IDL");
      // The value "/data/" + AB comes back as "/atad/" + AB, while the all-Latin IDL is left as it
      // was.
      config.BiDiDefValTransformation("VRYNN", "ILYNN");
      assertEquals("/atad/" + AB, config.getConfigProp("BiDiTestDir"));
      assertEquals("IDL", config.getConfigProp("BiDiTestTransport"));
   }
}
