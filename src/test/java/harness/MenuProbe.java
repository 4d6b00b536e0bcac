package harness;

import data.GameDatabase;
import entity.Inventory;
import entity.Item;
import main.Interactive;
import main.PlayerCharacter;
import main.SaveStorage;
import main.Skill2;

/** The game menu (left soft key): reads the menu and the hero, sets up state to play from. */
public final class MenuProbe {

    private MenuProbe() {
    }

    static Object menu() {
        return Probe.scene().getGameMenu();
    }

    static PlayerCharacter hero() {
        return Probe.hero();
    }

    static Inventory bag() {
        return hero().getInventory();
    }

    /** A field of the menu screen, as an int (state, tabIndex, subTab, cursorIndex, quantity, ...). */
    public static int menuInt(String name) {
        Object v = Probe.field(menu(), name);
        // Booleans read as 1 or 0, so flags and counters share one probe.
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
    }

    /** The text of a text widget of the menu (hintBox, descBox, skillDetailBox, messageBox). */
    public static String menuText(String widget) {
        return (String) Probe.field(Probe.field(menu(), widget), "text");
    }

    /** Sets the text of a text widget of the menu and returns its wrapped lines, joined. */
    public static String wrapped(String widget, String text) {
        ui2.TextBlock box = (ui2.TextBlock) Probe.field(menu(), widget);
        // setText wraps the text again, and lines is read only after it.
        box.setText(text);
        String[] lines = (String[]) Probe.field(box, "lines");
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Joined with nothing between, so line breaks leave no mark in the result.
            joined.append(lines[i]);
        }
        return joined.toString();
    }

    /** The value a number label of the menu shows (slotLabels[i]). */
    public static long shownNumber(int label) {
        // Digits are held most significant first: {1, 2, 0} reads as 120.
        byte[] digits = (byte[]) Probe.field(((Object[]) Probe.field(menu(), "slotLabels"))[label], "digits");
        long value = 0;
        for (int i = 0; i < digits.length; i++) {
            value = value * 10 + digits[i];
        }
        return value;
    }

    /** total and progress of a bar of the attributes tab (0 HP, 1 MP, 2 EXP). */
    public static String shownBar(int bar) {
        Object b = ((Object[]) Probe.field(menu(), "slotBars"))[bar];
        // Given as "total/progress", for example "100/40".
        return Probe.field(b, "total") + "/" + Probe.field(b, "progress");
    }

    // ── The hero ────────────────────────────────────────────────

    /** hp, maxHp, mp, maxMp, power, skill, defence, resistance, luck, reputation, skill points, gold, exp, expMax. */
    public static String stats() {
        PlayerCharacter h = hero();
        return h.getHealthValue() + "," + h.getMaxHealthValue() + "," + h.getPointsValue() + ","
            + h.getMaxPointsValue() + "," + h.getPowerValue() + "," + h.getSkillValue() + ","
            + h.getDefenseValue() + "," + h.getResistanceValue() + "," + h.getLuck() + ","
            + h.getReputation() + "," + h.getSkillPoints() + "," + h.getGold() + "," + h.getExperience() + ","
            + h.getExpThreshold();
    }

    public static int power() {
        return hero().getPowerValue();
    }

    public static long hp() {
        return hero().getHealthValue();
    }

    public static int mp() {
        return hero().getPointsValue();
    }

    public static int maxMp() {
        return hero().getMaxPointsValue();
    }

    public static long maxHp() {
        return hero().getMaxHealthValue();
    }

    public static void setHp(long hp) {
        hero().setHealth(hp);
    }

    public static long gold() {
        return hero().getGold();
    }

    public static void addGold(long gold) {
        hero().addGold(gold);
    }

    public static int skillPoints() {
        return hero().getSkillPoints();
    }

    public static void addSkillPoints(int points) {
        hero().addSkillPoints(points);
    }

    public static int skillLevel(int node) {
        return hero().getTreeSkill(node).getLevel();
    }

    /** Stage of the hero's Skill2 effect (0 Tật Hành .. 4 Loạn Trảm), -1 when not unlocked. */
    public static int effectStage(int effect) {
        Skill2 e = hero().getSkill(effect);
        // An effect that is not active answers -1, whatever stage it holds.
        return ((Boolean) Probe.field(e, "active")).booleanValue() ? ((Number) Probe.field(e, "stage")).intValue() : -1;
    }

    public static long cooldown(int effect) {
        return hero().getSkill(effect).getCooldownLeft();
    }

    /** Runs the hero's stat rebuild, as a level-up or a load does. */
    public static void resetStats() {
        hero().resetStats();
    }

    // ── Backpack and shortcuts ──────────────────────────────────

    public static void give(int itemId, int count) {
        // The id is cast to short, as the database takes it.
        hero().addItem(GameDatabase.getInstance().getItem((short) itemId), count);
    }

    public static void giveEquip(int equipId) {
        bag().addEquipment(GameDatabase.getInstance().createEquip((short) equipId));
    }

    /** "id x count" of an items-tab slot, "-" when empty. */
    public static String item(int slot) {
        Item item = bag().getItem(slot);
        // For example "44x3" for three of item 44.
        return item == null ? "-" : item.getTypeId() + "x" + bag().getItemCount(slot);
    }

    public static String special(int slot) {
        Item item = bag().getConsumable(slot);
        return item == null ? "-" : item.getTypeId() + "x" + bag().getConsumableCount(slot);
    }

    public static int equip(int slot) {
        Item item = bag().getEquipment(slot);
        return item == null ? -1 : item.getTypeId();
    }

    public static int weapon() {
        return hero().getWeapon() == null ? -1 : hero().getWeapon().getTypeId();
    }

    /** "item 48", "skill 0" or "-" for a shortcut slot (0 key 7, 1 key 9, 2 *, 3 #). */
    public static String shortcut(int slot) {
        Interactive s = hero().getShortcut(slot);
        // Skills are tested first; any other non-null shortcut is cast to Item.
        if (s instanceof Skill2) {
            return "skill " + ((Skill2) s).getType();
        }
        return s == null ? "-" : "item " + ((Item) s).getTypeId();
    }

    // ── Quests and saves ────────────────────────────────────────

    public static String questInfo(int id) {
        return GameDatabase.getInstance().getTask((short) id).buildInfo();
    }

    public static String mainQuestInfo() {
        return hero().getMainQuest().buildInfo();
    }

    public static void save() {
        // Writes save slot 0.
        SaveStorage.saveGame(0);
    }

    public static boolean saveEmpty() {
        return SaveStorage.isSaveEmpty();
    }
}
