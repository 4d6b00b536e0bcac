package ui2;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import data.GameDatabase;
import unnamed.Static;

/**
 * Banner showing a title label and paged description text, revealed by an
 * animation that shrinks {@code revealWidth} to zero.
 */
public final class TitleBanner
        extends ScrollList implements Scrollable {

    /** Display label for the category. */
    private String title;

    /** Fixed set of category names. */
    private static String[] titles;

    static {
        // titles must be filled before any banner is built, because the constructor sizes images
        // from it. Calling clears() first makes the constructor throw.
        Static.regClass(12);
        cinitclone();
    }

    /** Title images indexed by category. */
    private Image[] images;

    /** Selected image index (-1 when no matching category). */
    private int imageIndex;

    /**
     * Current horizontal reveal width in pixels.
     * Starts at {@code width} (fully covered) and decreases to 0.
     */
    private int revealWidth;

    /**
     * Creates the banner at a fixed position and pre-loads all title images.
     *
     * @param x      ignored
     * @param y      ignored
     * @param width  ignored
     * @param height ignored
     */
    public TitleBanner(int x, int y, int width, int height) {
        // Every argument is ignored. The banner always covers 0,240 with size 240×80.
        super(0, 240, 240, 80);
        this.kind = 78;

        this.images = new Image[titles.length];

        // One try surrounds the whole loop, so the first missing file stops loading and later
        // images stay null.
        try {
            for (int i = 0; i < this.images.length; i++) {
                this.images[i] = Image.createImage(new StringBuffer().append("/GameUIRes/title/").append(i).append(".png").toString());
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Renders the framed box; once fully revealed also draws the title label,
     * the text and the category image.
     *
     * @param g the graphics context to draw into
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);

        // setTitle must run before paint, because a null title throws here.
        int titleW = OutlineText.font.stringWidth(this.title) + 4;

        // Only the first category's title is right-aligned. Every other title starts at x 2.
        int xOffset = this.left + this.width - titleW - 2;
        if (!this.title.endsWith("Tiểu Hoàng Đế")) {
            xOffset = 2;
        }

        // The frame grows outward from the center as revealWidth shrinks. For example, width 240
        // with revealWidth 140 gives a frame at left + 70, 100 wide.
        UiDrawer.drawFramedBox(g, this.left + this.revealWidth / 2, this.top, this.width - this.revealWidth, this.height, (byte) 1);

        // The title, text and image appear only once the reveal is complete.
        if (this.revealWidth <= 0) {
            UiDrawer.drawScrollingText(g, titleW, xOffset, this.top - 20, true,
                    this.title, 1, 16777215);

            super.paint(g);

            if (this.imageIndex >= 0) {
                g.setClip(0, 0, 240, 320);
                // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, so the image sits just above
                // the banner. Image 0 goes on the left and the others on the right.
                if (this.imageIndex == 0) {
                    g.drawImage(this.images[this.imageIndex], 0, this.top, 36);
                } else {
                    g.drawImage(this.images[this.imageIndex], 240, this.top, 40);
                }
            }
        }
    }

    /** {@inheritDoc} Also nulls the title and all banner images. */
    public final void release() {
        super.release();
        this.title = null;
        // images is null after this, so a second release throws.
        for (int i = 0; i < this.images.length; i++) {
            this.images[i] = null;
        }
        this.images = null;
    }

    /**
     * Clears the background, insets the text box and restarts the reveal animation.
     *
     * @param image ignored
     */
    public final void show(Image image) {
        setBackground(null, -1);
        setBounds(this.left + 20, this.top + 20,
                this.width - 40, OutlineText.fontHeight << 1);
        // Resetting to the full width replays the reveal from fully covered.
        this.revealWidth = this.width;
    }

    /**
     * Sets the category label and the description text. Also
     * determines the image index by matching the title against the category list.
     *
     * @param titleText   category name to display
     * @param contentText description text
     */
    public final void setTitle(String titleText, String contentText) {
        this.title = titleText;

        int index = -1;
        if (this.title.endsWith("Tiểu Hoàng Đế")) {
            index = 0;
        }

        // NPC ids 0 to 6 map to images 1 to 7. A later match overrides an earlier one, including
        // the first category.
        for (int i = 0; i < 7; i++) {
            if (this.title.endsWith(GameDatabase.getInstance().getNpcName((short) i))) {
                index = i + 1;
            }
        }

        this.imageIndex = index;
        setText(contentText);
        // Every new title restarts the reveal.
        this.revealWidth = this.width;
    }

    /**
     * {@inheritDoc}
     *
     * @return {@code true} when there is no text or the last page is shown
     */
    public final boolean isFinished() {
        if (this.lines == null) {
            return true;
        }
        // lineHeight must be positive, or this integer division throws. For example, box 60 with
        // lineHeight 20 shows 3 rows, so 6 lines finish at scrollIndex 3.
        return this.scrollIndex + this.boxHeight / this.lineHeight >= this.lines.length;
    }

    /** {@inheritDoc} Scrolls the text down by one viewport of rows. */
    public final void advance() {
        // This isn't clamped, so calls past the last page move scrollIndex beyond the lines.
        this.scrollIndex += this.boxHeight / this.lineHeight;
    }

    /** {@inheritDoc} Resets text scroll to the first line. */
    public final void rewind() {
        this.scrollIndex = 0;
    }

    /**
     * {@inheritDoc} Shrinks the reveal overlay by a fixed step until it fully
     * reveals the banner.
     *
     * @param tick ignored
     */
    public final void scroll(int tick) {
        // Each tick removes 50 pixels. A width of 240 is uncovered after 5 ticks.
        this.revealWidth -= 50;
        if (this.revealWidth < 0) {
            this.revealWidth = 0;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return {@code true} when the reveal animation has finished
     */
    public final boolean isRevealed() {
        return this.revealWidth <= 0;
    }

    /** Fills the static category names. */
    public static void cinitclone() {
        // In this code only the array's length is used, to size the banner images.
        titles = new String[]{"Tiểu Hoàng Đế", "Buôn Bán Trang bị", "Tương Khảm Đại Sư", "Đại Sứ", "Đại Khâu Trưởng Lão", "Thương Nhân", "Loa Tổ", "Buôn bán Bảo Thạch"};
    }

    /** Releases the static category names. */
    public static void clears() {
        titles = null;
    }
}
