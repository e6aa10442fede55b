package PrineVel;

/**
 * The serialized text of a message object (a business object or a command, with its envelope) as
 * it travels on a queue: fields closed by the default delimiter.
 */
public class DelimBasedStringMessage extends StringMessage {

   public DelimBasedStringMessage(String serialized) {
      super(serialized, DEFAULT_DELIMITER);
   }
}
