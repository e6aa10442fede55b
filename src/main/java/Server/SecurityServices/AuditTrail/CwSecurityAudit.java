package Server.SecurityServices.AuditTrail;

import PrineVel.CxExceptionObject;

/** Where the admin service writes its audit trail: one entry per security action. */
public interface CwSecurityAudit {

   public void log(StringBuffer time, String category, String msg);

   public void log(StringBuffer time, String category, CxExceptionObject msg);
}
