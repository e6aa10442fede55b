package PrineVel;

import java.nio.charset.StandardCharsets;

/**
 * The string form that carries business objects, their specs and return statuses between the
 * parts of the system: a row of text fields, each closed by the delimiter (by default the control
 * character U+0004, which business data doesn't hold). Fields are written with appendField and
 * read back in the same order with nextField.
 */
public class StringMessage {

   public static final String DEFAULT_DELIMITER = "\u0004";

   private final StringBuilder text;
   private final String delimiter;
   private int position;

   /** An empty message, to which fields are appended. */
   public StringMessage() {
      this("", DEFAULT_DELIMITER);
   }

   /** A serialized message, to read fields from. */
   public StringMessage(String serialized) {
      this(serialized, DEFAULT_DELIMITER);
   }

   /**
    * With serialized true, the text is a serialized message to read fields from; with false, the
    * text is the one field of a new message.
    */
   public StringMessage(String text, boolean serialized) {
      this(serialized ? text : "", DEFAULT_DELIMITER);
      if (!serialized) {
         appendField(text);
      }
   }

   /** A serialized message whose fields are closed by the given delimiter. */
   public StringMessage(String serialized, String delimiter) {
      this.text = new StringBuilder(serialized == null ? "" : serialized);
      this.delimiter = delimiter;
   }

   /** A serialized message held in a list buffer. */
   public StringMessage(CxListBuffer serialized) {
      this(serialized.toString(), DEFAULT_DELIMITER);
   }

   public void appendField(String field) {
      text.append(field).append(delimiter);
   }

   /**
    * The next field, or null when every field has been read. A last field that the text doesn't
    * close with the delimiter is read up to the end of the text.
    */
   public String nextField() {
      if (position >= text.length()) {
         return null;
      }
      int end = text.indexOf(delimiter, position);
      String field;
      if (end < 0) {
         field = text.substring(position);
         position = text.length();
      } else {
         field = text.substring(position, end);
         position = end + delimiter.length();
      }
      return field;
   }

   /** The size of the serialized text in UTF-8 bytes. */
   public int getSizeInBytes() {
      return toString().getBytes(StandardCharsets.UTF_8).length;
   }

   public CxListBuffer toList() {
      CxListBuffer list = new CxListBuffer();
      list.append(toString());
      return list;
   }

   public String toString() {
      return text.toString();
   }
}
