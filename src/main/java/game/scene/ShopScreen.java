/*
 * Runs a shop as a modal loop driven by mode: openShop loads a goods bundle and blocks in loop,
 * which calls paintLayer each frame to handle input for the current mode and then paint the world
 * and painter. Mode 0 is the top menu, 1 the goods list, 2 a purchase quantity, 6 the shared game
 * menu's inventory for selling, and 7 a sale quantity. Modes 3 to 5 and 8 to 9 wait out a timer
 * and return to 1 or 6. showMessage runs a nested loop for pop-up text. enter must run first,
 * since it creates menu and dialog.
 */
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

    /**
     * Widget added to the painter during loop; setMode passes each mode change to it.
     */
    TradeScreen menu;
    byte mode;
    ItemBundle goods;
    Item[] items;
    /**
     * Row under the cursor in the current list; setMode resets it to 0. As a byte, it can address
     * at most 127 rows.
     */
    private byte selectedIndex;
    Item selectedItem;
    /**
     * Purchase count for mode 2, kept between 1 and 99 by the wrap-around in that mode.
     */
    int quantity;
    /**
     * Number of rows in the top menu, used for wrapping in mode 0.
     */
    private byte itemCount;
    /**
     * Sums frame deltas in the timed modes; reaching 1000 resets it and leaves the mode.
     */
    private int timer;
    private MessageBox dialog;
    /**
     * Loop flag for loop; the back key in modes 0, 1 and 6, or the third top-menu entry, sets it
     * false.
     */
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
        menu.release();
        menu = null;
        selectedItem = null;
        dialog.release();
        dialog = null;
    }

    /**
     * Row 0 opens the goods list. Row 1 prepares the shared game menu (state 1, reset, tab 1) and
     * enters sell mode 6. Row 2 ends the shop loop, and any other index is ignored.
     */
    private void onMainMenuSelect() {
        int index = selectedIndex;
        if (index == 0) {
            setMode((byte) 1);
        } else if (index == 1) {
            GameMenuScreen gm = GameScene.refreshData().getGameMenu();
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
        // Each row carries an amount that the hero's reputation must reach. At or above it, the
        // item is selected and mode 2 opens; below it, a message names the required amount and the
        // mode stays 1.
        if (GameScene.refreshData().getHero().getReputation() >= goods.getAmount(selectedIndex)) {
            selectedItem = items[selectedIndex];
            setMode((byte) 2);

            // setMode has just reset quantity to 1, so this is the single-unit price.
            menu.setTotalPrice(selectedItem.getCost() * quantity);
        } else {
            StringBuffer buf = new StringBuffer();
            buf.append("Uy tín không đủ!Cần");
            buf.append(goods.getAmount(selectedIndex));
            buf.append("Uy tín để mở.");
            showMessage(buf.toString());
        }
    }

    public final void paintLayer(Graphics g, int deltaTime) {
        switch (mode) {
            case 0: {
                for (int index = 0; index < menu.getMenu().getCount(); index++) {
                    // Hit-tests each row: its top is the menu top plus index rows, raised by half
                    // the gap between row height and font height. With top 50, row height 20 and
                    // font height 14, row 2 starts at 87. A tap on the selected row confirms it,
                    // while a tap elsewhere only moves the selection, so confirming takes two
                    // taps.
                    if (!isTouchInRect(
                            menu.getMenu().getLeft(),
                            menu.getMenu().getTop() + index * menu.getMenu().getRowHeight()
                                    - (menu.getMenu().getRowHeight() - g.getFont().getHeight()) / 2,
                            menu.getMenu().getWidth(),
                            menu.getMenu().getRowHeight())) {
                        continue;
                    }

                    if (selectedIndex == index) {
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

                // Up and down wrap around the three entries: up from 0 goes to 2, and down from 2
                // goes back to 0.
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
                // A nonzero result from the first drag check scrolls the list up one row, and from
                // the second scrolls it down one row. Touch hit-testing runs only on frames with
                // neither.
                if (getDragDeltaY(32, 56, 176, 208) != 0) {
                    menu.getInfoPanel().setTopIndex(menu.getInfoPanel().getTopIndex() - 1);
                } else if (getDragDeltaYReverse(32, 56, 176, 208) != 0) {
                    menu.getInfoPanel().setTopIndex(menu.getInfoPanel().getTopIndex() + 1);
                } else {
                    int rows;
                    // Only rows that exist and are visible are hit-tested: the smaller of the
                    // count and the visible rows.
                    if (menu.getInfoPanel().getCount() > menu.getInfoPanel().getVisibleRows()) {
                        rows = menu.getInfoPanel().getVisibleRows();
                    } else {
                        rows = menu.getInfoPanel().getCount();
                    }

                    for (int index = 0; index < rows; index++) {
                        if (!isTouchInRect(
                                menu.getInfoPanel().getLeft(),
                                menu.getInfoPanel().getTop() + index * menu.getInfoPanel().getRowHeight()
                                        - (menu.getInfoPanel().getRowHeight() - g.getFont().getHeight()) / 2,
                                menu.getInfoPanel().getWidth(),
                                menu.getInfoPanel().getRowHeight())) {
                            continue;
                        }

                        if (selectedIndex == menu.getInfoPanel().getTopIndex() + index) {
                            onGoodsSelect();
                        }

                        // Indices here are absolute, topIndex plus the visible row, so the second
                        // visible row with topIndex 4 gives 5.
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

                // Unlike mode 0, keys clamp at both ends of the goods list instead of wrapping.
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
                    // The hero must afford cost times quantity. Gold is taken only after addItem
                    // succeeds, so a failed add costs nothing. Every outcome shows a message and
                    // returns to mode 1, which resets the quantity and selection.
                    if (game.getScene().getHero().getGold() >= selectedItem.getCost() * quantity) {
                        boolean added = false;
                        if (game.getScene().getHero().addItem(selectedItem, quantity)) {
                            added = true;
                            long total = selectedItem.getCost() * quantity;
                            game.getScene().getHero().removeGold(total);
                        }

                        if (added) {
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

                // Quantity wraps: decreasing from 1 jumps to 99, and increasing from 99 returns to
                // 1. The total price is recomputed after each step.
                if (InputState.wasKeyPressed(65792) || isTouchInRect(127, 122, 10, 10)) {
                    if (quantity > 1) {
                        quantity--;
                    } else {
                        quantity = 99;
                    }

                    menu.setTotalPrice(selectedItem.getCost() * quantity);
                    break;
                }

                if (InputState.wasKeyPressed(132096) || isTouchInRect(147, 122, 10, 10)) {
                    if (quantity < 99) {
                        quantity++;
                    } else {
                        quantity = 1;
                    }

                    menu.setTotalPrice(selectedItem.getCost() * quantity);
                    break;
                }
                break;
            }

            case 3:
            case 4:
            case 5:
                // After 1000 in summed frame deltas these modes return to 1; modes 8 and 9 below
                // do the same but return to 6.
                timer += deltaTime;
                if (timer >= 1000) {
                    timer = 0;
                    setMode((byte) 1);
                }

                break;

            case 6: {
                GameMenuScreen gameMenu = GameScene.refreshData().getGameMenu();
                // Two levels. Without a cursor, the keys switch tabs, confirm enters the item grid
                // at index 0, and back leaves the shop. With a cursor, they move in the grid,
                // confirm starts a sale, and back returns to the tab level.
                if (gameMenu.hasCursor) {
                    if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()) {
                        startSell();
                    } else if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
                        gameMenu.hasCursor = false;
                    } else {
                        gameMenu.moveCursorGrid();
                    }
                } else {
                    if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()) {
                        gameMenu.hasCursor = true;
                        gameMenu.cursorIndex = 0;
                        gameMenu.showSelectedInfo();
                    } else if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
                        running = false;
                        gameMenu.setHint("");
                    } else {
                        gameMenu.moveTab();
                    }
                }
                break;
            }

            case 7: {
                GameMenuScreen gameMenu = GameScene.refreshData().getGameMenu();
                if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()
                        || isTouchInRect(64, 162, 40, 20)) {
                    Item item = gameMenu.getItemAt(gameMenu.cursorIndex);
                    // A sale needs a positive quantity and a disposable item. It pays half the
                    // cost per unit with the integer division done first, so an item costing 15
                    // sold three times gives 7 × 3 = 21. The quantity is zeroed after every
                    // attempt.
                    if (gameMenu.quantity > 0) {
                        if (item.isDisposable()) {
                            gameMenu.removeSelected();
                            // The item is removed before gold is added and the menu data
                            // refreshed. The price line then shows the newly selected item, or 0
                            // if none remains.
                            game.getScene().getHero().addGold((long) (item.getCost() / 2 * gameMenu.quantity));
                            gameMenu.refreshData();
                            showMessage(" Bán thành công!");
                            if (gameMenu.getSelectedItem() != null) {
                                menu.setTotalPrice(gameMenu.getSelectedItem().getCost() / 2 * gameMenu.quantity);
                            } else {
                                menu.setTotalPrice(0);
                            }
                            setMode((byte) 6);
                        } else {
                            showMessage("Vật không thể bán!");
                            setMode((byte) 6);
                        }
                        gameMenu.quantity = 0;
                    }
                    break;
                }

                if (InputState.wasKeyPressed(2) || isRightButtonTapped()
                        || isTouchInRect(144, 162, 40, 20)) {
                    setMode((byte) 6);
                    gameMenu.quantity = 0;
                    break;
                }

                if (isTouchInRect(127, 112, 10, 10)) {
                    gameMenu.decQuantity();
                    menu.setTotalPrice(gameMenu.getSelectedItem().getCost() / 2 * gameMenu.quantity);
                    break;
                }

                if (isTouchInRect(147, 112, 10, 10)) {
                    gameMenu.incQuantity();
                    menu.setTotalPrice(gameMenu.getSelectedItem().getCost() / 2 * gameMenu.quantity);
                    break;
                }

                // Other input goes to the menu's own quantity handling; the price is recomputed
                // only when that returns true.
                if (gameMenu.adjustQuantity()) {
                    menu.setTotalPrice(gameMenu.getSelectedItem().getCost() / 2 * gameMenu.quantity);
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

        // Runs after input handling in every mode: the world is painted first and the painter on
        // top, so the shop widgets cover the world.
        GameScene.refreshData().paintWorld();
        updatePainter(deltaTime);
        drawPainter();
    }

    public final void loop() {
        // The HUD stays hidden for the whole loop. It is restored only after the menu leaves the
        // painter and the input is reset.
        game.scene.hideHud();
        painter.add(menu);
        running = true;
        while (running) {
            int elapsed = beginFrame();
            game.endFrame();
            paintLayer(graphics, elapsed);
            endFrame();
        }

        painter.remove(menu);
        resetInput();
        game.scene.showHud();
    }

    /**
     * Needs enter to have created menu. Prints each item's title to standard output, blocks inside
     * loop until the shop closes, then drops the item, array and bundle references.
     */
    public final void openShop(byte shopType) {
        goods = GameDatabase.getInstance().getShop((short) shopType);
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

    /**
     * Every mode change resets the selection to 0 and the quantity to 1. Mode 2 reads
     * selectedItem, so it must be set before switching there, as onGoodsSelect does.
     */
    public final void setMode(byte newMode) {
        mode = newMode;
        selectedIndex = 0;
        quantity = 1;
        menu.setState(mode);
        if (mode == 2) {
            menu.setTotalPrice(selectedItem.getCost() * quantity);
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

    /**
     * Does nothing when the grid cell under the cursor is empty. Otherwise it opens sale mode 7
     * and shows half the selected item's cost times the game menu's quantity.
     */
    public final void startSell() {
        GameMenuScreen gameMenu = GameScene.refreshData().getGameMenu();
        Item selected = gameMenu.getItemAt(gameMenu.cursorIndex);
        if (selected != null) {
            setMode((byte) 7);
            menu.setTotalPrice(gameMenu.getSelectedItem().getCost() / 2 * gameMenu.quantity);
        }
    }

    /**
     * Blocks in its own frame loop until confirm or a tap arrives while the dialog reports
     * settled, so input before it settles is ignored. The local running shadows the field, so
     * closing the message does not end the shop loop.
     */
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

            GameScene.refreshData().paintWorld();
            updatePainter(deltaT);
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
