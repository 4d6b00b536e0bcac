package main;

import java.util.Vector;

import unnamed.Static;
import game.scene.GameScene;

/**
 * Floating damage-digit display: the value is split into decimal digits,
 * each shown by its own {@link DirectionalActor} sprite above the owner.
 *
 * <p><b>States:</b>
 * <ul>
 *   <li>0 — digits start one after another and run their entry animation</li>
 *   <li>1 — digits rise after 4 frames; after 8 frames they reset</li>
 *   <li>2 — after 2 frames the sprites are stopped</li>
 *   <li>3 — large digits shake up and down until a sprite finishes</li>
 * </ul>
 *
 * @see DirectionalActor
 */
public final class DamageNumbers {

    /** Number to display. */
    private int value;
    /** One sprite per digit. */
    private Vector digits;

    /** Scratch vector shared while reordering the digit sprites. */
    private static Vector pool;

    /** Frame counter of the current state. */
    private int frame;

    static { Static.regClass(22); cinitclone(); }

    public DamageNumbers() {
        this.digits = new Vector();
    }

    /** Number of decimal digits in the displayed value. */
    private int digitCount = 0;
    /** True while the digits are animating. */
    boolean active = false;
    private GameActor owner;
    private byte state;

    /**
     * Counts decimal digits by repeated division. 0 and negative values both count as one digit.
     * Only a critical hit changes the state (to 3); otherwise the current state is kept.
     */
    public final void setValue(int value, boolean critical) {
        this.value = value;
        this.digits.removeAllElements();
        this.digitCount = 0;
        // Example: 305 gives quotients 30 and 3, so the loop runs twice and digitCount ends at 3.
        while (value / 10 > 0) {
            this.digitCount++;
            value /= 10;
        }
        this.digitCount++;
        if (critical) {
            this.state = 3;
        }
    }

    public final void setOwner(GameActor character) {
        this.owner = character;
    }

    /**
     * Creates one sprite per decimal digit, placed above the owner.
     */
    public final void spawn() {
        int remaining = this.value;
        this.active = true;

        // Digits are taken lowest first, so sprite i shows the digit of weight 10^i.
        for (int i = 0; i < this.digitCount; i++) {
            DirectionalActor sprite = GameScene.refreshData().getSpriteManager().findFreeDigit();

            /* Lowest remaining digit. */
            int digit = remaining % 10;
            sprite.baseIndex = digit;

            sprite.owner = this.owner;
            sprite.launch(0);

            /* Spread the digits horizontally and lift them above the owner. */
            if (this.state == 3) {
                // The offset is digitCount*40/2 - i*40. For three large digits this gives +60,
                // +20, -20, so the ones digit sits rightmost. Large digits are spaced 40 and
                // lifted 20 above the owner's height; normal digits are spaced 20 and lifted 10.
                sprite.setOrigin(
                        (short) (sprite.getCenterX() + (this.digitCount * 40 / 2 - i * 40)),
                        (short) (sprite.getCenterY() - this.owner.getHeight() - 20),
                        sprite.getDepth());
            } else {
                sprite.setOrigin(
                        (short) (sprite.getCenterX() + (this.digitCount * 20 / 2 - i * 20)),
                        (short) (sprite.getCenterY() - this.owner.getHeight() - 10),
                        sprite.getDepth());
            }
            sprite.setMode((byte) 0);
            sprite.setDirection((byte) 0);
            remaining /= 10;
            this.digits.addElement(sprite);
            // Large digits are switched to direction 3 after the common direction 0 set above.
            if (this.state == 3) {
                sprite.setDirection((byte) 3);
            }
        }

        /* Copy the sprites into the scratch vector. */
        for (int i = 0; i < this.digitCount; i++) {
            DirectionalActor sprite = (DirectionalActor) this.digits.elementAt(i);
            this.pool.addElement(sprite);
        }
        this.digits.removeAllElements();

        /* Reorder: take alternately from the end and the start. */
        for (int i = 0; i < this.digitCount; i++) {
            if (i % 2 == 0) {
                this.digits.addElement(this.pool.elementAt(this.digitCount - 1 - i / 2));
            } else {
                this.digits.addElement(this.pool.elementAt((i + 1) / 2 - 1));
            }
        }
        this.pool.removeAllElements();
    }

