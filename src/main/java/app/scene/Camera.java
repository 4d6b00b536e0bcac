/*
 * Positions a view rectangle over a world and paints a stack of Sprite layers through it, one of
 * which may be an ActorLayer reached via getLayer and addActor. updateCamera moves cameraX and
 * cameraY according to followMode: 0 leaves them alone, 1 eases toward a target sprite within
 * world bounds, and 2 scrolls at a fixed velocity. update ticks every layer, and paint draws them
 * with the shared screen-shake offset from GameScene. setViewport and setWorldSize feed the bounds
 * checks, and setFollowTarget must precede follow mode or snapCamera because both read the target.
 */
package app.scene;

import game.scene.GameScene;
import game.sprite.AnimatedSprite;

import javax.microedition.lcdui.Graphics;

public class Camera {

   /**
    * Width of the viewport.
    */
   short viewWidth;
   /**
    * Height of the viewport.
    */
   short viewHeight;
   /**
    * The absolute size of the world.
    */
   int worldWidth;
   int worldHeight;
   /**
    * The sprites painted in the camera view.
    */
   protected Sprite[] sprites;
   /**
    * The layer holding the actors.
    */
   private ActorLayer actorLayer;
   /**
    * Index of the map shown by the camera
    */
   private int mapIndex;

   /**
    * Releases each layer and nulls the array; sprites must have been set or the loop throws.
    */
   public void release() {
      actorLayer = null;
      target = null;
      for (int i = 0; i < sprites.length; ++i) {
         sprites[i].release();
         sprites[i] = null;
      }
      sprites = null;
   }

   public final void setMapIndex(int mapIndex) {
      this.mapIndex = mapIndex;
   }

   public final int getMapIndex() {
      return this.mapIndex;
   }

   /**
    * Sets the size of the world.
    *
    * @param w Width of the world
    * @param h Height of the world
    */
   public final void setWorldSize(int w, int h) {
      this.worldWidth = w;
      this.worldHeight = h;
   }

   public final int getMaxX() {
      return worldWidth;
   }

   /**
    * Sets the sprites painted in the camera view.
    *
    * @param sprites The sprites to be used in the camera view
    */
   public final void setSprites(Sprite[] sprites) {
      this.sprites = sprites;
   }

   /**
    * Sets the layer holding the actors.
    *
    * @param layer Instance to ActorLayer object that will be used by the
    * camera
    */
   public final void setActorLayer(ActorLayer layer) {
      this.actorLayer = layer;
   }

   /**
    * Returns instance to the ActorLayer object.
    *
    */
   public final ActorLayer getLayer() {
      return actorLayer;
   }

   public final void setViewport(int originX, int originY, int viewWidth, int viewHeight) {
      this.originX = (short) originX;
      this.originY = (short) originY;
      this.viewWidth = (short) viewWidth;
      this.viewHeight = (short) viewHeight;
   }

   /**
    * Puts the point cx, cy in the middle of the view; only the minimum bounds are enforced here,
    * not the world's far edges.
    */
   public final void center(int cx, int cy) {
      cameraX = cx - (viewWidth >> 1);
      cameraY = cy - (viewHeight >> 1);
      if (cameraX < minX) {
         cameraX = minX;
      }
      if (cameraY < minY) {
         cameraY = minY;
      }
   }
   /**
    * 0 keeps the camera still, 1 follows target, 2 scrolls by velX and velY.
    */
   private byte followMode = 0;
   private AnimatedSprite target;
   /**
    * Horizontal screen distances used to place the target; setFollowTarget sets both to 90.
    */
   private short minOffsetX;
   private short maxOffsetX;
   /**
    * Vertical distance from the top of the view at which the target is held.
    */
   private short anchorY;
   private byte velX;
   private byte velY;
   /**
    * Lower bounds for cameraX and cameraY, used by follow mode and center.
    */
   private short minX;
   private short minY;
   /**
    * World coordinates of the view's top-left corner.
    */
   public int cameraX;
   public int cameraY;
   /**
    * Screen position where the view is drawn.
    */
   public short originX;
   public short originY;

   public final void disableFollow() {
      followMode = 0;
   }

   public final void enableFollow() {
      followMode = 1;
   }

   /**
    * Only target and anchorY are taken from the arguments; the horizontal offsets are fixed at 90.
    */
   public final void setFollowTarget(AnimatedSprite target, short offsetX, short offsetY, short anchorX, short anchorY) {
      followMode = 1;
      this.target = target;
      minOffsetX = 90;
      maxOffsetX = 90;
      this.anchorY = anchorY;

   }

   public final void setScrollSpeed(byte x, byte y) {
      followMode = 2;
      velX = x;
      velY = y;
   }

