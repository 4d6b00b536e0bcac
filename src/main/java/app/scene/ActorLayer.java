package app.scene;

import app.util.ActorList;

import javax.microedition.lcdui.Graphics;

public final class ActorLayer extends Sprite {

   private ActorList actors;
   private ActorList visible;

   public ActorLayer(byte mode) {
      super((byte) 1);
      this.actors = new ActorList(128, 25);
      this.visible = new ActorList(32, 50);
   }

   public final void addActor(game.sprite.Sprite sp) {
      this.actors.add(sp);
      if (sp != null) {
         sp.setLayer(this);
      }
   }

   public final void removeActor(game.sprite.Sprite sp) {
      this.actors.remove(sp);
      if (sp != null) {
         sp.setLayer(null);
      }
   }

   public final game.sprite.Sprite[] getSprites() {
      game.sprite.Sprite[] sprArr = new game.sprite.Sprite[this.actors.size()];
      return (game.sprite.Sprite[]) this.actors.toArray(sprArr);
   }

   public final game.sprite.Sprite getActor(int index) {
      game.sprite.Sprite[] actrs = new game.sprite.Sprite[this.actors.size()];
      actrs = (game.sprite.Sprite[]) this.actors.toArray(actrs);
      return actrs[index];
   }

   public final game.sprite.Sprite[] getVisible() {
      game.sprite.Sprite[] sprArr = new game.sprite.Sprite[this.visible.size()];
      return (game.sprite.Sprite[]) this.visible.toArray(sprArr);
   }

   @Override
   public final void paint(Graphics g, int originX, int originY, int cameraX, int cameraY, int cameraWidth, int cameraHeight) {
      if (mode == 1) {
         int clipX = cameraX;
         int clipY = cameraY;
         int clipWidth = cameraWidth;
         int clipHeight = cameraHeight;
         for (int i = 0; i < visible.size(); ++i) {
            if (!((game.sprite.Sprite) visible.get(i)).collidesWith(clipX, clipY, clipWidth, clipHeight, this.mode) || ((game.sprite.Sprite) visible.get(i)).isSelectable()) {
               visible.removeAt(i);
               --i;
            }
         }

         int swapped;
         Object swap;
         for (int i = visible.size() - 1; i > 0; --i) {
            for (swapped = 0; swapped < i; ++swapped) {
               if (((game.sprite.Sprite) visible.get(swapped)).getGroup() > ((game.sprite.Sprite) visible.get(swapped + 1)).getGroup()) {
                  swap = visible.get(swapped);
                  visible.set(swapped, visible.get(swapped + 1));
                  visible.set(swapped + 1, swap);
               }
            }
         }

         for (int i = 0; i < actors.size(); ++i) {
            if (((game.sprite.Sprite) actors.get(i)).collidesWith(clipX, clipY, clipWidth, clipHeight, this.mode)) {
               game.sprite.Sprite insert = (game.sprite.Sprite) actors.get(i);
               if (mode == 1) {
                  if (!visible.contains(insert)) {
                     for (swapped = 0; swapped < visible.size(); ++swapped) {
                        if (insert.getGroup() < ((game.sprite.Sprite) visible.get(swapped)).getGroup()) {
                           visible.insert(swapped, insert);
                           break;
                        }
                     }
                     if (swapped >= visible.size()) {
                        visible.add(insert);
                     }
                  }
               }
            }
         }

         for (int i = 0; i < this.visible.size(); ++i) {
            ((game.sprite.Sprite) this.visible.get(i)).paint(g, originX + ((game.sprite.Sprite) visible.get(i)).getCenterX() - cameraX,
               originY + ((game.sprite.Sprite) visible.get(i)).getCenterY() - cameraY);
         }
      }
   }

   @Override
   public final void update(int ticks) {
      for (int i = 0; i < actors.size(); ++i) {
         game.sprite.Sprite s = (game.sprite.Sprite) actors.get(i);
         if (s.isSelectable()) {
            removeActor(s);
            --i;
         } else {
            s.tick(ticks);
         }
         if (actors == null) {
            break;
         }
      }
   }

   @Override
   public final void release() {
      for (int i = 0; i < actors.size(); ++i) {
         game.sprite.Sprite o = (game.sprite.Sprite) actors.get(i);
         o.release();
      }
      this.actors.clear();
      this.actors = null;
      this.visible.clear();
      this.visible = null;
   }
}
