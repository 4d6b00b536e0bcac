/*
 * Draws a fixed-position rectangle, filled then outlined with a one-pixel border, skipping either
 * part whose color is negative.
 */
package ui2;

import javax.microedition.lcdui.Graphics;

public final class ColorBox extends Widget {

    private int borderColor = 9139260;

    private int fillColor2 = 0;

    public ColorBox(int x, int y, int w, int h, int color1, int color2) {
        // Every constructor argument is ignored, so the box always sits at (0,120) with size
        // 240×80.
        super(0, 120, 240, 80);

        this.kind = 14;
    }

    public final void paint(Graphics g) {
        g.setClip(this.left, this.top, this.width, this.height);

        if (this.fillColor2 >= 0) {
            g.setColor(this.fillColor2);
            g.fillRect(this.left, this.top, this.width, this.height);
        }

        if (this.borderColor >= 0) {
            g.setColor(this.borderColor);
            // Width and height minus one keep the outline inside the clip set above.
            g.drawRect(this.left, this.top, this.width - 1, this.height - 1);
        }
    }
}
