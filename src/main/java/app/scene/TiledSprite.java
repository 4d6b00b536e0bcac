/*
 * Paints a grid of tiles from a 2D map of tile indexes, covering only the part of the view the
 * layer occupies and scrolling with the scaled camera position. setTiles must be called before
 * paint or release, since both read the arrays.
 */
package app.scene;

import game.sprite2.Tile;

import javax.microedition.lcdui.Graphics;

public final class TiledSprite extends Sprite {

   private short tileWidth;
   private short tileHeight;
   private Tile tiles[];
   /**
    * Rows of indexes into tiles; a negative index leaves that cell empty.
    */
   private short tileMap[][];

   public TiledSprite(byte mode) {
      super((byte) 0);
   }

   public final void setTiles(Tile tiles[], short tileMap[][], int tileWidth, int tileHeight) {
      this.tiles = tiles;
      this.tileMap = tileMap;
      this.tileWidth = (short) tileWidth;
      this.tileHeight = (short) tileHeight;
   }

   @Override
   public final void update(int ticks) {
   }

   @Override
   public final void paint(Graphics g, int originX, int originY, int cameraX, int cameraY, int cameraWidth, int cameraHeight) {
      int clipWidth = cameraWidth;
      int clipHeight = cameraHeight;
      int destX = originX;
      int destY = originY;
      int cameraXclip = cameraX;
      int cameraYclip = cameraY;

      g.setClip(destX, destY, clipWidth, clipHeight);

      if (mode == 0) {
         int i;
         // When the layer's offset lies right of or below the camera, drawing starts that far into
         // the view and the clip shrinks to match. Nothing is drawn if no area is left.
         if (offsetX > cameraXclip) {
            i = offsetX - cameraXclip;
            destX = originX + i;
            clipWidth = clipWidth - i;
         }

         if (offsetY > cameraYclip) {
            i = offsetY - cameraYclip;
            destY = originY + i;
            clipHeight = clipHeight - i;

         }
         if (clipWidth <= 0 || clipHeight <= 0) {
            return;
         }

         // Scales the camera position; for example, mul 1 and div 2 scroll the layer at half
         // speed.
         cameraXclip = cameraXclip * scaleMulX / scaleDivX;
         cameraYclip = cameraYclip * scaleMulY / scaleDivY;

         // Two extra tiles per axis cover partial tiles at both edges; a 240-pixel width with
         // 16-pixel tiles gives 17 columns.
         short tilew = (short) (clipWidth / tileWidth + 2);
         short tileh = (short) (clipHeight / tileHeight + 2);

         // Finds the first map cell and the pixel shift inside it. For example, cameraXclip 40
         // with tile width 16 and destX 0 gives column 2, drawn starting at x -8.
         int realTileX = cameraXclip / tileWidth;
         int realTileY = cameraYclip / tileHeight;
         short drawOffsetX = (short) (cameraXclip - realTileX * tileWidth - destX);
         short drawOffsetY = (short) (cameraYclip - realTileY * tileHeight - destY);

         for (i = 0; i < tileh; ++i) {
            for (int z = 0; z < tilew; ++z) {
               // Cells outside the map or holding negative indexes are skipped, so rows of
               // different lengths are handled.
               if (i + realTileY >= 0 && i + realTileY < tileMap.length && z + realTileX >= 0 && z + realTileX < tileMap[i + realTileY].length && tileMap[i + realTileY][z + realTileX] >= 0) {
                  tiles[tileMap[i + realTileY][z + realTileX]].draw(g, -drawOffsetX + z * tileWidth,
                     -drawOffsetY + i * tileHeight, (byte) 0);

               }
            }
         }
      }
   }

   @Override
   public final void release() {
      // Releases each non-null tile, then drops both arrays.
      for (int i = 0; i < tiles.length; ++i) {
         if (tiles[i] != null) {
            tiles[i].release();
            tiles[i] = null;
         }
      }
      tiles = null;
      tileMap = null;
   }
}
