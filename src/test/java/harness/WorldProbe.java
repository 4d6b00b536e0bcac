package harness;


import app.splash.SmsSendScreen;
import data.GameDatabase;
import entity.Item;
import entity.UsableItem;
import game.scene.GameScene;
import game.sprite.Sprite;
import main.DamageNumbers;
import main.GameActor;
import main.Hero;
import main.Monster2;
import main.PlayerCharacter;
import main.Trap;
import quest.Quest;

/**
 * Reads and sets up the world for the world, combat and travel tests: the
 * hero, the monsters, the boss, items, quests and effects.
 */
public final class WorldProbe {

    private WorldProbe() {
    }


    static int num(Object target, String name) {
        // Any numeric field is accepted; a long is cut to int.
        return ((Number) Probe.field(target, name)).intValue();
    }

    static PlayerCharacter hero() {
        return Probe.hero();
    }

    static Sprite[] sprites() {
        return Probe.scene().getMap().getLayer().getSprites();
    }

    // ── Hero ────────────────────────────────────────────────────

    public static int heroX() {
        return hero().getCenterX();
    }

    public static int heroY() {
        return hero().getCenterY();
    }

    public static int heroState() {
        return hero().getDirection();
    }

    public static int heroHp() {
        return (int) hero().getHealthValue();
    }

    public static int heroMaxHp() {
        return (int) hero().getMaxHealthValue();
    }

    public static int heroMp() {
        return hero().getPointsValue();
    }

    public static boolean canAct() {
        return hero().canAct();
    }

    public static int midEffect() {
        return hero().getMidEffectType();
    }

    public static int longEffect() {
        return hero().getLongEffectType();
    }

    public static int cameraX() {
        return Probe.scene().getMap().cameraX;
    }

    public static int cameraMinX() {
        return Probe.scene().getMap().getMinX();
    }

    public static int mapSubId() {
        return Probe.scene().getMapSubId();
    }

    /** Places the hero (standing, facing right) and lets the camera catch up at once. */
    public static void placeHero(int x) {
        // Mode 4 is set before the camera snaps, so the camera centres on the new x in the same
        // call.
        hero().setCenterX((short) x);
        hero().setMode((byte) 4);
        Probe.scene().getMap().snapCamera();
    }

    public static void setHp(int hp) {
        hero().setHealth(hp);
    }

    public static void setMp(int mp) {
        hero().setPoints((short) mp);
    }

    /** A long-term slow effect (type 4) on the hero for the given time. */
    public static void slowHero(int ms) {
        // Type 4 is the slow effect; the two trailing arguments are left at 0.
        hero().applyEffect((byte) 4, ms, 0, 0);
    }

    // ── Level, experience, gold ─────────────────────────────────

    public static int level() {
        return hero().getLevel();
    }

    public static int exp() {
        return (int) hero().getExperience();
    }

    public static int expThreshold() {
        return (int) hero().getExpThreshold();
    }

    public static int gold() {
        return (int) hero().getGold();
    }

    public static int skillPoints() {
        return hero().getSkillPoints();
    }

    public static void setLevel(int level, int exp) {
        // The level is set before the experience, so exp is stored against the new level.
        hero().setLevel((byte) level);
        hero().setExperience(exp);
    }

    public static void doubleExp(boolean on) {
        SmsSendScreen.bonusEnabled = on;
    }

    // ── Combat ──────────────────────────────────────────────────

    public static int combo() {
        return hero().comboCount;
    }

    /** The number the HUD combo counter shows, or -1 while it is hidden. */
    public static int hudCombo() {
        Object panel = Probe.field(Probe.scene().getHud(), "comboPanel");
        // -1 whenever the panel is inactive, whatever its combo field still holds.
        return ((Boolean) Probe.field(panel, "active")).booleanValue() ? num(panel, "combo") : -1;
    }

    /** Floating damage numbers now on screen. */
    public static int damageNumbers() {
        // This is a fixed pool; only entries flagged active are on screen and counted.
        DamageNumbers[] items = (DamageNumbers[]) Probe.field(Probe.scene().getSpriteManager(), "damageNumbers");
        int n = 0;
        for (int i = 0; i < items.length; i++) {
            if (((Boolean) Probe.field(items[i], "active")).booleanValue()) {
                n++;
            }
        }
        return n;
    }

