/*
 * Drives the shop's trade UI as a byte state machine that chooses what to paint and animate. State
 * 0 is the buy/sell/cancel menu. States 1 to 5 use the shop list with its info marquee. States 6
 * to 9 use the game menu's item panel for selling. States 2 and 7 add a quantity and total-price
 * confirmation, and the others show a centred message. initialize must run before paint, scroll,
 * selectIndex or release, because it creates the menu, panels, marquee and price display.
 */
package ui2;

import entity.Item;
import game.sprite2.FrameImage;
import game.scene.ShopScreen;
import javax.microedition.lcdui.Graphics;

public final class TradeScreen extends Widget implements Scrollable {
   private byte state;
   private ItemList menu;
   private ItemList infoPanel;
   private MarqueeLabel dialog;
   private ShopScreen session;
   private FrameImage[] summaryLabels;
   private FrameImage[] actionLabels;
   private NumberDisplay priceDisplay;

   public TradeScreen(ShopScreen session, int x, int y, int width, int height) {
      // The widget always covers the full 240x320 screen; the position and size arguments are not
      // passed on.
      super(0, 0, 240, 320);
      this.session = session;
      this.kind = 72;
   }

   public final void initialize() {
      byte rowHeight = OutlineText.fontHeight;
      String[] names;
      // Looks up one label image for each of the three menu entries.
      FrameImage[] labels = new FrameImage[(names = (new String[]{"购买", "出售", "取消"})).length];

      int i;
      for(i = 0; i < names.length; ++i) {
         labels[i] = UiDrawer.findLabel(names[i]);
      }

      // Centres the menu vertically on y = 160. With font height 16 it spans y 136 to 184.
      this.menu = new ItemList(95, 160 - rowHeight * names.length / 2, 50, rowHeight * names.length);
      this.menu.setStyle((byte)3, 16777215, false);
      this.menu.select((byte)0);
      this.menu.labels = labels;
      this.menu.topIndex = 0;
      this.menu.selected = 0;
      this.infoPanel = new ItemList(60, 78, 120, 150);
      this.infoPanel.setStyle((byte)6, 16777215, false);
      this.infoPanel.select((byte)0);
      // The info panel uses layout 2 and shows the items given by setItems.
      this.infoPanel.layout = 2;
      this.dialog = new MarqueeLabel(44, 224, 152, OutlineText.fontHeight);
      this.dialog.setBackground(null, -1);
      // Entries 2 and 3 are used for the total-price label and the currency label in the
      // confirmation states.
      this.summaryLabels = new FrameImage[4];
      this.summaryLabels[0] = UiDrawer.findLabel("确认彩色");
      this.summaryLabels[1] = UiDrawer.findLabel("取消彩色");
      this.summaryLabels[2] = UiDrawer.findLabel("总价");
      this.summaryLabels[3] = UiDrawer.findLabel("金币");
      // Only entries 0 and 1 are filled; the rest stay null.
      this.actionLabels = new FrameImage[6];
      this.actionLabels[0] = UiDrawer.findLabel("卖出");
      this.actionLabels[1] = UiDrawer.findLabel("取消");
      this.priceDisplay = new NumberDisplay(0, 0, 0, 0);
      // Digit glyphs are 5 px wide, which sets the width getWidth reports for the price.
      this.priceDisplay.setDigitImage(UiDrawer.getNumImage(0), (byte)5);
   }

   /**
    * The selection resets to 0 on every change. In state 1 this reads shopItems[0], so setItems
    * must be called first.
    */
   public final void setState(byte state) {
      this.state = state;
      this.selectIndex((byte)0);
   }

   public final ItemList getInfoPanel() {
      return this.infoPanel;
   }

   public final void release() {
      super.release();
      this.menu.release();
      this.menu = null;
      this.infoPanel.release();
      this.infoPanel = null;
      this.session = null;
      this.dialog.release();
      this.dialog = null;

      int i;
      for(i = 0; i < this.summaryLabels.length; ++i) {
         this.summaryLabels[i] = null;
      }

      this.summaryLabels = null;

      for(i = 0; i < this.actionLabels.length; ++i) {
         this.actionLabels[i] = null;
      }

      this.actionLabels = null;
      this.priceDisplay.release();
      this.priceDisplay = null;
   }

