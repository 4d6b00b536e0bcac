package main;

import game.collision.Collision;
import game.scene.GameScene;
import game.sprite.AnimatedSprite;
import game.sprite.Sprite;
import javax.microedition.lcdui.Graphics;

public final class Trap extends AnimatedSprite {

    private int delay = 0;
    private int period = 0;
    private int damage = 0;
    private byte range = 0;
    private int speed = 0;
    private int lifetime = 0;
    private int bonus = 0;
    private int timer = 0;

    public Trap(short clearValue, String spriteId, int appearDelay, int intervalTime,
                int hpDamage, byte damageType, int animationSpeed, int damageDuration,
                int spawnBonus, byte startFrame, byte endFrame) {
        super((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0);
        this.delay = appearDelay;
        this.period = intervalTime;
        this.damage = hpDamage;
        this.range = damageType;
        this.speed = animationSpeed;
        this.lifetime = damageDuration;
        this.bonus = spawnBonus;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public void init(byte collisionRange, short sideLen, short m, short id_phy, short l) {
        mode = collisionRange;
        setEnabled(true);
        setOrigin(sideLen, m, depth);
        setSize(id_phy, l, thickness);
        setSelectable(false);
        solid = true;
        setSequence(SpriteBank.getSpriteObj(startFrame, endFrame));
        setDrawMode((short) startFrame);
        solid = true;
        counting = false;
        setGroup((byte) 1);
    }

    public void collide(Collision lia) {
    }

    public void paint(Graphics g, int dx, int dy) {
        int height = getHeight();
        int llty = dy + (height / 2);
        sequence.getFrame(sequenceIndex, frameNo).paint(g, dx, llty, (byte) 0);
    }

    public void release() {
        super.release();
        SpriteBank.releaseSpriteObj(startFrame, endFrame);
    }

    public void checkHit(Sprite otherSprite, short w, short h, short loc, short blockIndex, int cellID) {
        // only hits sprites whose bottom edge is not more than 10 below this trap's bottom edge
        if (Collision.overlaps(otherSprite.getLeft(), otherSprite.getTop(), otherSprite.getWidth(), otherSprite.getHeight(), w, h, loc, blockIndex) &&
                (otherSprite.getCenterY() + (otherSprite.getHeight() / 2) <= getCenterY() + (getHeight() / 2) + 10)) {
            onHit(otherSprite, cellID);
        }
    }

    public void onHit(Sprite s, int effect) {
        if ((s instanceof PlayerCharacter)) {
            PlayerCharacter player = (PlayerCharacter) s;
            GameActor actor = player;

            if (player.canAct()) {
                actor.applyEffect(range, speed, lifetime,
                        (short) (bonus * GameScene.refreshData().getDamagePercent() / 100));
                actor.applyEffect((byte) 2, 1000, 0, 0);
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

                    if (timer >= period) {
                        timer = 0;
                        setDirection((byte) 1);
                    }
                }
                break;
            case 1:
                if (isFinished()) {
                    setDirection((byte) 0);
                }
                break;
        }

        return false;
    }

    public short getFrameHeight() {
        return (short) (damage * GameScene.refreshData().getDamagePercent() / 100);
    }

    public void setDirection(byte dir) {
        direction = dir;

        if (dir == 0) {
            play(dir, true);
        } else {
            play(dir, false);
        }
    }
}
