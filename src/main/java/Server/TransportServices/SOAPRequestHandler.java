/*
 * Each handle call builds a fresh parser, answer document and serializer, so calls share no state
 * except the engine they invoke. answer() parses the request and builds the reply.
 * operationElement() finds the call in the request, and soapOperation() picks a matching IEngine
 * method by reflection. value() converts each argument's text to that method's parameter type
 * before the call. Every failure from parsing to invocation becomes a Fault inside the same Body,
 * so handle only throws when the parser or serializer cannot be set up or run.
 */
package Server.TransportServices;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;

import IdlStubs.IEngineOperations;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Answers SOAP 1.1 requests in RPC style with the operations of an engine: the first element of
 * the request's Body names an IEngine operation, its child elements are the operation's
 * arguments in order. Only operations whose arguments and result are text, numbers or booleans
 * can be called so. The answer is an Envelope whose Body holds the element <operation>Response,
 * with the result in its element "return"; or a Fault (faultcode Client for a request that is not
 * understood, Server for an operation that failed).
 */
public class SOAPRequestHandler {

   public static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

   private final IEngineOperations engine;

   /** Requests are answered by this engine (the session's own when security is on). */
   public SOAPRequestHandler(IEngineOperations engine) {
      this.engine = engine;
   }

   /**
    * The request is read from characters, so an encoding its XML declaration names plays no part
    * in decoding it. The UTF-8 set in transformer() then only shows in the answer's declaration.
    */
   public String handle(String request) throws ParserConfigurationException, TransformerException {
      Document answer = answer(new InputSource(new StringReader(request)));
      StringWriter out = new StringWriter();
      transformer().transform(new DOMSource(answer), new StreamResult(out));
      return out.toString();
   }

   /** The request's bytes are read as the XML declares them; the answer is in UTF-8. */
   public byte[] handle(byte[] request) throws ParserConfigurationException, TransformerException {
      Document answer = answer(new InputSource(new ByteArrayInputStream(request)));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      transformer().transform(new DOMSource(answer), new StreamResult(out));
      return out.toByteArray();
   }

   private static Transformer transformer() throws TransformerException {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      return t;
   }