   /**
    * Every state ends with the common bottom action bar drawn over it.
    */
   public final void paint(Graphics g) {
      switch(this.state) {
      case 0:
         this.menu.paint(g);
         break;
      case 1:
         this.paintNormal(g);
         break;
      // Buy confirmation: shows the session's selected item title, quantity and total price over
      // the shop list.
      case 2: {
         this.paintNormal(g);
         UiDrawer.drawBarBackground(g, 60, 80, 120);
         UiDrawer.drawActionButtons(g, 64, 182, 112, this.summaryLabels);
         UiDrawer.drawScrollingText(g, 86, 77, 90, false, this.session.getSelectedItem().getTitle(), 1, 16777215);
         UiDrawer.drawQuantityRow(g, 77, 116, this.session.getQuantity());
         UiDrawer.drawLabelPair(g, (byte)0, (byte)1, 86, 77, 138, false, this.summaryLabels[2], this.summaryLabels[3]);
         // Places the price left of the currency label. With a 20-px label and price 250 (width
         // 15), x = 163 - 20 - 15 - 5 = 123.
         int numberX = 163 - this.summaryLabels[3].getWidth() - this.priceDisplay.getWidth() - 5;
         // Centres the digits in a 20-px row starting at y 138.
         this.priceDisplay.paintAt(g, numberX, 138 + (20 - this.priceDisplay.getHeight()) / 2);
         g.setClip(0, 0, 240, 320);
         break;
      }
      // States 3 to 5 each show a fixed centred message over the shop list.
      case 3:
         this.paintNormal(g);
         UiDrawer.drawCenteredMessage(g, "Giao dịch thành công!");
         break;
      case 4:
         this.paintNormal(g);
         UiDrawer.drawCenteredMessage(g, "Vàng không đủ!");
         break;
      case 5:
         this.paintNormal(g);
         UiDrawer.drawCenteredMessage(g, "Sức chứa của Ba lô không đủ!");
         break;
      case 6:
         this.paintDetail(g);
         break;
      // Sell confirmation: title and quantity come from the game menu's selection, not from the
      // shop session.
      case 7: {
         this.paintDetail(g);
         UiDrawer.drawBarBackground(g, 60, 80, 120);
         UiDrawer.drawActionButtons(g, 64, 182, 112, this.actionLabels);
         Item selected = this.session.game.getScene().getGameMenu().getSelectedItem();
         int quantity = this.session.game.getScene().getGameMenu().getQuantity();
         if (selected != null) {
            UiDrawer.drawScrollingText(g, 86, 77, 90, false, selected.getTitle(), 1, 16777215);
         }

         UiDrawer.drawQuantityRow(g, 77, 115, quantity);
         UiDrawer.drawLabelPair(g, (byte)0, (byte)1, 86, 77, 138, false, this.summaryLabels[2], this.summaryLabels[3]);
         int numberX = 163 - this.summaryLabels[3].getWidth() - this.priceDisplay.getWidth() - 5;
         this.priceDisplay.paintAt(g, numberX, 138 + (20 - this.priceDisplay.getHeight()) / 2);
         g.setClip(0, 0, 240, 320);
         break;
      }
      // States 8 and 9 show fixed centred messages over the sell panel.
      case 8:
         this.paintDetail(g);
         UiDrawer.drawCenteredMessage(g, "Bán vật phẩm!");
         break;
      case 9:
         this.paintDetail(g);
         UiDrawer.drawCenteredMessage(g, "Vật phẩm không thể bán!");
      }

      UiDrawer.drawActionButtons(g, 1, 320, 238, UiDrawer.actionLabels);
   }

   /**
    * States 1 to 5 advance the info marquee, states 6 to 9 animate the game menu's hero sprite and
    * hint, and the menu state animates nothing.
    */
   public final void scroll(int dt) {
      switch(this.state) {
      case 0:
         return;
      case 1:
         this.dialog.scroll(dt);
         return;
      case 2:
         this.dialog.scroll(dt);
         return;
      case 3:
         this.dialog.scroll(dt);
         return;
      case 4:
         this.dialog.scroll(dt);
         return;
      case 5:
         this.dialog.scroll(dt);
         return;
      case 6:
         this.scrollPanel(dt);
         return;
      case 7:
         this.scrollPanel(dt);
         return;
      case 8:
         this.scrollPanel(dt);
         return;
      case 9:
         this.scrollPanel(dt);
      default:
         return;
      }
   }

   public final void selectIndex(byte index) {
      switch(this.state) {
      case 0:
         this.menu.select(index);
         break;
      case 1:
         this.infoPanel.select(index);
         // The marquee text follows the selected shop item, so index must be within shopItems.
         this.dialog.setText(this.infoPanel.shopItems[index].getInfo());
      }

      // Resets the shared scroll position in every state, including states that move no selection.
      UiDrawer.resetScroll();
   }

   /**
    * The panel also takes the session's goods as its bundle, so the session must be able to supply
    * them.
    */
   public final void setItems(Item[] items) {
      this.infoPanel.shopItems = items;
      this.infoPanel.bundle = this.session.getGoods();
   }

   /**
    * Shop-list layout: a tall frame, the shop name, the item list, the hero's money and the info
    * marquee.
    */
   private void paintNormal(Graphics g) {
      UiDrawer.drawFramedBox(g, 32, 56, 176, 208, (byte)0);
      g.setClip(0, 0, 240, 320);
      UiDrawer.drawScrollingText(g, 100, 70, 34, true, this.session.getShopName(), 1, 16777215);
      this.infoPanel.paint(g);
      this.session.game.getScene().getGameMenu().drawMoney(g);
      this.dialog.paint(g);
   }

   /**
    * Sell layout: a lower frame under the game menu's hint, money and item panel.
    */
   private void paintDetail(Graphics g) {
      UiDrawer.drawFramedBox(g, 32, 136, 176, 128, (byte)0);
      this.session.game.getScene().getGameMenu().drawHint(g);
      this.session.game.getScene().getGameMenu().drawMoney(g);
      this.session.game.getScene().getGameMenu().drawItemsPanel(g, true, 1);
      g.setClip(0, 0, 240, 320);
   }

   private void scrollPanel(int dt) {
      this.session.game.getScene().getGameMenu().tickHeroSprite(dt);
      this.session.game.getScene().getGameMenu().scrollHint(dt);
   }

   /**
    * Changing the price also changes getWidth, which moves the price left on the next paint.
    */
   public final void setTotalPrice(int price) {
      this.priceDisplay.setValue(price);
   }

   public final ItemList getMenu() {
      return this.menu;
   }
}
