package PrineVel;

import PrineVel.Exceptions.InterchangeExceptions;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log: each entry goes to the log file, stamped with the time, and to standard output. A log
 * file named "STDOUT" means standard output alone.
 */
public class CxLogging {

   private PrintWriter out;

   public CxLogging(String logFileName) {
      if (!"STDOUT".equalsIgnoreCase(logFileName)) {
         try {
            out = new PrintWriter(new FileWriter(logFileName, true), true);
         } catch (IOException e) {
            logStdOut("Cannot open the log file " + logFileName + ": " + e);
         }
      }
   }

   /** The current time, as the log stamps its entries. */
   public static StringBuffer getDate() {
      return new StringBuffer(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()));
   }

   /** An exception that carries a message is logged as that message, any other as its text. */
   public void logMsg(Exception e) {
      if (e instanceof InterchangeExceptions && ((InterchangeExceptions) e).getExceptionObject() != null) {
         logMsg(((InterchangeExceptions) e).getExceptionObject());
      } else {
         logMsg(e.toString());
      }
   }

   public static void logStdOut(String text) {
      System.out.println(text);
   }

   private synchronized void write(String system, String text) {
      String line = CxConstant.TIME_PREFIX_STRING + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date())
         + (system == null ? CxConstant.CLOSE_BRACKET_STRING : CxConstant.SYSTEM_PREFIX_STRING + system + CxConstant.CLOSE_BRACKET_STRING)
         + text;
      if (out != null) {
         out.println(line);
      }
      System.out.println(line);
   }

   public void logMsg(String text) {
      write(null, text);
   }

   public void logMsg(CxExceptionObject msg) {
      write(null, msg.getFormattedMsg());
   }

   /** An entry from a named part of the system. */
   public void logMsg(int origin, String name, int severity, String text) {
      write(name, new CxExceptionObject(name, 0, severity, text).getFormattedMsg());
   }
}
