package Server.SecurityServices;

import java.util.Calendar;

/**
 * A user as the admin service hands it out: from the user registry (name, distinguished name,
 * common name, surname), or as a logged-in session of that user (name, session id, log-in time).
 */
public class CwUser {

   private String userName;
   private String distinguishedName;
   private String commonName;
   private String surName;
   private int sessionId;
   private Calendar timeLoggedIn;

   public CwUser(String userName, String distinguishedName, String commonName, String surName) {
      this.userName = userName;
      this.distinguishedName = distinguishedName;
      this.commonName = commonName;
      this.surName = surName;
   }

   public CwUser(String userName, int sessionId, Calendar timeLoggedIn) {
      this.userName = userName;
      this.sessionId = sessionId;
      this.timeLoggedIn = timeLoggedIn;
   }

   public String getUserName() {
      return userName;
   }

   public String getDistinguishedName() {
      return distinguishedName;
   }

   public String getCommonName() {
      return commonName;
   }

   public String getSurName() {
      return surName;
   }

   public String toString() {
      return timeLoggedIn == null
            ? userName + " (" + distinguishedName + ", " + commonName + ", " + surName + ")"
            : userName + " (session " + sessionId + ", logged in " + timeLoggedIn.getTime() + ")";
   }
}
