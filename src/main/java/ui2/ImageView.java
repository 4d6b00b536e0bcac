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

   public final void releaseBackground() {
      super.releaseBackground();
      this.image = null;
   }

   public final void paint(Graphics g) {
      g.setClip(this.left, this.top, this.width, this.height);
      this.paintBackground(g);
      ImageView view = this;
      if (view.image != null) {
         if (view.transform == 0) {
            g.drawImage(view.image, view.left, view.top, 20);
         } else {
            SpriteManager.drawClipped(g, view.image, 0, 0, view.image.getWidth(), view.image.getHeight(), view.transform, view.left, view.top, 20);
         }
      }

   }

   public final void setPosition2(int left, int top) {
      this.left = left;
      this.top = top;
   }
}
