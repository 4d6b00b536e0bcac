/*
 * Shows typed-out text on a black full-screen backdrop. After the inherited typing effect
 * finishes, scroll counts elapsed time, and once more than 2000 ms have passed isDone reports
 * true. showMessage restarts both the typing and the timer.
 */
package ui2;

import javax.microedition.lcdui.Graphics;

public final class TypingDialog extends TypingLabel implements Scrollable {
   private int timer;
   private boolean done = false;

   public TypingDialog(int x, int y, int width, int height) {
      // The given y and height are replaced by 50 and 220, so the text area always sits in a fixed
      // band of the screen.
      super(x, 50, width, 220);
      this.kind = 74;
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      super.paint(g);
   }

   public final void release() {
      super.release();
   }

   public final void showMessage(String message) {
      super.setText(message);
      byte charsPerLine = (byte)(this.width / OutlineText.charWidth);
      // lineHeight must be positive for the typing paint path to be used; otherwise the parent
      // draws the text as one plain label.
      byte fontHeight = OutlineText.fontHeight;
      if (fontHeight > 0) {
         this.lineHeight = fontHeight;
      }

      this.done = false;
      this.timer = 0;
   }

   public final void scroll(int deltaTime) {
      super.scroll(deltaTime);
      if (super.finished) {
         // Time counts only after typing has finished.
         this.timer += deltaTime;
         if (this.timer > 2000) {
            this.done = true;
         }
      }

   }

   public final boolean isDone() {
      return this.done;
   }
}
