/*
 * Wraps a LabelSprite as a screen widget. setView must supply the sprite before activate, paint or
 * scroll, which use it without a null check. activate restarts sequence 8 from frame 0, scroll
 * advances the sprite by the elapsed time, and paint draws it at the widget's top-left corner.
 */
package ui2;

import game.sprite.LabelSprite;
import javax.microedition.lcdui.Graphics;

public class GameView extends Widget implements Scrollable {
   LabelSprite view;

   public GameView(int x, int y, int width, int height) {
      super(x, y, width, height);
      this.kind = 72;
   }

   public final void setView(LabelSprite sprite) {
      this.view = sprite;
   }

   public final void activate(int index, boolean loop) {
      this.view.play(8, true);
      this.view.restartFrame(0);
   }

   public void paint(Graphics g) {
      // Opens the clip to the whole 240x320 screen so the sprite is not cut to the widget's own
      // bounds.
      g.setClip(0, 0, 240, 320);
      this.view.paint(g, this.left, this.top);
   }

   public final void scroll(int dt) {
      this.view.tick(dt);
   }

   /**
    * The null check lets release run again, or before any setView, without failing.
    */
   public final void release() {
      if (this.view != null) {
         if (this.view.getSequence() != null) {
            this.view.getSequence().release();
         }

         this.view.release();
         this.view = null;
      }

   }
}
