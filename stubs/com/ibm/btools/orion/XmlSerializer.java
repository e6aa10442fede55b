// Stands in for com.ibm.btools.orion.XmlSerializer of an outside XML object model that can't be
// had here: writes a model as an XML document and reads one back into a model, through the JDK's DOM.
package com.ibm.btools.orion;

import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlSerializer {

   /** Writes the model as a document whose root element is named after the model's root. */
   public void serialize(XmlObject root, Writer out) throws Exception {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element e = doc.createElement(root.getElementName());
      root.writeTo(doc, e);
      doc.appendChild(e);
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.transform(new DOMSource(doc), new StreamResult(out));
   }

   /** Reads a document that serialize wrote into the given (empty) model. */
   public void deserialize(Reader in, XmlObject root) throws Exception {
      root.readFrom(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(in)).getDocumentElement());
   }
}
