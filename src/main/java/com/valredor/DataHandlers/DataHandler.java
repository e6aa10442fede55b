package com.valredor.DataHandlers;

import PrineVel.BusinessObjectInterface;
import PrineVel.CxContext;
import PrineVel.Exceptions.UnknownMimeTypeException;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

/**
 * A converter between business objects and one data format. The handler for a MIME type
 * "type/subtype" is the class com.valredor.DataHandlers.type.subtype (createHandler), so that
 * text/cwxml is com.valredor.DataHandlers.text.cwxml.
 */
public abstract class DataHandler {

   private static final String HANDLER_PACKAGE = "com.valredor.DataHandlers.";

   /** The kind of broker the data goes to or comes from, which some formats depend on. */
   protected String brokerName;

   private final Hashtable options = new Hashtable();

   /** The handler for the MIME type, for data that goes to or comes from the named kind of broker. */
   public static DataHandler createHandler(String mimeType, String brokerName) throws UnknownMimeTypeException {
      String className = HANDLER_PACKAGE + String.valueOf(mimeType).trim().replace('/', '.');
      DataHandler handler;
      try {
         Class handlerClass = Class.forName(className, false, DataHandler.class.getClassLoader()).asSubclass(DataHandler.class);
         handler = (DataHandler) handlerClass.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
         throw new UnknownMimeTypeException(CxContext.msgs.generateMsg(27027, 6, String.valueOf(mimeType), e.toString()));
      }
      handler.brokerName = brokerName;
      return handler;
   }

   public String getOption(String name) {
      return (String) options.get(name);
   }

   public void setOption(String name, String value) {
      options.put(name, value);
   }

   /** Writes the text to the trace where the trace level reaches the given level. */
   protected void traceWrite(String text, int level) {
      if (CxContext.trace != null && CxContext.trace.getMyTraceObject(getClass().getName()).isEnabled(level)) {
         CxContext.trace.write(getClass().getName() + ": " + text);
      }
   }

   public abstract String getStringFromBO(BusinessObjectInterface bo, Object config) throws Exception;

   public abstract InputStream getStreamFromBO(BusinessObjectInterface bo, Object config) throws Exception;

   /** The business object that the data describes. */
   public abstract BusinessObjectInterface getBO(Reader data, Object config) throws Exception;

   /** Fills the given business object from the data. */
   public abstract void getBO(Reader data, BusinessObjectInterface bo, Object config) throws Exception;

   public BusinessObjectInterface getBO(String data, Object config) throws Exception {
      return getBO(new StringReader(data), config);
   }
}
