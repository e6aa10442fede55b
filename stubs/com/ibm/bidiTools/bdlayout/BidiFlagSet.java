// Stand-in for the bidirectional layout tools' set of layout attributes (com.ibm.bidiTools.bdlayout),
// which can't be had here. The attributes are given as letters: text type (I implicit, V visual),
// orientation (L, R, C contextual left-to-right, D contextual right-to-left), symmetric swapping (Y/N),
// shaping and numerals; missing letters take the defaults of "ILYNN". Only type and orientation act.
package com.ibm.bidiTools.bdlayout;

public class BidiFlagSet {

   private static final String DEFAULTS = "ILYNN";

   private final String flags;

   public BidiFlagSet() {
      this(DEFAULTS.toCharArray());
   }

   public BidiFlagSet(char[] letters) {
      StringBuilder sb = new StringBuilder(DEFAULTS);
      for (int i = 0; i < letters.length && i < DEFAULTS.length(); i++) {
         sb.setCharAt(i, Character.toUpperCase(letters[i]));
      }
      flags = sb.toString();
   }

   boolean isVisual() {
      return flags.charAt(0) == 'V';
   }

   boolean isRightToLeft() {
      return flags.charAt(1) == 'R' || flags.charAt(1) == 'D';
   }

   boolean isContextual() {
      return flags.charAt(1) == 'C' || flags.charAt(1) == 'D';
   }

   public boolean equals(Object other) {
      return other instanceof BidiFlagSet && flags.equals(((BidiFlagSet) other).flags);
   }

   public int hashCode() {
      return flags.hashCode();
   }
}
