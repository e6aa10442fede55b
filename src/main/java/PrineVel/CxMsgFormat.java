package PrineVel;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A message catalogue read from a text file: one message a line, its number, then its text,
 * in which {1}, {2} ... stand for the arguments. Lines that don't start with a number are skipped.
 */
public class CxMsgFormat {

   private final Hashtable messages = new Hashtable();
   private final String origin;
   private final String fileName;

   /** The third argument is not used. */
   public CxMsgFormat(String fileName, String origin, Object unused) {
      this(fileName, origin);
   }

   public CxMsgFormat(String fileName, String origin) {
      this.origin = origin;
      this.fileName = fileName;
      try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8))) {
         String line;
         while ((line = in.readLine()) != null) {
            line = line.trim();
            int sp = line.indexOf(' ');
            if (sp > 0) {
               try {
                  messages.put(Integer.valueOf(line.substring(0, sp)), line.substring(sp + 1).trim());
               } catch (NumberFormatException notAMessage) {
               }
            }
         }
      } catch (IOException e) {
         System.out.println("Cannot read the message file " + fileName + ": " + e);
      }
   }

   public String getMsgFileName() {
      return fileName;
   }

   public boolean msgExists(int msgNumber) {
      return messages.containsKey(Integer.valueOf(msgNumber));
   }

   /**
    * A message whose text, where the file has none, is the given text (null: the generic text);
    * where it has one, the given text is its argument after those of args.
    */
   public CxExceptionObject generateMsg(int msgNumber, int msgType, Vector args, String text) {
      if (text != null && getMsg(msgNumber) == null) {
         return new CxExceptionObject(origin, msgNumber, msgType, text);
      }
      Vector all = args == null ? new Vector() : new Vector(args);
      all.addElement(text);
      return generateMsg(msgNumber, msgType, text == null ? args : all);
   }

   /** The message's text as it stands in the file, or null. */
   public String getMsg(int msgNumber) {
      return (String) messages.get(Integer.valueOf(msgNumber));
   }

   public CxExceptionObject generateMsg(int msgNumber, int msgType, Vector args) {
      String text = getMsg(msgNumber);
      if (text == null) {
         text = "Message " + msgNumber + " not found in the message file" + (args == null || args.isEmpty() ? "" : ": " + args);
      } else if (args != null) {
         for (int i = 0; i < args.size(); i++) {
            text = text.replace("{" + (i + 1) + "}", String.valueOf(args.elementAt(i)));
         }
      }
      return new CxExceptionObject(origin, msgNumber, msgType, text);
   }

   public CxExceptionObject generateMsg(int msgNumber, int msgType, String... args) {
      Vector v = new Vector();
      for (String a : args) {
         v.addElement(a);
      }
      return generateMsg(msgNumber, msgType, v);
   }

   /** A message that is not in the catalogue: the text is given as it is. */
   public CxExceptionObject generateMsg(String text, int msgType) {
      return new CxExceptionObject(origin, 0, msgType, text);
   }
}
