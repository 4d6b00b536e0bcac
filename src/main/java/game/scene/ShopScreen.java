package game.scene;

import app.splash.Screen;
import data.GameDatabase;
import entity.Item;
import entity.ItemBundle;
import javax.microedition.lcdui.Graphics;
import main.GameCanvas;
import main.InputState;
import ui2.MessageBox;
import ui2.TradeScreen;

public final class ShopScreen extends Screen {

    TradeScreen menu;
    byte mode;
    ItemBundle goods;
    Item[] items;
    private byte selectedIndex;
    Item selectedItem;
    int quantity;
    private byte itemCount;
    private int timer;
    private MessageBox dialog;
    private boolean running;

    public ShopScreen(InputState input) {
        super(input);
        selectedIndex = 0;
        quantity = 1;
        itemCount = 3;
        timer = 0;
        running = true;
    }

    public final void enter() {
        super.enter();
        menu = new TradeScreen(this, 0, 0, 240, 320);
        menu.initialize();
        dialog = new MessageBox(40, 100, 160, 80);
    }

    public final void exit() {
        super.exit();
        menu.releaseBackground();
        menu = null;
        selectedItem = null;
        dialog.releaseBackground();
        dialog = null;
    }

    private void onMainMenuSelect() {
        int index = selectedIndex;
        if (index == 0) {
            setMode((byte) 1);
        } else if (index == 1) {
            GameScene play = GameScene.refreshData();
            GameMenuScreen gm = play.getGameMenu();
            gm.state = 1;
            gm.reset();
            gm.tabIndex = 1;
            setMode((byte) 6);
        } else {
            if (index != 2) {
                return;
            }
            running = false;
            resetInput();
            return;
        }
    }

    private void onGoodsSelect() {
        GameScene play = GameScene.refreshData();
        if (play.getHero().getReputation() >= goods.getAmount(selectedIndex)) {
            selectedItem = items[selectedIndex];
            setMode((byte) 2);

            TradeScreen menu2 = menu;
            int cost = selectedItem.getCost();
            int qty = quantity;
            int total = cost * qty;
            menu2.changeQuantity(total);
        } else {
            StringBuffer buf = new StringBuffer();
            buf.append("Uy tín không đủ!Cần");
            buf.append(goods.getAmount(selectedIndex));
            buf.append("Uy tín để mở.");
            String msg = buf.toString();
            showMessage(msg);
        }
    }

