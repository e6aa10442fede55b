package PrineVel.SystemManagement;

/** The names of the status codes of the domain's members. */
public class SystemManagementUtil {

   public static String getStatusString(int status) {
      switch (status) {
         case 4: return "Active";
         case 6: return "Inactive";
         case 8: return "Paused";
         default: return "Unknown";
      }
   }
}
