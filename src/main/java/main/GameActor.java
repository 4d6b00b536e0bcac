package main;

import data.GameDatabase;
import entity.Equipment;
import entity.Item;
import game.sprite2.Animation;
import game.collision.Collision;
import game.scene.GameScene;
import game.sprite.AnimatedSprite;
import game.sprite.Sprite;
import javax.microedition.lcdui.Graphics;
import unnamed.Static;

/**
 * Base class for characters.
 *
 * Extends {@link AnimatedSprite} with health, points, stats, timed effects,
 * skills, state-driven animation and movement with collision response.
 */
public abstract class GameActor extends AnimatedSprite {

    // Sequence lookup tables ({sequence, loopFlag} per direction)
    public byte[][] animFrames;

    // Offsets handed to the animation
    public short[][][] offsetTable;

    public byte forcedDirection;

    // State restored after state 5; 0 when the last animation did not loop
    private byte pendingState;

    // Timed effects by kind: below 2 short-term, 2 mid-term, others long-term
    private ScheduledTask shortEffect;
    private ScheduledTask midEffect;
    private ScheduledTask longEffect;

    // Core stats
    private long maxHealth;
    private short maxPoints;
    private long health;
    private short points;
    private short power;
    private short skill;
    private short resistance;
    private short defense;

    // Character identity
    protected byte kind;
    private long experience;
    protected byte strikeEffectKind;
    protected short bonus;
    protected short goldDrop;

    protected short[] drops;
    protected short[] dropRates;

    // Saved stats for temporary boosts
    private short savedPower;
    /**
     * Snapshot taken by saveState; restoreSpeed returns drag to it.
     */
    private short savedSpeed = 0;

    // Base stats
    private long baseMaxHealth;
    private short baseMaxPoints;
    private short basePower;
    private short baseSkill;
    private short baseDefense;
    private short baseResistance;

    // Movement added on the next move
    short pendingMoveX = 0;
    short pendingMoveY = 0;

    int waitCounter = 0;

    /**
     * 12 after class initialization, 0 after clears().
     */
    static short sharedLevel;

    // Blink and death timers
    int blinkTimer = 0;   // blink timer
    int deathTimer = 0;    // accumulated time in state 10
    boolean shown = true;

    public int chainStep = 0;
    public int chainTimer = 0;

    // Skills
    public Skill2[] skills;
    public ScheduledTask strikeEffect;
    private int damageRoll;  // last damage computed by computeDamageFor

    Equipment equipment;  // applies its stats in resetStats

    // When true, knockBack is ignored
    private boolean locked;

    // When true, only skills of type 2 can be cast (Skill2.cast)
    public boolean restricted;

    // Set while an attack waits to be started (cleared when actors are stopped)
    public boolean attacking;

    // Last action asked through onAction: 1 jump, 2, 3 walk left, 4 walk right
    public byte action;

    static {
        Static.regClass(29);
        cinitclone();
    }

    // ── Constructors ────────────────────────────────────────────

    /**
     * Construct an uninitialized character with explicit position.
     */
    public GameActor(byte mode, boolean attached, short originX, short originY,
                     short originZ, short width, short height, short depth) {
        super(mode, attached, originX, originY, originZ, width, height, depth);
        // Position-based characters start unselectable and solid; counting is switched on only
        // after init has run.
        setSelectable(false);
        solid = true;
        init();
        counting = true;
    }

