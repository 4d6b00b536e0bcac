package ui2;

import javax.microedition.lcdui.Graphics;

/**
 * A label that horizontally scrolls text when it exceeds the widget width.
 */
public final class MarqueeLabel
        extends TextLabel implements Scrollable {

    /** Current pixel offset of the text within the scroll cycle. */
    private int scrollOffset = 0;

    /** Cached rendered text width computed by {@link #setText}. */
    private int textWidth;

    /**
     * Creates a marquee label at a fixed position.
     *
     * @param x      ignored; the label is placed at x 45
     * @param y      ignored; the label is placed at y 224
     * @param width  suggested outer width (actual display width is {@code width - 2})
     * @param height vertical extent
     */
    public MarqueeLabel(int x, int y, int width, int height) {
        // The x and y arguments are ignored. The label sits at fixed coordinates, and setBounds
        // then moves it one pixel right and makes it two pixels narrower.
        super(44, 224, width, height);
        setBounds(45, 224, width - 2, height);
        this.kind = 79;
    }

    /** {@inheritDoc} Recalculates text width and resets the scroll offset. */
    public final void setText(String text) {
        this.text = text;
        // The width is cached so scroll doesn't measure the string each tick. The text must be
        // non-null, because Font.stringWidth rejects null.
        this.textWidth = OutlineText.font.stringWidth(text);
        this.scrollOffset = 0;
    }

    /**
     * Scrolls the text by one pixel each call, wrapping when fully off-screen.
     *
     * @param tick ignored
     */
    public final void scroll(int tick) {
        // Text that fits the width never moves.
        if (this.textWidth > this.width) {
            this.scrollOffset--;
            // Once the text has fully left on the left, it restarts at the right edge. For
            // example, with width 100 and text 150 wide, the offset runs from 0 to −150 and then
            // jumps to 100.
            if (this.scrollOffset <= -this.textWidth) {
                this.scrollOffset = this.width;
            }
        }
    }

    /**
     * Renders the panel border, the optional fill and background image,
     * and the scrolling text.
     *
     * @param g the graphics context to draw into
     */
    public final void paint(Graphics g) {
        // The border is centered vertically within a 20-pixel band starting at top.
        UiDrawer.drawPanelBorder(g, this.left - 2,
                this.top + (20 - this.height) / 2,
                this.width + 4, this.height, false);

        g.setClip(this.left, this.top, this.width, this.height);

        if (this.fillColor >= 0) {
            g.setColor(this.fillColor);
            g.fillRect(this.left, this.top, this.width, this.height);
        }
        if (this.background != null) {
            g.drawImage(this.background, this.left, this.top, 20);
        }
        if (this.text != null) {
            g.setColor(this.textColor);
            g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);

            if (this.outlineColor >= 0) {
                OutlineText.drawOutlinedString(g, this.text, this.textColor, this.outlineColor,
                        this.boxX + this.scrollOffset, this.boxY, 20);
            } else {
                g.drawString(this.text, this.boxX + this.scrollOffset,
                        this.boxY, 20);
            }
        }

        // The full 240×320 screen clip is restored for whatever paints next.
        g.setClip(0, 0, 240, 320);
    }
}
