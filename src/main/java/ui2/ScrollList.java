package ui2;

import javax.microedition.lcdui.Graphics;

/**
 * A TextBlock subclass that draws pre-split lines starting from a scroll index,
 * with an additional pixel offset that wraps around when the text has scrolled out.
 */
public class ScrollList
        extends TextBlock {

    /** Index of the first line currently visible in the viewport. */
    int scrollIndex;

    /** Pixel offset used for wrap-around scrolling (negative = scrolled down). */
    private int scrollPos = 0;

    /**
     * Creates a scroll list with the given bounds.
     *
     * @param x      container left edge
     * @param y      container top edge
     * @param width  container width
     * @param height container height
     */
    public ScrollList(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.kind = 7;
    }

    /**
     * Renders a scrollable view of the wrapped lines starting at {@code scrollIndex},
     * with background fill, optional image, clip, and alignment support. Falls
     * back to the base TextBlock renderer when the text fits the viewport.
     *
     * @param g the graphics context to draw into
     */
    public void paint(Graphics g) {
        // This falls back when the lines fit the box. For example, boxHeight 60 and lineHeight 20
        // fit 3 lines.
        if ((this.lines == null) || (this.lineHeight <= 0) || (this.lines.length <= this.boxHeight / this.lineHeight)) {
            super.paint(g);

            return;
        }

        g.setClip(this.left, this.top, this.width, this.height);
        if (this.fillColor >= 0) {
            g.setColor(this.fillColor);
            g.fillRect(this.left, this.top, this.width, this.height);
        }
        if (this.background != null) {
            g.drawImage(this.background, this.left, this.top, 20);
        }
        g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        g.setColor(this.textColor);

        int yOffset;
        // Reaching here means more lines than fit, so this test always holds and yOffset is 0.
        if (this.lineHeight * this.lines.length > this.boxHeight)
            yOffset = 0;
        else if (this.verticalAlign == 16)
            yOffset = 0;
        else {
            yOffset = (this.boxHeight - this.lineHeight * this.lines.length) / 2;
        }

        int xOffset;
        // 8 and 1 are the Graphics RIGHT and HCENTER anchors. Each line adds TOP (0x10).
        if (this.horizontalAlign == 8)
            xOffset = this.boxWidth;
        else if (this.horizontalAlign == 1)
            xOffset = this.boxWidth / 2;
        else {
            xOffset = 0;
        }

        // Every line is drawn, shifted by scrollIndex rows and scrollPos pixels. Lines outside the
        // box are cut by the clip.
        for (int i = 0; i < this.lines.length; i++) {
            if (this.lines[i] != null) {
                if (this.outlineColor >= 0) {
                    OutlineText.drawOutlinedString(g, this.lines[i], this.textColor, this.outlineColor,
                            this.boxX + xOffset, this.boxY + yOffset + (i - this.scrollIndex) * this.lineHeight + this.scrollPos,
                            this.horizontalAlign | 0x10);
                } else {
                    g.drawString(this.lines[i], this.boxX + xOffset, this.boxY + yOffset + (i - this.scrollIndex) * this.lineHeight + this.scrollPos,
                            this.horizontalAlign | 0x10);
                }
            }
        }
    }

    /**
     * Scrolls the view upward by one pixel and wraps back to the bottom when fully scrolled.
     */
    public final void scrollUp() {
        // This uses the same fit test as paint, so text that fits never moves.
        if ((this.lines == null) || (this.lineHeight <= 0) || (this.lines.length <= this.boxHeight / this.lineHeight)) {
            return;
        }

        this.scrollPos -= 1;
        // This wraps once the whole text has passed above the box, then restarts at boxHeight so
        // the first line enters from the bottom. For example, 5 lines of 20 wrap below −100.
        if (this.scrollPos < -this.lineHeight * this.lines.length) {
            this.scrollPos = this.boxHeight;
        }
    }

    /**
     * Resets the pixel scroll offset to zero.
     */
    public final void resetScroll() {
        this.scrollPos = 0;
    }
}
