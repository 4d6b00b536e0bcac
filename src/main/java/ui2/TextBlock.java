package ui2;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A TextLabel subclass that wraps text to a fixed pixel width and renders
 * two or more lines (single-line text delegates to the superclass).
 */
public class TextBlock
        extends TextLabel {

    /** Pre-split lines ready for drawing. Null when no text is set. */
    String[] lines;

    /** Wrap width in character units. Converted to pixels via {@code OutlineText.charWidth}. */
    private byte widthUnits;

    /** Fixed line height in pixels for the multi-line layout path. */
    byte lineHeight;

    /**
     * Creates a text block with the given bounds and default zero-format settings.
     *
     * @param x      initial left edge
     * @param y      initial top edge
     * @param width  initial width in pixels
     * @param height initial height in pixels
     */
    public TextBlock(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.kind = 6;

        this.widthUnits = 0;
        this.lineHeight = 0;
    }

    /** {@inheritDoc} Also nulls all pre-split line strings. */
    public void release() {
        super.release();
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; i++) {
                this.lines[i] = null;
            }
            this.lines = null;
        }
    }

    /** {@inheritDoc} Re-splits text using the current line-width format. */
    public void setText(String text) {
        super.setText(text);
        // '^' forces a break. While widthUnits is 0, lines stays null until setFormat gives a
        // width.
        this.lines = wrapText(text, '^', this.widthUnits);
    }

    /**
     * Applies a new line-wrap format and re-wraps the existing text.
     *
     * @param newWidthUnits wrap width in character units; 0 keeps current value
     * @param newLineHeight pixel height per row; 0 keeps current value
     */
    public final void setFormat(byte newWidthUnits, byte newLineHeight) {
        // Zero or negative values keep the current setting. The text is always re-wrapped, so this
        // can also follow setText.
        if (newWidthUnits > 0) {
            this.widthUnits = newWidthUnits;
        }
        if (newLineHeight > 0) {
            this.lineHeight = newLineHeight;
        }
        this.lines = wrapText(this.text, '^', this.widthUnits);
    }

    /**
     * Renders the text block with background fill, optional image, clip,
     * per-line vertical stack, and horizontal alignment support. Falls back
     * to the base TextLabel renderer when there are fewer than two lines or
     * no line height is set.
     *
     * @param g the graphics context to draw into
     */
    public void paint(Graphics g) {
        // Single-line text and an unset line height use the TextLabel path.
        if ((this.lines == null) || (this.lineHeight <= 0) || (this.lines.length < 2)) {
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
        // Overflowing text and TOP alignment (16) start at the box top. Anything else is centered.
        // For example, box 100 with 3 lines of 20 gives 20.
        if (this.lineHeight * this.lines.length > this.boxHeight)
            yOffset = 0;
        else if (this.verticalAlign == 16)
            yOffset = 0;
        else {
            yOffset = (this.boxHeight - this.lineHeight * this.lines.length) / 2;
        }

        int xOffset;
        if (this.horizontalAlign == 8)
            xOffset = this.boxWidth;
        else if (this.horizontalAlign == 1)
            xOffset = this.boxWidth / 2;
        else {
            xOffset = 0;
        }

        for (int i = 0; i < this.lines.length; i++) {
            if (this.lines[i] != null) {
                if (this.outlineColor >= 0) {
                    OutlineText.drawOutlinedString(g, this.lines[i], this.textColor, this.outlineColor,
                            this.boxX + xOffset, this.boxY + yOffset + i * this.lineHeight,
                            this.horizontalAlign | 0x10);
                } else {
                    g.drawString(this.lines[i], this.boxX + xOffset, this.boxY + yOffset + i * this.lineHeight,
                            this.horizontalAlign | 0x10);
                }
            }
        }
    }

    /**
     * Wraps {@code text} at character positions where either the explicit
     * {@code separator} appears or the accumulated pixel width exceeds
     * {@code unitWidth × OutlineText.charWidth}.
     *
     * @param text        the raw text to wrap
     * @param separator   character that forces a line break at that position
     * @param unitWidth   wrap threshold in character units
     * @return array of wrapped lines, or {@code null} if input is degenerate
     */
    private static String[] wrapText(String text, char separator, int unitWidth) {
        // The threshold is a pixel width. For example, 10 units with charWidth 6 gives 60 pixels.
        // Null text or a zero threshold yields null rather than an empty array.
        int threshold = unitWidth * OutlineText.charWidth;
        if ((text == null) || (threshold <= 0)) {
            return null;
        }

        Vector buffer = new Vector();
        int start = 0;
        int i = 0;
        for (; i < text.length(); i++) {
            // The candidate includes the current character, so a line breaks before the character
            // that would overflow.
            String candidate = text.substring(start, i + 1);
            // The separator itself is dropped. Two separators in a row produce an empty line.
            if (text.charAt(i) == separator) {
                buffer.addElement(text.substring(start, i));
                start = i + 1;
            } else if (OutlineText.font.stringWidth(candidate) > threshold) {
                buffer.addElement(text.substring(start, i));
                // The overflowing character starts the next line. A single character wider than
                // the threshold adds an empty line first.
                start = i;
            }
            // The rest is added at the last character. A trailing separator leaves start past the
            // end, so no empty last line is added. Empty text yields an empty array.
            if ((i == text.length() - 1) && (start <= i)) {
                buffer.addElement(text.substring(start));
            }
        }

        String[] result = new String[buffer.size()];
        Enumeration en = buffer.elements();
        i = 0;
        while (en.hasMoreElements()) {
            result[i] = ((String) en.nextElement());
            i++;
        }

        return result;
    }
}
