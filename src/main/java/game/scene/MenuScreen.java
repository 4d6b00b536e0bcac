/*
 * Shows a modal vertical menu over the repainted game world and returns the chosen row.
 * showFiveChoices and showSixChoices drop null, empty and "0" strings, size the ItemList and
 * centre it on a 240x320 screen, then call loop. loop runs until a row is confirmed or the menu is
 * cancelled. The result is the index among the kept items, not the argument position, or 100 when
 * cancelled or when no item is kept. enter must run first to create menuList and items, and exit
 * releases them.
 */
package game.scene;

import app.splash.Screen;
import ui2.ItemList;
import ui2.OutlineText;
import ui2.UiDrawer;

import javax.microedition.lcdui.Graphics;

import main.InputState;

public final class MenuScreen extends Screen {
    private ItemList menuList;
    private byte itemCount = 0;
    private byte selectedIndex = 0;
    private String[] items;
    private int result;

    public MenuScreen(InputState inputState) {
        super(inputState);
    }

    public void enter() {
        super.enter();

        int cx = 240 / 2;
        int cy = 320 / 2;

        itemCount = 0;
        int rowHeight = OutlineText.fontHeight;

        items = new String[5];
        for (int i = 0; i < 5; ++i)
            items[i] = "";

        // Box six characters wide and five rows high. The show methods replace this layout to fit
        // the items actually shown.
        int boxWidth = OutlineText.charWidth * 6;
        int boxHeight = rowHeight * 5;
        int left = cx - boxWidth / 2;
        int top = cy - boxHeight / 2;

        menuList = new ItemList(left, top, boxWidth, boxHeight);
        menuList.setStyle((byte)5, 0xffffff, false);
        menuList.select((byte)0);
    }

    public void exit() {
        super.exit();

        menuList.release();
        menuList = null;

        for (int i = 0; i < 5; ++i)
            items[i] = null;

        items = null;
    }

    public void paint(Graphics g) {
    }

    public void loop() {
        game.scene.hideHud();
        boolean running = true;

        while (running) {
            int ticks = super.beginFrame();
            game.endFrame();

            for (int i = 0; i < menuList.getCount(); ++i) {
                // Hit box for row i is shifted up by half the gap between row height and font
                // height. With rowHeight = fontHeight + 4, it starts 2 pixels above the row.
                if (isTouchInRect(menuList.getLeft(), menuList.getTop() + i * menuList.getRowHeight() - (menuList.getRowHeight() - graphics.getFont().getHeight()) / 2,
                        menuList.getWidth(), menuList.getRowHeight())) {
                    // A first tap on a row only selects it, and a second tap on the same row
                    // confirms it. break leaves only the row scan, so this frame is still painted
                    // before the while loop ends.
                    if (selectedIndex == i) {
                        // 선택된 항목을 다시 누르면 결정
                        result = selectedIndex;
                        resetInput();
                        running = false;
                        break;
                    } else {
                        selectedIndex = (byte)i;
                        menuList.select(selectedIndex);
                    }
                }
            }

            if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()) {
                result = selectedIndex;
                resetInput();
                // This break leaves the while loop at once, skipping the rest of the frame.
                break;
            } else if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
                result = 100;
                resetInput();
                break;
            }

            else if (InputState.wasKeyPressed(16448)) {
                // selectedIndex is a signed byte, so decrementing from 0 gives -1, which wraps to
                // the last row.
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = (byte)(itemCount - 1);
                }
                menuList.select(selectedIndex);
            } else if (InputState.wasKeyPressed(36864)) {
                ++selectedIndex;
                if (selectedIndex >= itemCount)
                    selectedIndex = 0;

                menuList.select(selectedIndex);
            }

            // The world, painter and action buttons are drawn before the menu each frame, so the
            // list appears on top.
            GameScene.refreshData().paintWorld();
            super.updatePainter(ticks);
            super.drawPainter();

            UiDrawer.drawActionButtons(graphics, 1, 320, 238, UiDrawer.actionLabels);

            menuList.paint(graphics);

            super.endFrame();
        }

        resetInput();
        game.scene.showHud();
    }

    public int showFiveChoices(String item1, String item2, String item3, String item4, String item5) {
        result = 100;
        itemCount = 0;
        selectedIndex = 0;

        String[] tempList = new String[5];
        tempList[0] = item1;
        tempList[1] = item2;
        tempList[2] = item3;
        tempList[3] = item4;
        tempList[4] = item5;

        for (int i = 0; i < 5; ++i) {
            // Kept items are packed to the front, so with arguments ("A", "", "B", null, "C") a
            // confirm on "C" returns 2.
            if (tempList[i] != null && !tempList[i].equals("") && !tempList[i].equals("0")) {
                items[itemCount] = tempList[i];
                itemCount++;
            }
        }

        if (itemCount != 0) {
            // Four pixels of padding per row. For instance, with fontHeight 16 and three items,
            // the box is 60 tall and its top is 160-30=130.
            int rowHeight = OutlineText.fontHeight + 4;
            int boxWidth = OutlineText.charWidth * 6;
            int boxHeight = rowHeight * itemCount;
            int left = 240 / 2 - boxWidth / 2;
            int top = 320 / 2 - boxHeight / 2;

            menuList.setBounds(left, top, boxWidth, boxHeight);
            menuList.setStyle(itemCount, 0xffffff, false);
            menuList.setTextItems(items);
            menuList.setHighlighted(true);

            menuList.select(selectedIndex);

            loop();

            return result;
        } else {
            return result;
        }
    }

    public int showSixChoices(String option1, String option2, String option3, String option4, String option5, String option6) {
        // A new six-slot array replaces the five-slot one from enter, and later calls keep using
        // it.
        items = new String[6];

        result = 100;
        itemCount = 0;
        selectedIndex = 0;

        String[] tempList = new String[6];
        tempList[0] = option1;
        tempList[1] = option2;
        tempList[2] = option3;
        tempList[3] = option4;
        tempList[4] = option5;
        tempList[5] = option6;

        int maxWidth = 0;
        for (int i = 0; i < 6; ++i) {
            if (tempList[i] != null && !tempList[i].equals("") && !tempList[i].equals("0")) {
                items[itemCount++] = tempList[i];
                // Box width is the widest kept string plus 10. A widest string of 80 pixels gives
                // a box 90 wide, with left = 120-45 = 75.
                int width = OutlineText.font.stringWidth(tempList[i]) + 10;

                if (width > maxWidth)
                    maxWidth = width;
            }
        }

        if (itemCount != 0) {
            int rowHeight = OutlineText.fontHeight + 4;
            int boxWidth = maxWidth;
            int boxHeight = rowHeight * itemCount;
            int left = 240 / 2 - boxWidth / 2;
            int top = 320 / 2 - boxHeight / 2;

            menuList.setBounds(left, top, boxWidth, boxHeight);
            menuList.setStyle(itemCount, 0xffffff, false);
            menuList.setTextItems(items);
            menuList.setHighlighted(true);

            menuList.select(selectedIndex);
            loop();

            return result;
        } else {
            return result;
        }
    }
}
