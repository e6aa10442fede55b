// Stand-in for the bidirectional layout tools' text with its layout attributes, which can't be had
// here: the reordering between logical (implicit) and visual order is handed on to java.text.Bidi.
package com.ibm.bidiTools.bdlayout;

import java.text.Bidi;

public class BidiText {

   private final BidiFlagSet flags;
   private final String text;

   public BidiText(BidiFlagSet flags, String text) {
      this.flags = flags;
      this.text = text;
   }

   /** The same text laid out with the given attributes. */
   public BidiText transform(BidiFlagSet to) {
      String s = text;
      if (flags.isVisual() && flags.isRightToLeft()) {
         s = reverse(s);
      }
      if (flags.isVisual() != to.isVisual()) {
         s = reorder(s, to.isVisual() ? flags : to);
      }
      if (to.isVisual() && to.isRightToLeft()) {
         s = reverse(s);
      }
      return new BidiText(to, s);
   }

   /** Left-to-right visual order of s, read with the paragraph direction of the logical side. */
   private static String reorder(String s, BidiFlagSet logical) {
      int direction = logical.isContextual()
            ? (logical.isRightToLeft() ? Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT : Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT)
            : (logical.isRightToLeft() ? Bidi.DIRECTION_RIGHT_TO_LEFT : Bidi.DIRECTION_LEFT_TO_RIGHT);
      Bidi bidi = new Bidi(s, direction);
      byte[] levels = new byte[s.length()];
      Character[] chars = new Character[s.length()];
      for (int i = 0; i < s.length(); i++) {
         levels[i] = (byte) bidi.getLevelAt(i);
         chars[i] = s.charAt(i);
      }
      Bidi.reorderVisually(levels, 0, chars, 0, chars.length);
      StringBuilder sb = new StringBuilder(s.length());
      for (Character c : chars) {
         sb.append(c.charValue());
      }
      return sb.toString();
   }

   private static String reverse(String s) {
      return new StringBuilder(s).reverse().toString();
   }

   public String toString() {
      return text;
   }
}
