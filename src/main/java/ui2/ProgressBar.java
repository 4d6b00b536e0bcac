/*
 * Draws a bar by clipping a fill image to a region sized from progress over total, after painting
 * the widget background. Direction 0 grows from the left edge, 1 from the right edge, and any
 * other value grows upward from the bottom. The clip is restored to the full 240×320 screen
 * afterwards so later widgets draw unclipped.
 */
package ui2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressBar
        extends Widget {

    long progress;

    long total;

    Image fillImage;

    byte direction;

    public ProgressBar(int x, int y, int w, int h) {
        super(x, y, w, h);

        this.kind = 12;
    }

    public void release() {
        super.release();
        this.fillImage = null;
    }

    public final void setProgress(long progress) {
        this.progress = progress;
    }

    public final void setTotal(long total) {
        this.total = total;
    }

    public final void setFillImage(Image image) {
        this.fillImage = image;
    }

    public void paint(Graphics g) {
        g.setClip(this.left, this.top, this.width, this.height);
        paintBackground(g);
        g.setClip(0, 0, 240, 320);

        // A non-positive total gives a zero-width clip, so no fill shows and the division below is
        // never reached.
        if (this.total <= 0L) {
            g.setClip(this.left, this.top, 0, this.height);
        } else if (this.direction == 0) {
            // Multiplying before dividing keeps precision: progress 30 of total 120 on width 80
            // gives 30*80/120 = 20 pixels.
            int offset = (int) (this.progress * this.width / this.total);
            g.setClip(this.left, this.top, offset, this.height);
        } else if (this.direction == 1) {
            int offset = (int) (this.progress * this.width / this.total);
            g.setClip(this.left + this.width - offset, this.top, offset, this.height);
        } else {
            int offset = (int) (this.progress * this.height / this.total);
            g.setClip(this.left, this.top + this.height - offset, this.width, this.height);
        }

        if (this.fillImage != null) {
            g.drawImage(this.fillImage, this.left, this.top, 20);
        }

        g.setClip(0, 0, 240, 320);
    }
}
