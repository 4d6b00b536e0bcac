/*
 * Plays a TypingDialog over the scene. enter() builds it, loop() adds it to the painter and runs
 * frames until the dialog reports done, then removes it and restores the HUD, and exit() releases
 * it.
 */
package game.scene;

import app.splash.Screen;

public final class Tutorial extends Screen {
    public ui2.TypingDialog dialog;

    public Tutorial(main.InputState input) {
        super(input);
    }

    public final void enter() {
        super.enter();
        // Insets by two glyph widths on each side: a charWidth of 6 gives x 12 and width 216.
        dialog = new ui2.TypingDialog(ui2.OutlineText.charWidth << 1, 50, 
            240 - (ui2.OutlineText.charWidth << 2), 220);
        dialog.setOutlineColor(0xff0000);
        dialog.setTextColor(0xffffff);
        dialog.showMessage("");
        dialog.scroll((byte) 3);
    }

    public final void exit() {
        super.exit();
        dialog.release();
        dialog = null;
    }

    public final void loop() {
        GameScene.refreshData().hideHud();

        painter.add(dialog);
        while (true) {
            int elapsed = beginFrame();
            game.endFrame();
            if (dialog.isDone()) {
                resetInput();
                painter.remove(dialog);
                resetInput();
                GameScene.refreshData().showHud();
                return;
            }
            updatePainter(elapsed);
            drawPainter();
            endFrame();
        }
    }
}
