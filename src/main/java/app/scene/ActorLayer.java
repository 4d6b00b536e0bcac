/*
 * Keeps the scene's actors and draws those overlapping the camera view in ascending getGroup
 * order, so higher groups paint over lower ones. addActor and removeActor keep each sprite's
 * back-reference to this layer in step with membership. update ticks the actors and drops
 * selectable ones, while paint keeps the sorted visible subset between frames rather than
 * rebuilding it. release empties and nulls both lists, so no other method may be called
 * afterwards.
 */
package app.scene;

import app.util.ActorList;

import javax.microedition.lcdui.Graphics;

public final class ActorLayer extends Sprite {

   /**
    * Every actor owned by the layer, in insertion order; update ticks them and release releases
    * them.
    */
   private ActorList actors;
   /**
    * Actors currently in view, kept in ascending getGroup order across paint calls.
    */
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
      game.sprite.Sprite[] sprites = new game.sprite.Sprite[this.actors.size()];
      return (game.sprite.Sprite[]) this.actors.toArray(sprites);
   }

   /**
    * Copies the whole list to an array on each call; index must be below the actor count or the
    * array access throws.
    */
   public final game.sprite.Sprite getActor(int index) {
      game.sprite.Sprite[] sprites = new game.sprite.Sprite[this.actors.size()];
      sprites = (game.sprite.Sprite[]) this.actors.toArray(sprites);
      return sprites[index];
   }

   public final game.sprite.Sprite[] getVisible() {
      game.sprite.Sprite[] sprites = new game.sprite.Sprite[this.visible.size()];
      return (game.sprite.Sprite[]) this.visible.toArray(sprites);
   }

   @Override
   public final void paint(Graphics g, int originX, int originY, int cameraX, int cameraY, int cameraWidth, int cameraHeight) {
      // Drawing happens only when mode is 1, the value this constructor passes to the superclass.
      if (mode == 1) {
         // Drops entries that left the view or became selectable; i is stepped back so the element
         // shifted into slot i is not skipped.
         for (int i = 0; i < visible.size(); ++i) {
            if (!((game.sprite.Sprite) visible.get(i)).collidesWith(cameraX, cameraY, cameraWidth, cameraHeight, this.mode) || ((game.sprite.Sprite) visible.get(i)).isSelectable()) {
               visible.removeAt(i);
               --i;
            }
         }

         int j;
         Object swap;
         // A bubble sort by group restores ascending order, which the insertion scan below relies
         // on.
         for (int i = visible.size() - 1; i > 0; --i) {
            for (j = 0; j < i; ++j) {
               if (((game.sprite.Sprite) visible.get(j)).getGroup() > ((game.sprite.Sprite) visible.get(j + 1)).getGroup()) {
                  swap = visible.get(j);
                  visible.set(j, visible.get(j + 1));
                  visible.set(j + 1, swap);
               }
            }
         }

         for (int i = 0; i < actors.size(); ++i) {
            if (((game.sprite.Sprite) actors.get(i)).collidesWith(cameraX, cameraY, cameraWidth, cameraHeight, this.mode)) {
               game.sprite.Sprite actor = (game.sprite.Sprite) actors.get(i);
               if (mode == 1) {
                  // A newly visible actor goes before the first entry with a higher group, after
                  // any of equal group. For example, groups [1,3,5] and an actor of group 3 give
                  // [1,3,3,5]. With group 6, j ends equal to the size and the actor is appended.
                  if (!visible.contains(actor)) {
                     for (j = 0; j < visible.size(); ++j) {
                        if (actor.getGroup() < ((game.sprite.Sprite) visible.get(j)).getGroup()) {
                           visible.insert(j, actor);
                           break;
                        }
                     }
                     if (j >= visible.size()) {
                        visible.add(actor);
                     }
                  }
               }
            }
         }

         // Each sprite is drawn at its centre converted from world to screen coordinates: origin
         // plus centre minus camera position.
         for (int i = 0; i < this.visible.size(); ++i) {
            ((game.sprite.Sprite) this.visible.get(i)).paint(g, originX + ((game.sprite.Sprite) visible.get(i)).getCenterX() - cameraX,
               originY + ((game.sprite.Sprite) visible.get(i)).getCenterY() - cameraY);
         }
      }
   }

   @Override
   public final void update(int ticks) {
      // Selectable actors are removed instead of ticked, and i is stepped back so the next actor
      // is not skipped.
      for (int i = 0; i < actors.size(); ++i) {
         game.sprite.Sprite s = (game.sprite.Sprite) actors.get(i);
         if (s.isSelectable()) {
            removeActor(s);
            --i;
         } else {
            s.tick(ticks);
         }
         // Stops if the actor list has been nulled during a tick, as release does.
         if (actors == null) {
            break;
         }
      }
   }

   @Override
   public final void release() {
      // Each actor is released before the lists are cleared and dropped.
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
