package harness;

import java.lang.reflect.Field;

import app.script.vm.ScriptVm;
import data.GameDatabase;
import entity.Equipment;
import entity.Inventory;
import entity.Item;
import game.sprite.LabelSprite;
import game.sprite.Sprite;
import main.EventTrigger;
import main.PlayerCharacter;
import quest.Quest;

/**
 * NPCs, quests, shops, inlay, save stone and tutorials: sets up the hero and
 * reads what these jobs leave behind.
 */
public final class NpcProbe {

    private NpcProbe() {
    }

    /** Puts the hero standing on the ground at x of the current map (a shortcut for a walk). */
    public static void placeHero(int x) {
        PlayerCharacter hero = Probe.hero();
        // 304 is the hero's y on the ground. Depth is kept, and stopMoving drops any motion he had
        // so he stays where he is put.
        hero.setOrigin((short) x, (short) 304, hero.getDepth());
        hero.stopMoving();
    }

    public static int heroX() {
        return Probe.hero().getCenterX();
    }

    /** The NPC the hero last touched, or -1. */
    public static int nearbyNpc() {
        return Probe.hero().getNearbyNpc() == null ? -1 : Probe.hero().getNearbyNpc().getId();
    }

    public static boolean eventFlag(int id) {
        return EventTrigger.isEventSet((short) id);
    }

    public static void setEventFlag(int id, boolean value) {
        EventTrigger.setEventFlag(id, value);
    }

    static Quest quest(int id) {
        return GameDatabase.getInstance().getTask((short) id);
    }

    public static int questState(int id) {
        return quest(id).getState();
    }

    public static String questProgress(int id) {
        return quest(id).getProgressText();
    }

    public static int mainQuest() {
        return Probe.hero().getMainQuest() == null ? -1 : Probe.hero().getMainQuest().getTaskId();
    }

    public static boolean holds(int id) {
        return Probe.hero().hasQuest(quest(id));
    }

    /** Sets the state of a quest (0 new, 1 held, 2 completed, 3 handed in). */
    public static void setQuestState(int id, int state) {
        // The state goes in as a Byte.
        Probe.set(quest(id), "state", new Byte((byte) state));
    }

    /** Lets the quest's time limit run out in ms. */
    public static void setQuestTimeLeft(int id, int ms) {
        int limit = ((Number) Probe.field(quest(id), "timeLimit")).intValue();
        // Setting elapsed to limit - ms leaves ms to run: limit 60000 and ms 500 give elapsed
        // 59500.
        Probe.set(quest(id), "elapsed", new Integer(limit - ms));
    }

    /**
     * Puts a monster of the character row, down to 1 HP, at x next to the hero. It is spawned (as
     * GameScene.spawnMonster does) before it joins the layer: the game thread ticks that layer meanwhile.
     */
    public static void spawnWeakMonster(int row, int x) {
        app.scene.ActorLayer layer = Probe.scene().getMap().getLayer();
        main.GameActor m = GameDatabase.getInstance().createCharacter((short) row);
        m.setContainer(layer);
        // The 32x64 body sits at y 336 - 32 = 304, the same height the hero stands at.
        m.spawn((byte) 3, (short) x, (short) (336 - 64 / 2), (short) 32, (short) 64);
        // One HP, so a single hit kills it.
        m.setHealth(1L);
        layer.addActor(m);
    }

    /** The script commands charaterMoveXDis (20 to the right) and charaterRefresh on an actor id. */
    public static void moveAndRevive(int id) {
        Probe.scene().moveActorBy(id, 4, 20);
        Probe.scene().reviveActor(id);
    }

    /** Drops an item on the ground at x, as a monster's loot falls. */
    public static void dropItem(int id, int x) {
        // The item lands at y 320 on the current map's layer.
        Probe.scene().dropItem((short) id, (short) x, (short) 320, Probe.scene().getMap().getLayer(), false);
    }


    /** The SMS purchase flags: double EXP and the sword ("bonus,sword"). */
    public static String purchases() {
        return app.splash.SmsSendScreen.bonusEnabled + "," + app.splash.SmsSendScreen.itemBought;
    }

