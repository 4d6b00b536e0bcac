/*
 * Shows a framed message box centred on the screen. The box opens vertically from its middle
 * before its text appears. After it is fully open it scrolls its lines and removes itself from the
 * text renderer once 3000 ms have passed. setText sizes the box to the wrapped line count and
 * restarts the opening animation.
 */
package ui2;

import javax.microedition.lcdui.Graphics;
import main.InputState;

public final class MessageBox extends ScrollList implements Scrollable {
   private int elapsed = 0;
   private int slideOffset;

   public MessageBox(int x, int y, int width, int height) {
      super(x, y, width, height);
      this.kind = 73;
      this.setBounds(x + 10, y + 5, width - 20, height - 10);
      this.setAlign(1, 2);
      // Characters per line come from the inner width, 20 px less than the box width, divided by
      // the fixed character width.
      this.setFormat((byte)((width - 20) / OutlineText.charWidth), OutlineText.fontHeight);
   }

   public final void setText(String text) {
      super.setText(text);
      // Box height is the wrapped lines plus 10 px padding. With 4 lines and font height 15 it is
      // 70.
      this.height = this.lines.length * OutlineText.fontHeight + 10;
      // Centres the box on the 320-px screen, then raises it 20 px. A 70-px box gets top (320 -
      // 70) / 2 - 20 = 105.
      this.top = (320 - this.height) / 2 - 20;
      this.boxHeight = this.height;
      this.boxY = this.top;
      this.setBounds(this.left + 10, this.top + 5, this.width - 20, this.height - 10);
      // Starting slideOffset at the full height makes the frame begin with zero height.
      this.slideOffset = this.height;
   }

   public final void paint(Graphics g) {
      // The frame is drawn height - slideOffset tall and moved down by half the offset, so it
      // grows from its centre line.
      UiDrawer.drawFramedBox(g, this.left, this.top + this.slideOffset / 2, this.width, this.height - this.slideOffset, (byte)1);
      // Text is drawn only once the box is fully open.
      if (this.slideOffset == 0) {
         super.paint(g);
      }

   }

   public final void release() {
      super.release();
   }

   public final void resetTimer() {
      this.elapsed = 0;
   }

   public final void scroll(int time) {
      if (this.slideOffset > 0) {
         // Each tick closes 20 px of the offset regardless of elapsed time. A 70-px box opens
         // after 4 ticks: 50, 30, 10, then clamped to 0.
         this.slideOffset -= 20;
         if (this.slideOffset < 0) {
            this.slideOffset = 0;
         }
      } else {
         this.elapsed += time;
         // The display timer only counts while the box is fully open.
         if (this.elapsed > 3000) {
            InputState.getInstance().getTextRenderer().getRenderer().remove(this);
         }

         this.scrollUp();
      }

   }

   public final boolean isSettled() {
      return this.slideOffset <= 0;
   }
}
