/*
 * Provides the shared frame for full-screen menus: show runs enter, the subclass loop and exit in
 * that order. enter fetches the canvas Graphics and the text renderer, and exit drops both and
 * resets the canvas timer. Inside loop, a subclass brackets each frame with beginFrame and
 * endFrame, which drive the canvas tick, wait and redraw and reapply the outline font. The hit
 * tests read touch coordinates kept in InputState, treat a pair of (0, 0) as no touch, and assume
 * a 240 by 320 screen.
 */
package app.splash;

import main.GameCanvas;
import main.InputState;

import ui2.ComponentList;
import ui2.OutlineText;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public InputState game;
    public Graphics graphics;
    /**
     * Only assigned in enter, so drawPainter and updatePainter need enter to have run first, and
     * they fail once exit sets this to null.
     */
    public ComponentList painter;

    public Screen(InputState game) {
        this.game = game;
    }

    public void enter() {
        this.graphics = GameCanvas.getGraphics();
        this.painter = this.game.getTextRenderer().getRenderer();
    }

    public void exit() {
        this.painter = null;
        this.graphics = null;
        GameCanvas.instance.resetTimer();
    }

    /**
     * Final so every screen keeps the enter, loop, exit order; loop blocks until the subclass ends
     * it, so exit runs only once the screen is done.
     */
    public final void show() {
        enter();
        loop();
        exit();
    }

    public abstract void loop();

    public void paint(Graphics g) {
    }

    public void paintLayer(Graphics g, int ticks) {
    }

    public final void setProgress(byte progress) {
        this.game.showProgress(progress);
    }

    /**
     * Fetches graphics again each frame because the canvas may hand back a different or null
     * object, and returns the canvas tick narrowed to int.
     */
    public final int beginFrame() {
        this.graphics = GameCanvas.getGraphics();
        if (this.graphics != null) {
            this.graphics.setFont(OutlineText.font);
        }
        return (int) GameCanvas.instance.tick();
    }

    public final void endFrame() {
        GameCanvas.instance.waitFrame();
        GameCanvas.instance.redraw();
        if (this.graphics != null) {
            this.graphics.setFont(OutlineText.font);
        }
    }

    public final void resetInput() {
        InputState.clearCombo();
        InputState.resetFrameKeys();
        this.game.resetInput();
        if (this.graphics != null) {
            this.graphics.setFont(OutlineText.font);
        }
    }

    public final void drawPainter() {
        this.painter.draw(this.graphics);
    }

    public final void clearScreen() {
        this.graphics.setColor(0);
        this.graphics.setClip(0, 0, 240, 320);
        this.graphics.fillRect(0, 0, 240, 320);
    }

    public final void updatePainter(int ticks) {
        this.painter.update(ticks);
    }

    /**
     * Strict bounds leave the edges out: for the right-button rectangle (200, 300, 40, 20), a
     * touch counts only for x from 201 to 239 and y from 301 to 319.
     */
    public final boolean isTouchInRect(int x, int y, int w, int h) {
        int tx = this.game.prevTouchX;
        int ty = this.game.prevTouchY;
        return tx > x && tx < x + w && ty > y && ty < y + h;
    }

    public final boolean isHeldInRect(int x, int y, int w, int h) {
        int ax = this.game.anchorX;
        int ay = this.game.anchorY;
        return ax > x && ax < x + w && ay > y && ay < y + h;
    }

    public final int getDragDeltaX(int x, int y, int w, int h) {
        int ox = this.game.olderTouchX;
        int oy = this.game.olderTouchY;
        int tx = this.game.prevTouchX;
        int ty = this.game.prevTouchY;
        // A sample at (0, 0) means no touch was recorded, so no drag is reported.
        if ((tx == 0 && ty == 0) || (ox == 0 && oy == 0)) {
            return 0;
        }
        if (tx <= x || tx >= x + w || ty <= y || ty >= y + h) {
            return 0;
        } else if (ox - tx <= 1) {
            return 0;
        } else {
            return tx - ox;
        }
    }

    /**
     * Reports downward movement inside the rectangle: with oy 100 and ty 105 it returns 5, while a
     * move of 1 pixel or less, or any upward move, returns 0.
     */
    public final int getDragDeltaY(int x, int y, int w, int h) {
        int ox = this.game.olderTouchX;
        int oy = this.game.olderTouchY;
        int tx = this.game.prevTouchX;
        int ty = this.game.prevTouchY;
        if ((tx == 0 && ty == 0) || (ox == 0 && oy == 0)) {
            return 0;
        }
        if (tx <= x || tx >= x + w || ty <= y || ty >= y + h) {
            return 0;
        } else if (ty - oy <= 1) {
            return 0;
        } else {
            return ty - oy;
        }
    }

    /**
     * Mirrors getDragDeltaY for upward movement: oy 105 and ty 100 give 5.
     */
    public final int getDragDeltaYReverse(int x, int y, int w, int h) {
        int ox = this.game.olderTouchX;
        int oy = this.game.olderTouchY;
        int tx = this.game.prevTouchX;
        int ty = this.game.prevTouchY;
        if ((tx == 0 && ty == 0) || (ox == 0 && oy == 0)) {
            return 0;
        }
        if (tx <= x || tx >= x + w || ty <= y || ty >= y + h) {
            return 0;
        } else if (oy - ty <= 1) {
            return 0;
        } else {
            return oy - ty;
        }
    }

    public final int getDragDeltaXReverse(int x, int y, int w, int h) {
        int ox = this.game.olderTouchX;
        int oy = this.game.olderTouchY;
        int tx = this.game.prevTouchX;
        int ty = this.game.prevTouchY;
        if ((tx == 0 && ty == 0) || (ox == 0 && oy == 0)) {
            return 0;
        }
        if (tx <= x || tx >= x + w || ty <= y || ty >= y + h) {
            return 0;
        } else if (tx - ox <= 1) {
            return 0;
        } else {
            return tx - ox;
        }
    }

    /**
     * The soft-key rectangles cover the bottom 20 rows, 40 pixels wide at the left and right
     * edges.
     */
    public final boolean isRightButtonTapped() {
        return isTouchInRect(200, 300, 40, 20);
    }

    public final boolean isLeftButtonTapped() {
        return isTouchInRect(0, 300, 40, 20);
    }

    public final boolean isScreenTapped() {
        return isTouchInRect(0, 0, 240, 320);
    }
}
