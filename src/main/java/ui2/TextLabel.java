/*
 * Draws a single line of text inside a text box that may differ from the widget's own bounds. The
 * widget area is first filled with the fill colour and background image. The text is then
 * positioned inside the box by the horizontal and vertical alignment, and drawn plain or outlined.
 */
package ui2;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget {
   int textColor;
   /**
    * The default -1 means plain text; any non-negative colour draws an outline.
    */
   int outlineColor = -1;
   String text;
   int boxX;
   int boxY;
   int boxWidth;
   int boxHeight;
   int horizontalAlign;
   int verticalAlign;

   public TextLabel(int x, int y, int width, int height) {
      super(x, y, width, height);
      this.kind = 1;
      this.setBounds(x, y, width, height);
      // Defaults to Graphics.LEFT (4) and Graphics.TOP (16).
      this.setAlign(4, 16);
      // 16777215 is 0xFFFFFF, white.
      this.textColor = 16777215;
   }

   /**
    * The text box defaults to the widget bounds, but setBounds lets the text sit inside a smaller
    * inset area.
    */
   public final void setBounds(int x, int y, int width, int height) {
      this.boxX = x;
      this.boxY = y;
      this.boxWidth = width;
      this.boxHeight = height;
   }

   public void setText(String text) {
      this.text = text;
   }

   public final void setTextColor(int color) {
      this.textColor = color;
   }

   public final void setOutlineColor(int color) {
      this.outlineColor = color;
   }

   public final void setAlign(int horizontal, int vertical) {
      this.horizontalAlign = horizontal;
      this.verticalAlign = vertical;
   }

   public void paint(Graphics g) {
      g.setClip(this.left, this.top, this.width, this.height);
      if (this.fillColor >= 0) {
         g.setColor(this.fillColor);
         g.fillRect(this.left, this.top, this.width, this.height);
      }

      if (this.background != null) {
         g.drawImage(this.background, this.left, this.top, 20);
      }

      if (this.text != null) {
         g.setColor(this.textColor);
         g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
         int offsetX;
         // The x offset matches the anchor: RIGHT (8) moves to the box's right edge, HCENTER (1)
         // to its middle, and anything else stays at the left edge.
         if (this.horizontalAlign == 8) {
            offsetX = this.boxWidth;
         } else if (this.horizontalAlign == 1) {
            offsetX = this.boxWidth / 2;
         } else {
            offsetX = 0;
         }

         // MIDP does not accept VCENTER as a text anchor, so case 2 needs its own offset.
         int anchor = this.verticalAlign;
         int offsetY;
         // BOTTOM (32) anchors the text at the box's bottom edge.
         if (this.verticalAlign == 32) {
            offsetY = this.boxHeight;
         } else if (this.verticalAlign == 2) {
            // vertically centred text is drawn from its top edge
            anchor = 16;
            // With box height 30 and font height 12 the text top sits 9 px below the box top.
            offsetY = (this.boxHeight - g.getFont().getHeight()) / 2;
         } else {
            offsetY = 0;
         }

         if (this.outlineColor >= 0) {
            OutlineText.drawOutlinedString(g, this.text, this.textColor, this.outlineColor, this.boxX + offsetX, this.boxY + offsetY, this.horizontalAlign | anchor);
         } else {
            g.drawString(this.text, this.boxX + offsetX, this.boxY + offsetY, this.horizontalAlign | anchor);
         }
      }

   }

   public void release() {
      super.release();
      this.text = null;
   }
}
