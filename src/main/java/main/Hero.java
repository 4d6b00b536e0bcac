/*
 * Player-side Monster2 in group 1 whose behaviour runs through updateState; its thinkTick does
 * nothing. spawn places and animates the actor and picks one of two frame tables by startFrame.
 * Hits from onHitBy and knockBack push pendingMoveX and put the hero in direction 5, which
 * updateState resolves to idle (0) or dying (10). Dying waits for its animation, hides the actor
 * and calls onDeath once by moving on to 11, and resetState refills health and points and enters
 * direction 9, which returns to idle when its animation ends.
 */
package main;

import game.sprite2.Animation;

/**
 * Player-side character implemented as a {@link Monster2} subclass.
 *
 * @see Monster2
 * @see GameActor
 */
public final class Hero extends Monster2 {

    /**
     * Milliseconds spent in direction 0; every type except startFrame 12 dies once it passes
     * 10000. resetState clears it.
     */
    private int idleTimer;

    public Hero(short id, String name, String desc, long hp, short points, short power, short skill,
            short defense, short resistance, byte kind, byte spriteId, byte variant, short speed, long exp,
            byte strikeEffectKind, short bonus, byte color, short goldDrop,
            short[] drops, short[] dropRates) {
        super(id, name, desc, hp, points, power, skill, defense, resistance, kind, spriteId,
                variant, speed, exp, strikeEffectKind, bonus, color, goldDrop,
                drops, dropRates);
        // Group 1 is set here and again at the end of spawn.
        setGroup((byte) 1);
    }

    /* ------------------------------------------------------------------ */
    /*  Sequence bind                                                     */
    /* ------------------------------------------------------------------ */

    public final void applyAnimation() {
        // The animation covers startFrame to endFrame and takes whatever offsetTable holds now;
        // spawn calls this before replacing the table.
        Animation animation = SpriteBank.getCharacterSprite(this.startFrame, this.endFrame);
        animation.setOffsets(this.offsetTable);
        this.setSequence(animation);
    }

    /* ------------------------------------------------------------------ */
    /*  Spawn                                                             */
    /* ------------------------------------------------------------------ */

    public final void spawn(byte mode, short x, short y, short w, short h) {
        // Position and size keep the current depth and thickness, and saveState runs only after
        // the animation, draw mode and playback are set.
        this.mode = mode;
        this.setEnabled(true);
        this.setOrigin(x, y, this.depth);
        this.setSize(w, h, this.thickness);
        this.setSelectable(false);
        this.solid = true;
        this.applyAnimation();
        this.setDrawMode(this.startFrame);
        this.play(0, true);
        this.init();
        this.counting = true;
        this.saveState();

        /* Fresh, empty offset table. */
        this.offsetTable = new short[][][]{null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};
        // This 17-entry table replaces the one applyAnimation handed to the animation above.
        this.setGroup((byte) 1);

        // Type 12 gets its own 12-row frame table and stays solid. Every other type uses a
        // different table and is made non-solid, overriding the solid flag set above.
        if (this.startFrame == 12) {
            this.animFrames = new byte[][]{
                    {0, 1},
                    {0, 1},
                    {0, 0},
                    {0, 0},
                    {0, 1},
                    {0, 0},
                    {0, 0},
                    {0, 1},
                    {0, 0},
                    {0, 0},
                    {0, 0},
                    {0, 1},
            };
            this.solid = true;
        } else {
            this.animFrames = new byte[][]{
                    {2, 1},
                    {0, 1},
                    {0, 0},
                    {0, 0},
                    {0, 1},
                    {2, 0},
                    {0, 0},
                    {0, 1},
                    {0, 0},
                    {3, 0},
                    {1, 0},
                    {2, 1},
            };
            this.solid = false;
        }

        this.velocity = 0;
        this.counter = 0;
    }

    /* ------------------------------------------------------------------ */
    /*  Damage / knock-back                                               */
    /* ------------------------------------------------------------------ */