   /**
    * The Envelope and Body are built before parsing so that each outcome, from unreadable XML to
    * success, ends as the single child of this Body.
    */
   private Document answer(InputSource request) throws ParserConfigurationException {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // A request with a DOCTYPE fails to parse and gets the Client fault 34006. A parser that
      // lacks this feature makes setFeature throw ParserConfigurationException, which handle
      // passes on.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // Fatal errors are thrown, not printed.
      builder.setErrorHandler(new DefaultHandler());
      Document answer = builder.newDocument();
      Element body = answer.createElementNS(SOAP_ENVELOPE_NS, "soapenv:Body");
      Element envelope = answer.createElementNS(SOAP_ENVELOPE_NS, "soapenv:Envelope");
      envelope.appendChild(body);
      answer.appendChild(envelope);

      Element call;
      try {
         call = operationElement(builder.parse(request));
      } catch (SAXException | java.io.IOException e) {
         body.appendChild(fault(answer, "Client", CxContext.msgs.generateMsg(34006, 6, e.getMessage())));
         return answer;
      }
      if (call == null) {
         body.appendChild(fault(answer, "Client", CxContext.msgs.generateMsg(34007, 6)));
         return answer;
      }
      // The operation element's namespace is not checked; only its local name selects the method.
      String operation = call.getLocalName();
      Vector args = new Vector();
      // Only element children count as arguments, in document order, and each one's nested markup
      // is flattened to its text. For example, <add><a>1</a> <b>2</b></add> gives the arguments
      // "1" and "2".
      for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n.getNodeType() == Node.ELEMENT_NODE) {
            args.addElement(n.getTextContent());
         }
      }
      Method method = soapOperation(operation, args.size());
      if (method == null) {
         body.appendChild(fault(answer, "Client", CxContext.msgs.generateMsg(34008, 6, operation, String.valueOf(args.size()))));
         return answer;
      }
      Object result;
      try {
         // soapOperation matched on argument count, so types and args have the same length here.
         Class[] types = method.getParameterTypes();
         Object[] values = new Object[types.length];
         for (int i = 0; i < types.length; i++) {
            values[i] = value(types[i], (String) args.elementAt(i));
         }
         // IllegalArgumentException also comes from value() when an argument's text does not fit
         // its type, which makes it a Client fault rather than a Server one.
         result = method.invoke(engine, values);
      } catch (IllegalArgumentException e) {
         body.appendChild(fault(answer, "Client", CxContext.msgs.generateMsg(34006, 6, e.toString())));
         return answer;
      } catch (InvocationTargetException e) {
         // The operation's own exception is wrapped in InvocationTargetException; reason() unwraps
         // its message.
         body.appendChild(fault(answer, "Server", CxContext.msgs.generateMsg(34010, 6, operation, reason(e.getCause()))));
         return answer;
      } catch (IllegalAccessException e) {
         body.appendChild(fault(answer, "Server", CxContext.msgs.generateMsg(34010, 6, operation, e.toString())));
         return answer;
      }
      // The response takes the namespace URI and prefix of the request's operation element. For
      // example, <ns1:getName> is answered by <ns1:getNameResponse> in the same namespace.
      Element response = answer.createElementNS(call.getNamespaceURI(), prefixed(call, operation + "Response"));
      if (method.getReturnType() != void.class) {
         Element ret = answer.createElementNS(null, "return");
         // Numbers and booleans appear in Java's text form; a null String result becomes the text
         // "null".
         ret.setTextContent(String.valueOf(result));
         response.appendChild(ret);
      }
      body.appendChild(response);
      return answer;
   }

   /** The first element in the Body of a SOAP Envelope, or null. */
   private static Element operationElement(Document request) {
      Element envelope = request.getDocumentElement();
      // Only a SOAP 1.1 Envelope is accepted; any other root, a SOAP 1.2 one included, gives null
      // and so the Client fault 34007.
      if (!SOAP_ENVELOPE_NS.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())) {
         return null;
      }
      // Header and other elements are skipped. The result is the first element child of the first
      // Body that has one.
      for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n.getNodeType() == Node.ELEMENT_NODE && SOAP_ENVELOPE_NS.equals(n.getNamespaceURI()) && "Body".equals(n.getLocalName())) {
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
               if (c.getNodeType() == Node.ELEMENT_NODE) {
                  return (Element) c;
               }
            }
         }
      }
      return null;
   }

   /** The IEngine operation of that name and number of arguments that SOAP can carry, or null. */
   private static Method soapOperation(String name, int argCount) {
      // getMethods also returns methods inherited from super-interfaces, in no fixed order. So of
      // two simple overloads with the same name and argument count, whichever comes first is used.
      Method[] methods = IEngineOperations.class.getMethods();
      for (int i = 0; i < methods.length; i++) {
         Method m = methods[i];
         if (m.getName().equals(name) && m.getParameterTypes().length == argCount
               && (m.getReturnType() == void.class || isSimple(m.getReturnType()))) {
            boolean simple = true;
            Class[] types = m.getParameterTypes();
            for (int j = 0; j < types.length; j++) {
               simple &= isSimple(types[j]);
            }
            if (simple) {
               return m;
            }
         }
      }
      return null;
   }

   private static boolean isSimple(Class type) {
      return type == String.class || type == int.class || type == long.class || type == short.class
         || type == boolean.class || type == double.class || type == float.class;
   }

   private static Object value(Class type, String text) {
      // Numbers and booleans are trimmed so whitespace around, say, " 42 " still parses; String
      // arguments are kept exactly as sent.
      text = type == String.class ? text : text.trim();
      try {
         if (type == int.class) {
            return Integer.valueOf(text);
         } else if (type == long.class) {
            return Long.valueOf(text);
         } else if (type == short.class) {
            return Short.valueOf(text);
         } else if (type == double.class) {
            return Double.valueOf(text);
         } else if (type == float.class) {
            return Float.valueOf(text);
         }
      } catch (NumberFormatException e) {
         // The IllegalArgumentException carries the trimmed text and is answered as a Client fault
         // in answer().
         throw new IllegalArgumentException(text + " is not a number");
      }
      if (type == boolean.class) {
         // Only the exact lowercase words are accepted. "TRUE" or "1" is refused here, where
         // Boolean.valueOf alone would have read them as false.
         if (!text.equals("true") && !text.equals("false")) {
            throw new IllegalArgumentException(text + " is not true or false");
         }
         return Boolean.valueOf(text);
      }
      // isSimple leaves String as the only type that reaches here.
      return text;
   }

   /** The message of an operation's failure: an IDL exception's IerrorMessage where it has one. */
   private static String reason(Throwable t) {
      try {
         // The field is looked up by reflection on the throwable's class. A class without a public
         // IerrorMessage throws NoSuchFieldException, and that case falls back to toString, as
         // does a null field value.
         Object m = t.getClass().getField("IerrorMessage").get(t);
         if (m != null) {
            return m.toString();
         }
      } catch (ReflectiveOperationException noIdlMessage) {
      }
      return t.toString();
   }

   private static String prefixed(Element like, String localName) {
      // Without a prefix the request used a default namespace, so the bare local name keeps the
      // response in it.
      return like.getPrefix() == null ? localName : like.getPrefix() + ":" + localName;
   }

   /**
    * faultcode and faultstring are unqualified, as SOAP 1.1 lays them out. The code is qualified
    * with the soapenv prefix used on the Envelope, for example "soapenv:Client".
    */
   private static Element fault(Document answer, String code, CxExceptionObject msg) {
      Element fault = answer.createElementNS(SOAP_ENVELOPE_NS, "soapenv:Fault");
      Element faultcode = answer.createElementNS(null, "faultcode");
      faultcode.setTextContent("soapenv:" + code);
      Element faultstring = answer.createElementNS(null, "faultstring");
      faultstring.setTextContent(msg.getMsg());
      fault.appendChild(faultcode);
      fault.appendChild(faultstring);
      return fault;
   }
}
