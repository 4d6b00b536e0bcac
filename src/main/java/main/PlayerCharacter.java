package main;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import data.GameDatabase;
import entity.Equipment;
import entity.Inventory;
import entity.Item;
import entity.UsableItem;
import game.collision.Collision;
import game.random.Random2;
import game.scene.GameScene;
import game.sprite.AnimatedSprite;
import game.sprite.Sprite;
import quest.Quest;
import ui2.ItemSlot;
import unnamed.Static;

/**
 * The hero: moved by the keys and the touch screen, he levels up, carries
 * the backpack and the gold, learns the skill tree and holds the quests.
 */
public final class PlayerCharacter extends GameActor {

    static {
        Static.regClass(20);
        cinitclone();
    }

    /** Key masks of the four shortcut slots: 7, 9, * and #. */
    private static int[] slotKeys;

    private static final int MAX_LEVEL = 99;
    private static final int JUMP_SPEED = 14;
    private static final int SIDE_QUEST_SLOTS = 5;

    /** Hits landed in a row, shown by the HUD combo counter. */
    public int comboCount;
    /** Time left before the combo counter resets, out of 1500 ms. */
    public int comboTimer;
    /** Set while a floating text shows a gain over the hero. */
    public boolean showingGain;
    /** Set from a jump until the hero lands. */
    public boolean inJump;
    /** Set while a skill's animation plays. */
    public boolean casting;
    /** Set when the second jump of a double jump has been used. */
    public boolean doubleJumped;
    /** Time since the pending attack press (ms). */
    public int attackTimer;
    /** Time since the jump began (ms). */
    public int jumpTimer;

    private final long startHealth;
    private final short startPoints;
    private final short startPower;
    private final short startSkill;
    private final short startDefense;
    private final short startResistance;

    private byte level = 1;
    private long gold;
    private long reputation;
    private int skillPoints;
    private Inventory inventory;
    private Skill[] skillTree;
    private Interactive[] shortcuts = new Interactive[4];
    private short mainQuestId = -1;
    private Quest[] sideQuests = new Quest[SIDE_QUEST_SLOTS];
    private Actor nearbyNpc;

    public PlayerCharacter(short id, String name, String desc, long maxHealth, short maxPoints, short power, short skill,
            short defense, short resistance, byte kind, byte spriteId, byte variant, short range, long experience, byte rank,
            short bonus, byte color, short mass, short[] drops, short[] dropRates) {
        super(id, name, desc, maxHealth, maxPoints, power, skill, defense, resistance, kind, spriteId, variant, range,
                experience, rank, bonus, color, mass, drops, dropRates);
        this.startHealth = maxHealth;
        this.startPoints = maxPoints;
        this.startPower = power;
        this.startSkill = skill;
        this.startDefense = defense;
        this.startResistance = resistance;
        setExperience(0L);
        // state n plays action n; idle, walk, fall, knocked, dying and dead loop
        animFrames = new byte[30][];
        for (int i = 0; i < animFrames.length; i++) {
            animFrames[i] = new byte[] {(byte) i, 0};
        }
        animFrames[0][1] = 1;
        animFrames[1][1] = 1;
        animFrames[4][1] = 1;
        animFrames[7][1] = 1;
        animFrames[10][1] = 1;
        animFrames[11][1] = 1;
    }

