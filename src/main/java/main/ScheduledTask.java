/*
 * Models a timed status effect on a GameActor, shown through an EnemyHealthBar indicator. activate
 * creates the indicator and applies the effect for kinds 0, 1 and 6. advance is then called each
 * tick with the elapsed time and deals periodic damage for kind 3. When time runs out, or the
 * owner's health is zero or below while its direction is 10, advance calls deactivate. deactivate
 * undoes the same three kinds and drops the indicator and owner. attach re-links the indicator to
 * the owner's container.
 */
package main;

/**
 * Hieu ung co thoi han gan len mot nhan vat; kind = 3 gay sat thuong dinh ky.
 */
public final class ScheduledTask {
    GameActor owner;
    byte kind;
    int remaining;
    int total;
    int threshold;
    int magnitude;
    int extra;
    private int elapsed;
    private EnemyHealthBar indicator;

    public ScheduledTask(final GameActor owner, final byte kind, final int duration, final int threshold, final int magnitude) {
        this.kind = 0;
        this.remaining = 0;
        this.total = 0;
        this.elapsed = 0;
        this.owner = owner;
        this.kind = kind;
        this.remaining = duration;
        this.threshold = threshold;
        this.magnitude = magnitude;
        this.total = this.remaining;
    }

    /**
     * The copy's total restarts from the source's remaining time and elapsed starts at 0. The
     * indicator is not copied, so activate must run before attach or deactivate.
     */
    public ScheduledTask(final ScheduledTask src) {
        this.kind = 0;
        this.remaining = 0;
        this.total = 0;
        this.elapsed = 0;
        this.owner = src.owner;
        this.kind = src.kind;
        this.remaining = src.remaining;
        this.threshold = src.threshold;
        this.magnitude = src.magnitude;
        this.total = this.remaining;
        this.extra = src.extra;
    }

    public final boolean advance(final int dt) {
        this.remaining -= dt;
        switch (this.kind) {
            case 3: {
                this.elapsed += dt;
                // With threshold 500 and dt 200, damage lands on the third call at elapsed 600,
                // and the overshoot of 100 is dropped.
                if (this.elapsed >= this.threshold) {
                    this.owner.takeDamage((byte)1, this.magnitude, this.owner);
                    this.elapsed = 0;
                    break;
                }
                break;
            }
        }
        // Once this returns true, owner is null, so the task must not be advanced again.
        if ((this.remaining <= 0 || (this.owner.getHealthValue() <= 0L && this.owner.getDirection() == 10))) {
            this.remaining = 0;
            this.deactivate();
            return true;
        }
        return false;
    }

    public final void setExtra(final int v) {
        this.extra = v;
    }

    public final void dispose() {
        this.owner = null;
        if (this.indicator != null) {
            this.indicator.stop();
            this.indicator = null;
        }
    }

    /**
     * Kind 6 reads extra, so setExtra must be called before this.
     */
    final void activate() {
        (this.indicator = new EnemyHealthBar(this.owner, true, true)).task = this;
        this.indicator.setSequence(SpriteBank.getEffectSprite((byte)2, (byte)0));
        this.indicator.setContainer(this.owner.getContainer());
        this.indicator.launch(this.kind);
        switch (this.kind) {
            case 0: {
                this.owner.setSpeed(this.magnitude);
                break;
            }
            case 1: {
                this.owner.boostPower(this.magnitude);
                break;
            }
            case 6: {
                this.owner.reducePower(this.extra);
                break;
            }
        }
    }

    final void deactivate() {
        switch (this.kind) {
            case 0: {
                this.owner.restoreSpeed();
                break;
            }
            case 1: {
                this.owner.restorePower();
                break;
            }
            case 6: {
                this.owner.restoreReducedPower();
                break;
            }
        }
        this.indicator.release();
        this.dispose();
    }

    public final void attach() {
        this.indicator.setSequence(SpriteBank.getEffectSprite((byte)2, (byte)0));
        this.indicator.owner = this.owner;
        this.indicator.setContainer(this.owner.getContainer());
        this.indicator.task = this;
        this.owner.getContainer().addActor(this.indicator);
    }
}