    public static void setPurchases(boolean bonus, boolean sword) {
        app.splash.SmsSendScreen.bonusEnabled = bonus;
        app.splash.SmsSendScreen.itemBought = sword;
    }

    public static long gold() {
        return Probe.hero().getGold();
    }

    public static void giveGold(int amount) {
        Probe.hero().addGold(amount);
    }

    public static long reputation() {
        return Probe.hero().getReputation();
    }

    public static void giveReputation(int amount) {
        Probe.hero().addReputation(amount);
    }

    public static long exp() {
        return Probe.hero().getExperience();
    }

    public static int level() {
        return Probe.hero().getLevel();
    }

    public static int skillPoints() {
        return Probe.hero().getSkillPoints();
    }

    /** How many of the item (or equipment, when equipment is true) the bag holds. */
    public static int count(int id, boolean equipment) {
        Inventory bag = Probe.hero().getInventory();
        int n = 0;
        // Scans 24 slots. Items and consumables add their stack counts; equipment counts one per
        // piece.
        for (int i = 0; i < 24; i++) {
            if (equipment) {
                n += bag.getEquipment(i) != null && bag.getEquipment(i).getTypeId() == id ? 1 : 0;
            } else {
                n += bag.getItem(i) != null && bag.getItem(i).getTypeId() == id ? bag.getItemCount(i) : 0;
                n += bag.getConsumable(i) != null && bag.getConsumable(i).getTypeId() == id
                    ? bag.getConsumableCount(i) : 0;
            }
        }
        return n;
    }

    public static boolean give(int id, int amount) {
        return Probe.hero().addItem(GameDatabase.getInstance().getItem((short) id), amount);
    }

    public static boolean giveEquipment(int id) {
        return Probe.hero().getInventory().addEquipment(GameDatabase.getInstance().createEquip((short) id));
    }

    /** Fills every free item slot of the bag with item 44. */
    public static void fillBag() {
        Item potion = GameDatabase.getInstance().getItem((short) 44);
        // Adds one potion at a time until the bag refuses one; the loop has no body.
        while (Probe.hero().getInventory().addItem(potion)) {
        }
    }

    /** The gem in slot i of the first bag weapon of the given id (diamond slots first), or -1. */
    public static int inlaid(int weaponId, boolean diamond, int slot) {
        Inventory bag = Probe.hero().getInventory();
        for (int i = 0; i < 24; i++) {
            Equipment e = bag.getEquipment(i);
            // Only the first bag weapon with this id is read. -1 means there is no such weapon or
            // the slot is empty.
            if (e != null && e.getTypeId() == weaponId) {
                Item gem = diamond ? e.getGem(slot) : e.getExtraGem(slot);
                return gem == null ? -1 : gem.getTypeId();
            }
        }
        return -1;
    }

    /**
     * Adds an event zone to the current map at x, as the map file describes one: id, action
     * (0 on touch, 1 on 5 / tap), may fire again, script, and one condition (key with values; for
     * the level and money keys the value is the bound).
     */
    public static void addTrigger(int id, int x, int action, boolean repeat, String script, String key,
            int[] values) throws Exception {
        // A 32x64 zone at the hero's ground height of 304.
        EventTrigger t = new EventTrigger((byte) 0, true, (short) x, (short) 304, (short) 0, (short) 32,
            (short) 64, (short) 0);
        t.configure((short) id, (byte) action, repeat, script);
        if (key != null) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            for (int i = 0; i < values.length; i++) {
                // Written as big-endian shorts, the form readAttribute reads from a map file's
                // stream.
                out.writeShort(values[i]);
            }
            // For a key ending in Level or Money, the second argument is the bound itself;
            // otherwise it is how many values follow. {5} for a level key passes 5; {3, 7} for
            // another key passes 2.
            boolean bound = key.endsWith("Level") || key.endsWith("Money");
            t.readAttribute(key, (short) (bound ? values[0] : values.length),
                new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        }
        Probe.scene().getMap().getLayer().addActor(t);
    }