    public final void onHitBy(GameActor character, int magnitude, int spawnTimer) {
        // A locked hero ignores the hit. Enemy passes magnitude -1, so an attacker on the left
        // gives pendingMoveX += 1, moving the hero away from it.
        if (!this.isLocked()) {
            if (character.getCenterX() < this.getCenterX()) {
                this.pendingMoveX -= magnitude;
            } else {
                this.pendingMoveX += magnitude;
            }
            // Direction 5 is the hit reaction that updateState resolves on its next run.
            this.setDirection((byte) 5);
            this.velocity = 0;
            this.counter = 0;
            this.active = false;
        }
    }

    /**
     * The horizontal push is measured against target, not against the attacker, so target must be
     * non-null. For example, vx -4 with the target on the left adds 4 to pendingMoveX.
     */
    public final void knockBack(int vx, int vy, byte dir) {
        if (!this.isLocked()) {
            this.setDirection((byte) 5);
            if (this.target.getCenterX() < this.getCenterX()) {
                this.pendingMoveX -= vx;
            } else {
                this.pendingMoveX += vx;
            }
            this.active = false;
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Per-frame update                                                  */
    /* ------------------------------------------------------------------ */

    public final void updateState(int delta) {
        // Directions: 0 idle, 5 hit, 9 waiting on an animation, 10 dying, 11 dead; any other
        // direction is left alone.
        switch (this.getDirection()) {
            case 0: {
                if (this.getHealthValue() <= 0) {
                    this.setDirection((byte) 10);
                }
                /* Every type except 12 dies on its own after a while. */
                if (this.startFrame != 12) {
                    // For example, with 50 ms frames the timer passes 10000 on the 201st update.
                    this.idleTimer += delta;
                    final int SELF_HURT_PERIOD = 10000;
                    if (this.idleTimer > SELF_HURT_PERIOD) {
                        this.idleTimer = 0;
                        this.setDirection((byte) 10);
                    }
                }
                break;
            }
            case 5: {
                /* Hit reaction: back to idle, or die without health. */
                if (this.getHealthValue() > 0) {
                    this.setDirection((byte) 0);
                } else {
                    this.setDirection((byte) 10);
                }
                break;
            }
            case 9: {
                if (this.isFinished()) {
                    this.setDirection((byte) 0);
                }
                break;
            }
            case 10: /* Die */ {
                if (this.isFinished()) {
                    this.shown = false;
                    // Moving to 11 right after onDeath keeps it from running again, since 11 falls
                    // through to default.
                    this.onDeath();
                    this.setDirection((byte) 11);
                }
                break;
            }
            default:
                break;
        }

        /* Flicker while effect type 2 is active. */
        if (this.getDirection() != 10 && this.getDirection() != 11) {
            // This block runs only outside directions 10 and 11, checked after the switch, so the
            // hide from dying is never undone. Shown toggles every 100 ms while effect type 2
            // lasts, about five toggles over 500 ms.
            if (this.getMidEffectType() == 2) {
                this.blinkTimer += delta;
                if (this.blinkTimer >= 100) {
                    this.blinkTimer = 0;
                    this.shown = !this.shown;
                }
            } else {
                // Without the effect the timer restarts and the hero is always shown.
                this.blinkTimer = 0;
                this.shown = true;
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Reset                                                             */
    /* ------------------------------------------------------------------ */

    public final void resetState() {
        this.blinkTimer = 0;
        this.deathTimer = 0;
        this.shown = true;
        // Health and points return to their maxima, and direction 9 then waits for the current
        // animation to finish before going idle.
        this.setHealth(this.getMaxHealthValue());
        this.setPoints(this.getMaxPointsValue());
        this.setDirection((byte) 9);
        this.clearEffects();
        // The idle timer restarts, so the self-death countdown starts over.
        this.idleTimer = 0;
    }

    /* thinkTick is a no-op. */
    public final void thinkTick(int delta) {
    }

}
