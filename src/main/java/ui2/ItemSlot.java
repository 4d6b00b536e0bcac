/*
 * Paints an item slot on top of the inherited progress-bar state. The item draws itself through
 * paint2. When it is an Item, the overlay image covers it while the hero's inventory lacks one of
 * that item. Any other content is treated as a progress bar: the clip is narrowed to the filled
 * part before fillImage is drawn.
 */
package ui2;

import game.scene.GameScene;
import entity.Item;
import javax.microedition.lcdui.Graphics;
import main.Interactive;

public final class ItemSlot extends ProgressBar {
   Interactive item;

   public ItemSlot(int x, int y, int width, int height) {
      super(x, y, width, height);
      this.kind = 12;
   }

   public final void release() {
      super.release();
      this.item = null;
   }

   public final void paint(Graphics g) {
      g.setClip(this.left, this.top, this.width, this.height);
      this.paintBackground(g);
      if (this.item != null) {
         this.item.paint2(g, this.left, this.top);
      }

      // A slot holding an Item never draws the progress fill, even when total is set.
      if (this.item instanceof Item) {
         Item slotItem = (Item)this.item;
         // items missing from the bag are covered by the overlay image
         if (!GameScene.refreshData().getHero().getInventory().hasItem(slotItem, 1)) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.fillImage, this.left, this.top, 20);
         }
      } else if (this.total > 0L) {
         g.setClip(0, 0, 240, 320);
         // Direction 0 fills from the left edge. With progress 30, total 60 and width 40, filled
         // is 40 * 30 / 60 = 20 px.
         if (this.direction == 0) {
            int filled = (int)(this.progress * this.width / this.total);
            g.setClip(this.left, this.top, filled, this.height);
         } else if (this.direction == 1) {
            // Direction 1 fills from the right edge, so the clip starts filled pixels before the
            // right side.
            int filled = (int)(this.progress * this.width / this.total);
            g.setClip(this.left + this.width - filled, this.top, filled, this.height);
         } else {
            // Any other direction fills upward: the clip starts filled pixels above the bottom
            // edge.
            int filled = (int)(this.progress * this.height / this.total);
            g.setClip(this.left, this.top + this.height - filled, this.width, this.height);
         }

         if (this.fillImage != null) {
            g.drawImage(this.fillImage, this.left, this.top, 20);
         }
      }

      // Restores the full-screen clip so later widgets are not cut to this slot.
      g.setClip(0, 0, 240, 320);
   }
}
