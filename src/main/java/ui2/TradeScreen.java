package ui2;

import entity.Item;
import entity.ItemBundle;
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
   private NumberDisplay quantityDisplay;

   public TradeScreen(ShopScreen session, int x, int y, int width, int height) {
      super(0, 0, 240, 320);
      this.session = session;
      this.kind = 72;
   }

   public final void initialize() {
      byte rowHeight = OutlineText.fontHeight;
      String[] names;
      FrameImage[] labels = new FrameImage[(names = (new String[]{"购买", "出售", "取消"})).length];

      int i;
      for(i = 0; i < names.length; ++i) {
         labels[i] = UiDrawer.findLabel(names[i]);
      }

      this.menu = new ItemList(95, 160 - rowHeight * names.length / 2, 50, rowHeight * names.length);
      this.menu.setStyle((byte)3, 16777215, false);
      this.menu.select((byte)0);
      ItemList list = this.menu;
      FrameImage[] menuLabels = labels;
      ItemList target = list;
      list.items = menuLabels;
      target.topIndex = 0;
      target.selected = 0;
      this.infoPanel = new ItemList(60, 78, 120, 150);
      this.infoPanel.setStyle((byte)6, 16777215, false);
      this.infoPanel.select((byte)0);
      list = this.infoPanel;
      i = 2;
      list.layout = (byte)i;
      this.dialog = new MarqueeLabel(44, 224, 152, OutlineText.fontHeight);
      this.dialog.setBackground(null, -1);
      this.summaryLabels = new FrameImage[4];
      this.summaryLabels[0] = UiDrawer.findLabel("确认彩色");
      this.summaryLabels[1] = UiDrawer.findLabel("取消彩色");
      this.summaryLabels[2] = UiDrawer.findLabel("总价");
      this.summaryLabels[3] = UiDrawer.findLabel("金币");
      this.actionLabels = new FrameImage[6];
      this.actionLabels[0] = UiDrawer.findLabel("卖出");
      this.actionLabels[1] = UiDrawer.findLabel("取消");
      this.quantityDisplay = new NumberDisplay(0, 0, 0, 0);
      this.quantityDisplay.setDigitImage(UiDrawer.getNumImage(0), (byte)5);
   }

   public final void setState(byte state) {
      this.state = state;
      this.selectIndex((byte)0);
   }

   public final ItemList getInfoPanel() {
      return this.infoPanel;
   }

   public final void releaseBackground() {
      super.releaseBackground();
      this.menu.releaseBackground();
      this.menu = null;
      this.infoPanel.releaseBackground();
      this.infoPanel = null;
      this.session = null;
      this.dialog.releaseBackground();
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
      this.quantityDisplay.releaseBackground();
      this.quantityDisplay = null;
   }

   public final void paint(Graphics g) {
      switch(this.state) {
      case 0:
         this.menu.paint(g);
         break;
      case 1:
         this.paintNormal(g);
         break;
      case 2: {
         this.paintNormal(g);
         TradeScreen screen = this;
         UiDrawer.drawBarBackground(g, 60, 80, 120);
         UiDrawer.drawActionButtons(g, 64, 182, 112, screen.summaryLabels);
         UiDrawer.drawScrollingText(g, 86, 77, 90, false, screen.session.getSelectedItem().getTitle(), 1, 16777215);
         UiDrawer.drawQuantityRow(g, 77, 116, screen.session.getQuantity());
         UiDrawer.drawLabelPair(g, (byte)0, (byte)1, 86, 77, 138, false, screen.summaryLabels[2], screen.summaryLabels[3]);
         int numberX = 163 - screen.summaryLabels[3].getWidth() - screen.quantityDisplay.getWidth() - 5;
         screen.quantityDisplay.paintAt(g, numberX, 138 + (20 - screen.quantityDisplay.getHeight2()) / 2);
         g.setClip(0, 0, 240, 320);
         break;
      }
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
      case 7: {
         this.paintDetail(g);
         TradeScreen screen = this;
         UiDrawer.drawBarBackground(g, 60, 80, 120);
         UiDrawer.drawActionButtons(g, 64, 182, 112, screen.actionLabels);
         Item selected = screen.session.game.getScene().getGameMenu().getSelectedItem();
         int quantity = screen.session.game.getScene().getGameMenu().getQuantity();
         if (selected != null) {
            UiDrawer.drawScrollingText(g, 86, 77, 90, false, selected.getTitle(), 1, 16777215);
         }

         UiDrawer.drawQuantityRow(g, 77, 115, quantity);
         UiDrawer.drawLabelPair(g, (byte)0, (byte)1, 86, 77, 138, false, screen.summaryLabels[2], screen.summaryLabels[3]);
         int numberX = 163 - screen.summaryLabels[3].getWidth() - screen.quantityDisplay.getWidth() - 5;
         screen.quantityDisplay.paintAt(g, numberX, 138 + (20 - screen.quantityDisplay.getHeight2()) / 2);
         g.setClip(0, 0, 240, 320);
         break;
      }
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

   public final void scroll(int val) {
      int direction = val;
      switch(this.state) {
      case 0:
         return;
      case 1:
         this.dialog.scroll(direction);
         return;
      case 2:
         this.dialog.scroll(direction);
         return;
      case 3:
         this.dialog.scroll(direction);
         return;
      case 4:
         this.dialog.scroll(direction);
         return;
      case 5:
         this.dialog.scroll(direction);
         return;
      case 6:
         this.scrollPanel(direction);
         return;
      case 7:
         this.scrollPanel(direction);
         return;
      case 8:
         this.scrollPanel(direction);
         return;
      case 9:
         this.scrollPanel(direction);
      default:
         return;
      }
   }

   public final void selectIndex(byte val) {
      byte index = val;
      switch(this.state) {
      case 0:
         this.menu.select(index);
         break;
      case 1:
         this.infoPanel.select(index);
         MarqueeLabel target = this.dialog;
         ItemList panel = this.infoPanel;
         byte row = index;
         target.setText(panel.rewards[row].getInfo());
      }

      UiDrawer.resetScroll();
   }

   public final void setItems(Item[] val) {
      Item[] items = val;
      ItemList panel = this.infoPanel;
      panel.rewards = items;
      panel = this.infoPanel;
      ItemBundle goods = this.session.getGoods();
      panel.bundle = goods;
   }

   private void paintNormal(Graphics g) {
      UiDrawer.drawFramedBox(g, 32, 56, 176, 208, (byte)0);
      g.setClip(0, 0, 240, 320);
      UiDrawer.drawScrollingText(g, 100, 70, 34, true, this.session.getShopName(), 1, 16777215);
      this.infoPanel.paint(g);
      this.session.game.getScene().getGameMenu().drawMoney(g);
      this.dialog.paint(g);
   }

   private void paintDetail(Graphics g) {
      UiDrawer.drawFramedBox(g, 32, 136, 176, 128, (byte)0);
      this.session.game.getScene().getGameMenu().drawHint(g);
      this.session.game.getScene().getGameMenu().drawMoney(g);
      this.session.game.getScene().getGameMenu().drawItemsPanel(g, true, 1);
      g.setClip(0, 0, 240, 320);
   }

   private void scrollPanel(int val) {
      int value = val;
      this.session.game.getScene().getGameMenu().tickHeroSprite(value);
      this.session.game.getScene().getGameMenu().scrollHint(value);
   }

   public final void changeQuantity(int val) {
      int newQuantity = val;
      this.quantityDisplay.setValue((long)newQuantity);
   }

   public final ItemList getMenu() {
      return this.menu;
   }
}
