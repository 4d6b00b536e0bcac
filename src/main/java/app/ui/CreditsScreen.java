/*
 * Shows a fixed caret-separated text in a scrollable panel until one key test or a tap on either
 * soft button closes it. enter builds the panel and must run before loop, which adds it to the
 * shared painter, draws it each frame and then removes it. exit releases the panel, so enter is
 * needed again before the next loop.
 */
package app.ui;

import app.splash.Screen;
import main.InputState;
import ui2.OutlineText;
import ui2.ScrollList;
import ui2.UiDrawer;

public final class CreditsScreen extends Screen {
    private ScrollList creditsPanel;

    public CreditsScreen(InputState input) {
        super(input);
    }

    public final void loop() {
        painter.add(creditsPanel);
        boolean running = true;
        while (running) {
            int dt = beginFrame();
            game.endFrame();
            if (InputState.wasKeyPressed(262659) || isLeftButtonTapped() || isRightButtonTapped()) {
                running = false;
            }
            updatePainter(dt);
            clearScreen();
            drawPainter();
            UiDrawer.drawActionButtons(graphics, 1, 320, 238, UiDrawer.actionLabels);
            endFrame();
        }
        resetInput();
        painter.remove(creditsPanel);
    }

    public final void enter() {
        super.enter();
        String credits = "Tên trò chơi: Tiểu Hoàng Đế^Nhà phát hành: Sample Studio^Điện thoại hỗ trợ: 012-3456789^Website: studio.example";
        creditsPanel = new ScrollList(20, 40, 200, 240);
        creditsPanel.setAlign(1, 16);
        creditsPanel.setText(credits);
        // Characters per line are the 200-pixel panel width divided by the font's character width,
        // cast to byte: a character width of 8 gives 25.
        creditsPanel.setFormat((byte) (200 / OutlineText.charWidth), OutlineText.fontHeight);
    }

    public final void exit() {
        super.exit();
        creditsPanel.release();
        creditsPanel = null;
    }
}
