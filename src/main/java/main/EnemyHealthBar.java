package main;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite that draws a small progress bar for its bound
 * {@link ScheduledTask} above the sprite.
 */
public final class EnemyHealthBar extends Minion {

    /** Task whose progress is shown; cleared on release. */
    ScheduledTask task;

    public EnemyHealthBar(GameActor caster, boolean polarityIsNegative, boolean verticalLevel) {
        // Both boolean parameters are ignored; the superclass always gets true, true.
        super(caster, true, true);
    }

    /* ------------------------------------------------------------------ */
    /*  release                                                           */
    /* ------------------------------------------------------------------ */

    @Override
    public final void release() {
        super.release();
        this.task = null;
    }

    /* ------------------------------------------------------------------ */
    /*  paint                                                             */
    /*                                                                    */
    /*  Progress bar drawn above the sprite unless the task kind is 2.    */
    /* ------------------------------------------------------------------ */

    public final void paint(Graphics graphics, int x, int y) {
        super.paint(graphics, x, y);

        // Kind 2 tasks draw no bar.
        if (this.task != null && this.task.kind != 2) {
            /* Bar width: remaining * 20 / total. */
            int barW = this.task.remaining * 20 / this.task.total;
            int barX = x - 10;
            int barY = y - 50;

            // Yellow fill, then a white 2 px marker just past the fill, then a black border.
            graphics.setColor(16776960);
            graphics.fillRect(barX, barY, barW, 3);

            /* Marker at the end of the filled part. */
            graphics.setColor(16777215);
            graphics.fillRect(barX + barW, barY, 2, 3);

            /* Border. */
            graphics.setColor(0);
            graphics.drawRect(barX, barY, 20, 3);
        }
    }

}
