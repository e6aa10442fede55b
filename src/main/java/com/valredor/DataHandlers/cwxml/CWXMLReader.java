package com.valredor.DataHandlers.cwxml;

import PrineVel.BusinessObject;
import PrineVel.BusinessObjectInterface;
import PrineVel.CxContext;
import PrineVel.CxObjectAttr;
import PrineVel.ReturnStatusDescriptor;

import com.valredor.DataHandlers.Exceptions.MalformedDataException;
import com.valredor.DataHandlers.text.BusObjConstants;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a business object from the XML form that the cwxml data handler writes: the root element
 * is the object (named after its type, with its verb and locale as XML attributes); inside an
 * object, each element is one of its attributes, named after it, whose text is the value, or, for
 * a child attribute, which holds the child objects. The element prefixes are not read. A
 * CWRSD processing instruction fills the return status descriptor, when one is given; for the
 * broker that the cwxml handler writes stand-in numbers for, those numbers are read back as the
 * ignore and blank values. Any failure ends the parse with a SAXException that wraps it.
 */
public class CWXMLReader extends DefaultHandler implements BusObjConstants {

   private static final Pattern CWRSD = Pattern.compile("status=\"([^\"]*)\"\\s+description=\"(.*)\"\\s*$", Pattern.DOTALL);

   /** One open element: an object, a child attribute of an object, or a simple attribute. */
   private static class Frame {
      final BusinessObjectInterface bo;
      final int attrIndex;
      final CxObjectAttr attr;
      final StringBuilder text;

      Frame(BusinessObjectInterface bo, int attrIndex, CxObjectAttr attr) {
         this.bo = bo;
         this.attrIndex = attrIndex;
         this.attr = attr;
         this.text = attr == null || attr.isObjectType() ? null : new StringBuilder();
      }
   }

   private final BusinessObjectInterface target;
   private final boolean trace;
   private final String tracePrefix;
   private final Object statusOfXML;
   private final String brokerName;
   private final Stack frames = new Stack();
   private BusinessObjectInterface result;

   /**
    * @param bo the object to fill, or null to make one of the document's type
    * @param trace whether to write the objects read to the trace, each line led by tracePrefix
    * @param statusOfXML a ReturnStatusDescriptor to fill from the document, or null
    * @param brokerName the kind of broker the document comes from
    */
   public CWXMLReader(BusinessObjectInterface bo, boolean trace, String tracePrefix, Object statusOfXML, String brokerName) {
      this.target = bo;
      this.trace = trace;
      this.tracePrefix = tracePrefix;
      this.statusOfXML = statusOfXML;
      this.brokerName = brokerName;
   }

   /** The object read, once the document has been parsed. */
   public BusinessObjectInterface getBO() {
      return result;
   }

   public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
      String name = localName != null && localName.length() > 0 ? localName : qName.substring(qName.indexOf(':') + 1);
      try {
         if (frames.isEmpty()) {
            BusinessObjectInterface bo = target;
            if (bo == null) {
               bo = new BusinessObject(name);
            } else if (!bo.getName().equals(name)) {
               throw new MalformedDataException("The document holds a " + name + ", not a " + bo.getName());
            }
            startObject(bo, atts);
            return;
         }
         Frame open = (Frame) frames.peek();
         if (open.attr == null) {
            int index = open.bo.getAttributeIndex(name);
            frames.push(new Frame(open.bo, index, open.bo.getAttrDesc(index)));
         } else if (open.attr.isObjectType()) {
            startObject(new BusinessObject(name), atts);
         } else {
            throw new MalformedDataException("The value of " + open.attr.getName() + " holds an element " + qName);
         }
      } catch (SAXException e) {
         throw e;
      } catch (Exception e) {
         throw new SAXException(e);
      }
   }

   private void startObject(BusinessObjectInterface bo, Attributes atts) throws Exception {
      bo.setVerb(atts.getValue("verb"));
      String locale = atts.getValue("locale");
      if (locale != null) {
         bo.setLocale(locale);
      }
      if (trace && CxContext.trace != null) {
         CxContext.trace.write(tracePrefix + "reading " + bo.getName() + " verb " + bo.getVerb());
      }
      frames.push(new Frame(bo, -1, null));
   }

   public void characters(char[] ch, int start, int length) {
      if (!frames.isEmpty()) {
         Frame open = (Frame) frames.peek();
         if (open.text != null) {
            open.text.append(ch, start, length);
         }
      }
   }

   public void endElement(String uri, String localName, String qName) throws SAXException {
      Frame closed = (Frame) frames.pop();
      try {
         if (closed.text != null) {
            closed.bo.setAttrValue(closed.attrIndex, value(closed.attr, closed.text.toString()));
         } else if (closed.attr == null) {
            if (frames.isEmpty()) {
               result = closed.bo;
            } else {
               Frame holder = (Frame) frames.peek();
               holder.bo.setAttrValue(holder.attrIndex, closed.bo);
            }
         }
      } catch (Exception e) {
         throw new SAXException(e);
      }
   }

   /** The value as the object takes it: the stand-in numbers (see cwxml) become the ignore or blank value. */
   private Object value(CxObjectAttr attr, String text) {
      if ("WAS".equals(brokerName)) {
         int type = attr.getTypeNum();
         if ((type == CxObjectAttr.INTEGER && text.equals(intCxIgnoreReplace)) || (type == CxObjectAttr.FLOAT && text.equals(floatCxIgnoreReplace))
               || (type == CxObjectAttr.DOUBLE && text.equals(doubleCxIgnoreReplace))) {
            return null;
         }
         if ((type == CxObjectAttr.INTEGER && text.equals(intCxBlankReplace)) || (type == CxObjectAttr.FLOAT && text.equals(floatCxBlankReplace))
               || (type == CxObjectAttr.DOUBLE && text.equals(doubleCxBlankReplace))) {
            return "";
         }
      }
      return text;
   }

   public void processingInstruction(String target, String data) {
      if ("CWRSD".equals(target) && statusOfXML instanceof ReturnStatusDescriptor) {
         Matcher m = CWRSD.matcher(data);
         if (m.find()) {
            ReturnStatusDescriptor rsd = (ReturnStatusDescriptor) statusOfXML;
            try {
               rsd.setStatus(Integer.parseInt(m.group(1).trim()));
            } catch (NumberFormatException e) {
               rsd.setStatus(-1);
            }
            rsd.setErrorString(m.group(2));
         }
      }
   }

   public void error(SAXParseException e) throws SAXException {
      throw e;
   }

   public void fatalError(SAXParseException e) throws SAXException {
      throw e;
   }
}
