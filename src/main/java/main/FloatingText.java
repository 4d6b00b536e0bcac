/*
 * Shows a number that rises above its owner for a short time. start adds it to the current scene
 * and resets its timer, tick counts the timer down until it expires, and paint draws the value
 * offset by the timer.
 */
package main;

import javax.microedition.lcdui.Graphics;

import ui2.UiDrawer;

public final class FloatingText extends Minion {

    private byte kind;
    private int timer;
    private int value;

    public FloatingText(GameActor owner, boolean flag, boolean selectable) {
        super(owner, false, false);
    }

    /**
     * Must be called before each showing. It adds the sprite to the scene's sprite list every time
     * and resets timer to 0, so each showing starts level with the owner.
     */
    public final void start(byte kind, int dmg) {
        setRunning(true);
        setEnabled(true);
        syncPosition();
        visible = true;
        setSelectable(false);
        setContainer(owner.getContainer());
        InputState.getInstance().getScene().addSprite(this);
        timer = 0;
        value = dmg;
        String.valueOf(value);
        this.kind = kind;
    }

    @Override
    public final boolean tick(int delta) {
        if (dirty) {
            syncPosition();
        }
        // The timer falls by 2 per tick and expires at -32, after 16 ticks. Because paint adds
        // timer to y, the text climbs about 30 pixels before it is stopped.
        timer -= 2;
        if (timer < -30) {
            // Any non-null owner is cast to PlayerCharacter here, and its showingGain flag is
            // cleared when the text expires.
            if (owner != null) {
                ((PlayerCharacter) owner).showingGain = false;
            }
            timer = 0;
            stop();
        }
        return true;
    }

    @Override
    public final void paint(Graphics g, int offsetX, int offsetY) {
        // start clears the selectable flag, so drawing is skipped only when something marks the
        // sprite selectable again.
        if (isSelectable()) {
            return;
        }
        // The clip is widened to the whole 240x320 area, so the text can draw outside the clip
        // left by earlier painting.
        g.setClip(0, 0, 240, 320);
        // kind 0, 1 and 2 pass style 4, 5 and 3 to drawSpriteButton. Any other kind draws nothing.
        if (kind == 0) {
            UiDrawer.drawSpriteButton(g, offsetX, offsetY - owner.getHeight() / 2 + timer, value, 4, kind);
        } else if (kind == 1) {
            UiDrawer.drawSpriteButton(g, offsetX, offsetY - owner.getHeight() / 2 + timer, value, 5, kind);
        } else if (kind == 2) {
            UiDrawer.drawSpriteButton(g, offsetX, offsetY - owner.getHeight() / 2 + timer, value, 3, kind);
        }
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final boolean collidesWith(int otherX, int otherY, int w, int h, byte mode) {
        // Reports a collision for every query, whatever the box or mode.
        return true;
    }
}
