package PrineVel;

import PrineVel.XMLServices.CxConfigXMLDocHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The system's XML config file (InterchangeSystem.cfg): sections of named attributes. The root
 * element's "version" attribute holds the version of the file's format.
 */
public class CxConfig {

   /** Set when the file comes from a new install; this file format has no install ID, so it stays false. */
   public boolean newInstallID = false;

   /** Set where the file must be brought to the present format at start (the agent's setGlobals); this format needs no such step. */
   public boolean updateConfigFile = false;

   private final String fileName;
   private final CxConfigXMLDocHandler doc;
   private CxSecurityConfig securityConfig;

   public CxConfig(String fileName) throws CxConfigException {
      this.fileName = fileName;
      try {
         doc = new CxConfigXMLDocHandler(fileName);
      } catch (Exception e) {
         throw new CxConfigException(CxContext.msgs.generateMsg(91, 8, fileName, e.toString()));
      }
   }

   /** An attribute's value, or null where the section or the attribute is missing. */
   public String getAttrValue(String section, String attr) throws CxConfigException {
      Properties s = doc.getSection(section);
      return s == null ? null : s.getProperty(attr);
   }

   /** A section's attributes, or null where the file has no such section. */
   public Properties getSection(String section) {
      return doc.getSection(section);
   }

   /** Brings the file to the given format version, writing it back when it was older. */
   public void upgrade(String version) throws CxConfigException {
      if (!version.equals(doc.getDocument().getDocumentElement().getAttribute("version"))) {
         updateConfigFile(version);
      }
   }

   /** Writes the file back with the given format version, whole at once: other processes (an agent's slaves) read it meanwhile. */
   public void updateConfigFile(String version) throws CxConfigException {
      doc.getDocument().getDocumentElement().setAttribute("version", version);
      try {
         File file = new File(fileName).getAbsoluteFile();
         File written = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
         TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc.getDocument()), new StreamResult(written));
         Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      } catch (Exception e) {
         throw new CxConfigException(CxContext.msgs.generateMsg(91, 8, fileName, e.toString()));
      }
   }

   /** Writes the file back as it is now. */
   public void update() throws CxConfigException {
      updateConfigFile(doc.getDocument().getDocumentElement().getAttribute("version"));
   }

   /** The passwords of this file stay in plain text: there is no install key to encrypt them with. */
   public void encryptConfigPasswords() throws CxConfigException {
   }

   public void readSecurityProperties(CxConfigXMLDocHandler hand) throws CxConfigException {
      securityConfig = new CxSecurityConfig(hand.getSection("security"));
   }

   /** Null until readSecurityProperties has run. */
   public CxSecurityConfig getSecurityConfig() {
      return securityConfig;
   }
}
