package PrineVel.Messaging;

import PrineVel.Exceptions.UnknownMimeTypeException;

import com.ibm.btools.orion.SerializationException;

/** Turns business objects and commands into the text of a wire format (a MIME type) and back. */
public interface MessageFormatter {

   String convertBOtoString(BusObjMsgObject msg, String mimeType) throws UnknownMimeTypeException;

   /** The message that the text holds, or null where it holds no business object. */
   BusObjMsgObject convertStringToBO(String text, String mimeType, boolean withStatus) throws UnknownMimeTypeException;

   String convertCwCommandtoString(UntypedMsgObject command, String format, String source, String destination) throws UnknownMimeTypeException;

   String convertStringtoCwCommand(String text, String format) throws UnknownMimeTypeException, SerializationException;
}
