package Server.SecurityServices;

import PrineVel.ConvertDataTypes.DateFormat;

import IdlStubs.User;
import IdlStubs.UserRunTimeInfo;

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
   private String password;
   private int sessionId;
   private Calendar timeLoggedIn;

   public CwUser(String userName, String distinguishedName, String commonName, String surName) {
      this.userName = userName;
      this.distinguishedName = distinguishedName;
      this.commonName = commonName;
      this.surName = surName;
   }

   /** A user of the database registry, with the one-way hash of its password as stored. */
   public CwUser(String userName, String distinguishedName, String commonName, String surName, String password) {
      this(userName, distinguishedName, commonName, surName);
      this.password = password;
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

   /** The stored hash of the password (database registry only; null otherwise). */
   public String getPassword() {
      return password;
   }

   /** The user as IDL holds it; a name the registry has not got is the empty string. */
   public User toIdlUser() {
      return new User(orEmpty(userName), orEmpty(distinguishedName), orEmpty(commonName), orEmpty(surName));
   }

   /** The logged-in session as IDL holds it. */
   public UserRunTimeInfo toRuntimeIdlUser() {
      return new UserRunTimeInfo(orEmpty(userName), sessionId, DateFormat.CalendarToDateDef(timeLoggedIn));
   }

   private static String orEmpty(String s) {
      return s == null ? "" : s;
   }

   public String toString() {
      return timeLoggedIn == null
            ? userName + " (" + distinguishedName + ", " + commonName + ", " + surName + ")"
            : userName + " (session " + sessionId + ", logged in " + timeLoggedIn.getTime() + ")";
   }
}
