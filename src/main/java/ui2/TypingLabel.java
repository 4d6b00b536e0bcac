/*
 * Reveals text one character at a time in a wrapped text box. scroll advances the reveal by one
 * character every speed calls. paint redraws all revealed characters, wrapping at the box's right
 * edge or at a caret, and fades the newest character in. While typing it also moves the first
 * visible line down when text reaches the box bottom. With lineHeight or speed at 0 it falls back
 * to the plain TextLabel drawing.
 */
package ui2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TypingLabel extends TextLabel implements Scrollable {
   private short charIndex;
   private short frameCounter;
   private byte speed;
   private byte firstVisibleLine;
   /**
    * Must be set above 0 by a caller; it stays 0 from the constructor.
    */
   byte lineHeight;
   boolean finished;

   public TypingLabel(int x, int y, int width, int height) {
      super(x, y, width, height);
      this.lineHeight = 0;
      this.finished = false;
      this.kind = 69;
      this.speed = 1;
      // Starts at 1, so the first two characters are visible at once.
      this.charIndex = 1;
      this.frameCounter = 0;
   }

   public final void setText(String text) {
      this.text = text;
      this.charIndex = 1;
      this.finished = false;
      this.firstVisibleLine = 0;
   }

   public final void setSpeed(byte speed) {
      this.speed = speed;
   }

   public void paint(Graphics g) {
      if (this.lineHeight > 0 && this.speed != 0) {
         if (this.text != null) {
            g.setClip(this.left, this.top, this.width, this.height);
            if (this.fillColor >= 0) {
               g.setColor(this.fillColor);
               g.fillRect(this.left, this.top, this.width, this.height);
            }

            if (this.background != null) {
               g.drawImage(this.background, this.left, this.top, 20);
            }

            g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
            g.setColor(this.textColor);
            int x = this.boxX;
            int y = this.boxY;
            int index = 0;
            int line = 0;
            Font font = g.getFont();
            // The width used is that of the next character, so a line wraps before a character
            // that would not fit.
            int charWidth = this.text.length() > 0 ? font.charWidth(this.text.charAt(0)) : 0;

            // Draws indices 0 through charIndex. When charIndex equals the text length, the last
            // step draws a space.
            while(index <= this.charIndex) {
               char ch = ' ';
               if (index < this.text.length()) {
                  ch = this.text.charAt(index);
               }

               // Lines above firstVisibleLine are laid out but not drawn, which scrolls the text
               // upward.
               if (line >= this.firstVisibleLine) {
                  // The newest character's colour is textColor / speed * frameCounter on the
                  // packed value. With speed 4 and frameCounter 2, 16777215 becomes 8388606.
                  if (index == this.charIndex) {
                     // the newest character fades in
                     g.setColor(this.textColor / this.speed * this.frameCounter);
                  }

                  if (ch != '^') {
                     g.drawChar(ch, x, y, this.horizontalAlign | 16);
                  }
               }

               // A caret still advances x by its width even though it is not drawn.
               x += charWidth;
               ++index;
               if (index <= this.charIndex && index < this.text.length()) {
                  charWidth = font.charWidth(this.text.charAt(index));
               }

               // '^' forces a line break
               if (x + charWidth > this.boxX + this.boxWidth || ch == '^') {
                  // y moves only for drawn lines, so the first visible line starts at boxY.
                  x = this.boxX;
                  if (line >= this.firstVisibleLine) {
                     y += this.lineHeight;
                     if (!this.finished && y + this.lineHeight > this.boxY + this.boxHeight) {
                        ++this.firstVisibleLine;
                     }
                  }

                  ++line;
               }
            }
         }

      } else {
         super.paint(g);
      }
   }

   /**
    * Advances per call, not per millisecond; delta is not used here.
    */
   public void scroll(int delta) {
      if (this.text != null) {
         int length = this.text.length();
         if (this.charIndex < length) {
            ++this.frameCounter;
            // With speed 3, each character appears on every third call.
            if (this.frameCounter >= this.speed) {
               ++this.charIndex;
               this.frameCounter = 0;
               if (this.charIndex >= length) {
                  this.finished = true;
               }
            }
         } else {
            this.finished = true;
         }

      }
   }
}