    static Monster2 monster(String cls) {
        Sprite[] s = sprites();
        for (int i = 0; i < s.length; i++) {
            // The name must match exactly in package main, and the first match wins. With no match
            // this gives null, and the callers below then throw a NullPointerException.
            if (s[i].getClass().getName().equals("main." + cls)) {
                return (Monster2) s[i];
            }
        }
        return null;
    }

    /**
     * Leaves the hero alone with the first monster of the class: the others
     * leave the map, the hero stands 30 px left of it, facing it.
     */
    public static void aloneWith(String cls) {
        Monster2 keep = monster(cls);
        Sprite[] s = sprites();
        for (int i = 0; i < s.length; i++) {
            // Setting selectable takes a sprite out of play; guards() and onMap() likewise count
            // only sprites that are not selectable.
            if (s[i] instanceof GameActor && s[i] != keep && s[i] != hero()) {
                s[i].setSelectable(true);
            }
        }
        // placeHero() sets mode 4, which faces right, so standing 30 px to the left faces the
        // monster.
        placeHero(keep.getCenterX() - 30);
    }

    /** Puts the hero 30 px left of the monster again, facing it. */
    public static void nextTo(String cls) {
        placeHero(monster(cls).getCenterX() - 30);
    }

    public static int monsterHp(String cls) {
        return (int) monster(cls).getHealthValue();
    }

    public static int monsterMaxHp(String cls) {
        return (int) monster(cls).getMaxHealthValue();
    }

    public static int monsterX(String cls) {
        return monster(cls).getCenterX();
    }

    public static int monsterY(String cls) {
        return monster(cls).getCenterY();
    }

    public static int monsterState(String cls) {
        return monster(cls).getDirection();
    }

    public static void setMonsterHp(String cls, int hp) {
        monster(cls).setHealth(hp);
    }

    /** A dead monster's respawn timer one second short of its 90 s. */
    public static void respawnSoon(String cls) {
        // 89000 ms leaves one second of the 90 s wait.
        Probe.set(monster(cls), "respawnTimer", Long.valueOf(89000L));
    }

    /** Turret guards (row 34) standing on the map. */
    public static int guards() {
        Sprite[] s = sprites();
        int n = 0;
        for (int i = 0; i < s.length; i++) {
            // Only Hero sprites still in play are counted.
            if (s[i] instanceof Hero && !s[i].isSelectable()) {
                n++;
            }
        }
        return n;
    }


    public static boolean bossPresent() {
        return Probe.scene().getMonster() != null;
    }

    public static int bossHp() {
        return (int) Probe.scene().getMonster().getHealthValue();
    }

    public static void setBossHp(int hp) {
        Probe.scene().getMonster().setHealth(hp);
    }

    public static void bossNextToHero() {
        // The boss is put 30 px right of the hero, the mirror of aloneWith().
        Probe.scene().getMonster().setCenterX((short) (heroX() + 30));
    }

    public static int trapState() {
        Sprite[] s = sprites();
        for (int i = 0; i < s.length; i++) {
            if (s[i] instanceof Trap) {
                // Only the first Trap found is read; -1 when the map has none.
                return ((Trap) s[i]).getDirection();
            }
        }
        return -1;
    }

    // ── Items and skills ────────────────────────────────────────

    public static boolean give(int id, int n) {
        // The result is addItem's answer, so false means the item was not taken.
        return hero().addItem(GameDatabase.getInstance().getItem((short) id), n);
    }

    /** How many of the item the backpack holds. */
    public static int count(int id) {
        Item item = GameDatabase.getInstance().getItem((short) id);
        int n = 0;
        // Both tabs of all 24 slots are summed. An unknown id still loops, but it answers -1
        // rather than 0.
        for (int i = 0; i < 24; i++) {
            Item a = hero().getInventory().getItem(i);
            Item b = hero().getInventory().getConsumable(i);
            n += a != null && a.getTypeId() == id ? hero().getInventory().getItemCount(i) : 0;
            n += b != null && b.getTypeId() == id ? hero().getInventory().getConsumableCount(i) : 0;
        }
        return item == null ? -1 : n;
    }

