/*
 * Lets the player switch music on or off from a two-item list. enter builds the list one item
 * height above y 160 and two items tall. loop dims the list, adds it to the painter and reads
 * input each frame: one key test or a left tap applies the choice and closes, another key or a
 * right tap closes with no change, two keys cycle the selection, and touches inside two computed
 * rows pick an item. The choice is applied through the static MusicManager state.
 */
package app.ui;

import app.splash.Screen;
import main.InputState;
import sound2.MusicManager;
import ui2.ListView;
import ui2.OutlineText;
import ui2.UiDrawer;

public final class SoundScreen extends Screen {
    private ListView menu;
    /**
     * 0 means turn music on and 1 means turn it off; the cycling keys wrap it within 0..1.
     */
    private byte selectedIndex = 0;

    public SoundScreen(InputState input) {
        super(input);
    }

    public final void loop() {
        menu.setDimmed(10066329);
        menu.selectedColor = 16777215;
        painter.add(menu);
        int itemHeight = 10 + OutlineText.fontHeight;
        int textWidth = OutlineText.font.stringWidth("Bật âm thanh");
        boolean running = true;
        while (running) {
            int dt = beginFrame();
            game.endFrame();
            if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()) {
                // The choice acts only on a real change: turning on sets the flag and restarts the
                // current song looped, and turning off clears it and stops playback.
                if (selectedIndex == 0) {
                    if (!MusicManager.enabled) {
                        MusicManager.enabled = true;
                        MusicManager.play(MusicManager.currentSong, true);
                    }
                } else if (MusicManager.enabled) {
                    MusicManager.enabled = false;
                    MusicManager.stop();
                }
                running = false;
            } else if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
                running = false;
            } else if (InputState.wasKeyPressed(16448)) {
                ++selectedIndex;
                if (selectedIndex >= 2) {
                    selectedIndex = 0;
                }
                menu.setSelectedIndex(selectedIndex);
            } else if (InputState.wasKeyPressed(36864)) {
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 1;
                }
                menu.setSelectedIndex(selectedIndex);
            } else if (isTouchInRect(120 - textWidth / 2, 160 - itemHeight / 2 - itemHeight, textWidth, itemHeight)) {
                selectedIndex = 0;
                menu.setSelectedIndex(selectedIndex);
            } else if (isTouchInRect(120 - textWidth / 2, 160 - itemHeight / 2, textWidth, itemHeight)) {
                selectedIndex = 1;
                menu.setSelectedIndex(selectedIndex);
            }
            updatePainter(dt);
            clearScreen();
            drawPainter();
            UiDrawer.drawActionButtons(graphics, 1, 320, 238, UiDrawer.actionLabels);
            endFrame();
        }
        resetInput();
        painter.remove(menu);
    }

    public final void enter() {
        super.enter();
        int itemHeight = 10 + OutlineText.fontHeight;
        String[] items = new String[]{"Bật âm thanh", "Tắt âm thanh"};
        menu = new ListView(0, 160 - itemHeight, 240, itemHeight << 1);
        menu.setSelectedIndex((byte) 0);
        menu.setItems(items);
        menu.setup((byte) 3, 16777215, -1, null, null, false);
    }

    public final void exit() {
        super.exit();
        menu.release();
        menu = null;
    }
}
