/*
 * Serializes a business object tree to an XML document and parses XML back into a business object
 * through a SAX handler. getStringFromBO writes the header, the root start tag with namespace
 * declarations, every attribute through processBusObj, and then the root end tag, all into one
 * CharArrayWriter. processBusObj sends each attribute to a data, single-child or child-container
 * writer, and the child writers call processBusObj again for nested objects. An IndentLevel object
 * and a name-to-prefix map are passed through every call, so the begin and end helpers must be
 * called in matched pairs to keep indentation and closing tags in step.
 */
package com.valredor.DataHandlers.text;

import PrineVel.BusinessObjectInterface;
import PrineVel.CxHashMap;
import PrineVel.CxObjectAttr;
import PrineVel.CxObjectContainerInterface;
import PrineVel.Exceptions.CxObjectNoSuchAttributeException;
import PrineVel.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.DataHandlers.Exceptions.CW_BOFormatException;
import com.valredor.DataHandlers.Exceptions.MalformedDataException;
import com.valredor.DataHandlers.cwxml.CWXMLReader;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class cwxml extends DataHandler implements BusObjConstants {
   private static final String copyright = "(C) Copyright Sample Vendor 1997, 2003.";

  
   /**
    * Shared by all instances; maps a business object name to the buffer capacity to use for its
    * next serialization, set to 105% of the last document's length.
    */
   private static Hashtable typeToSize = new Hashtable();

   public String getStringFromBO(BusinessObjectInterface bo, Object statusOfXML) throws Exception
   {
      // The root level stays at zero (onBusObjBegin's decrement is floored), so top-level
      // attributes have no indent and each nested object adds two spaces.
      IndentLevel level = new IndentLevel(0);
      boolean shortNames=false;
      String nsOption=getOption("XMLNameSpaceFormat");
      CharArrayWriter writer=null;
      if(nsOption!=null)
      {
         // Any other value, or no option at all, selects long mode, where each element is prefixed
         // with its own business object name rather than a Q-number prefix.
         if(nsOption.equalsIgnoreCase("short"))
         {
            shortNames=true;
         }
      }
      CxHashMap nameSpaces=new CxHashMap();
      try
      {
         if (bo == null)
         {
            throw new CW_BOFormatException("The top level BusinessObject is NULL!");
         }
         else
         {
            // Default capacity of 2,097,152 characters, used only when this business object name
            // has not been serialized before.
            int nSize = 2097152;
            // Use heuristics to boost performance
            synchronized(typeToSize)
            {
            // size previous run's size of document-object model to be safe.
            Integer savedSize=(Integer)typeToSize.get(bo.getName());
            if(savedSize!= null)
            {
              nSize= savedSize.intValue();
              traceWrite("Found in typeToSize " +bo.getName() +", size " +nSize , 4);
            }
            // write <BO>
            writer = new CharArrayWriter(nSize);
            onBusObjBegin(bo, statusOfXML, writer, level,nameSpaces,shortNames);
            // write attributes within <BO> </BO>
            processBusObj(bo, 0,writer, level,nameSpaces,shortNames);
            // write </BO>
            onBusObjEnd(bo, writer, level,shortNames);
            String strDoc=writer.toString();
            int nDocSize=writer.size();
            // save new size
            nSize=(int)(nDocSize*1.05);
            // store new size in the hashtable for faster later retrieval.
            typeToSize.put(bo.getName(), new Integer(nSize));
            return strDoc;
            }
         }
      }
      catch(Exception ex)
      {
          throw ex;      }
    }

 public InputStream getStreamFromBO(BusinessObjectInterface bo, Object statusOfXML) throws Exception {
  String boString=getStringFromBO(bo,statusOfXML);
  // Encoded as UTF-8 to match the encoding declared in the XML header.
  return new ByteArrayInputStream(boString.getBytes("UTF8"));
 }

  /**
   * Collects into listOfNames the type names of all object attributes that are not ignored,
   * recursing through single children and containers; names equal to parentName, ignoring case,
   * are skipped along with their subtrees. Any failure, including a null container, becomes a
   * CW_BOFormatException that carries only the message.
   */
  private void processNames(BusinessObjectInterface bo, HashSet listOfNames, String parentName) throws CW_BOFormatException {
      if (bo == null) {
          return;
      }
      try {
          int numOfAttrs = bo.getAttrCount();
          for (int i = 0; i < numOfAttrs; i++) {
              // look for other busobjs
              CxObjectAttr attrDesc;
              attrDesc = bo.getAttrDesc(i);
              if (attrDesc.isObjectType() && !(bo.isIgnore(i))) {
                  String embeddedBOName = attrDesc.getTypeName();
                  if (!embeddedBOName.equalsIgnoreCase(parentName)) {
                      listOfNames.add(embeddedBOName);
                      if (attrDesc.isMultipleCard()) {
                          CxObjectContainerInterface childBOs = null;
                              childBOs = (CxObjectContainerInterface)bo.getAttrValue(i);
                          for (int j = 0; j < childBOs.getObjectCount(); j++) {
                              processNames(childBOs.getBusinessObject(j), listOfNames, parentName);
                          }
                      }
                      else {
                          BusinessObjectInterface childBO = null;
                              childBO = (BusinessObjectInterface)(bo.getAttrValue(i));
                          processNames(childBO, listOfNames, parentName);
                      }
                  }
              }
          }
      }
      catch (Exception e) {
          throw new CW_BOFormatException(e.getMessage());
      }
  }

 /**
  * Parses into the supplied object and discards parseData's return value; the overload below
  * passes null and returns the object the handler built.
  */
 public void getBO(Reader xmlReader, BusinessObjectInterface bo, Object statusOfXML) throws Exception
 {
  parseData(xmlReader,bo,statusOfXML);
 }

 public BusinessObjectInterface getBO(Reader xmlReader, Object statusOfXML) throws Exception
 {
  return parseData(xmlReader,null,statusOfXML);
 }

 /**
  * Writes the XML declaration, an optional status processing instruction, and the root start tag
  * with its namespace, version, verb, locale and delta attributes.
  */
 private void onBusObjBegin(BusinessObjectInterface bo, Object statusOfXML,CharArrayWriter writer, IndentLevel level,CxHashMap nameSpaces,boolean shortNames)
                               throws  IOException, CW_BOFormatException
 {
   String busObjName = bo.getName();
   //Print out the header
   writeln("<?xml version=\"1.0\" encoding=\"UTF-8\"?>",writer);
   if (statusOfXML != null)
   {
      int statusInt = 0;
      statusInt = ((ReturnStatusDescriptor)statusOfXML).getStatus();
      String shortDescription = ((ReturnStatusDescriptor)statusOfXML).getErrorString();
      // The description text is inserted as is, without normalize.
      writeln("<?CWRSD status=\"" + statusInt + "\" description=\"" + shortDescription + "\"?>",writer);
   }
   // write out the begin busobj tag for the top level busobj
   HashSet listOfNames = new HashSet();
   processNames(bo,listOfNames,busObjName);
   //If operating in short namespace mode
   if(shortNames)
   {
      // In short mode the root is always prefixed Q1 and only Q1 is declared here; child objects
      // declare their own prefixes when they are opened.
      writeln("<Q1:"+busObjName,writer);
      write("xmlns:Q1=\"http://www.vendor.example/websphere/valredor/2002/BOSchema/"+busObjName+"\"",writer);
   }
   else
   {
      openTag(busObjName+":"+busObjName,writer,level);
      write(" xmlns"+":"+busObjName+"=\""+"http://www.vendor.example/websphere/valredor/2002/BOSchema"+"/"+busObjName+"\"",writer);
   }
   // The root takes Q1, and each further distinct type name takes Q2, Q3 and so on in HashSet
   // iteration order, which is not specified. These prefixes are used only in short mode.
   nameSpaces.put(busObjName,"Q1");
   String itemName;
   Iterator iter=listOfNames.iterator();
   int counter=1;
   while (iter.hasNext())
   {
      itemName=(String)iter.next();
      if(!nameSpaces.containsKey(itemName))
      {
         counter++;
         nameSpaces.put(itemName,"Q"+counter);
         if(!shortNames)
            write(" xmlns"+":"+itemName+"=\""+"http://www.vendor.example/websphere/valredor/2002/BOSchema"+"/"+itemName+"\"",writer);
      }
   }
   //If not operating in short form, output xml schema attribute
   if(!shortNames)
   {
      busObjName=busObjName+".xsd";
      write(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",writer);
      write(" xsi:schemaLocation=\""+"http://www.vendor.example/websphere/valredor/2002/BOSchema"+"/"+bo.getName()+" file:"+busObjName+"\"",writer);
   }
   onBusObjInfo(bo,writer);
   closeTag(writer);
   // Has no effect at level 0 because IndentLevel.decrement stops at zero.
   level.decrement();
 }

 private void onBusObjInfo(BusinessObjectInterface bo,CharArrayWriter writer)throws  IOException
 {
  String probSchemaVer = bo.getBusinessObjectVersion();
  // A version of "0.0.0" is left out; any other value is written as the version attribute.
  if(!"0.0.0".equals(probSchemaVer))
  {
    write(" version" + "=\"" + probSchemaVer + "\"",writer);
  }

  String verb = bo.getVerb();
  if (verb != null)
   write(" verb=\"" + verb + "\"",writer);

  String locale = bo.getLocale().toString();
  if (locale != null)
   write(" locale=\"" + locale + "\"",writer);

  // Always writes delta="false", so the output is a full object, not a change set.
  write(" delta=\"false\"",writer);
 }

 private void onBusObjEnd(BusinessObjectInterface bo,CharArrayWriter writer, IndentLevel level,boolean shortNames)
                                   throws  IOException
 {
  level.decrement();
  String busObjName = bo.getName();
  if(shortNames)
  {
    writeEndTag("Q1:"+busObjName,writer,level);
  }
  else
  {
    writeEndTag(busObjName+":"+busObjName,writer,level);
  }
 }

 /**
  * Dispatches each attribute by descriptor: non-object attributes become simple elements,
  * multiple-cardinality object attributes become containers, and other object attributes become a
  * single child.
  */
 private void processBusObj(BusinessObjectInterface bo, int parentAttrPos, CharArrayWriter writer, IndentLevel level, CxHashMap nameSpaces, boolean shortNames)
                           throws  CxObjectNoSuchAttributeException, IOException
 {
  int boAttrCount = bo.getAttrCount();
  CxObjectAttr attrDesc = null;
  String nsName=null;
  for (int i = 0; i < boAttrCount; i++)
  {
   attrDesc = bo.getAttrDesc(i);
   nsName=(String)nameSpaces.get(bo.getName());
   if (attrDesc.isObjectType() == false)
   {
    onBusObjDataAttribute(bo,i, writer, level,nsName,shortNames);
   }
   else if (attrDesc.isMultipleCard())
   {
    onBusObjChildrenAttribute(bo,i, writer, level,nsName,nameSpaces,shortNames);
   }
   else
   {
    onBusObjChildAttribute(bo,i, writer, level,nsName,nameSpaces,shortNames);
   }
  }

 }

 /**
  * Picks the text for one simple attribute. Under the one brokerName checked here, ignored or
  * blank attributes are replaced: string, date and long text use their value or "", while integer,
  * float and double use the configured replacement strings. In every other case a null value
  * leaves the element out.
  */
 private void onBusObjDataAttribute(BusinessObjectInterface bo, int attrPos, CharArrayWriter writer, IndentLevel level,String nsName, boolean attrShortNames)
                                  throws  CxObjectNoSuchAttributeException, IOException
 {
  Object valueObj = bo.getAttrValue(attrPos);
  String value = null;
  if ((brokerName != null) &&(brokerName.equals("WAS")))
  {
   if ((bo.isIgnore(attrPos) == true) || (bo.isBlank(attrPos) == true))
   {
    CxObjectAttr attr = bo.getAttrDesc(attrPos);
    int typeNum = attr.getTypeNum(); 
    // Types not listed here leave value null, so writeSimpleTag writes no element for them.
    if ((typeNum == CxObjectAttr.STRING) || (typeNum == CxObjectAttr.DATE) || (typeNum == CxObjectAttr.LONGTEXT))
    {
     value = (valueObj == null)?(""):(valueObj.toString());
    }
    else if (typeNum == CxObjectAttr.INTEGER)
    {
     if (bo.isIgnore(attrPos) == true)
     {
      value = intCxIgnoreReplace;
     }
     else if (bo.isBlank(attrPos) == true)
     {
      value = intCxBlankReplace;
     }
    }
    else if (typeNum == CxObjectAttr.FLOAT)
    {
     if (bo.isIgnore(attrPos) == true)
     {
      value = floatCxIgnoreReplace;
     }
     if (bo.isBlank(attrPos) == true)
     {
      value = floatCxBlankReplace;
     }
    }
    else if (typeNum == CxObjectAttr.DOUBLE)
    {
     if (bo.isIgnore(attrPos) == true)
     {
      value = doubleCxIgnoreReplace;
     }
     else if (bo.isBlank(attrPos) == true)
     {
      
      value = doubleCxBlankReplace;
     }
    }

   }
   else
   {
    value = valueObj.toString();
   }
  }
  else
  {
   value = (valueObj == null)?(null):(valueObj.toString());
  }

  writeSimpleTag(bo.getName(), bo.getAttrDesc(attrPos).getName(), value, writer, level,nsName,attrShortNames);
 }

 /**
  * Writes a wrapper element named after the attribute, the child object's element inside it, then
  * the child's attributes; a null child writes nothing.
  */
 private void onBusObjChildAttribute(BusinessObjectInterface bo, int attrPos, CharArrayWriter writer, IndentLevel level, String nsName,CxHashMap nameSpaces,boolean shortNames)
         throws  CxObjectNoSuchAttributeException, IOException
 {
  BusinessObjectInterface childBusObj = null;
    childBusObj = (BusinessObjectInterface)(bo.getAttrValue(attrPos));
  String parentName = bo.getAttrName(attrPos);
  String busObjName = bo.getName();
  String childNSName;
  if (childBusObj != null)
  {
   childNSName=(String)nameSpaces.get(childBusObj.getName());
   // Passes 1 with children false, so no size attribute is written for a single child.
   onBusObjChildDefinitionBegin(parentName, busObjName, (childBusObj == null) ? (0): (1),false, writer, level,nsName,shortNames);
   onBusObjChildObjectBegin(childBusObj, writer, level,childNSName,shortNames);
   processBusObj(childBusObj, attrPos, writer, level,nameSpaces,shortNames);
   onBusObjChildObjectEnd(childBusObj, writer, level,childNSName,shortNames);
   onBusObjChildDefinitionEnd(busObjName, parentName, writer, level,nsName,shortNames);
  }
 }




 /**
  * Opens the wrapper element for a child attribute. size is written when there are two or more
  * roots, or exactly one in container mode; a three-element container gives size="3".
  */
 private void onBusObjChildDefinitionBegin(String parentName, String busObjName, int numberOfRoots, boolean children, CharArrayWriter writer, IndentLevel level, String nsName,boolean shortNames)
                                           throws  IOException
 {
    if(shortNames)
    {
      openTag(nsName+":"+parentName,writer,level);
    }
    else
    {
      openTag(busObjName+":"+parentName,writer,level);
    }
  if ( (numberOfRoots > 1) || ((numberOfRoots == 1) && children == true))
  {
   write((" size=\"" + numberOfRoots + "\""), writer);
  }
  closeTag(writer);
  level.increment();
 }



 /**
  * In short mode each child element declares its own Q prefix so that the prefix is in scope below
  * it; in long mode the declarations written on the root cover it.
  */
 private void onBusObjChildObjectBegin(BusinessObjectInterface childBO, CharArrayWriter writer, IndentLevel level,String nsName,boolean shortNames) throws  IOException
 {
  String busObjName = childBO.getName();
    if(shortNames)
    {
      openTag(nsName+":"+childBO.getName(),writer,level);
    write(" xmlns:"+nsName+"=\""+"http://www.vendor.example/websphere/valredor/2002/BOSchema"+"/"+busObjName+"\"",writer);
    }
    else
    {
      openTag(busObjName+":"+busObjName,writer,level);
    }
   onBusObjInfo(childBO,writer);
  closeTag(writer);
  level.increment();
 }

 /**
  * Decrements before writing so the end tag lines up with the start tag that
  * onBusObjChildObjectBegin wrote at the lower level.
  */
 private void onBusObjChildObjectEnd(BusinessObjectInterface childBO, CharArrayWriter writer, IndentLevel level,String nsName,boolean shortNames) throws  IOException
 {
  level.decrement();
  String busObjName = childBO.getName();
    if(shortNames)
    {
      writeEndTag(nsName+":"+busObjName,writer,level);
    }
    else
    {
      writeEndTag(busObjName+":"+busObjName,writer,level);
    }
 }

 private void onBusObjChildDefinitionEnd(String busObjName, String parentName, CharArrayWriter writer, IndentLevel level, String nsName,boolean shortNames)
                                         throws  IOException
 {
  level.decrement();
  if(shortNames)
  {
   writeEndTag(nsName+":"+parentName,writer,level);
  }
  else
  {
   writeEndTag(busObjName+":"+parentName,writer,level);
  }
 }


 /**
  * Leaves the start tag open so callers can append attributes; closeTag then writes the ">" and a
  * line break.
  */
 private void openTag(String busObjName, CharArrayWriter writer, IndentLevel level) throws IOException
 {
  writeIndent(writer, level);
  writer.write("<"+busObjName);
 }

 private void closeTag(CharArrayWriter writer)throws IOException
 {
   writeln(">",writer);
 }

 private void writeEndTag(String tagName, CharArrayWriter writer, IndentLevel level) throws IOException
 {
  writeIndent(writer, level);
  writeln("</"+tagName+">",writer);
 }

 /**
  * Writes the whole element on one line. The value is escaped, but tag names are used as given.
  */
 private void writeSimpleTag(String busObjName, String attrName, String value, CharArrayWriter writer, IndentLevel level, String nsName, boolean shortNames) throws IOException
 {
  if (value == null)
  {
   return;
  }

  String tagName = null;
  if(shortNames)
  {
   tagName=nsName+":"+attrName;
  }
  else
  {
    tagName=busObjName+":"+attrName;
  }
  openTag(tagName, writer, level);
  writeln(">"+normalize(value)+"</"+tagName+">",writer);
 }

 private void writeln(String attrStr,CharArrayWriter writer) throws IOException
 {
  writer.write(attrStr);
  writer.write(LINE_SEPARATOR);
 }

 private void write(String attrStr,CharArrayWriter writer) throws IOException
 {
   writer.write(attrStr);
 }

 private void writeIndent(CharArrayWriter writer, IndentLevel level) throws IOException
 {
  final String indent="  ";

  if (indent == null)
  {
   return;
  }
  int value = level.getValue();
  for (int i=0; i < value; i++)
  {
    writer.write(indent);
  }
 }

 /**
  * Replaces the five XML special characters and CR/LF with entity references. For example, a<b
  * becomes a&lt;b. When nothing needs escaping, the same string is returned and no buffer is
  * allocated.
  */
 private String normalize(String value)
 {
  if (value == null)
  {
   return null;
  }
  int len = value.length();
  StringBuffer strbuf = null;
  int last = 0;
  // last marks the start of text not yet copied. For "a<b": at i=1 "a" and "&lt;" are appended and
  // last becomes 2, and the tail "b" is added after the loop.
  for (int i=0; i < len; i++)
  {
   char ch = value.charAt(i);
   String entityRef = ch == '<' ? "&lt;" :
                      ch == '>' ? "&gt;" :
                      ch == '&' ? "&amp;" :
                      ch == '"' ? "&quot;" :
                      ch == '\''? "&apos;" :
                      ch == '\r'? ENTITY_CR :
                      ch == '\n'? ENTITY_NL :
                      null;
   if (entityRef != null)
   {
    if (strbuf == null)
    {
     strbuf = new StringBuffer();
    }
    if (last < i)
    {
     strbuf.append(value.substring(last, i));
    }
    strbuf.append(entityRef);
    last = i + 1;
   }
  }
  if (strbuf != null && last < len)
  {
   strbuf.append(value.substring(last));
  }
  return strbuf == null ? value : strbuf.toString();
 }

 /**
  * A null or empty container writes nothing, not even the wrapper element.
  */
 private void onBusObjChildrenAttribute(BusinessObjectInterface bo, int attrPos, CharArrayWriter writer, IndentLevel level,String nsName,CxHashMap nameSpaces,boolean shortNames)
                                      throws  CxObjectNoSuchAttributeException, IOException
 {
  BusinessObjectInterface childBO = null;
  CxObjectContainerInterface childBOs = null;
    childBOs = (CxObjectContainerInterface)(bo.getAttrValue(attrPos));
  int numberOfRoots = (childBOs == null)?(0):(childBOs.getObjectCount());
  if (numberOfRoots > 0)
  {
   String parentName = bo.getAttrName(attrPos);
   String busObjName = bo.getName();
   String childNSName;
   onBusObjChildDefinitionBegin(parentName, busObjName, numberOfRoots, true, writer, level,nsName,shortNames);
   for (int i=0; i < numberOfRoots; i++)
   {
    childBO = childBOs.getBusinessObject(i);
    // Each child uses the prefix of its own type name, so a container can hold children with
    // different prefixes.
    childNSName=(String)nameSpaces.get(childBO.getName());
    onBusObjChildObjectBegin(childBO, writer, level,childNSName,shortNames);
    processBusObj(childBO, attrPos, writer, level,nameSpaces,shortNames);
    onBusObjChildObjectEnd(childBO, writer, level,childNSName,shortNames);
   }
   onBusObjChildDefinitionEnd(busObjName, parentName, writer, level,nsName,shortNames);
  }
 }


 protected BusinessObjectInterface parseData(Reader xmlReader, BusinessObjectInterface bo, Object statusOfXML) throws Exception
 {
  BusinessObjectInterface newBO = null;

  // Create a SAX Parser  based on the value of the System property
  XMLReader xr = null;
  // When the SAX driver property is unset, the Xerces SAX parser class is requested by name;
  // otherwise the factory uses the driver set in the property.
  String driverClassName = System.getProperty("org.xml.sax.driver");
  if (driverClassName == null)
  {
   xr = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
  }
  else
  {
   xr = XMLReaderFactory.createXMLReader();
  }

  // do not resolve external entities
  try
  {
   // Turns off external general and parameter entities; a parser that rejects these features is
   // still used, with its default behavior.
   xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
   xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  }
  catch (SAXException e)
  {
   // the driver does not support these features
  }

  // create our default handler
  CWXMLReader reader = null;
  // The same handler receives both content and error events, and the finished object is read from
  // it after parse returns.
  reader = new CWXMLReader(bo, false, "cwxml: ", statusOfXML, brokerName);
  xr.setContentHandler(reader);
  xr.setErrorHandler(reader);

  // parse the document
  InputSource is = new InputSource(xmlReader);
  try
  {
   xr.parse(is);
   newBO = reader.getBO();
   reader = null;
  }
  catch (SAXException e)
  {
   if (xr != null)
   {
    reader = null;
   }
   // Error mapping: an exception wrapped by the handler is rethrown as itself, a SAXException with
   // a message becomes a MalformedDataException, and one without a message is rethrown unchanged.
   // IOExceptions from parse propagate directly.
   Exception e1 = e.getException();
   if (e1 != null)
   {
    throw e1;
   }
   else
   {
    String msg = e.getMessage();
    if (msg != null)
    {
     throw new MalformedDataException(msg);
    }
    else
    {

     throw e;

    }
   }
  }

  return newBO;
 }

 /**
  * A mutable depth counter shared through the recursion so that every writer indents from the same
  * current depth.
  */
 public class IndentLevel
 {
  public int value = 0;
  public IndentLevel(int v)
  {
   value = v;
  }
  public int getValue()
  {
   return value;
  }
  public void increment()
  {
   ++value;
  }
  /**
   * Stops at zero, so extra decrements cannot make the depth negative.
   */
  public void decrement()
  {
   if (value > 0)
   {
    --value;
   }
  }
 }

}