    /** Fills every free place of the backpack's item tab with Tiểu Hoàn Đan (48). */
    public static void fillBag() {
        // This repeats until addItem() refuses one.
        while (hero().addItem(GameDatabase.getInstance().getItem((short) 48), 1)) {
        }
    }

    /** Whether the backpack holds n of the item. */
    public static boolean has(int id, int n) {
        return hero().getInventory().hasItem(GameDatabase.getInstance().getItem((short) id), n);
    }

    /** Takes one of the item out of the backpack. */
    public static void takeOne(int id) {
        hero().getInventory().removeItems(GameDatabase.getInstance().getItem((short) id), 1);
    }

    /** The text of the game-over panel, or null while it is not built. */
    public static String gameOverText() {
        // The gameOver field itself must be set; only a missing label gives null.
        Object label = Probe.field(Probe.field(Probe.scene(), "gameOver"), "label");
        return label == null ? null : (String) Probe.field(label, "text");
    }

    /** Items of the type lying on the map. */
    public static int onMap(int id) {
        Sprite[] s = sprites();
        int n = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i] instanceof Item && ((Item) s[i]).getTypeId() == id && !s[i].isSelectable()) {
                n++;
            }
        }
        return n;
    }

    /** Puts an item of the backpack on a shortcut slot (0..3 = keys 7, 9, *, #). */
    public static void itemKey(int id, int slot) {
        // Only usable items fit here; any other item fails the cast.
        hero().setItemShortcut((UsableItem) GameDatabase.getInstance().getItem((short) id), slot);
        Probe.scene().showHud();
    }

    /** The hero has learnt the skill and put it on a shortcut slot. */
    public static void skillKey(int skill, int slot) {
        // The skill is activated before it is bound, as a learnt skill would be.
        hero().getSkill(skill).activate();
        hero().setSkillShortcut(skill, slot);
        Probe.scene().showHud();
    }

    public static int cooldown(int skill) {
        return (int) hero().getSkill(skill).getCooldownLeft();
    }

    /** The cooldown the HUD slot shows. */
    public static int hudCooldown(int slot) {
        // progress is read as a long and cut to int.
        return (int) ((Number) Probe.field(Probe.scene().getHud().getSkillSlots()[slot], "progress")).longValue();
    }

    // ── Quests ──────────────────────────────────────────────────

    /** The hero holds the quest (accepted, nothing done yet), as if its NPC had given it. */
    public static void holdQuest(int id) {
        Quest q = GameDatabase.getInstance().getTask((short) id);
        // State 1 is accepted.
        Probe.set(q, "state", Byte.valueOf((byte) 1));
        if (q.isMainQuest()) {
            // A main quest is tracked by its id on the hero, while a side quest goes into the
            // first free entry of the quest array. With no free entry the quest is not added,
            // though its state is still 1.
            Probe.set(hero(), "mainQuestId", Short.valueOf((short) id));
        } else {
            Quest[] side = hero().getQuests();
            for (int i = 0; i < side.length; i++) {
                if (side[i] == null) {
                    side[i] = q;
                    return;
                }
            }
        }
    }

    public static int questState(int id) {
        return GameDatabase.getInstance().getTask((short) id).getState();
    }

    public static int questProgress(int id) {
        return num(GameDatabase.getInstance().getTask((short) id), "progress");
    }

    // ── Big map and mini-map ────────────────────────────────────

    public static int bigMapScroll() {
        return num(Probe.field(Probe.scene(), "bigMap"), "scrollX");
    }

    public static boolean miniMap() {
        return Probe.scene().isMapVisible();
    }

    public static String systemEntry(int i) {
        // An index past the menu's entries throws.
        return ((String[]) Probe.field(Probe.scene().getGameMenu(), "systemOptions"))[i];
    }

    public static int menuTab() {
        return Probe.scene().getGameMenu().tabIndex;
    }
}
