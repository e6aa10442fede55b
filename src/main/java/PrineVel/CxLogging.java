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
   private String logFileName;

   public CxLogging(String logFileName) {
      open(logFileName);
   }

   /** A file named STDOUT (in any folder) is standard output. */
   private synchronized void open(String fileName) {
      logFileName = fileName;
      if (fileName != null && !"STDOUT".equalsIgnoreCase(new java.io.File(fileName).getName())) {
         try {
            java.io.File parent = new java.io.File(fileName).getAbsoluteFile().getParentFile();
            if (parent != null) {
               parent.mkdirs();
            }
            out = new PrintWriter(new FileWriter(fileName, true), true);
         } catch (IOException e) {
            logStdOut("Cannot open the log file " + fileName + ": " + e);
         }
      }
   }

   public synchronized String getLogFileName() {
      return logFileName;
   }

   public synchronized void closeLogFile() {
      if (out != null) {
         out.close();
         out = null;
      }
   }

   /** Logs to the named file from now on. */
   public synchronized void resetLogFile(String fileName) {
      closeLogFile();
      open(fileName);
   }

   /** Moves the log file to the new name, and logs there from now on. */
   public synchronized void renameLogFile(String fileName) {
      boolean hadFile = out != null;
      closeLogFile();
      if (hadFile && !"STDOUT".equalsIgnoreCase(new java.io.File(fileName).getName())) {
         new java.io.File(logFileName).renameTo(new java.io.File(fileName));
      }
      open(fileName);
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

   /** A line from a named part of the system, on standard output only. */
   public static void logStdOut(int origin, String name, String text, boolean flag) {
      System.out.println(CxConstant.TIME_PREFIX_STRING + getDate() + CxConstant.SYSTEM_PREFIX_STRING + name + CxConstant.CLOSE_BRACKET_STRING + text);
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

   public void logMsg(Throwable t) {
      logMsg(t.toString());
   }

   /** A message from a named part of the system. */
   public void logMsg(int origin, String name, CxExceptionObject msg) {
      write(name, msg.getFormattedMsg());
   }

   /** A text from a named part of the system. */
   public void logMsg(int origin, String name, String text, boolean flag) {
      write(name, text);
   }

   /** An entry from a named part of the system. */
   public void logMsg(int origin, String name, int severity, String text) {
      write(name, new CxExceptionObject(name, 0, severity, text).getFormattedMsg());
   }
}