    /**
     * Construct from entity data.
     */
    public GameActor(short id, String name, String desc,
                     long hp, short pts, short atk, short skill,
                     short def, short res,
                     byte kind, byte sFrame, byte eFrame,
                     short speed, long exp,
                     byte strikeEffectKind, short bonus, byte color,
                     short goldDrop,
                     short[] drops, short[] dropRates) {
        // Bounds start at zero; spawn gives the real origin and size.
        super((byte) 0, true,
              (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0);
        this.typeId = id;
        this.label = name;
        this.description = desc;
        this.maxHealth = hp;
        this.maxPoints = pts;
        this.health = hp;
        this.points = pts;
        this.power = atk;
        this.skill = skill;
        this.defense = def;
        this.resistance = res;
        this.kind = kind;
        this.startFrame = sFrame;
        this.endFrame = eFrame;
        this.drag = speed;
        this.experience = exp;
        this.strikeEffectKind = strikeEffectKind;
        this.bonus = bonus;
        this.goldDrop = goldDrop;
        this.drops = drops;
        this.dropRates = dropRates;
        // Base values copy the starting stats; resetStats rebuilds the current stats from them.
        this.baseMaxHealth = this.maxHealth;
        this.baseMaxPoints = this.maxPoints;
        this.basePower = atk;
        this.baseSkill = this.skill;
        this.baseDefense = def;
        this.baseResistance = this.resistance;
    }

    public void spawn(byte mode, short cx, short cy,
                     short w, short h) {
        this.mode = mode;
        setEnabled(true);
        setOrigin(cx, cy, depth);
        setSize(w, h, thickness);
        setSelectable(false);
        solid = true;
        // The animation must be in place before setDrawMode and play use it.
        applyAnimation();
        setDrawMode(startFrame);
        play(0, true);
        init();
        counting = true;
        // The snapshot comes after init, so restorePower and restoreSpeed return to any values
        // init set.
        saveState();
    }

    // ── Initialization ──────────────────────────────────────────

    /**
     * Assign animation and offset from SpriteBank.
     */
    public void applyAnimation() {
        // Fetched by startFrame and endFrame. Release frees the same pair, so both must stay
        // unchanged between spawn and release.
        Animation seq = SpriteBank.getCharacterSprite(startFrame, endFrame);
        seq.setOffsets(offsetTable);
        setSequence(seq);
    }

    /**
     * Override point for subclass-specific initialization.
     */
    public void init() {
    }

    // ── Direction override ──────────────────────────────────────

    public void setForcedDirection(byte value) {
        forcedDirection = value;
    }

    // ── Setters ─────────────────────────────────────────────────

    public final void setMaxHealth(long value) {
        // Does not clip the current health; it may stay above a lowered maximum until the next
        // setHealth.
        maxHealth = value;
    }

    public final void setHealth(long value) {
        // Health is kept within 0 to maxHealth.
        if (value > this.maxHealth) {
            health = this.maxHealth;
        } else if (value < 0) {
            health = 0;
        } else {
            health = value;
        }
    }

    public final void setMaxPoints(short value) {
        maxPoints = value;
    }

    public final void setPoints(short value) {
        // Only the upper bound is enforced; negative values are stored as given.
        if (value > maxPoints) {
            points = maxPoints;
        } else {
            points = value;
        }
    }

    public final void setPower(short value) {
        // Zero or negative becomes 1. The same floor applies to skill, resistance and defense and
        // to the base setters below.
        if (value > 0) {
            power = value;
        } else {
            power = 1;
        }
    }

    public final void setSkill(short value) {
        if (value > 0) {
            skill = value;
        } else {
            skill = 1;
        }
    }

    public final void setResistance(short value) {
        if (value > 0) {
            resistance = value;
        } else {
            resistance = 1;
        }
    }

    public final void setDefense(short value) {
        if (value > 0) {
            defense = value;
        } else {
            defense = 1;
        }
    }

    // ── Base stat setters ───────────────────────────────────────

    public final void setBaseMaxHealth(long value) {
        // Neither base maximum has a floor.
        baseMaxHealth = value;
    }

    public final void setBaseMaxPoints(short value) {
        baseMaxPoints = value;
    }

    public final void setBasePower(short value) {
        if (value > 0) {
            basePower = value;
        } else {
            basePower = 1;
        }
    }

    public final void setBaseSkill(short value) {
        if (value > 0) {
            baseSkill = value;
        } else {
            baseSkill = 1;
        }
    }

    public final void setBaseResistance(short value) {
        if (value > 0) {
            baseResistance = value;
        } else {
            baseResistance = 1;
        }
    }

    public final void setBaseDefense(short value) {
        if (value > 0) {
            baseDefense = value;
        } else {
            baseDefense = 1;
        }
    }

    /**
     * Reset all stats to base values.
     */
    public void resetStats() {
        // Current health and points are not clipped to the restored maxima here.
        this.maxHealth = baseMaxHealth;
        this.maxPoints = baseMaxPoints;
        setPower(basePower);
        setSkill(baseSkill);
        setResistance(baseResistance);
        setDefense(baseDefense);
        // Equipment is applied on top of the base values, after the floors.
        if (equipment != null) {
            equipment.applyStats(this);
        }
        // The snapshot is taken last, so later restores return to the equipped stats.
        saveState();
    }

    // ── Experience ──────────────────────────────────────────────

    public final void setExperience(long level) {
        experience = level;
    }

    public final long getExperience() {
        return experience;
    }

    // ── Stat save/restore ───────────────────────────────────────

    /**
     * Snapshot current power and speed for later restoration.
     */
    public final void saveState() {
        this.savedPower = power;
        this.savedSpeed = drag;
    }

    /**
     * Boost power by a percentage.
     *
     * @param percent bonus percentage (e.g. 50 = +50%)
     */
    public final void boostPower(int percent) {
        // Integer maths: power 75 boosted by 50 gives 75 + 3750 / 100 = 112. The result is cast to
        // short, so it wraps past 32767.
        power = (short)(power + power * percent / 100);
    }

    /**
     * Restore power to saved value.
     */
    public final void restorePower() {
        // Returns the snapshot, not the inverse of the boost, so stacked boosts and reductions all
        // undo at once.
        power = savedPower;
    }

    /**
     * Set walking speed (drag field).
     */
    public final void setSpeed(int speed) {
        // Stays in effect until restoreSpeed.
        drag = (short)speed;
    }

    /**
     * Restore speed to saved value.
     */
    public final void restoreSpeed() {
        drag = savedSpeed;
    }

    /**
     * Reduce power by a percentage.
     *
     * @param percent reduction percentage (e.g. 30 = -30%)
     */
    public final void reducePower(int percent) {
        // Power 75 reduced by 30 gives 75 - 2250 / 100 = 53. Unlike setPower, there is no floor of
        // 1.
        power = (short)(power - power * percent / 100);
    }

    /**
     * Restore power to saved value.
     */
    public final void restoreReducedPower() {
        power = savedPower;
    }

    /**
     * Get the mid-term effect type, or -1 if none.
     */
    public final byte getMidEffectType() {
        if (midEffect != null) {
            return midEffect.kind;
        }
        return -1;
    }

    /**
     * Get the long-duration effect type, or -1 if none.
     */
    public final byte getLongEffectType() {
        if (longEffect != null) {
            return longEffect.kind;
        }
        return -1;
    }

    // ── Effects ─────────────────────────────────────────────────

    /**
     * Update all active effect timers while the scene is active.
     */
    public void expireEffects(int delta) {
        // Timers are frozen while the scene is inactive. A slot is emptied once advance reports
        // its task done.
        if (GameScene.refreshData().active) {
            if (midEffect != null) {
                if (midEffect.advance(delta)) {
                    midEffect = null;
                }
            }
            if (shortEffect != null) {
                if (shortEffect.advance(delta)) {
                    shortEffect = null;
                }
            }
            if (longEffect != null) {
                if (longEffect.advance(delta)) {
                    longEffect = null;
                }
            }
        }
    }

    /**
     * Call attach on every active effect.
     */
    public final void updateEffects() {
        if (midEffect != null) {
            midEffect.attach();
        }
        if (shortEffect != null) {
            shortEffect.attach();
        }
        if (longEffect != null) {
            longEffect.attach();
        }
    }

    /**
     * Add effect to the appropriate slot based on its type.
     * Same slot overwrites (old effect deactivated and replaced).
     */
    public final void addEffect(ScheduledTask effect) {
        byte t = effect.kind;
        // The owner is set even when the kind is outside 0 to 100 and the effect is ignored.
        effect.owner = this;

        // Kinds 0 and 1 fill the short slot, 2 the mid slot, and 3 to 100 the long slot. Other
        // kinds change nothing.
        if (t >= 0 && t <= 100) {
            if (t < 2) {
                if (shortEffect != null) {
                    // The old effect is deactivated before its replacement is activated, so two
                    // effects never run together in one slot.
                    shortEffect.deactivate();
                    shortEffect = null;
                }
                // The slot holds a new ScheduledTask built from effect, not effect itself.
                shortEffect = new ScheduledTask(effect);
                shortEffect.activate();
                return;
            }

            if (t == 2) {
                if (midEffect != null) {
                    midEffect.deactivate();
                    midEffect = null;
                }
                midEffect = new ScheduledTask(effect);
                midEffect.activate();
                return;
            }

            if (longEffect != null) {
                longEffect.deactivate();
                longEffect = null;
            }
            longEffect = new ScheduledTask(effect);
            longEffect.activate();
            return;
        }
    }

    /**
     * Remove and deactivate all timed effects.
     */
    public final void clearEffects() {
        if (midEffect != null) {
            midEffect.deactivate();
            midEffect = null;
        }
        if (shortEffect != null) {
            shortEffect.deactivate();
            shortEffect = null;
        }
        if (longEffect != null) {
            longEffect.deactivate();
            longEffect = null;
        }
    }

    /**
     * Apply a timed effect based on skill type.
     * Same slot overwrites (deactivate and replace).
     */
    public final void applyEffect(byte type,
                                  int duration,
                                  int threshold,
                                  int magnitude) {
        // Same slot rules as addEffect, building the task from the given values.
        if (type >= 0 && type <= 100) {
            if (type < 2) {
                if (shortEffect != null) {
                    shortEffect.deactivate();
                    shortEffect = null;
                }
                shortEffect = new ScheduledTask(this, type,
                    duration, threshold, magnitude);
                shortEffect.activate();
                return;
            }

            if (type == 2) {
                if (midEffect != null) {
                    midEffect.deactivate();
                    midEffect = null;
                }
                midEffect = new ScheduledTask(this, type,
                    duration, threshold, magnitude);
                midEffect.activate();
                return;
            }

            if (longEffect != null) {
                longEffect.deactivate();
                longEffect = null;
            }
            longEffect = new ScheduledTask(this, type,
                duration, threshold, magnitude);
            longEffect.activate();
            return;
        }
    }

    // ── Getters ─────────────────────────────────────────────────

    public final byte getForcedDirection() {
        return forcedDirection;
    }

    public final long getMaxHealthValue() {
        return maxHealth;
    }

    public final long getHealthValue() {
        return health;
    }

    public final short getMaxPointsValue() {
        return maxPoints;
    }

    public final short getPointsValue() {
        return points;
    }

    public final short getPowerValue() {
        return power;
    }

    public final short getSkillValue() {
        return skill;
    }

    public final short getResistanceValue() {
        return resistance;
    }

    public final short getDefenseValue() {
        return defense;
    }

    public final long getBaseMaxHealth() {
        return baseMaxHealth;
    }

    public final short getBaseMaxPoints() {
        return baseMaxPoints;
    }

    public final short getBasePower() {
        return basePower;
    }

    public final short getBaseResistance() {
        return baseResistance;
    }

    public final short getBaseDefense() {
        return baseDefense;
    }

    /**
     * Gold dropped on death; also selects the character's skills in the database.
     */
    public final short getGoldDrop() {
        return goldDrop;
    }

    // ── Rendering ───────────────────────────────────────────────

    public void paint(Graphics g, int xView, int yView) {
        if (!shown) {
            return;
        }

        // Frames are anchored half the height below yView, at the bottom of the bounds.
        int bottomY = yView + getHeight() / 2;
        // Selectable characters are never drawn here.
        if (isSelectable()) {
            return;
        }

        int mirror;
        // Monster2 flips its frames in mode 4; every other character flips in mode 3.
        if (this instanceof Monster2) {
            if (mode == 4) {
                mirror = 2;
            } else {
                mirror = 0;
            }
        } else if (mode == 3) {
            mirror = 2;
        } else {
            mirror = 0;
        }

        sequence.getFrame(sequenceIndex, frameNo)
                .paint(g, xView, bottomY, (byte) mirror);
    }

    // ── State machine ───────────────────────────────────────────

    public void setDirection(byte dir) {
        // States 5 and 6 restart even when already set
        if (direction == dir && direction != 5 && direction != 6) {
            return;
        }

        direction = dir;

        // States other than 1 and 8 stop horizontal movement unless persistent
        if (dir != 8 && dir != 1 && !persistent) {
            active = false;
            velocity = 0;
        }

        // Play sequence for this state
        if (animFrames[dir] != null) {
            // Each entry must hold a sequence and a loop flag. A looping state is remembered so
            // state 5 can return to it.
            boolean rep = animFrames[dir][1] == 1;
            play(animFrames[dir][0], rep);

            if (rep) {
                pendingState = direction;
            } else {
                pendingState = 0;
            }
        } else {
            // With no entry for the state, sequence 0 loops.
            play(0, true);
        }
    }

    public final byte getKind() {
        return kind;
    }

    public final void setPendingState(byte state) {
        pendingState = state;
    }

    public final byte getPendingState() {
        return pendingState;
    }

    // ── Movement ────────────────────────────────────────────────

    /**
     * Move character by its speed and pending movement and resolve
     * collisions with all sprites.
     *
     * @param walking true to take the movement from the current frame's offsets
     */
    public void moveAndCollide(boolean walking) {
        short moveX = 0;
        short moveY = 0;

        short speed = getSignedSpeed();

        // A long-term effect of type 4 halves the speed
        if (getLongEffectType() == 4) {
            // Halving truncates toward zero: 5 becomes 2 and -5 becomes -2.
            speed = (short)(speed / 2);
        }
        moveX += speed;
        // No vertical drift from tickCounter while in state 5.
        if (direction != 5) {
            moveY += tickCounter();
        }

        // Add pending movement
        moveX += pendingMoveX;
        moveY += pendingMoveY;
        // Pending movement is used once, then cleared.
        pendingMoveX = 0;
        pendingMoveY = 0;

        // Frame offsets replace the movement
        if (walking) {
            short[][][] ft = getFrameTable();
            if (ft != null && ft[sequenceIndex] != null && ft[sequenceIndex][frameNo] != null) {
                if (ft != null && ft[sequenceIndex] != null && ft[sequenceIndex][frameNo] != null) {
                    // Mirror X offset for flipped sprites
                    if (mode == 3) {
                        moveX = (short)-ft[sequenceIndex][frameNo][0];
                    } else {
                        moveX = ft[sequenceIndex][frameNo][0];
                    }
                    moveY = ft[sequenceIndex][frameNo][1];
                }
            }
        }

        // Check collision against all sprites; an empty slot ends the list
        Sprite[] sprites = container.getSprites();

        for (int i = 0; i < sprites.length && sprites[i] != null; i++) {

            // Skip self
            if (sprites[i].equals(this)) {
                continue;
            }

            // Sprites reporting isSolid false are resolved as obstacles. Characters set solid
            // true, so they never block one another and reach the else branch instead.
            if (!sprites[i].isSolid()) {
                if (sprites[i] instanceof Hero) {
                    // A hero blocks only while in state 0, and never blocks Monster2.
                    if (((Hero) sprites[i]).direction != 0 || (this instanceof Monster2)) {
                        continue;
                    }
                }

                short tmpX;
                short tmpY = 0;

                // X-axis
                if (moveX != 0) {
                    tmpX = Collision.resolveHorizontal(this, sprites[i], moveX);
                } else {
                    // With no horizontal movement, the resolver's result becomes the movement, so
                    // an overlap can still push this character sideways.
                    moveX = tmpX = Collision.resolveHorizontal(this, sprites[i], moveX);
                }

                // Y-axis
                if (moveY != 0) {
                    tmpY = Collision.resolveVertical(this, sprites[i], moveY);
                }

                // Check if movement was blocked
                if (Math.abs(tmpX) < Math.abs(moveX)) {
                    moveX = tmpX;
                    // A horizontal block also ends horizontal motion.
                    active = false;
                    velocity = 0;
                }

                if (Math.abs(tmpY) < Math.abs(moveY)) {
                    // Landing while airborne lets bounce decide whether to rebound.
                    if (tmpY == 0 && persistent) {
                        bounce();
                    }
                    if (tmpY < 0 && moveY < 0) {
                        counter -= counter;
                    }
                    moveY = tmpY;
                }
            } else if (this instanceof PlayerCharacter) {
                // The player interacts with items and actors it touches
                if (sprites[i] instanceof Item) {
                    if (Collision.collides(this, sprites[i])) {
                        Item item = (Item) sprites[i];
                        PlayerCharacter pc = (PlayerCharacter) this;
                        item.onPlayerTouch(pc);
                    }
                } else if (sprites[i] instanceof Actor) {
                    if (Collision.collides(this, sprites[i])) {
                        Actor toucher = (Actor) sprites[i];
                        if (this instanceof PlayerCharacter) {
                            PlayerCharacter pc = (PlayerCharacter) this;
                            if (pc.canAct()) {
                                pc.setNearbyNpc(toucher);
                                toucher.touching = true;
                            }
                        }
                    }
                }
            }
        }

        // Any vertical movement left after resolution marks the character airborne.
        if (moveY != 0) {
            persistent = true;
        }

        setOrigin((short)(centerX + moveX), (short)(centerY + moveY), depth);
    }

    // ── Gravity bounce ───────────────────────────────────────────

    /**
     * Reverse Y velocity on collision while in state 7.
     *
     * @return true if a bounce occurred
     */
    public boolean bounce() {
        // Outside state 7, a landing just ends the airborne state and stops all motion.
        if (direction != 7) {
            persistent = false;
            waitCounter = 0;
            counter = 0;
            active = false;
            velocity = 0;
            return false;
        }

        if (counter > 2) {
            // A rebound keeps a sixth of the speed, reversed: counter 18 becomes -3. At 2 or less
            // the character settles.
            counter = (short)(-counter / 6);
            return true;
        } else {
            persistent = false;
            waitCounter = 0;
            counter = 0;
            return false;
        }
    }

    // ── Tick ─────────────────────────────────────────────────────

    public boolean tick(int delta) {
        boolean walking = super.tick(delta);
        // Hits are checked only when the parent tick reports true.
        if (walking) {
            checkHits();
        }
        expireEffects(delta);

        // Move only while no monsters are active and no boss is active
        if (GameScene.refreshData().getPendingDelay() <= 0 && !GameScene.refreshData().isHolding()) {
            moveAndCollide(walking);
        }

        updateState(delta);

        // Character logic and skill timers run only while the scene is active; otherwise the tick
        // reports false.
        if (GameScene.refreshData().active) {
            onTick(delta);
            tickTimers(delta);
        } else {
            walking = false;
        }

        return walking;
    }

    public abstract void onTick(int delta);

    /**
     * Called when this sprite hits another sprite.
     *
     * @param target the sprite that was hit
     * @param damage damage dealt
     */
    public void onHit(Sprite target, int damage) {
    }

    /**
     * Collision callback — subclasses override for specific behavior.
     *
     * @param col collision info
     */
    public void collide(Collision col) {
    }

    // ── Combat ──────────────────────────────────────────────────

    /**
     * Perform an input action.
     */
    public void onAction(int button) {
        switch (button) {
        case 1:
            setAction((byte) 1);
            setDirection((byte) 2);
            break;
        case 2:
            setAction((byte) 2);
            // Action 2 is only recorded; no state or movement changes.
            break;
        case 3: // move left
            velocity = drag;
            setAction((byte) 3);
            setFacing((byte) 3);
            active = true;
            // The walk animation starts only from a state other than 1, 4 or 12 and while
            // grounded, so an airborne move keeps its jump or fall state.
            if (direction != 1 && direction != 12 && direction != 4
                    && !persistent) {
                setDirection((byte) 1);
            }
            break;
        case 4: // move right
            velocity = drag;
            setAction((byte) 4);
            setFacing((byte) 4);
            active = true;
            if (direction != 1 && direction != 12 && direction != 4
                    && !persistent) {
                setDirection((byte) 1);
            }
            break;
        }
    }

    /**
     * Record the action asked through onAction. Monster2 overrides this with its AI state.
     */
    public void setAction(byte action) {
        this.action = action;
    }

    /**
     * Face left (3) or right (4) and walk that way at the character's speed.
     */
    public final void setFacing(int facing) {
        setMode((byte) facing);
        velocity = drag;
        active = true;
        if (direction != 1 && direction != 12 && direction != 4
                && !persistent) {
            setDirection((byte) 1);
        }
    }

    /**
     * Take damage from an attack and show the damage number.
     *
     * @param hitType 1 = no knockback when health runs out;
     *         2 = damage number shown as critical
     */
    public void takeDamage(byte hitType,
                           int val,
                           AnimatedSprite sender) {
        if (!GameScene.refreshData().active) {
            return;
        }
        // At least 1 damage is always dealt, even for zero or negative values.
        int actualValue = Math.max(1, val);
        setHealth(health - actualValue);

        // Death state 10 is reached only from state 8, which follows state 7. This knock-back
        // starts that chain, and hitType 1 skips it.
        if (health <= 0 && hitType != 1) {
            knockBack(-1, -10, (byte) 7);
        }

        DamageNumbers numbers;
        // With no free damage number, the damage still applies but nothing is shown.
        if ((numbers = GameScene.refreshData().getSpriteManager().findFreeDamageNumber()) != null) {
            numbers.setOwner(this);
            if (hitType == 2) {
                numbers.setValue(actualValue, true);
            } else {
                numbers.setValue(actualValue, false);
            }
            numbers.spawn();
        }
    }

    /**
     * Knockback effect, ignored while locked.
     *
     * @param vx horizontal velocity
     * @param vy vertical velocity
     * @param dir direction
     */
    public void knockBack(int vx, int vy, byte dir) {
        // While locked, neither state nor motion changes.
        if (!locked) {
            setDirection(dir);
            active = true;
            velocity = (short)vx;
            counter = (short)vy;
            persistent = true;
        }
    }

    public void addHealth(short value) {
        // Zero or negative amounts still heal 1.
        short actualValue = (short)Math.max(1, value);
        setHealth(health + actualValue);
    }

    public void addPoints(short value) {
        short actualValue = (short)Math.max(1, value);
        // The sum is cast to short before clamping, so it wraps past 32767.
        setPoints((short)(points + actualValue));
    }

    // ── Timers ──────────────────────────────────────────────────

    public void tickTimers(int delta) {
        if (skills != null) {
            for (int i = 0; i < skills.length; i++) {
                if (skills[i] != null) {
                    if (skills[i].active) {
                        skills[i].tick(delta);
                    }
                }
            }
        }
    }

    public final Skill2 getSkill(int index) {
        // Out-of-range indexes give null; skills itself must not be null.
        if (index < skills.length && index >= 0) {
            return skills[index];
        }
        return null;
    }

    // ── Cleanup ─────────────────────────────────────────────────

    public void release() {
        super.release();
        // Frees the sprite pair fetched in applyAnimation.
        SpriteBank.releaseCharacterSprite(startFrame, endFrame);
        container = null;
        if (skills != null) {
            for (int i = 0; i < skills.length; i++) {
                skills[i] = null;
            }
            skills = null;
        }
        if (strikeEffect != null) {
            strikeEffect.dispose();
            strikeEffect = null;
        }
    }

    public void onReset() {
    }

    // ── State machine ───────────────────────────────────────────

    /**
     * Update action state based on physics and timers.
     *
     * @param delta milliseconds elapsed
     */
    public void updateState(int delta) {

        if (!persistent) {
            waitCounter = 0;
        }

        switch (direction) {
        case 2:
        case 3:
            // States 2 and 3 turn into falling state 4 once counter is positive while airborne.
            if (persistent && counter > 0) {
                setDirection((byte) 4);
            }
            break;
        case 4:
            // Landing from state 4 plays state 12 before returning to 0.
            if (!persistent) {
                waitCounter = 0;
                setDirection((byte) 12);
            }
            break;
        case 5:
            if (isFinished()) {
                // pendingState is 0 when the last animation did not loop, so such characters
                // simply return to state 0.
                setDirection(pendingState);
                if (direction == 7) {
                    active = true;
                    // Returning to state 7 relaunches the character with velocity -4 and no
                    // vertical speed.
                    velocity = -4;
                    counter = 0;
                    persistent = true;
                } else {
                    setDirection((byte) 0);
                }
            }
            break;
        case 6:
            if (isFinished()) {
                setDirection((byte) 7);
            }
            break;
        case 7:
            if (!persistent) {
                setDirection((byte) 8);
            }
            break;

        case 8:
            // Slow down horizontal velocity
            if (velocity > 0) {
                // Slows by 2 per tick and stops at 0: 5, 3, 1, 0.
                velocity -= 2;
                if (velocity < 0) {
                    velocity = 0;
                    active = false;
                }
            } else if (velocity < 0) {
                velocity += 2;
                if (velocity > 0) {
                    velocity = 0;
                    active = false;
                }
            } else {
                active = false;
                velocity = 0;
            }
            if (isFinished()) {
                velocity = 0;
                active = false;
                // Only here does a character with no health enter death state 10 and get onDeath.
                if (health <= 0) {
                    setDirection((byte) 10); // DEATH
                    onDeath();
                } else {
                    setDirection((byte) 9);
                }
            }
            break;

        case 9:
            if (isFinished()) {
                setDirection((byte) 0);
            }
            break;

        case 10: // DEATH
            // Blink every 100 ms; after one second switch to state 11
            blinkTimer += delta;
            deathTimer += delta;
            if (blinkTimer >= 100) {
                blinkTimer = 0;
                shown = !shown;
            }
            // Strictly more than 1000 ms of accumulated delta.
            if (deathTimer > 1000) {
                shown = false;
                setDirection((byte) 11);
            }
            break;

        case 12:
            if (isFinished()) {
                setDirection((byte) 0);
            }
            break;
        case 13:
            // Monster2 ends state 13 on its own.
            if (!(this instanceof Monster2) && isFinished()) {
                setDirection((byte) 0);
                chainTimer = 0;
                // chainStep counts finished combo steps. State 17 ends the chain, and
                // tickChainTimer resets it after 800 ms.
                chainStep++;
            }
            break;
        case 14:
            if (isFinished()) {
                setDirection((byte) 0);
                chainTimer = 0;
                chainStep++;
            }
            break;
        case 15:
            if (isFinished()) {
                setDirection((byte) 0);
                chainTimer = 0;
                chainStep++;
            }
            break;
        case 16:
            if (isFinished()) {
                setDirection((byte) 0);
                chainTimer = 0;
                chainStep++;
            }
            break;
        case 17:
            if (isFinished()) {
                setDirection((byte) 0);
                chainTimer = 0;
                chainStep = 0;
            }
            break;
        case 18:
        case 19:
            if (isFinished()) {
                setDirection((byte) 0);
            }
            break;
        }

        // Moving down from state 0 or 1 switches to state 4
        if (persistent && counter > 0) {
            // Both branches move states 0 and 1 to 4; any other state keeps its own handling.
            if (direction != 0 && direction == 1) {
                setDirection((byte) 4);
            } else if (direction == 0) {
                setDirection((byte) 4);
            }
        }

        // States 10 and 11 manage their own visibility
        if (direction != 10 && direction != 11) {
            // Blink while a mid-term effect of type 2 is active
            if (getMidEffectType() == 2) {
                blinkTimer += delta;
                if (blinkTimer >= 100) {
                    blinkTimer = 0;
                    shown = !shown;
                }
            } else {
                blinkTimer = 0;
                shown = true;
            }
        }
    }

    /**
     * Reset all transient state for level reload.
     */
    public void resetState() {
        // Unlike revive, this also refills points and removes all timed effects.
        blinkTimer = 0;
        deathTimer = 0;
        shown = true;
        setHealth(maxHealth);
        setPoints(maxPoints);
        setDirection((byte) 0);
        clearEffects();
    }

    /**
     * Bring a dying or dead character back on its feet with full health.
     */
    public void revive() {
        blinkTimer = 0;
        deathTimer = 0;
        shown = true;
        setHealth(maxHealth);
        // Points and timed effects are left as they are.
        setDirection((byte) 0);
    }

    /**
     * Tick chain timer; reset chainStep if timer expires.
     *
     * @param delta milliseconds elapsed
     */
    public final void tickChainTimer(int delta) {
        chainTimer += delta;
        // Each combo step must follow within 800 ms of accumulated delta, or the chain starts
        // over.
        if (chainTimer >= 800) {
            chainTimer = 0;
            chainStep = 0;
        }
    }

    /**
     * Check if character can perform actions.
     * States 8, 10, 11 and a mid-term effect of type 2 prevent them.
     *
     * @return true if actions allowed
     */
    public boolean canAct() {
        return direction != 8
            && direction != 10
            && direction != 11
            && getMidEffectType() != 2;
    }

    public short getFrameHeight() {
        return this.power;
    }

    public void setStrikeEffect(ScheduledTask s) {
        // The first call builds a new task; later calls overwrite the fields of the existing one
        // in place.
        if (strikeEffect == null) {
            strikeEffect = new ScheduledTask(s);
        } else {
            strikeEffect.owner = s.owner;
            strikeEffect.kind = s.kind;
            strikeEffect.remaining = s.remaining;
            strikeEffect.threshold = s.threshold;
            strikeEffect.magnitude = s.magnitude;
            // total is taken from the new remaining, so the effect's full length starts over.
            strikeEffect.total = strikeEffect.remaining;
            strikeEffect.extra = s.extra;
        }
    }

    public final void setBonus(short value) {
        this.bonus = value;
    }

    public final void clearStrikeEffect() {
        if (strikeEffect != null) {
            strikeEffect.dispose();
            strikeEffect = null;
        }
    }

    /**
     * Called when health reaches zero after the damage animation.
     * Override in subclasses for death behavior.
     */
    public void onDeath() {
    }

    /**
     * X-axis movement toward a target position.
     *
     * @param target target X position
     * @return true if arrived at target
     */
    public final boolean approachTarget(int target) {
        boolean atTarget;
        int thisPosX = this.getCenterX();

        if (thisPosX > target) {
            // Snaps when within one drag step: at x 100 with target 97 and drag 4, it sets x to 97
            // and stops.
            if (thisPosX - drag > target) {
                atTarget = false;
                onAction(3);
            } else {
                atTarget = true;
                setDirection((byte) 0);
                setCenterX((short)target);
            }
        } else if (thisPosX < target) {
            if (thisPosX + drag < target) {
                atTarget = false;
                onAction(4);
            } else {
                atTarget = true;
                setDirection((byte) 0);
                setCenterX((short)target);
            }
        } else {
            atTarget = true;
            setDirection((byte) 0);
        }
        return atTarget;
    }

    public String toString() {
        return label + " " + description;
    }

    public final void setSkills(Skill2[] skills) {
        this.skills = skills;
    }

    /**
     * Attempt to cast the first skill while persistent is set.
     * Skill2 handles effect and cooldown.
     *
     * @param idx not used
     * @return true if the skill was cast
     */
    public boolean tryUseSkill(int idx) {
        // Only while airborne. idx is ignored, and skills must not be null.
        if (skills[0] != null && this.persistent
                && skills[0].cast(this)) {
            GameScene.refreshData().refreshShortcuts();
            return true;
        }
        return false;
    }

    public final int getDamageRoll() {
        return damageRoll;
    }

    public final void setDamageRoll(int damage) {
        this.damageRoll = damage;
    }

    /**
     * Calculate skill damage from the database value.
     *
     * @param skillId  skill node index
     * @param level    skill level
     * @return damage value
     */
    public int computeDamage(int skillId, int level) {
        int base = GameDatabase.getInstance().readSkillLevelValue(skillId, level, 2);
        // Skill 70 and base 40 give (70 - 50) * 5 * 40 / 100 = 40. Skill 50 gives 0 and lower
        // skill gives negative values; takeDamage deals at least 1 for such values.
        return (this.skill - 50) * 5 * base / 100;
    }

    /**
     * Calculate damage from a skill's power and store it in damageRoll.
     *
     * @param eff  skill providing the power value
     * @return damage value
     */
    public int computeDamageFor(Skill2 eff) {
        // Same formula using the skill's power, stored so getDamageRoll can read it.
        int finalAtk = (this.skill - 50) * 5 * eff.power / 100;
        this.setDamageRoll(finalAtk);
        return finalAtk;
    }

    /**
     * Forward probe four speed steps ahead: returns false when vertical
     * movement there is blocked by any colliding sprite.
     */
    public final boolean canMoveBy() {
        boolean canMove = true;

        // Four speed steps ahead: a signed speed of 3 probes 12 units forward.
        short aheadX = (short)(getSignedSpeed() << 2);
        short dy = tickCounter();
        Sprite[] sprites = this.container.getSprites();

        // Forward probe from center
        setOrigin((short)(centerX + aheadX), centerY, depth);

        for (int i = 0; i < sprites.length && sprites[i] != null; i++) {
            if (!sprites[i].equals(this) && !sprites[i].isSolid() && dy != 0
                    && Collision.resolveVertical(this, sprites[i], dy) == 0) {
                canMove = false;
            }
        }

        // Restore original position
        setOrigin((short)(centerX - aheadX), centerY, depth);

        return canMove;
    }

    /**
     * Check if character is locked.
     *
     * @return true if locked
     */
    public final boolean isLocked() {
        return locked;
    }

    /**
     * Lock character so knockback is ignored.
     */
    public final void lock() {
        locked = true;
    }

    /**
     * Unlock character.
     *
     * @param deadHero not used
     */
    public final void unlock(boolean deadHero) {
        locked = false;
    }

    /**
     * Paint a blue dot at the character's scaled position.
     *
     * @param g   Graphics context
     * @param xOffset X offset
     * @param yOffset Y offset
     * @param xScale map scale X
     * @param yScale map scale Y
     */
    public void paintOutline(Graphics g, int xOffset, int yOffset, int xScale, int yScale) {
        // Center x 396 with width 8 and scale 4 gives xOffset + 100. A scale of 0 throws
        // ArithmeticException.
        int x = xOffset + (getCenterX() + getWidth() / 2) / xScale;
        int y = yOffset + (getCenterY() + getHeight() / 2) / yScale;
        // 255 is pure blue in 0xRRGGBB.
        g.setColor(255);
        // The 5 by 5 dot lies up and to the left of the computed point.
        g.fillArc(x - 5, y - 5, 5, 5, 0, 360);
    }

    /**
     * Check if this character collides with a rectangle.
     *
     * @param x collision area X
     * @param y collision area Y
     * @param w collision area width
     * @param h collision area height
     * @param shape collision shape; only 1 checks rectangle overlap
     * @return true if collision occurs
     */
    public final boolean collidesWith(int x, int y, int w, int h, byte shape) {

        // Disabled characters never collide.
        if (!this.enabled) return false;
        if (shape == 1) {
            return Collision.overlaps(getLeft(), getTop(),
                    getWidth(), getHeight(), x, y, w, h);
        }
        // Shapes other than 1 never collide.
        if (shape == 2) {
            return false;
        }

        return false;
    }



    public static void cinitclone() {
        sharedLevel = 12;
    }



    public static void clears() {
        sharedLevel = 0;
    }


}
