/*
 * Draws one image at the widget's top-left over the inherited background, clipped to the widget
 * rectangle. A non-zero transform routes the whole image through SpriteManager.drawClipped instead
 * of a plain drawImage.
 */
package ui2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.SpriteManager;

public final class ImageView extends Widget {
   Image image;
   int transform = 0;
   private Image[] frames = null;

   public ImageView(int x, int y, int width, int height) {
      super(x, y, width, height);
      this.kind = 2;
   }

   public final void release() {
      super.release();
      this.image = null;
   }

   public final void paint(Graphics g) {
      g.setClip(this.left, this.top, this.width, this.height);
      this.paintBackground(g);
      if (this.image != null) {
         // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner sits on the
         // widget's corner.
         if (this.transform == 0) {
            g.drawImage(this.image, this.left, this.top, 20);
         } else {
            SpriteManager.drawClipped(g, this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), this.transform, this.left, this.top, 20);
         }
      }

   }

   /**
    * Moves the widget without changing its width or height.
    */
   public final void setPosition(int left, int top) {
      this.left = left;
      this.top = top;
   }
}
