package PrineVel.XMLServices;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The XML config file read into a DOM. Its root holds one element a section, and each section
 * one element an attribute, whose text is the attribute's value.
 */
public class CxConfigXMLDocHandler {

   private final Document document;

   public CxConfigXMLDocHandler(String fileName) throws IOException, ParserConfigurationException, SAXException {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
   }

   public Document getDocument() {
      return document;
   }

   /** The attributes of a section, or null where the file has no such section. */
   public Properties getSection(String sectionName) {
      for (Node s = document.getDocumentElement().getFirstChild(); s != null; s = s.getNextSibling()) {
         if (s instanceof Element && s.getNodeName().equals(sectionName)) {
            Properties attrs = new Properties();
            for (Node a = s.getFirstChild(); a != null; a = a.getNextSibling()) {
               if (a instanceof Element) {
                  attrs.setProperty(a.getNodeName(), a.getTextContent().trim());
               }
            }
            return attrs;
         }
      }
      return null;
   }
}
