/*
 * Base type for camera layers. It holds a drawing mode, a world offset and per-axis scale ratios
 * that subclasses apply to the camera position, and requires update, release and paint.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

   byte mode;
   public Sprite(byte mode) {
      this.mode = mode;
      // Ratios start at 1/1, meaning no scaling.
      scaleMulY = 1;
      scaleDivY = 1;
      scaleMulX = 1;
      scaleDivX = 1;
   }
   short offsetX;
   short offsetY;
   // Camera position is multiplied by scaleMul and divided by scaleDiv when painting
   byte scaleDivX;
   byte scaleMulX;
   byte scaleDivY;
   byte scaleMulY;

   public final void setOffset(int x, int y) {
      this.offsetX = (short) x;
      this.offsetY = (short) y;
   }

   public final void setScale(byte divX, byte mulX, byte divY, byte mulY) {
      // An invalid set of values is ignored as a whole, so the divisors stay positive.
      if (divX > 0 && mulX >= 0 && divY > 0 && mulY >= 0) {
         this.scaleDivX = divX;
         this.scaleMulX = mulX;
         this.scaleDivY = divY;
         this.scaleMulY = mulY;
      }
   }

   public abstract void update(int ticks);

   public abstract void release();

   public abstract void paint(Graphics g, int originX, int originY, int  cameraX, int cameraY, int cameraWidth, int cameraHeight);
}