    // ── What the screens show ───────────────────────────────────

    /** The text of the modal message box (runScreen, msgBox). */
    public static String message() {
        return (String) Probe.field(Probe.field(Probe.scene(), "messageBox"), "text");
    }

    /** The speaker and the text of the dialogue page. */
    public static String dialogue() {
        Object panel = Probe.field(Probe.scene(), "slideScreen");
        panel = Probe.field(panel, "panel");
        return Probe.field(panel, "title") + ": " + Probe.field(panel, "text");
    }

    /** The newest line of the HUD's message list. */
    public static String hudMessage() {
        String[] lines = (String[]) Probe.field(Probe.field(Probe.scene().getHud(), "bottomMessages"), "textItems");
        // The newest line is the last element of the list.
        return lines[lines.length - 1];
    }

    /** The shop's message box text. */
    public static String shopMessage() {
        return (String) Probe.field(Probe.field(Probe.scene().getShop(), "dialog"), "text");
    }

    public static int shopMode() {
        return ((Number) Probe.field(Probe.scene().getShop(), "mode")).intValue();
    }

    /** Whether the shop's panel is among what the screens draw. */
    public static boolean shopPanelShown() {
        app.util.ActorList drawn = (app.util.ActorList) Probe.field(Probe.scene().painter, "items");
        Object panel = Probe.field(Probe.scene().getShop(), "menu");
        for (int i = 0; i < drawn.size(); i++) {
            // Compared by identity: the shop's own panel object must be in the list.
            if (drawn.get(i) == panel) {
                return true;
            }
        }
        return false;
    }

    /** The first row the shop's goods list shows. */
    public static int shopTopIndex() {
        return ((ui2.TradeScreen) Probe.field(Probe.scene().getShop(), "menu")).getInfoPanel().getTopIndex();
    }

    public static int shopQuantity() {
        return Probe.scene().getShop().getQuantity();
    }

