/*
 * Shows the control help text in a scrollable panel that one key test or a tap on either soft
 * button closes. enter builds the panel from the help text field and must come before loop. loop
 * adds the panel to the shared painter, runs the frame loop and then removes it. exit releases the
 * panel and clears the reference.
 */
package app.ui;

import app.splash.Screen;
import main.InputState;
import ui2.OutlineText;
import ui2.ScrollList;
import ui2.UiDrawer;

public final class HelpScreen extends Screen {
    private ScrollList textPanel;
    private String helpText = "Các phím mũi tên/ phím số 2: nhảy^ hướng xuống dưới/ phím số 8: sang trái/phím số 4: sang phải/phím số 6 : phím giữa 5: phím tắt ^*#79: Sử dụng các kỹ năng và đạo cụ ^0: xem bản đồ to^Phims bên trái: Menu/Chấp nhận ^ Phím bên phải: Quay lại.";

    public HelpScreen(InputState input) {
        super(input);
    }

    public final void loop() {
        painter.add(textPanel);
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
        painter.remove(textPanel);
    }

    public final void enter() {
        super.enter();
        textPanel = new ScrollList(20, 30, 200, 260);
        textPanel.setAlign(4, 16);
        textPanel.setText(helpText);
        // The characters per line are 200 divided by the font's character width, so a character
        // width of 10 gives 20.
        textPanel.setFormat((byte) (200 / OutlineText.charWidth), OutlineText.fontHeight);
    }

    public final void exit() {
        super.exit();
        textPanel.release();
        textPanel = null;
    }
}
