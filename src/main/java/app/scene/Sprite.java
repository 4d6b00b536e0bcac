package app.scene;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

   byte mode;
   public Sprite(byte mode) {
      this.mode = mode;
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

   public final void setScale(byte x, byte y, byte q, byte r) {
      if (x > 0 && y >= 0 && q > 0 && r >= 0) {
         this.scaleDivX = x;
         this.scaleMulX = y;
         this.scaleDivY = q;
         this.scaleMulY = r;
      }
   }

   public abstract void update(int ticks);

   public abstract void release();

   public abstract void paint(Graphics g, int originX, int originY, int  cameraX, int cameraY, int cameraWidth, int cameraHeight);
}