    /** Sets the hero up for a new game: an empty backpack, the skill tree and the quest log. */
    public final void activate() {
        inventory = new Inventory();
        inventory.allocate();
        skillTree = new Skill[20];
        for (int i = 0; i < skillTree.length; i++) {
            skillTree[i] = GameDatabase.getInstance().createSkillPoint((short) i);
            skillTree[i].setOwner(this);
        }
        Quest[] tasks = GameDatabase.getInstance().getTasks();
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].setPlayer(this);
        }
        mainQuestId = nextMainQuest(-1);
        resetStats();
        restoreHealth();
    }

    // ── Control ─────────────────────────────────────────────────

    public final void onTick(int delta) {
        tickCombo(delta);
        if (mainQuestId >= 0) {
            getMainQuest().advanceTimer(delta);
        }
        for (int i = 0; i < sideQuests.length; i++) {
            if (sideQuests[i] != null) {
                sideQuests[i].advanceTimer(delta);
            }
        }
        if (direction < 13 || direction > 17) {
            tickChainTimer(delta);
        }
        if (!persistent && direction != 2 && direction != 3) {
            inJump = false;
            doubleJumped = false;
            jumpTimer = 0;
        } else {
            jumpTimer += delta;
        }
        if (casting && direction == 0) {
            casting = false;
        }
        // poison takes HP without a knock-back: a hero out of HP falls all the same (states 7, 8, then 10)
        if (getHealthValue() <= 0L && direction != 7 && direction != 8 && direction != 10 && direction != 11) {
            knockBack(-1, -10, (byte) 7);
        }
        GameScene scene = GameScene.refreshData();
        if (scene.inputEnabled && canAct()) {
            control(scene);
        }
    }

    /** Counts down the combo counter and the pending attack. */
    public final void tickCombo(int delta) {
        if (comboTimer > 0) {
            comboTimer -= delta;
            if (comboTimer <= 0) {
                comboTimer = 0;
                comboCount = 0;
            }
        }
        if (attacking) {
            attackTimer += delta;
            if (direction == 0) {
                attacking = false;
                attack();
            } else if (attackTimer > 600) {
                attacking = false;
            }
        }
    }

    private void control(GameScene scene) {
        int heroLeft = getScreenX() - getWidth() / 2;
        int heroTop = getScreenY() - getHeight() / 2;
        boolean onHero = scene.isTouchInRect(heroLeft, heroTop, getWidth(), getHeight());
        boolean left = InputState.isKeyDown(65792) || scene.isHeldInRect(0, 40, heroLeft, 240);
        boolean right = InputState.isKeyDown(132096)
                || scene.isHeldInRect(heroLeft + getWidth(), 40, 240, 240);
        boolean up = InputState.wasKeyPressed(16448) || scene.isTouchInRect(0, 40, 240, heroTop - 40);

        if (InputState.wasKeyPressed(32) || InputState.wasKeyPressed(128)) {
            onAction(InputState.wasKeyPressed(32) ? 3 : 4);
            jump();
        } else if (up) {
            jump();
        }

        if (direction < 13 || direction > 19) {
            if (left) {
                onAction(3);
            } else if (right) {
                onAction(4);
            } else if (!persistent) {
                stopMoving();
            }
        }

        if (InputState.wasKeyPressed(262656) || onHero) {
            if (direction == 0 || direction == 1 || direction == 12) {
                attack();
            } else if (direction >= 13 && direction <= 16) {
                attacking = true;
                attackTimer = 0;
            }
        }

        for (int slot = 0; slot < shortcuts.length; slot++) {
            if (shortcuts[slot] != null && (InputState.wasKeyPressed(slotKeys[slot]) || isSlotTapped(slot))) {
                useShortcut(slot);
            }
        }
    }

    private void jump() {
        if (!persistent) {
            persistent = true;
            counter = (short) -JUMP_SPEED;
            onAction(1);
            inJump = true;
            jumpTimer = 0;
        } else if (!doubleJumped && (direction == 2 || direction == 4)) {
            setDirection((byte) 3);
            counter = (short) -JUMP_SPEED;
            doubleJumped = true;
        }
    }

    /** Starts the next attack of the combo chain (states 13 to 17). */
    private void attack() {
        stopMoving();
        setDamageRoll(getPowerValue());
        setDirection((byte) (13 + chainStep));
    }

    private void useShortcut(int slot) {
        if (shortcuts[slot] instanceof Skill2) {
            if (direction == 0 || direction == 1 || direction == 12) {
                Skill2 skill = (Skill2) shortcuts[slot];
                if (skill.canInteract(this)) {
                    stopMoving();
                    casting = true;
                }
            }
        } else {
            shortcuts[slot].canInteract(this);
        }
        GameScene.refreshData().refreshShortcuts();
    }

    /** True when the HUD shortcut slot was tapped this frame. */
    public static boolean isSlotTapped(int slot) {
        GameScene scene = GameScene.refreshData();
        ItemSlot itemSlot = scene.getHud().getSkillSlots()[slot];
        return scene.isTouchInRect(itemSlot.getLeft(), itemSlot.getTop(), itemSlot.getWidth(), itemSlot.getHeight());
    }

    public final void stopMoving() {
        active = false;
        velocity = 0;
        if (direction == 1) {
            setDirection((byte) 0);
        }
    }

    // ── Fighting ────────────────────────────────────────────────

    /** The hero's attack box reached a monster. */
    public final void onHit(Sprite target, int step) {
        if (target instanceof Monster2 && ((Monster2) target).getHealthValue() > 0L) {
            target.collide(new Collision((short) step, null, this));
            startCombo();
            // an inlaid gem's effect strikes with the hero's luck, as a monster's own effect does
            if (strikeEffect != null && Random2.nextInt(0, 100) < bonus) {
                ((Monster2) target).addEffect(strikeEffect);
            }
        }
    }

    /** A monster's or a trap's attack reached the hero; its strength is the attacker's frame height. */
    public final void collide(Collision collision) {
        AnimatedSprite attacker = (AnimatedSprite) collision.getSprite();
        if (getHealthValue() <= 0L) {
            return;
        }
        int power = attacker.getFrameHeight();
        takeDamage((byte) 0, power + Random2.between(-power / 10, power / 10), attacker);
        if (getHealthValue() > 0L) {
            attacking = false;
            setDirection((byte) 5);
        }
    }

    public final void startCombo() {
        comboCount++;
        comboTimer = 1500;
        GameScene.refreshData().getHud().updateCombo();
    }

    public final void restoreHealth() {
        setHealth(getMaxHealthValue());
        setPoints(getMaxPointsValue());
    }

    /** Before a map change: leaves the old map's layer, which releases its actors, and resets the state. */
    public final void reset() {
        if (getLayer() != null) {
            getLayer().removeActor(this);
        }
        resetState();
    }

    public final void resetState() {
        super.resetState();
        nearbyNpc = null;
        attacking = false;
        inJump = false;
        casting = false;
        doubleJumped = false;
    }

    /** Base stats of the level, raised by the learnt skills, then the weapon's bonuses. */
    public final void resetStats() {
        setBaseMaxHealth(startHealth + startHealth * (level - 1) / 10);
        setBaseMaxPoints((short) (startPoints + startPoints * (level - 1) / 10));
        setBasePower((short) (startPower + startPower * (level - 1) / 10));
        setBaseSkill((short) (startSkill + level - 1));
        setBaseDefense(startDefense);
        setBaseResistance(startResistance);
        if (skillTree != null) {
            for (int i = 0; i < skillTree.length; i++) {
                skillTree[i].applyEffect();
            }
        }
        super.resetStats();
    }

    // ── Level and experience ────────────────────────────────────

    public final byte getLevel() {
        return level;
    }

    public final void setLevel(byte value) {
        level = (byte) Math.max(1, Math.min(MAX_LEVEL, value));
        setExperience(0L);
        resetStats();
    }

    /** Experience the current level needs to reach the next one. */
    public final long getExpThreshold() {
        return 50L * level * (level + 1);
    }

    /** Experience still missing to the next level. */
    public final long getNextLevelExp() {
        return getExpThreshold() - getExperience();
    }

    public final void addExp(long exp) {
        if (level >= MAX_LEVEL) {
            return;
        }
        if (!showingGain) {
            showingGain = true;
            new FloatingText(this, false, false).start((byte) 0, (int) exp);
        }
        long total = getExperience() + exp;
        while (level < MAX_LEVEL && total >= getExpThreshold()) {
            total -= getExpThreshold();
            level++;
            skillPoints++;
            resetStats();
            restoreHealth();
            GameScene.refreshData().showMessage("L\u00ean c\u1ea5p " + level + "!");
        }
        setExperience(level >= MAX_LEVEL ? 0L : total);
    }

    // ── Gold, reputation, luck ──────────────────────────────────

    public final long getGold() {
        return gold;
    }

    public final void addGold(long amount) {
        gold += amount;
    }

    public final void removeGold(long amount) {
        gold = Math.max(0L, gold - amount);
    }

    public final long getReputation() {
        return reputation;
    }

    public final void addReputation(long amount) {
        reputation += amount;
    }

    public final int getLuck() {
        return bonus;
    }

    // ── Skill tree ──────────────────────────────────────────────

    public final Skill[] getSkillTree() {
        return skillTree;
    }

    public final Skill getTreeSkill(int index) {
        return skillTree[index];
    }

    /** Points spent in the skill tree. */
    public final int getSpentSkillPoints() {
        int sum = 0;
        for (int i = 0; i < skillTree.length; i++) {
            sum += skillTree[i].getLevel();
        }
        return sum;
    }

    public final int getSkillPoints() {
        return skillPoints;
    }

    public final void setSkillPoints(int points) {
        skillPoints = points;
    }

    public final void addSkillPoints(int points) {
        skillPoints += points;
    }

    public final void decSkillPoints() {
        skillPoints--;
    }

    // ── Backpack, weapon and shortcuts ──────────────────────────

    public final Inventory getInventory() {
        return inventory;
    }

    public final boolean hasItem(short itemId) {
        return inventory.hasItem(GameDatabase.getInstance().getItem(itemId), 1);
    }

    /** Room check: whether count of the item fit in the backpack. */
    public final boolean hasRoomFor(Item item, int count) {
        return inventory.hasRoom(item, count);
    }

    public final boolean addItem(Item item, int count) {
        return inventory.addItems(item, count);
    }

    /** Picks up one lying item; collection quests count it. */
    public final boolean tryAddItem(Item item) {
        if (!inventory.addItem(item)) {
            return false;
        }
        Quest[] held = getHeldQuests();
        for (int i = 0; i < held.length; i++) {
            held[i].onItemPicked(item, 1);
        }
        return true;
    }

    public final Equipment getWeapon() {
        return equipment;
    }

    /** Wears the given weapon (its stats are applied by the caller). */
    public final void setWeapon(Equipment weapon) {
        equipment = weapon;
    }

    public final Interactive getShortcut(int slot) {
        return shortcuts[slot];
    }

    public final void setItemShortcut(UsableItem item, int slot) {
        shortcuts[slot] = item;
    }

    public final void setSkillShortcut(int effectIndex, int slot) {
        shortcuts[slot] = getSkill(effectIndex);
    }

    // ── Quests ──────────────────────────────────────────────────

    public final Quest getMainQuest() {
        return mainQuestId >= 0 ? GameDatabase.getInstance().getTask(mainQuestId) : null;
    }

    /** The side quests, one per slot of the quest log (empty slots are null). */
    public final Quest[] getQuests() {
        return sideQuests;
    }

    public final boolean hasQuest(Quest quest) {
        for (int i = 0; i < sideQuests.length; i++) {
            if (sideQuests[i] == quest) {
                return true;
            }
        }
        return quest == getMainQuest() && quest.getState() != 0;
    }

    /** Whether the main quest is given (not yet accepted) or taken back (completed) by this NPC. */
    public final boolean canAccept(Actor npc) {
        Quest quest = getMainQuest();
        if (quest == null || npc == null) {
            return false;
        }
        return quest.getState() == 0 ? quest.getGiverNpcId() == npc.getId() : quest.getHandInNpcId() == npc.getId();
    }

    public final void acceptMainQuest(short id) {
        mainQuestId = id;
        getMainQuest().accept();
    }

    /** Takes a side quest into a free slot of the log; false when the log is full. */
    public final boolean acceptSideQuest(short id) {
        Quest quest = GameDatabase.getInstance().getTask(id);
        for (int i = 0; i < sideQuests.length; i++) {
            if (sideQuests[i] == null) {
                sideQuests[i] = quest;
                quest.accept();
                return true;
            }
        }
        return false;
    }

    /** Hands the main quest in and moves on to the next one once it is rewarded. */
    public final void finishMainQuest() {
        Quest quest = getMainQuest();
        quest.claimReward();
        if (quest.getState() != 2) {
            short next = nextMainQuest(mainQuestId);
            if (next >= 0) {
                mainQuestId = next;
            }
        }
    }

    public final void finishSideQuest(short id) {
        Quest quest = GameDatabase.getInstance().getTask(id);
        quest.claimReward();
        if (quest.getState() != 2) {
            dropSideQuest(id);
        }
    }

    public final boolean isTaskAccepted(short id) {
        Quest quest = GameDatabase.getInstance().getTask(id);
        return hasQuest(quest) && quest.getState() == 1;
    }

    /** Whether a quest in progress still needs the item. */
    public final boolean canObtain(short itemId) {
        Quest[] held = getHeldQuests();
        for (int i = 0; i < held.length; i++) {
            if (held[i].getState() == 1 && held[i].getWantedItemId() == itemId) {
                return true;
            }
        }
        return false;
    }

    /** The main quest completed by itself (no NPC takes it back). */
    public final void onMainQuestDone() {
        finishMainQuest();
    }

    /** A side quest completed by itself (no NPC takes it back). */
    public final void onSideQuestDone(short id) {
        finishSideQuest(id);
    }

    /** Drops the side quest from the log (handed in, or failed). */
    public final void dropSideQuest(short id) {
        for (int i = 0; i < sideQuests.length; i++) {
            if (sideQuests[i] != null && sideQuests[i].getTaskId() == id) {
                sideQuests[i] = null;
            }
        }
    }

    public final void onKill(Monster2 monster) {
        Quest[] held = getHeldQuests();
        for (int i = 0; i < held.length; i++) {
            held[i].onMonsterKilled(monster.getTypeId());
        }
    }

    private Quest[] getHeldQuests() {
        int count = 0;
        Quest main = getMainQuest();
        boolean mainHeld = main != null && main.getState() != 0;
        Quest[] held = new Quest[SIDE_QUEST_SLOTS + 1];
        if (mainHeld) {
            held[count++] = main;
        }
        for (int i = 0; i < sideQuests.length; i++) {
            if (sideQuests[i] != null) {
                held[count++] = sideQuests[i];
            }
        }
        Quest[] result = new Quest[count];
        System.arraycopy(held, 0, result, 0, count);
        return result;
    }

    private static short nextMainQuest(int after) {
        Quest[] tasks = GameDatabase.getInstance().getTasks();
        for (int i = after + 1; i < tasks.length; i++) {
            if (tasks[i].isMainQuest()) {
                return (short) i;
            }
        }
        return -1;
    }

    // ── NPCs ────────────────────────────────────────────────────

    public final Actor getNearbyNpc() {
        return nearbyNpc;
    }

    /** The hero touches the NPC: it is the one scripts talk about, and talk quests count it. */
    public final void setNearbyNpc(Actor npc) {
        if (npc != nearbyNpc) {
            nearbyNpc = npc;
            Quest[] held = getHeldQuests();
            for (int i = 0; i < held.length; i++) {
                held[i].onTalkTo(npc.getId());
            }
        }
    }

    // ── Save ────────────────────────────────────────────────────

    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(level);
        out.writeLong(getExperience());
        out.writeLong(gold);
        out.writeLong(reputation);
        out.writeInt(skillPoints);
        out.writeLong(getHealthValue());
        out.writeShort(getPointsValue());
        out.writeShort(getCenterX());
        out.writeShort(getCenterY());
        out.writeByte(getMode());
        out.writeShort(mainQuestId);
        Quest[] tasks = GameDatabase.getInstance().getTasks();
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].writeState(out);
        }
        for (int i = 0; i < sideQuests.length; i++) {
            out.writeShort(sideQuests[i] != null ? sideQuests[i].getTaskId() : -1);
        }
        for (int i = 0; i < skillTree.length; i++) {
            skillTree[i].writeState(out);
        }
        inventory.save(out);
        if (equipment != null) {
            out.writeShort(equipment.getTypeId());
            equipment.save(out);
        } else {
            out.writeShort(-1);
            Equipment.saveEmpty(out);
        }
        for (int i = 0; i < shortcuts.length; i++) {
            if (shortcuts[i] instanceof Skill2) {
                out.writeShort(-2 - ((Skill2) shortcuts[i]).getType());
            } else if (shortcuts[i] != null) {
                out.writeShort(((UsableItem) shortcuts[i]).getTypeId());
            } else {
                out.writeShort(-1);
            }
        }
    }

    public final void load(DataInputStream in) throws IOException {
        level = in.readByte();
        setExperience(in.readLong());
        gold = in.readLong();
        reputation = in.readLong();
        skillPoints = in.readInt();
        long health = in.readLong();
        short points = in.readShort();
        setOrigin(in.readShort(), in.readShort(), getDepth());
        setMode(in.readByte());
        mainQuestId = in.readShort();
        Quest[] tasks = GameDatabase.getInstance().getTasks();
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].readState(in);
        }
        for (int i = 0; i < sideQuests.length; i++) {
            short id = in.readShort();
            sideQuests[i] = id >= 0 ? tasks[id] : null;
        }
        for (int i = 0; i < skillTree.length; i++) {
            skillTree[i].readState(in);
        }
        inventory.load(in);
        equipment = null;
        resetStats();
        short weapon = in.readShort();
        if (weapon >= 0) {
            Equipment saved = GameDatabase.getInstance().createEquip(weapon);
            saved.load(in);
            saved.useBy(this);
        } else {
            Equipment.skipEmpty(in);
        }
        for (int i = 0; i < shortcuts.length; i++) {
            short id = in.readShort();
            if (id <= -2) {
                for (int k = 0; k < skills.length; k++) {
                    if (skills[k].getType() == -2 - id) {
                        shortcuts[i] = skills[k];
                    }
                }
            } else {
                shortcuts[i] = id >= 0 ? (UsableItem) GameDatabase.getInstance().getItem(id) : null;
            }
        }
        setHealth(health);
        setPoints(points);
    }

    public static void cinitclone() {
        slotKeys = new int[] {2048, 8192, 4, 8};
    }

    public static void clears() {
        slotKeys = null;
    }
}
