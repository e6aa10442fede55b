/*
 * Holds a three-part version that is built from numbers or parsed from "major.minor.point".
 * Equality and hashing compare the printed form, so a parsed version and a built one match.
 */
package PrineVel;

import java.util.StringTokenizer;

/** A version of the product's formats and interfaces, "major.minor.point". */
public class CxVersion {

   /** The version that this build writes and speaks. */
   public static final CxVersion LATESTVERSION = new CxVersion(4, 3, 0);

   private final int major;
   private final int minor;
   private final int point;

   public CxVersion(int major, int minor, int point) {
      this.major = major;
      this.minor = minor;
      this.point = point;
   }

   /** Reads "major.minor.point"; a missing part is 0. */
   public CxVersion(String version) {
      this(part(version, 0), part(version, 1), part(version, 2));
   }

   /**
    * Skips index dot-separated tokens and parses the next one. For example, "4.3" gives 4, 3, 0. A
    * part that is not a number throws NumberFormatException.
    */
   private static int part(String version, int index) {
      StringTokenizer tokens = new StringTokenizer(version.trim(), ".");
      for (int i = 0; i < index && tokens.hasMoreTokens(); i++) {
         tokens.nextToken();
      }
      return tokens.hasMoreTokens() ? Integer.parseInt(tokens.nextToken().trim()) : 0;
   }

   public boolean equals(Object other) {
      // Comparing printed forms makes "4.03" equal to "4.3", since both print as "4.3.0".
      return other instanceof CxVersion && other.toString().equals(toString());
   }

   public int hashCode() {
      return toString().hashCode();
   }

   public String toString() {
      return major + "." + minor + "." + point;
   }
}