    /**
     * Per-frame state update.
     */
    public final void tick() {
        /* State 0: true while every digit has finished its entry. */
        boolean allFinished = true;

        switch (this.state) {
            /* ── State 0: one-by-one entry animation ─────────────── */
            case 0: {
                this.frame++;

                for (int i = 0; i < this.digitCount; i++) {
                    DirectionalActor sprite = (DirectionalActor) this.digits.elementAt(i);

                    /* Digit i starts on frame i*2 + 1. */
                    if (sprite.getDirection() == 0 && (i << 1) + 1 == this.frame) {
                        sprite.setDirection((byte) 1);
                    }
                    if (sprite.getDirection() == 1 && sprite.isFinished()) {
                        sprite.setDirection((byte) 2);
                    }
                    if (sprite.getDirection() == 2) {
                        continue;
                    }
                    // Any digit not yet in direction 2 keeps the display in state 0.
                    allFinished = false;
                }

                if (allFinished) {
                    this.state = 1;
                    this.frame = 0;
                }
                break;
            }

            /* ── State 1: rise, then reset after 8 frames ────────── */
            case 1: {
                this.frame++;

                // On frame 4 every digit's counter is set to -2; on frame 8 the display moves on
                // to state 2.
                if (this.frame == 4) {
                    for (int i = 0; i < this.digitCount; i++) {
                        DirectionalActor sprite = (DirectionalActor) this.digits.elementAt(i);
                        sprite.counter = -2;
                    }
                }

                if (this.frame >= 8) {
                    this.frame = 0;
                    this.state = 2;
                    for (int i = 0; i < this.digitCount; i++) {
                        DirectionalActor sprite = (DirectionalActor) this.digits.elementAt(i);
                        sprite.setDirection((byte) 0);
                    }
                }
                break;
            }

            /* ── State 2: stop after 2 frames ────────────────────── */
            case 2: {
                this.frame++;
                // Returning to state 0 with active false makes the next spawn run the entry
                // animation.
                if (this.frame >= 2) {
                    this.active = false;
                    this.frame = 0;
                    this.state = 0;
                    for (int i = 0; i < this.digitCount; i++) {
                        DirectionalActor sprite = (DirectionalActor) this.digits.elementAt(i);
                        sprite.counter = 0;
                        sprite.stop();
                    }
                }
                break;
            }

            /* ── State 3: shake, stop when a sprite finishes ─────── */
            case 3: {
                this.frame++;
                for (int i = 0; i < this.digitCount; i++) {
                    DirectionalActor sprite = (DirectionalActor) this.digits.elementAt(i);

                    // The offsets +10, -20, +10 sum to zero, so after frame 3 the digits are back
                    // at their spawn height.
                    if (this.frame == 1) {
                        sprite.setOrigin(sprite.getCenterX(), (short) (sprite.getCenterY() + 10), sprite.getDepth());
                    } else if (this.frame == 2) {
                        sprite.setOrigin(sprite.getCenterX(), (short) (sprite.getCenterY() - 20), sprite.getDepth());
                    } else if (this.frame == 3) {
                        sprite.setOrigin(sprite.getCenterX(), (short) (sprite.getCenterY() + 10), sprite.getDepth());
                    }

                    if (sprite.getFrameNo() > 0) {
                        sprite.counter = -10;
                    }

                    // The first digit to finish ends the whole display, resetting it to state 0.
                    if (sprite.isFinished()) {
                        sprite.setDirection((byte) 0);
                        sprite.counter = 0;
                        sprite.stop();
                        this.active = false;
                        this.frame = 0;
                        this.state = 0;
                    }

                    if (this.frame > 100) {
                        sprite.stop();
                    }
                }
                break;
            }
        }
    }

    /**
     * Hard reset: stops all sprites and clears the state.
     */
    public final void reset() {
        // Reads digitCount entries of digits, so call it only after spawn has filled the list.
        for (int i = 0; i < this.digitCount; i++) {
            DirectionalActor sprite = (DirectionalActor) this.digits.elementAt(i);
            sprite.setDirection((byte) 0);
            sprite.counter = 0;
            sprite.stop();
        }
        this.active = false;
        this.frame = 0;
        this.state = 0;
        this.digits.removeAllElements();
    }

    /**
     * Release per-instance references.
     */
    public final void release() {
        // digits is null afterwards, so no other instance method may be called.
        this.digits.removeAllElements();
        this.digits = null;
        this.owner = null;
    }

    /**
     * Must run before any spawn, because spawn writes into pool.
     */
    public static void cinitclone() {
        pool = new Vector();
    }

    /**
     * After this, spawn cannot run until cinitclone creates the pool again.
     */
    public static void clears() {
        pool = null;
    }

}
