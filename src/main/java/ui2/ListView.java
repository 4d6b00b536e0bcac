/*
 * Paints a vertical text list that shows visibleRows rows at a time, starting at scrollOffset.
 * setup sets the row count, colours, images and numbering. setItems copies the strings and resets
 * scroll and selection. setSelectedIndex moves the selection and scrolls just enough to keep it on
 * screen. paint divides the list area into equal rows and centres each row's image and text
 * vertically.
 */
package ui2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListView extends Widget {
   /**
    * A negative value leaves the current colour unchanged for the selected row. setup resets it to
    * -1, and because the field is public a caller assigns it afterwards.
    */
   public int selectedColor;
   private int normalColor;
   /**
    * Text is drawn with an outline whenever this is non-negative.
    */
   private int outlineColor;
   private int originY;
   private int originX;
   private int itemWidth;
   private int viewHeight;
   private int rowHeight;
   private int textFlags;
   private int textX;
   private Image selectedImage;
   private Image normalImage;
   /**
    * selectedIndex, visibleRows and scrollOffset are bytes, so indices above 127 cannot be
    * selected or scrolled to.
    */
   private byte selectedIndex;
   private byte visibleRows;
   private byte scrollOffset;
   private String[] items;
   private boolean numbered;
   private boolean dirty;

   public ListView(int x, int y, int width, int height) {
      super(x, y, width, height);
      this.dirty = false;
      this.outlineColor = -1;
      this.kind = 4;
      this.originX = x;
      this.originY = y;
      this.itemWidth = width;
      this.viewHeight = height;
      // visibleRows still holds its default 0 here, so rowHeight starts at 0 and stays there until
      // setup gives a row count.
      if (this.visibleRows > 0) {
         this.rowHeight = height / this.visibleRows;
      } else {
         this.rowHeight = 0;
      }

      // Flag 1 is Graphics.HCENTER, paired with textX at the horizontal centre of the list.
      this.textFlags = 1;
      this.textX = x + width / 2;
      this.visibleRows = 0;
      this.scrollOffset = 0;
      this.numbered = false;
      // The last assignment wins, so rows are drawn outlined in colour 0 unless the field is
      // changed.
      this.outlineColor = 0;
   }

   public final void release() {
      super.release();
      this.selectedImage = null;
      this.normalImage = null;
      if (this.items != null) {
         for(int i = 0; i < this.items.length; ++i) {
            this.items[i] = null;
         }

         this.items = null;
      }

   }

   public final void paint(Graphics g) {
      g.setClip(this.left, this.top, this.width, this.height);
      if (this.fillColor >= 0) {
         g.setColor(this.fillColor);
         g.fillRect(this.left, this.top, this.width, this.height);
      }

      if (this.background != null) {
         g.drawImage(this.background, this.left, this.top, 20);
      }

      if (this.items != null) {
         // The clip reaches one pixel left of the list area.
         g.setClip(this.originX - 1, this.originY, this.itemWidth + 1, this.viewHeight);

         // Stops at whichever ends first, the visible rows or the remaining items.
         for(int row = 0; row < this.visibleRows && row + this.scrollOffset < this.items.length; ++row) {
            int color;
            // Row positions: with viewHeight 100 and 5 rows, rowHeight is 20. Row 2 starts at
            // originY + 40, and an image 16 high is drawn 2 px lower than that.
            if (row + this.scrollOffset == this.selectedIndex) {
               if (this.selectedImage != null) {
                  g.drawImage(this.selectedImage, this.originX, this.originY + row * this.rowHeight + (this.rowHeight - this.selectedImage.getHeight()) / 2, 20);
               }

               if (this.selectedColor >= 0) {
                  g.setColor(this.selectedColor);
               }
            } else {
               if (this.normalImage != null) {
                  g.drawImage(this.normalImage, this.originX, this.originY + row * this.rowHeight + (this.rowHeight - this.normalImage.getHeight()) / 2, 20);
               }

               g.setColor(this.normalColor);
            }

            // The colour goes to the outline helper as well as to setColor, so a selected row with
            // selectedColor -1 passes -1 to it.
            if (row + this.scrollOffset == this.selectedIndex) {
               color = this.selectedColor;
            } else {
               color = this.normalColor;
            }

            // The number is the on-screen row plus one, not the item index, so it starts again at
            // 1 after scrolling.
            if (this.numbered) {
               if (this.outlineColor >= 0) {
                  // Text y is centred in the row. With rowHeight 20 and font height 14 it sits 3
                  // px below the row top, anchored TOP (16) combined with textFlags.
                  OutlineText.drawOutlinedString(g, "" + (row + 1) + " " + this.items[this.scrollOffset + row], color, this.outlineColor, this.textX, this.originY + row * this.rowHeight + (this.rowHeight - g.getFont().getHeight()) / 2, this.textFlags | 16);
               } else {
                  g.drawString("" + (row + 1) + " " + this.items[this.scrollOffset + row], this.textX, this.originY + row * this.rowHeight + (this.rowHeight - g.getFont().getHeight()) / 2, this.textFlags | 16);
               }
            } else if (this.outlineColor >= 0) {
               OutlineText.drawOutlinedString(g, this.items[this.scrollOffset + row], color, this.outlineColor, this.textX, this.originY + row * this.rowHeight + (this.rowHeight - g.getFont().getHeight()) / 2, this.textFlags | 16);
            } else {
               g.drawString(this.items[this.scrollOffset + row], this.textX, this.originY + row * this.rowHeight + (this.rowHeight - g.getFont().getHeight()) / 2, this.textFlags | 16);
            }
         }
      }

   }

   /**
    * Only the colour of unselected rows changes.
    */
   public final void setDimmed(int value) {
      this.normalColor = value;
   }

   public final void setup(byte rows, int color, int outline, Image selected, Image normal, boolean numbered) {
      this.visibleRows = rows;
      this.normalColor = color;
      this.selectedColor = -1;
      this.selectedImage = selected;
      this.normalImage = normal;
      if (this.visibleRows > 0) {
         // Integer division: with viewHeight 100 and 3 rows, each row is 33 px and 1 px is left
         // unused at the bottom.
         this.rowHeight = this.viewHeight / this.visibleRows;
      } else {
         this.rowHeight = 0;
      }

      this.numbered = numbered;
   }

   /**
    * A null array is ignored and the previous items stay. A null element makes the toString call
    * throw.
    */
   public final void setItems(String[] text) {
      if (text != null) {
         this.items = new String[text.length];

         for(int i = 0; i < text.length; ++i) {
            this.items[i] = text[i].toString();
         }

         this.dirty = false;
         this.scrollOffset = 0;
         this.selectedIndex = 0;
      }
   }

   /**
    * Out-of-range indices, or a call with no items, change nothing.
    */
   public final void setSelectedIndex(byte index) {
      if (this.items != null && index >= 0 && index < this.items.length) {
         this.selectedIndex = index;
         // Selection below the window: with 4 rows, offset 0 and index 6, the offset becomes 3 and
         // rows 3 to 6 are shown.
         if (index > this.scrollOffset + this.visibleRows - 1) {
            this.scrollOffset = (byte)(index - this.visibleRows + 1);
         }

         // Selection above the window scrolls it up so the selected row is the first row.
         if (index < this.scrollOffset) {
            this.scrollOffset = index;
         }
      }

   }
}