   public final void updateCamera() {
      if (followMode == 1) {
         int minScreenX = 0,
            maxScreenX = 0;

         int drag = target.drag;

         // Target mode 3 holds the target 150 pixels from the left edge of a 240-wide screen, and
         // mode 4 holds it 90 pixels from the left. Any other mode leaves both bounds at 0.
         if (target.getMode() == 3) {
            minScreenX = 240 - minOffsetX;
            maxScreenX = 240 - maxOffsetX;
         } else if (target.getMode() == 4) {
            minScreenX = minOffsetX;
            maxScreenX = maxOffsetX;
         }

         //snap or drag
         if (Math.abs(target.getCenterX() - maxScreenX - cameraX) > 20) {
            drag <<= 1;
         }

         // Each branch steps by drag but lands exactly on the goal when a full step would
         // overshoot it.
         if (cameraX > target.getCenterX() - minScreenX) {
            if (cameraX - drag > target.getCenterX() - minScreenX) {
               cameraX -= drag;
            } else {
               cameraX = target.getCenterX() - minScreenX;
            }
         } else if (cameraX < target.getCenterX() - maxScreenX) {
            if (cameraX + drag < target.getCenterX() - maxScreenX) {
               cameraX += drag;
            } else {
               cameraX = target.getCenterX() - maxScreenX;
            }

         }

         //y-drag - vertical catch-up
         if (target.getCenterY() - cameraY < this.anchorY) {
            if (cameraY - 8 > target.getCenterY() - this.anchorY) {
               cameraY -= 8;
            } else {
               cameraY = target.getCenterY() - this.anchorY;
            }
         } else if (target.getCenterY() - cameraY > this.anchorY) {
            cameraY = target.getCenterY() - this.anchorY;
         }

         // Keeps the view inside the world; with worldWidth 1000 and viewWidth 240, cameraX stays
         // between minX and 760.
         if (cameraX < minX) {
            cameraX = minX;
         } else if (cameraX + viewWidth > worldWidth) {
            cameraX = worldWidth - viewWidth;
         }
         if (cameraY >= minY) {
            if (cameraY + viewHeight > worldHeight) {
               cameraY = worldHeight - viewHeight;
            }
         } else {
            cameraY = minY;
         }
      } else if (followMode == 2) {
         // Fixed scrolling clamps against 0 rather than minX and minY.
         cameraX += velX;
         cameraY += velY;

         if (cameraX < 0) {
            cameraX = 0;
         } else if (cameraX + viewWidth > worldWidth) {
            cameraX = worldWidth - viewWidth;
         }
         if (cameraY >= 0) {
            if (cameraY + viewHeight > worldHeight) {
               cameraY = worldHeight - viewHeight;
            }
         } else {
            cameraY = 0;
         }

      }
   }

   /**
    * Stops the loop if sprites has been nulled during a layer's update, as release does.
    */
   public final void update(int ticks) {
      for (int i = 0; i < sprites.length; ++i) {
         sprites[i].update(ticks);
         if (sprites == null) {
            break;
         }
      }

   }

   public void paint(Graphics g) {
      for (int i = 0; i < sprites.length; ++i) {
         // The clip is reset before every layer because a layer's paint may change it.
         g.setClip(0, 0, viewWidth, viewHeight);
         sprites[i].paint(g, originX + GameScene.refreshData().shakeX, originY + GameScene.refreshData().shakeY, cameraX, cameraY, viewWidth, viewHeight);
      }
   }

   public final void addActor(game.sprite.Sprite o) {
      actorLayer.addActor(o);
   }

   /**
    * Returns true when horizontal motion in direction dir should stop: dir is 0, the view already
    * touches the world edge on that side, or the camera has reached or passed x, in which case it
    * is pinned to x. For example, dir -1, cameraX 50 and x 60 set cameraX to 60. Otherwise it
    * returns false and leaves cameraX unchanged.
    */
   public final boolean clampX(int x, int dir) {
      if (dir == 0) {
         return true;
      } else if (dir < 0) {
         if (cameraX <= 0) {
            return true;
         } else if (cameraX <= x) {
            cameraX = x;
            return true;
         }
      } else if (dir > 0) {
         if (cameraX >= worldWidth - viewWidth) {
            return true;
         } else if (cameraX >= x) {
            cameraX = x;
            return true;
         }
      }
      return false;
   }

   /**
    * Vertical counterpart of clampX, using cameraY, worldHeight and viewHeight.
    */
   public final boolean clampY(int y, int dir) {
      if (dir == 0) {
         return true;
      } else if (dir < 0) {
         if (cameraY <= 0) {
            return true;
         } else if (cameraY <= y) {
            cameraY = y;
            return true;
         }
      } else if (dir > 0) {
         if (cameraY >= worldHeight - viewHeight) {
            return true;
         } else if (cameraY >= y) {
            cameraY = y;
            return true;
         }
      }
      return false;
   }

   /**
    * Jumps straight to the follow position with no drag and no bounds clamping; needs a target.
    */
   public final void snapCamera() {
      int offsetX = 0;

      if (target.getMode() == 3) {
         offsetX = 240 - maxOffsetX;
      } else if (target.getMode() == 4) {
         offsetX = minOffsetX;
      }
      cameraX = target.getCenterX() - offsetX;
      cameraY = target.getCenterY() - this.anchorY;

   }

   public final void setMinPosition(short worldX, short worldY) {
      this.minX = worldX;
      this.minY = worldY;
   }

   public final short getMinX() {
      return minX;
   }
}
