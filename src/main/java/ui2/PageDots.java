package ui2;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontally centered row of pagination dots (GameView variant).
 */
public final class PageDots extends GameView {

    /** Number of dots to render. */
    public int count = 1;

    /**
     * Creates a pagination dot indicator using fixed 20×20 pixel slot size.
     *
     * @param x      ignored
     * @param y      ignored
     * @param width  ignored
     * @param height ignored
     */
    public PageDots(int x, int y, int width, int height) {
        super(210, 300, 20, 20);
        this.kind = 75;
    }

    /**
     * Renders the dots centered horizontally on the left edge, one slot width apart.
     *
     * @param g the graphics context to draw into
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Half the row's width is subtracted so the dots center on left. For example, width 20 and
        // count 3 give dot centers at left − 20, left and left + 20.
        int startX = this.width * this.count / 2;
        for (int i = 0; i < this.count; i++) {
            view.paint(g, this.left - startX + i * this.width + this.width / 2, this.top);
        }
    }
}
