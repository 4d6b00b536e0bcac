/*
 * Draws a number of up to ten decimal digits from an image strip of glyphs 0 to 9. setValue splits
 * the value into ten digits with the most significant first. setDigitImage must supply the strip
 * and a glyph width before paint, getWidth or getHeight are used. paint skips leading zeros and
 * clips the strip to one glyph per digit.
 */
package ui2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Static;

public final class NumberDisplay extends Widget {
   private byte[] digits = new byte[10];
   private byte[] digitWidths = null;
   private int visibleDigits = -1;
   private Image digitImage = null;

   static {
      // Runs once when the class loads, before any instance exists.
      Static.regClass(11);
      cinitclone();
   }

   public NumberDisplay(int x, int y, int width, int height) {
      super(x, y, width, height);
      this.digits = new byte[10];
      this.kind = 10;
   }

   public final void release() {
      super.release();
      this.digitImage = null;
      this.digitWidths = null;
   }

   public final void setValue(long value) {
      long rest = value;

      // Keeps only the ten least significant digits, and Math.abs drops the sign. The value -42
      // and the value 42 give the same digits.
      for(int i = 0; i < 10; ++i) {
         this.digits[i] = (byte)Math.abs(rest % 10L);
         rest /= 10L;
      }

      // most significant digit first
      for(int i = 0; i < this.digits.length / 2; ++i) {
         byte swap = this.digits[i];
         this.digits[i] = this.digits[this.digits.length - 1 - i];
         this.digits[this.digits.length - 1 - i] = swap;
      }

   }

   public final void setDigitImage(Image image, byte width) {
      this.digitImage = image;
      // Every glyph gets the same width, so the strip is ten equal cells.
      this.digitWidths = new byte[10];

      for(int i = 0; i < 10; ++i) {
         this.digitWidths[i] = width;
      }

   }

   public final void paint(Graphics g) {
      g.setClip(this.left, this.top, this.width, this.height);
      this.paintBackground(g);
      int x = this.left;
      // Defaults to the last index, so a value of 0 still shows a single 0 digit.
      int start = this.digits.length - 1;
      // visibleDigits starts at -1, so leading zeros are skipped. A positive count would show
      // exactly that many trailing digits, zeros included.
      if (this.visibleDigits <= 0) {
         for(int i = 0; i < this.digits.length; ++i) {
            if (this.digits[i] > 0) {
               start = i;
               break;
            }
         }
      } else {
         start = this.digits.length - this.visibleDigits;
      }

      for(int i = start; i < this.digits.length; ++i) {
         int y = this.top;
         byte digit = this.digits[i];
         if (digit >= 0 && digit <= 9) {
            // the digit image is a strip of glyphs 0..9
            int offset = 0;

            // Sums the widths of the glyphs before this one. With width 5, digit 3 starts 15 px
            // into the strip.
            for(int j = 0; j < digit; ++j) {
               offset += this.digitWidths[j];
            }

            g.setClip(x, y, this.digitWidths[digit], this.digitImage.getHeight());
            // Shifts the strip left by that offset, so only the wanted glyph falls inside the
            // one-glyph clip.
            g.drawImage(this.digitImage, x - offset, y, 20);
         }

         x += this.digitWidths[this.digits[i]];
      }

      g.setClip(0, 0, 240, 320);
   }

   /**
    * Moves the widget itself, so its stored position changes for later paints too.
    */
   public final void paintAt(Graphics g, int left, int top) {
      this.left = left;
      this.top = top;
      this.paint(g);
   }

   /**
    * Assumes every glyph is as wide as glyph 0. For 305 the first non-zero digit is at index 7,
    * giving 3 widths. A value of 0 gives one width.
    */
   public final int getWidth() {
      int index = 0;

      while(index < 10) {
         if (this.digits[index] > 0) {
            return (10 - index) * this.digitWidths[0];
         }

         ++index;
      }

      return this.digitWidths[0];
   }

   public final int getHeight() {
      return this.digitImage.getHeight();
   }

   public final int getDigitWidth() {
      return this.digitWidths[0];
   }

   public static void cinitclone() {
      byte[] wide = new byte[]{13, 13, 13, 13, 13, 13, 13, 13, 13, 13};
      byte[] narrow = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
      byte[] medium = new byte[]{7, 7, 7, 7};
   }

   public static void clears() {
   }
}