    /** What sits on the four shortcut slots (7, 9, *, #): item id, -2 - skill type, or -1. */
    public static String shortcuts() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            Object s = Probe.hero().getShortcut(i);
            // A skill is stored as -2 - type, so type 0 reads -2 and type 3 reads -5, never the -1
            // used for empty.
            b.append(s == null ? -1 : s instanceof entity.Item ? ((entity.Item) s).getTypeId()
                : -2 - ((main.Skill2) s).getType()).append(i < 3 ? "," : "");
        }
        return b.toString();
    }

    /** The level learnt of skill-tree node i. */
    public static int skillLevel(int i) {
        return Probe.hero().getTreeSkill(i).getLevel();
    }

    /** The hero learns one level of skill-tree node i. */
    public static void learnSkill(int i) {
        Probe.hero().getTreeSkill(i).levelUp();
    }

    /** Draws the text wrapped as the confirm box does; the y below it. */
    public static int wrap(String text) {
        // Drawn on a fresh off-screen 240x320 image, so nothing reaches the display.
        return main.InputState.drawWrappedText(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(),
            text, 63, 90, 114, ui2.OutlineText.fontHeight, 1, true);
    }

    /** The tutorial step the guide runs. */
    public static int guideStage() {
        return ((Number) Probe.field(Probe.field(Probe.scene(), "guide"), "stage")).intValue();
    }

    public static int mergeState() {
        return Probe.scene().getMergeScreen().getState();
    }

    /** The labels drawn on the current map's markers, joined by '|'. */
    public static String mapLabels() {
        Sprite[] sprites = Probe.scene().getMap().getLayer().getSprites();
        StringBuffer b = new StringBuffer();
        // The sprite array may end in nulls, and the scan stops at the first one.
        for (int i = 0; i < sprites.length && sprites[i] != null; i++) {
            // Event zones are skipped even when they carry a label.
            if (sprites[i] instanceof LabelSprite && !(sprites[i] instanceof EventTrigger)) {
                Object label = Probe.field(sprites[i], "label");
                if (label != null) {
                    b.append(label).append('|');
                }
            }
        }
        return b.toString();
    }

    public static int cameraX() {
        return Probe.scene().getMap().cameraX;
    }

    /** The narration's text and how much of it is typed so far ("text@n"). */
    public static String narration() {
        Object dialog = Probe.field(Probe.field(Probe.scene(), "tutorial"), "dialog");
        return Probe.field(dialog, "text") + "@" + Probe.field(dialog, "charIndex");
    }

    /** Shows a text in the narration box, as the script's drama command does. */
    public static void narrate(String text) {
        ((ui2.TypingDialog) Probe.field(Probe.field(Probe.scene(), "tutorial"), "dialog")).showMessage(text);
    }

    /** The options of the choice menu, joined by '|'. */
    public static String choices() {
        Object menu = Probe.scene().getOptionMenu();
        String[] items = (String[]) Probe.field(menu, "items");
        // Only the first itemCount entries are options; the array may be longer.
        int n = ((Number) Probe.field(menu, "itemCount")).intValue();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < n; i++) {
            b.append(items[i]).append('|');
        }
        return b.toString();
    }

    public static boolean flashing() {
        return ((Boolean) Probe.field(Probe.scene(), "flashing")).booleanValue();
    }

    public static int cameraY() {
        return Probe.scene().getMap().cameraY;
    }

    public static boolean storyMode() {
        return ((Boolean) Probe.field(Probe.scene(), "uiHidden")).booleanValue();
    }

    public static boolean shaking() {
        return ((Boolean) Probe.field(Probe.scene(), "shaking")).booleanValue();
    }

    /**
     * Runs a small script on a fresh script VM as thread `thread` (the threads below it hold the
     * save script, idle) and calls run() `runs` times. An instruction is {opcode, kind, value, ...}:
     * kind 0 a number, 2 an index into strings, 8 the result register. Answers the thread's result
     * value and then its strings, joined by '|', or "hung" when run() has not returned in 2 s.
     */
    public static String runVm(int thread, final int runs, int[][] code, String[] strings) throws Exception {
        final ScriptVm vm = new ScriptVm();
        vm.init();
        // Threads 0 to thread each load the save script; the code and strings of the last one are
        // then replaced.
        for (int i = 0; i <= thread; i++) {
            vm.load("/script/save.sse");
        }
        byte[][] ops = new byte[code.length][];
        for (int i = 0; i < code.length; i++) {
            // An instruction row is {opcode, kind, value, kind, value, ...}, so its length is 1 +
            // 2n and length / 2 gives n operands.
            int operands = code[i].length / 2;
            ops[i] = new byte[2 + operands * 5];
            ops[i][0] = (byte) code[i][0];
            ops[i][1] = (byte) operands;
            for (int k = 0; k < operands * 5; k++) {
                // Each operand takes 5 bytes: its kind, then the value big-endian. {0, 300}
                // becomes 0, 0, 0, 1, 44.
                ops[i][2 + k] = (byte) (k % 5 == 0 ? code[i][1 + k / 5 * 2] : code[i][2 + k / 5 * 2] >> (32 - k % 5 * 8));
            }
        }
        ((byte[][][]) Probe.field(vm, "code"))[thread] = ops;
        ((String[][]) Probe.field(vm, "strings"))[thread] = strings;
        vm.setQuantum(thread, 1);
        vm.setCurrent(thread);
        vm.reset(thread);
        Thread runner = new Thread() {
            public void run() {
                for (int i = 0; i < runs; i++) {
                    vm.run(0);
                }
            }
        };
        // A daemon thread, so a VM that never returns does not keep the JVM alive after the 2 s
        // join gives up.
        runner.setDaemon(true);
        runner.start();
        runner.join(2000);
        if (runner.isAlive()) {
            return "hung";
        }
        // The result slot of thread t is at index 2t + 1, so thread 2 reads index 5. The strings
        // array is the one handed to the VM, so changes the script made to it show here.
        StringBuffer b = new StringBuffer().append(((int[]) Probe.field(vm, "result"))[(thread << 1) + 1]);
        for (int i = 0; i < strings.length; i++) {
            b.append('|').append(strings[i]);
        }
        return b.toString();
    }
}