    public final void paintLayer(Graphics g, int deltaTime) {
        switch (mode) {
            case 0: {
                for (int index = 0; index < menu.getMenu().getCount(); index++) {
                    if (!isTouchInRect(
                            menu.getMenu().getLeft(),
                            menu.getMenu().getTop() + index * menu.getMenu().getRowHeight()
                                    - (menu.getMenu().getRowHeight() - g.getFont().getHeight()) / 2,
                            menu.getMenu().getWidth(),
                            menu.getMenu().getRowHeight())) {
                        continue;
                    }

                    int sel;
                    if ((sel = selectedIndex) == index) {
                        onMainMenuSelect();
                    }

                    selectedIndex = (byte) index;
                    menu.selectIndex(selectedIndex);
                }

                if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()) {
                    onMainMenuSelect();
                    break;
                }

                if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
                    running = false;
                    resetInput();
                    break;
                }

                if (InputState.wasKeyPressed(16448)) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = (byte) (itemCount - 1);
                    }
                    menu.selectIndex(selectedIndex);
                    break;
                }

                if (InputState.wasKeyPressed(36864)) {
                    selectedIndex++;
                    if (selectedIndex >= itemCount) {
                        selectedIndex = 0;
                    }
                    menu.selectIndex(selectedIndex);
                }
                break;
            }

            case 1: {
                if (getDragDeltaY(32, 56, 176, 208) != 0) {
                    menu.getInfoPanel().setTopIndex(menu.getInfoPanel().getTopIndex() - 1);
                } else if (getDragDeltaYReverse(32, 56, 176, 208) != 0) {
                    menu.getInfoPanel().setTopIndex(menu.getInfoPanel().getTopIndex() + 1);
                } else {
                    int maxVisible;
                    int itemsLeft;
                    if (menu.getInfoPanel().getCount() > menu.getInfoPanel().getVisibleRows()) {
                        itemsLeft = menu.getInfoPanel().getVisibleRows();
                    } else {
                        itemsLeft = menu.getInfoPanel().getCount();
                    }
                    maxVisible = itemsLeft;

                    for (int index = 0; index < maxVisible; index++) {
                        if (!isTouchInRect(
                                menu.getInfoPanel().getLeft(),
                                menu.getInfoPanel().getTop() + index * menu.getInfoPanel().getRowHeight()
                                        - (menu.getInfoPanel().getRowHeight() - g.getFont().getHeight()) / 2,
                                menu.getInfoPanel().getWidth(),
                                menu.getInfoPanel().getRowHeight())) {
                            continue;
                        }

                        int sel;
                        if ((sel = selectedIndex) == menu.getInfoPanel().getTopIndex() + index) {
                            onGoodsSelect();
                        }

                        selectedIndex = (byte) (menu.getInfoPanel().getTopIndex() + index);
                        menu.selectIndex(selectedIndex);
                    }
                }

                if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()) {
                    onGoodsSelect();
                    break;
                }

                if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
                    running = false;
                    resetInput();
                    break;
                }

                if (InputState.wasKeyPressed(16448)) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    menu.selectIndex(selectedIndex);
                    break;
                }

                if (InputState.wasKeyPressed(36864)) {
                    selectedIndex++;
                    if (selectedIndex >= items.length) {
                        selectedIndex = (byte) (items.length - 1);
                    }
                    menu.selectIndex(selectedIndex);
                }
                break;
            }

            case 2: {
                if (InputState.wasKeyPressed(262657) || isLeftButtonTapped() || isTouchInRect(64, 162, 40, 20)) {
                    if (game.getScene().getHero().getGold() >= selectedItem.getCost() * quantity) {
                        boolean hit = false;
                        if (game.getScene().getHero().addItem(selectedItem, quantity)) {
                            hit = true;
                            long total = selectedItem.getCost() * quantity;
                            game.getScene().getHero().removeGold(total);
                        }

                        if (hit) {
                            game.getScene().getGameMenu().refreshData();
                            showMessage("Giao dịch thành công!");
                            setMode((byte) 1);
                        } else {
                            showMessage("Balo đã đầy!");
                            setMode((byte) 1);
                        }
                    } else {
                        showMessage("Vàng không đủ!");
                        setMode((byte) 1);
                    }
                    break;
                }

                if (InputState.wasKeyPressed(2) || isRightButtonTapped() || isTouchInRect(144, 162, 40, 20)) {
                    setMode((byte) 1);
                    break;
                }

                if (InputState.wasKeyPressed(65792) || isTouchInRect(127, 122, 10, 10)) {
                    if (quantity > 1) {
                        quantity--;
                    } else {
                        quantity = 99;
                    }

                    TradeScreen menu4 = menu;
                    int cost2 = selectedItem.getCost() * quantity;
                    menu4.changeQuantity(cost2);
                    break;
                }

                if (InputState.wasKeyPressed(132096) || isTouchInRect(147, 122, 10, 10)) {
                    if (quantity < 99) {
                        quantity++;
                    } else {
                        quantity = 1;
                    }

                    TradeScreen menu3 = menu;
                    int cost = selectedItem.getCost() * quantity;
                    menu3.changeQuantity(cost);
                    break;
                }
                break;
            }

            case 3:
            case 4:
            case 5:
                timer += deltaTime;
                if (timer >= 1000) {
                    timer = 0;
                    setMode((byte) 1);
                }

                break;

            case 6: {
                GameScene play4 = GameScene.refreshData();
                GameScene g6 = play4;
                GameMenuScreen menu5 = g6.getGameMenu();
                if (menu5.hasCursor) {
                    if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()) {
                        startSell();
                    } else if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
                        menu5.hasCursor = false;
                    } else {
                        menu5.moveCursorGrid();
                    }
                } else {
                    if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()) {
                        menu5.hasCursor = true;
                        menu5.cursorIndex = 0;
                        menu5.showSelectedInfo();
                    } else if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
                        running = false;
                        menu5.setHint("");
                    } else {
                        menu5.moveTab();
                    }
                }
                break;
            }

            case 7: {
                GameMenuScreen menu2 = GameScene.refreshData().getGameMenu();
                if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()
                        || isTouchInRect(64, 162, 40, 20)) {
                    Item item = menu2.getItemAt(menu2.cursorIndex);
                    if (menu2.quantity > 0) {
                        if (item.isDisposable()) {
                            menu2.useItem();
                            game.getScene().getHero().addGold((long) (item.getCost() / 2 * menu2.quantity));
                            menu2.refreshData();
                            showMessage(" Bán thành công!");
                            if (menu2.getSelectedItem() != null) {
                                TradeScreen sm = menu;
                                int sellBase = menu2.getSelectedItem().getCost() / 2 * menu2.quantity;
                                sm.changeQuantity(sellBase);
                            } else {
                                menu.changeQuantity(0);
                            }
                            setMode((byte) 6);
                        } else {
                            showMessage("Vật không thể bán!");
                            setMode((byte) 6);
                        }
                        menu2.quantity = 0;
                    }
                    break;
                }

                if (InputState.wasKeyPressed(2) || isRightButtonTapped()
                        || isTouchInRect(144, 162, 40, 20)) {
                    setMode((byte) 6);
                    menu2.quantity = 0;
                    break;
                }

                if (isTouchInRect(127, 112, 10, 10)) {
                    menu2.decQuantity();
                    menu.changeQuantity(menu2.getSelectedItem().getCost() / 2 * menu2.quantity);
                    break;
                }

                if (isTouchInRect(147, 112, 10, 10)) {
                    menu2.incQuantity();
                    menu.changeQuantity(menu2.getSelectedItem().getCost() / 2 * menu2.quantity);
                    break;
                }

                if (menu2.handlePointer()) {
                    menu.changeQuantity(menu2.getSelectedItem().getCost() / 2 * menu2.quantity);
                }
                break;
            }

            case 8:
            case 9:
                timer += deltaTime;
                if (timer >= 1000) {
                    timer = 0;
                    setMode((byte) 6);
                }
                break;

            default:
                break;
        }

        GameScene g5 = GameScene.refreshData();
        g5.drawBorders();
        setPainterMode(deltaTime);
        drawPainter();
    }

    public final void loop() {
        game.scene.hideHud();
        painter.add(menu);
        running = true;
        while (running) {
            int t = beginFrame();
            game.endFrame();
            paintLayer(graphics, t);
            endFrame();
        }

        painter.remove(menu);
        resetInput();
        game.scene.enterFight();
    }

    public final void openShop(byte shopType) {
        ItemBundle shop = GameDatabase.getInstance().getShop((short) shopType);
        goods = shop;
        items = goods.getItems();
        menu.setItems(items);
        setMode((byte) 0);

        for (int i = 0; i < items.length; i++) {
            System.out.println(items[i].getTitle());
        }

        loop();

        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }

        items = null;
        goods = null;
    }

    public final void setMode(byte idx) {
        mode = idx;
        selectedIndex = 0;
        quantity = 1;
        menu.setState(mode);
        if (mode == 2) {
            TradeScreen menu2 = menu;
            int cost = selectedItem.getCost();
            int qty = quantity;
            int total = cost * qty;
            menu2.changeQuantity(total);
        }
    }

    public final String getShopName() {
        return goods.getName();
    }

    public final Item getSelectedItem() {
        return selectedItem;
    }

    public final int getQuantity() {
        return quantity;
    }

    public final void startSell() {
        GameScene play = GameScene.refreshData();
        GameMenuScreen menu2 = play.getGameMenu();
        Item selected = menu2.getItemAt(menu2.cursorIndex);
        if (selected != null) {
            setMode((byte) 7);
            menu.changeQuantity(menu2.getSelectedItem().getCost() / 2 * menu2.quantity);
        }
    }

    private void showMessage(String msg) {
        dialog.setText(msg);

        int deltaT;
        int running = 1;
        while (running != 0) {
            game.endFrame();
            deltaT = beginFrame();

            if (InputState.wasKeyPressed(262657) || isScreenTapped()) {
                if (dialog.isSettled()) {
                    running = 0;
                }
            }

            GameScene g3 = GameScene.refreshData();
            g3.drawBorders();
            setPainterMode(deltaT);
            drawPainter();
            dialog.scroll(deltaT);
            dialog.paint(graphics);
            endFrame();
        }

        GameCanvas.instance.resetTimer();
        resetInput();
    }

    public final ItemBundle getGoods() {
        return goods;
    }
}
