/*
 * Converts between wire text and message objects for a transport without a server-side formatter.
 * Business objects go through a DataHandler made on each call for the MIME type, and commands pass
 * as plain text. Each business-object conversion first checks the MIME type against the list given
 * at construction, so an unlisted type throws UnknownMimeTypeException before any parsing. A
 * failure inside the handler is logged instead and yields null, which callers must check.
 */
package PrineVel.Messaging;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.CxListBuffer;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.Exceptions.UnknownMimeTypeException;

import com.valredor.DataHandlers.DataHandler;

import java.util.Arrays;
import java.util.List;

/**
 * The formatter of a transport that has no server-side formatter to hand: business objects go
 * through the data handler of the MIME type (text/cwxml, say), with their return status; a
 * command travels as its text. Only the MIME types it was made for are taken.
 */
public class StandaloneMessageFormatter implements MessageFormatter {

   private final List mimeTypes;
   private final String brokerType;

   public StandaloneMessageFormatter(String[] mimeTypes, String brokerType) {
      // The list is backed by the given array, and contains compares with equals, so MIME types
      // must match exactly, case included.
      this.mimeTypes = Arrays.asList(mimeTypes);
      this.brokerType = brokerType;
   }

   private DataHandler handler(String mimeType) throws UnknownMimeTypeException {
      if (!mimeTypes.contains(mimeType))
         throw new UnknownMimeTypeException(CxContext.msgs.generateMsg(27027, 6, String.valueOf(mimeType), "not a wire format of this transport"));
      // A new handler is created on each call and tied to the broker type given at construction.
      return DataHandler.createHandler(mimeType, brokerType);
   }

   public String convertBOtoString(BusObjMsgObject msg, String mimeType) throws UnknownMimeTypeException {
      DataHandler handler = handler(mimeType);
      // The MIME check above sits outside this try, so an unknown type still propagates while
      // handler errors become null.
      try {
         return handler.getStringFromBO(msg.getBusinessObject(), msg.getReturnObj());
      } catch (Exception e) {
         CxContext.log.logMsg(CxContext.msgs.generateMsg(9056, 6, e.toString()));
         return null;
      }
   }

   public BusObjMsgObject convertStringToBO(String text, String mimeType, boolean withStatus) throws UnknownMimeTypeException {
      DataHandler handler = handler(mimeType);
      ReturnStatusDescriptor status = new ReturnStatusDescriptor();
      try {
         // getBO fills status as it parses; the message gets an empty magic id, that status, and
         // the original text as its message.
         BusObjMsgObject msg = new BusObjMsgObject((BusinessObject) handler.getBO(text, status), "");
         msg.setReturnObj(status);
         msg.setStatus(status.getStatus());
         msg.setMsg(text);
         return msg;
      } catch (Exception e) {
         CxContext.log.logMsg(CxContext.msgs.generateMsg(9056, 6, e.toString()));
         return null;
      }
   }

   public String convertCwCommandtoString(UntypedMsgObject command, String format, String source, String destination) {
      Object text = command.getMsg();
      // A CxListBuffer is flattened with toString; any other message must already be a String or
      // the cast throws.
      return text instanceof CxListBuffer ? text.toString() : (String) text;
   }

   public String convertStringtoCwCommand(String text, String format) {
      return text;
   }
}
