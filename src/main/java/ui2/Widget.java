/*
 * Base for screen widgets, holding bounds, an optional background image, fill colors and a kind
 * code that subclasses set in their constructors. Subclasses implement paint and may call
 * paintBackground. That method fills the bounds with either a solid fillColor or a left-to-right
 * gradient, then draws the image. A negative color means no fill.
 */
package ui2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget {
    int left;
    int top;
    int width;
    int height;
    Image background;
    byte anchorX;
    byte anchorY;
    int kind;
    int fillColor = -1;

    /**
     * Stays -1 unless set elsewhere, which keeps paintBackground on the solid-fill path.
     */
    int fillColorEnd = -1;

    public Widget(int x, int y, int w, int h) {
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;

        this.anchorX = 0;
        this.anchorY = 0;
    }

    public void setPosition(int x, int y) {
        this.left = x;
        this.top = y;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * The color argument also replaces fillColor, so passing -1 turns the solid fill off.
     */
    public void setBackground(Image img, int color) {
        this.background = img;

        this.fillColor = color;
    }

    public int getKind() {
        return this.kind;
    }

    public void paintBackground(Graphics g) {
        int r1;
        int g1;
        int b1;
        int r2;
        int g2;
        int b2;
        int i;
        // Horizontal gradient from fillColor to fillColorEnd
        if (this.fillColor >= 0 && this.fillColorEnd >= 0 && this.fillColor != this.fillColorEnd) {
            r1 = this.fillColor >>> 16 & 0xFF;
            g1 = this.fillColor >>> 8 & 0xFF;
            b1 = this.fillColor & 0xFF;
            r2 = this.fillColorEnd >>> 16 & 0xFF;
            g2 = this.fillColorEnd >>> 8 & 0xFF;
            b2 = this.fillColorEnd & 0xFF;
            // Channel deltas may be negative. Column i gets start + delta*i/width, so red 0 to 255
            // across width 100 gives 127 at column 50.
            r2 -= r1;
            g2 -= g1;
            b2 -= b1;
            for (i = 0; i < this.width; i++) {
                g.setColor(r1 + r2 * i / this.width, g1 + g2 * i / this.width, b1 + b2 * i / this.width);
                g.fillRect(this.left + i, this.top, 1, this.height);
            }
        } else if (this.fillColor >= 0) {
            g.setColor(this.fillColor);
            g.fillRect(this.left, this.top, this.width, this.height);
        }
        if (this.background != null) {
            // Anchor 20 is TOP|LEFT, placing the image's top-left corner at the widget's corner.
            g.drawImage(this.background, this.left, this.top, 20);
        }
    }

    public int getLeft() {
        return this.left;
    }

    public int getTop() {
        return this.top;
    }

    public abstract void paint(Graphics g);

    /**
     * Subclasses override this, call super, and then clear their own references.
     */
    public void release() {
        this.background = null;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
