/*
 * Converts an XML string into a tree of CBE ExtendedDataElement objects. getExtendedDataElement
 * parses the text into a DOM document, then processExtendedDataElement walks the root element
 * recursively. The type attribute sets the element's data type, other attributes and non-text
 * child nodes become child elements, and trimmed non-empty text becomes the value. Parse failures
 * surface as EventsException.
 */
package JalvoDor;

import org.eclipse.hyades.logging.events.cbe.EventFactory;
import org.eclipse.hyades.logging.events.cbe.ExtendedDataElement;

public	class CBEExtendedDataElementBuilder {

	private	static final	String	copyright = "(C) Copyright Example Vendor 2004.";

	private	static final	String		TYPE_NOVALUE			= "novalue";
	private	static final	String		TYPE_STRING				= "String";
	private	static final	String		TYPE_BOOLEAN			= "Boolean";
	private	static final	String		TYPE_INTEGER			= "Integer";
	private	static final	String		TYPE_FLOAT				= "Float";
	private	static final	String		TYPE_DOUBLE				= "Double";
	private	static final	String		TYPE_DATE				= "Date";
	private	static final	String		TYPE_LONGTEXT			= "LongText";

	public	ExtendedDataElement	getExtendedDataElement(String XMLInput)
			throws
				com.ibm.events.EventsException
	{
		org.w3c.dom.Document		d;
		
		d = parseAnyElement(XMLInput);
		// Only the root element is converted; comments or processing instructions before it are not.
		return processExtendedDataElement(d.getDocumentElement());
	}
	
	private	ExtendedDataElement	processExtendedDataElement(org.w3c.dom.Node nodeInput)
	{
		ExtendedDataElement		ede;
		org.w3c.dom.NamedNodeMap	n;
		org.w3c.dom.NodeList	children;
		org.w3c.dom.Node		node;
		
		ede = EventFactory.eINSTANCE.createExtendedDataElement();
		ede.setName(nodeInput.getNodeName());
		
		// Element nodes have a null node value, so this only sets values for attributes and other
		// leaf nodes passed in recursively.
		if (nodeInput.getNodeValue() != null) {
			ede.setValuesAsString(nodeInput.getNodeValue()); 
		}
		
		// Grab the attribute to set data type and process any other attributes as child elements
		n = nodeInput.getAttributes();
		if (n != null) {
			for (int i=0; i < n.getLength(); i++) {
				node = n.item(i);
				// Matching is case-sensitive: type="integer" fails every branch and falls to
				// "string", while "Integer" maps to "int"; the type attribute itself never becomes
				// a child.
				if (node.getNodeName().equals("type")) {
					if (node.getNodeValue().equals(TYPE_NOVALUE)) {
						ede.setType("noValue");
					}
					else if (node.getNodeValue().equals(TYPE_STRING)) {
						ede.setType("string");
					}
					else if (node.getNodeValue().equals(TYPE_BOOLEAN)) {
						ede.setType("boolean");
					}
					else if (node.getNodeValue().equals(TYPE_INTEGER)) {
						ede.setType("int");
					}
					else if (node.getNodeValue().equals(TYPE_FLOAT)) {
						ede.setType("float");
					}
					else if (node.getNodeValue().equals(TYPE_DOUBLE)) {
						ede.setType("double");
					}
					else if (node.getNodeValue().equals(TYPE_DATE)) {
						ede.setType("dateTime");
					}
					else if (node.getNodeValue().equals(TYPE_LONGTEXT)) {
						ede.setType("string");
					}
					else {
						ede.setType("string");
					}
				}
				
				else {
					ExtendedDataElement		ede2;
					
					// Each other attribute becomes a child named after the attribute and valued
					// from its text; unlike element children, no suffix is added on name clashes.
					ede2 = processExtendedDataElement(node);
					ede2.setName(ede2.getName());
					ede.addChild(ede2);
				}
			}
		}
		
		// Process any child nodes under the current node
		children = nodeInput.getChildNodes();
		if (children != null) {
			for (int i=0; i < children.getLength(); i++) {
				node = children.item(i);
				// Only TEXT_NODE is treated as value text; comments, CDATA sections and other node
				// types fall to the else branch and become children named by getNodeName, such as
				// "#comment".
				if (node.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
					String str = node.getNodeValue();
					if (str != null) {
						str = str.trim();
						if (str.length() > 0) {
							ede.setValuesAsString(str);
						}
					}
				}
				else {
					ExtendedDataElement		ede2;
					
					ede2 = processExtendedDataElement(node);
					// Duplicate names get the current child count as suffix: three x children,
					// with no attribute children, become x, x_1 and x_2; attribute children also
					// count toward that size.
					if (! ede.getChildren(ede2.getName()).isEmpty()) {
						ede2.setName(ede2.getName() + "_" + ede.getChildren().size());
					}
					ede.addChild(ede2);
				}
			}			
		}
		
		return ede;
	}
	
	private	org.w3c.dom.Document	parseAnyElement(String any)
									throws
										com.ibm.events.EventsException
	{
		org.w3c.dom.Document		document;
		java.io.StringReader		input;
		javax.xml.parsers.DocumentBuilderFactory dbf;
		javax.xml.parsers.DocumentBuilder		db;

		dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		// Keep external entities and DTDs out of the parsed input
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (javax.xml.parsers.ParserConfigurationException unsupported) {
			// parser does not know these features
		}
		// Reached even when a feature was rejected, in which case parsing continues with the
		// factory defaults.
		document = null;    
		try {
			db = dbf.newDocumentBuilder();
			input = new java.io.StringReader(any);
			try {
				document = db.parse(new org.xml.sax.InputSource(input));
			}
			finally {
				// Closing in finally releases the reader whether parse succeeds or throws.
				input.close();
			}
		}
		catch (org.w3c.dom.DOMException ex) {
			 // Each failure is printed to standard error and rethrown wrapped in EventsException,
			 // so callers see a single checked type.
			 ex.printStackTrace();
			 throw new com.ibm.events.EventsException(ex);
		}
		catch (java.io.IOException ex) {
			 ex.printStackTrace();
			 throw new com.ibm.events.EventsException(ex);
		}
		catch (javax.xml.parsers.ParserConfigurationException bad) {
			 bad.printStackTrace();
			 throw new com.ibm.events.EventsException(bad);
		}
		catch (org.xml.sax.SAXException ex) {
			 ex.printStackTrace();
			 throw new com.ibm.events.EventsException(ex);
		}
    
		return document;
	}

}
