package Server.SecurityServices.AuditTrail;

import PrineVel.CxContext;
import PrineVel.CxExceptionObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The audit trail in the file InterchangeSystemSecurity.log of the home folder: one line per
 * entry, with its time and category (the user or the part that acted).
 */
public class CwSecurityAuditToFile implements CwSecurityAudit {

   private static final String SECURITY_LOG_FILE_NAME = "InterchangeSystemSecurity.log";

   private final String fileName;

   public CwSecurityAuditToFile() {
      fileName = System.getProperty("user.home") + File.separator + SECURITY_LOG_FILE_NAME;
   }

   public void log(StringBuffer time, String category, String msg) {
      write("[Time: " + time + "] [Category: " + category + "] " + msg);
   }

   public void log(StringBuffer time, String category, CxExceptionObject msg) {
      write("[Time: " + time + "] [Category: " + category + "] " + msg.getFormattedMsg());
   }

   private synchronized void write(String line) {
      try (PrintWriter out = new PrintWriter(new FileWriter(fileName, true))) {
         out.println(line);
      } catch (IOException e) {
         CxContext.log.logMsg(CxContext.msgs.generateMsg(81150, 4, fileName, e.toString()));
      }
   }
}
