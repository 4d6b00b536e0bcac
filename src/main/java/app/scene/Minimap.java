/*
 * A Camera that paints a horizontally doubled background image under its layers. It can also draw
 * a scaled overview of the world, with actor outlines, in a 110 by 60 panel at screen position
 * 120, 10. The overview scales from worldWidth and worldHeight, so setWorldSize, setMinimapImage
 * and an actor layer must be set before paintMinimap.
 */
package app.scene;

import game.scene.GameScene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.SpriteManager;

public final class Minimap extends Camera {

   private Image background;
   private Image minimapImage;
   public final void setBackground(Image background) {
      this.background = background;
   }

   public final void setMinimapImage(Image img) {
      this.minimapImage = img;
   }

   @Override
   public final void release() {
      super.release();
      this.background = null;
      this.minimapImage = null;
   }

   @Override
   public final void paint(Graphics g) {
      if (this.background != null) {
         g.setClip(0, 0, this.viewWidth, this.viewHeight);
         g.drawImage(this.background, -this.cameraX + GameScene.refreshData().shakeX, -this.cameraY + GameScene.refreshData().shakeY, 20);
         // Draws a second copy one image width to the right, so the background spans twice its
         // width.
         SpriteManager.drawClipped(g, this.background, 0, 0, this.background.getWidth(), this.background.getHeight(), 2, -this.cameraX + this.background.getWidth() + GameScene.refreshData().shakeX, -this.cameraY + GameScene.refreshData().shakeY, 20);
         GameScene.refreshData().resetClip(g);
      }
      for (int i = 0; i < sprites.length; ++i) {
         g.setClip(0, 0, this.viewWidth, this.viewHeight);
         sprites[i].paint(g, this.originX + GameScene.refreshData().shakeX, this.originY + GameScene.refreshData().shakeY, this.cameraX, this.cameraY, this.viewWidth, this.viewHeight);
         // Layers other than mode 1 have the clip reset after painting.
         if (sprites[i].mode != 1) {
            GameScene.refreshData().resetClip(g);
         }
      }
   }

   public final void paintMinimap(Graphics g) {
      // Scale divisors: a 2200 by 600 world gives divX 10 and divY 10, so cameraX 500 places the
      // map at destX 70.
      int divX = worldWidth / 110 / 2;
      int divY = worldHeight / 60;
      g.setClip(120, 10, 110, 60);
      g.drawImage(minimapImage, 120, 10, 20);
      int destX = 120 - cameraX / divX;
      int destY = 10 - cameraY / divY;
      // Keeps the scaled world's right and bottom edges from ending inside the panel.
      if (destX + worldWidth / divX < 120 + 110) {
         destX = ((120 + 110) - (worldWidth / divX));
      }
      if (destY + worldHeight / divY < 10 + 60) {
         destY = ((10 + 60) - (worldHeight / divY));
      }

      ActorLayer layer = getLayer();
      for (int i = 0; i < layer.getSprites().length; ++i) {
         layer.getActor(i).paintOutline(g, destX, destY, divX, divY);
         // The panel clip is restored after each outline in case paintOutline changes it.
         g.setClip(120, 10, 110, 60);
      }
      g.setClip(0, 0, 240, 320);
   }
}
