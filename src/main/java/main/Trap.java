/*
 * Runs a timed floor hazard as an animated sprite. After an initial delay it waits out a period,
 * plays its animation once, then returns to waiting. Each tick also checks for hits. A player hit
 * while able to act receives the trap's effect scaled by the scene's damage percent, plus a fixed
 * type 2 effect, and then gets a collision naming the trap. init takes the sprite sequence from
 * SpriteBank and release hands it back, so the two calls must be paired.
 */
package main;

import game.collision.Collision;
import game.scene.GameScene;
import game.sprite.AnimatedSprite;
import game.sprite.Sprite;
import javax.microedition.lcdui.Graphics;

public final class Trap extends AnimatedSprite {

    /**
     * Counted down once at the start. After it reaches zero it stays zero, and only the period
     * timer runs.
     */
    private int delay = 0;
    private int period = 0;
    private int damage = 0;
    private byte effectType = 0;
    private int effectDuration = 0;
    private int effectInterval = 0;
    private int effectMagnitude = 0;
    /**
     * Time built up toward period while the trap waits in direction 0. It is reset to 0 at each
     * trigger.
     */
    private int timer = 0;

    /**
     * Passes zeros to the parent; position and size come later from init.
     */
    public Trap(short id, String name, int appearDelay, int intervalTime,
                int hpDamage, byte effectType, int effectDuration, int effectInterval,
                int effectMagnitude, byte startFrame, byte endFrame) {
        super((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0);
        this.delay = appearDelay;
        this.period = intervalTime;
        this.damage = hpDamage;
        this.effectType = effectType;
        this.effectDuration = effectDuration;
        this.effectInterval = effectInterval;
        this.effectMagnitude = effectMagnitude;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public void init(byte mode, short x, short y, short width, short height) {
        this.mode = mode;
        setEnabled(true);
        setOrigin(x, y, depth);
        setSize(width, height, thickness);
        setSelectable(false);
        solid = true;
        setSequence(SpriteBank.getSpriteObj(startFrame, endFrame));
        setDrawMode(startFrame);
        solid = true;
        counting = false;
        setGroup((byte) 1);
    }

    public void collide(Collision collision) {
    }

    public void paint(Graphics g, int dx, int dy) {
        int height = getHeight();
        // Draws the frame half the trap's height below dy: a height of 30 puts it at dy + 15.
        int frameY = dy + (height / 2);
        sequence.getFrame(sequenceIndex, frameNo).paint(g, dx, frameY, (byte) 0);
    }

    public void release() {
        super.release();
        SpriteBank.releaseSpriteObj(startFrame, endFrame);
    }

    public void checkHit(Sprite otherSprite, short boxX, short boxY, short boxWidth, short boxHeight, int hFlag) {
        // only hits sprites whose bottom edge is not more than 10 below this trap's bottom edge
        if (Collision.overlaps(otherSprite.getLeft(), otherSprite.getTop(), otherSprite.getWidth(), otherSprite.getHeight(), boxX, boxY, boxWidth, boxHeight) &&
                (otherSprite.getCenterY() + (otherSprite.getHeight() / 2) <= getCenterY() + (getHeight() / 2) + 10)) {
            // Example: a trap centred at y 100 with height 20 has its bottom at 110. A sprite
            // whose bottom is at 120 is hit; one whose bottom is at 121 is not.
            onHit(otherSprite, hFlag);
        }
    }

    public void onHit(Sprite s, int hFlag) {
        if ((s instanceof PlayerCharacter)) {
            PlayerCharacter player = (PlayerCharacter) s;

            // Only a player that can act is affected. Any other sprite is ignored.
            if (player.canAct()) {
                // The magnitude is scaled by the damage percent with integer division: a magnitude
                // of 50 at 120 percent gives 60.
                player.applyEffect(effectType, effectDuration, effectInterval,
                        (short) (effectMagnitude * GameScene.refreshData().getDamagePercent() / 100));
                player.applyEffect((byte) 2, 1000, 0, 0);
                s.collide(new Collision((short) 0, null, this));
            }
        }
    }

    public boolean tick(int dt) {
        super.tick(dt);
        checkHits();

        // state 0 waits for the initial delay and then the trigger period, state 1 plays until finished
        switch (direction) {
            case 0:
                if (delay > 0) {
                    delay -= dt;

                    if (delay <= 0) {
                        delay = 0;
                    }
                } else {
                    timer += dt;

                    // A period of 0 triggers on the first tick after the delay ends.
                    if (timer >= period) {
                        timer = 0;
                        setDirection((byte) 1);
                    }
                }
                break;
            case 1:
                // Returns to waiting once play ends. The timer was already reset when the trap
                // triggered.
                if (isFinished()) {
                    setDirection((byte) 0);
                }
                break;
        }

        return false;
    }

    public short getFrameHeight() {
        // Returns damage scaled by the damage percent with integer division: 40 at 150 percent
        // gives 60.
        return (short) (damage * GameScene.refreshData().getDamagePercent() / 100);
    }

    public void setDirection(byte dir) {
        direction = dir;

        // Play gets true for the waiting direction 0 and false for any other direction.
        if (dir == 0) {
            play(dir, true);
        } else {
            play(dir, false);
        }
    }
}
