/*
 * Models a skill that a GameActor can cast. cast checks the owner's restriction, the remaining
 * cooldown and the owner's points, then spends the cost, sets the owner's damage and direction,
 * and may apply an effect. tick counts the cooldown down. setStage refreshes the skill's numbers
 * from GameDatabase and picks a state code, which getValue turns into a number for each type. The
 * icon images are static: the first constructor call loads them, clears drops them, and every
 * instance shares them.
 */
package main;

import data.GameDatabase;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Static;

public final class Skill2 implements Interactive {

    /**
     * Selects the icon drawn by paint2 and the branches taken in setStage and getValue. Only types
     * 2, 3 and 4 have branches there.
     */
    short type;
    private short cost;
    short power;
    private short cooldown;

    private byte actionState;
    private byte effectType;
    private short effectDuration;

    private static Image[] icons;
    /**
     * Kept in the same units as tick's dt. Zero means the skill is ready to cast.
     */
    private long cooldownLeft;

    boolean active;

    int stage;
    /**
     * Set only by setStage from stage and type. A type other than 2, 3 or 4 keeps its current
     * value.
     */
    int state = 0;

    static {
        // register with the static-state registry under index 30
        Static.regClass(30);
        cinitclone();
    }

    public Skill2() {
    }

    public Skill2(short type, String name, String description,
                  short cost, short power, short cooldown,
                  short duration, short actionState, short sprite, short effectType, short effectDuration) {
        this.type = type;
        this.cost = cost;
        this.power = power;
        this.cooldown = cooldown;
        // Narrowed to byte, so a value outside -128..127 wraps around.
        this.actionState = (byte) actionState;
        this.effectType = (byte) effectType;
        this.effectDuration = effectDuration;

        cooldownLeft = 0;
        active = false;
        // This goes through GameDatabase.fillSkillLevel, so GameDatabase must be ready before any
        // skill is built.
        setStage(0);

        // Loaded once for all instances. paint2 indexes this array by type, so type must lie in
        // 0..4.
        if (icons == null) {
            try {
                icons = new Image[5];
                for (int i = 0; i < icons.length; i++) {
                    icons[i] = Image.createImage("/GameUIRes/skill/skillIcon" + i + ".png");
                }
            } catch (IOException e) {
            }
        }
    }

    public short getType() {
        return type;
    }

    public void tick(int dt) {
        // Subtracts dt and clamps at zero: 300 left with dt 500 gives 0, not -200.
        if (cooldownLeft > 0) {
            cooldownLeft -= dt;
            cooldownLeft = Math.max(0, cooldownLeft);
        }
    }

    public boolean cast(GameActor owner) {
        // a restricted owner may only use type 2 skills
        if (owner.restricted && type != 2) {
            return false;
        }

        // Each check returns before any field changes, so a refused cast costs nothing and keeps
        // the cooldown as it was.
        if (cooldownLeft > 0) {
            return false;
        }

        if (owner.getPointsValue() < cost) {
            return false;
        }

        // Example: 30 points and a cost of 10 leave 20.
        owner.setPoints((short) (owner.getPointsValue() - cost));
        owner.computeDamageFor(this);
        owner.setDirection(actionState);
        cooldownLeft = cooldown;

        // A negative effectType means the skill applies no effect.
        if (effectType >= 0) {
            owner.applyEffect(effectType, effectDuration, 0, power);
        }

        return true;
    }

    /**
     * Does the damage and direction part of cast without spending points or starting the cooldown.
     */
    public void attach(GameActor owner) {
        owner.computeDamageFor(this);
        owner.setDirection(actionState);
    }

    public long getCooldownLeft() {
        return cooldownLeft;
    }

    public void setCooldownLeft(long value) {
        cooldownLeft = value;
    }

    public void activate() {
        active = true;
        setStage(0);
    }

    public void setStage(int stage) {
        this.stage = stage;
        GameDatabase.getInstance().fillSkillLevel(this, (short) stage);

        // Stage 0 maps types 2, 3 and 4 to states 3, 1 and 5. Any later stage maps them to 6, 2
        // and 10. A negative stage leaves state unchanged.
        if (this.stage == 0) {
            if (type == 2) {
                state = 3;
            } else if (type == 3) {
                state = 1;
            } else if (type == 4) {
                state = 5;
            }
        } else if (this.stage > 0) {
            if (type == 2) {
                state = 6;
            } else if (type == 3) {
                state = 2;
            } else if (type == 4) {
                state = 10;
            }
        }
    }

    public int getValue() {
        int ret = 1;
        if (type == 2) {
            // Twice the state plus two: state 3 gives 8, and state 6 gives 14.
            ret = (state << 1) + 2;
        } else if (type == 3) {
            ret = 1;
        } else if (type == 4) {
            ret = state;
        }
        return ret;
    }

    public void setValues(short cost, short power, short effectDuration, short cooldown) {
        this.cost = cost;
        this.power = power;
        this.effectDuration = effectDuration;
        this.cooldown = cooldown;
    }

    public int getCooldown() {
        return cooldown;
    }

    /**
     * Interacting is the same as casting, so a successful interaction also spends points and
     * starts the cooldown.
     */
    public boolean canInteract(GameActor user) {
        return cast(user);
    }

    public void paint2(Graphics g, int x, int y) {
        g.drawImage(icons[type], x, y, Graphics.LEFT | Graphics.TOP);
    }

    public static void cinitclone() {
    }

    /**
     * Nulling the shared icons makes the next constructor call load them again.
     */
    public static void clears() {
        icons = null;
    }
}
