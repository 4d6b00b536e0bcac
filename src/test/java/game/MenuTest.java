package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import harness.Game;

/** The game menu opened with the left soft key in the world: jobs 27-33. */
public class MenuTest {

    /**
     * The key code of the 7 key equals the character code, as in MIDP's Canvas.KEY_NUM7.
     */
    private static final int KEY_7 = '7';

    private static int menu(String field) {
        return Game.intProbe("MenuProbe.menuInt", field);
    }

    private static String text(String widget) {
        return (String) Game.probe("MenuProbe.menuText", widget);
    }

    private static int i(String probe, Object... args) {
        return Game.intProbe("MenuProbe." + probe, args);
    }

    private static long l(String probe, Object... args) {
        return Game.longProbe("MenuProbe." + probe, args);
    }

    private static String s(String probe, Object... args) {
        return (String) Game.probe("MenuProbe." + probe, args);
    }

    /** Opens the menu with the left soft key and enters tab n (0 attributes .. 4 system). */
    private static void openTab(int tab) {
        Game.press(Game.SOFT_LEFT);
        assertTrue(Game.waitIn("GameMenuScreen.loop", 5000));
        for (int k = 0; k < tab; k++) {
            Game.press(Game.RIGHT);
        }
        // Tab 0 is shown as soon as the menu opens; the other tabs must be entered with FIRE.
        if (tab > 0) {
            Game.press(Game.FIRE);
        }
        assertEquals(tab, menu("tabIndex"));
    }

    private static void presses(int key, int times) {
        for (int k = 0; k < times; k++) {
            Game.press(key);
        }
    }

    /** Answers the confirm the menu is showing: yes with the left soft key, no with the right one. */
    private static void answer(boolean yes) {
        assertTrue(Game.waitIn("GameScene.confirmDialog", 5000));
        Game.press(yes ? Game.SOFT_LEFT : Game.SOFT_RIGHT);
    }

    private static void closeMenu() {
        // State -1 is the tab row; one more right soft key closes the menu.
        while (menu("state") != -1) {
            Game.press(Game.SOFT_RIGHT);
        }
        Game.press(Game.SOFT_RIGHT);
        Game.settle(10000);
    }

    /** Leaves a menu a failed test left open, so the next test starts from the world. */
    @After
    public void closeLeftMenu() {
        // At most 6 presses, so a menu that will not close cannot hang the test run.
        for (int k = 0; k < 6 && Game.in("GameMenuScreen.loop"); k++) {
            Game.press(Game.SOFT_RIGHT);
        }
    }

    // ── Job 27 ──────────────────────────────────────────────────

    @Test
    public void attributesTabShowsTheHerosValues() throws Exception {
        Game.freshGame();
        Game.probe("MenuProbe.addGold", Long.valueOf(1234));
        openTab(0);
        assertEquals(-1, menu("state"));
        // hp, maxHp, mp, maxMp, power, skill, defence, resistance, luck, reputation, skill points, gold, exp, expMax
        String[] v = s("stats").split(",");
        // A fresh game is level 1; defence (index 6) is not among the shown numbers.
        assertEquals(1, Game.longProbe("MenuProbe.shownNumber", 0)); // level
        assertEquals(v[4], "" + Game.longProbe("MenuProbe.shownNumber", 1)); // attack
        assertEquals(v[5], "" + Game.longProbe("MenuProbe.shownNumber", 2)); // intellect
        assertEquals(v[7], "" + Game.longProbe("MenuProbe.shownNumber", 3)); // critical damage
        assertEquals(v[8], "" + Game.longProbe("MenuProbe.shownNumber", 4)); // luck
        assertEquals(v[9], "" + Game.longProbe("MenuProbe.shownNumber", 5)); // reputation
        assertEquals(v[10], "" + Game.longProbe("MenuProbe.shownNumber", 6)); // skill points
        assertEquals(1234, Game.longProbe("MenuProbe.shownNumber", 7)); // gold
        // The bars read maximum, then current.
        assertEquals(v[1] + "/" + v[0], s("shownBar", 0));
        assertEquals(v[3] + "/" + v[2], s("shownBar", 1));
        assertEquals(v[13] + "/" + v[12], s("shownBar", 2));
        Game.press(Game.SOFT_RIGHT);
        Game.settle(10000);
        assertFalse(Game.in("GameMenuScreen.loop"));
    }

    // ── Job 28 ──────────────────────────────────────────────────

    @Test
    public void backpackUsesAPotionEquipsAWeaponAndDestroys() throws Exception {
        Game.freshGame();
        Game.probe("MenuProbe.give", 49, 5); // next to the 8 Tiểu Hoàn Đan a new game gives
        Game.probe("MenuProbe.giveEquip", 2);
        // 150 below the maximum, so the 100-HP heal is not cut off.
        long hp = l("hp") - 150;
        Game.probe("MenuProbe.setHp", Long.valueOf(hp));
        int power = i("power");

        openTab(1);
        presses(Game.FIRE, 3); // the first slot, the action popup, Use
        assertEquals(hp + 100, l("hp"));
        assertEquals("48x7", s("item", 0));

        Game.press(Game.RIGHT); // the second slot: 5 Tiểu Hồi Khí Đan
        Game.press(Game.FIRE);
        Game.press(Game.DOWN); // Destroy
        Game.press(Game.FIRE);
        presses(Game.RIGHT, 2);
        // From 0, two presses to the right give 2; 5 - 2 = 3 remain.
        assertEquals(2, menu("quantity"));
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("GameMenuScreen.showMessage", 5000));
        assertEquals("Tiêu diệt thành công!", text("messageBox"));
        Game.press(Game.FIRE);
        assertEquals("49x3", s("item", 1));

        Game.press(Game.SOFT_RIGHT); // off the grid, to the equipment tab
        Game.press(Game.RIGHT);
        presses(Game.FIRE, 3);
        assertEquals(2, i("weapon"));
        // The worn weapon goes into the slot the new one left.
        assertEquals(0, i("equip", 0)); // the old sword takes the slot
        // The old sword's +5 power comes off and the new weapon's +8 goes on.
        assertEquals(power - 5 + 8, i("power"));
        closeMenu();
    }

    /** Equip stats: each weapon's bonuses come off with it, and a rebuild of the stats keeps the worn one's. */
    @Test
    public void equipStatsSwapWithTheWeapon() throws Exception {
        Game.freshGame();
        Game.probe("MenuProbe.giveEquip", 1);
        String wooden = s("stats");
        openTab(1);
        Game.press(Game.RIGHT);
        presses(Game.FIRE, 3);
        assertEquals(1, i("weapon"));
        String fire = s("stats");
        String[] was = wooden.split(",");
        String[] now = fire.split(",");
        // Hỏa Thanh Kiếm +50 HP +12 power +5 skill +2 defence +2 resistance; Mộc Kiếm +5 power +2 skill
        assertEquals(Long.parseLong(was[1]) + 50, Long.parseLong(now[1]));
        // 12 - 5 = 7 power, and 5 - 2 = 3 skill.
        assertEquals(Integer.parseInt(was[4]) + 7, Integer.parseInt(now[4]));
        assertEquals(Integer.parseInt(was[5]) + 3, Integer.parseInt(now[5]));
        assertEquals(Integer.parseInt(was[6]) + 2, Integer.parseInt(now[6]));
        assertEquals(Integer.parseInt(was[7]) + 2, Integer.parseInt(now[7]));
        // A rebuild from scratch must give the same stats as the swap did.
        Game.probe("MenuProbe.resetStats");
        assertEquals(fire, s("stats"));

        presses(Game.FIRE, 2); // the wooden sword again, from the same slot
        assertEquals(0, i("weapon"));
        assertEquals(1, i("equip", 0));
        assertEquals(wooden, s("stats"));
        closeMenu();
    }

    /** Destroy counts: the quantity wraps within the stack, a whole stack goes and the next moves up; quest items stay. */
    @Test
    public void destroyCountsAndRefusals() throws Exception {
        Game.freshGame();
        Game.probe("MenuProbe.give", 49, 4); // after the 8 Tiểu Hoàn Đan
        Game.probe("MenuProbe.give", 10, 1);
        openTab(1);
        presses(Game.FIRE, 2);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // The quantity wraps both ways: left of 0 is the whole stack of 8, right of 8 is 0.
        Game.press(Game.LEFT); // below 0: the whole stack
        assertEquals(8, menu("quantity"));
        Game.press(Game.RIGHT); // past the stack: back to 0
        assertEquals(0, menu("quantity"));
        // A quantity of 0 destroys nothing and shows no message.
        Game.press(Game.FIRE); // nothing to destroy
        assertEquals("48x8", s("item", 0));
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("GameMenuScreen.showMessage", 5000));
        Game.press(Game.FIRE);
        // The whole stack went, so item 49 moves up into slot 0 and slot 1 is empty.
        assertEquals("49x4", s("item", 0));
        assertEquals("-", s("item", 1));

        Game.press(Game.SOFT_RIGHT);
        // Left of the item tab is the special tab.
        Game.press(Game.LEFT); // the special tab: quest items
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("GameMenuScreen.showMessage", 5000));
        assertEquals("Vật này không thể tiêu hủy!", text("messageBox"));
        Game.press(Game.FIRE);
        assertEquals("10x1", s("special", 0));
        closeMenu();
    }

    // ── Job 29 ──────────────────────────────────────────────────

    @Test
    public void shortcutsSetInTheMenuWorkFromTheWorldKeys() throws Exception {
        Game.freshGame(); // a new game gives 8 Tiểu Hoàn Đan and a skill point
        openTab(1);
        Game.press(Game.FIRE);
        // 7 on a backpack slot asks to bind that item to the 7 key; "item 48" lands in shortcut 0.
        Game.press(KEY_7);
        answer(true);
        assertEquals("item 48", s("shortcut", 0));

        presses(Game.SOFT_RIGHT, 2);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE); // the skill tree, on Tật Hành
        Game.press(Game.FIRE);
        // The star key binds the skill; "skill 0" lands in shortcut 2.
        Game.press(Game.STAR);
        answer(true);
        assertEquals("skill 0", s("shortcut", 2));
        closeMenu();

        long hp = l("hp") - 150;
        Game.probe("MenuProbe.setHp", Long.valueOf(hp));
        Game.press(KEY_7);
        assertEquals(hp + 100, l("hp"));
        assertEquals("48x7", s("item", 0));
        int mp = i("mp");
        Game.press(Game.STAR);
        // Tật Hành costs 10 MP and starts its cooldown.
        assertEquals(mp - 10, i("mp"));
        assertTrue(l("cooldown", 0) > 0);
    }

    // ── Job 30 ──────────────────────────────────────────────────

    @Test
    public void skillTreeLearnsWithSkillPoints() throws Exception {
        Game.freshGame();
        Game.probe("MenuProbe.addSkillPoints", 3);
        int points = i("skillPoints");
        int maxMp = i("maxMp");
        openTab(2);
        Game.press(Game.FIRE); // Tật Hành, tier 1
        assertEquals(1, i("skillLevel", 0));
        assertEquals(0, i("effectStage", 0));
        Game.press(Game.RIGHT); // Pháp Lực, passive: base MP +5% a level
        presses(Game.FIRE, 2);
        assertEquals(2, i("skillLevel", 1));
        // 1 point for Tật Hành plus 2 for Pháp Lực.
        assertEquals(points - 3, i("skillPoints"));
        // Two levels of 5 % of base MP add 10.
        assertEquals(maxMp + 10, i("maxMp"));
        closeMenu();
    }

    /** A level needs a point, room below the maximum, the prerequisites at their maximum and the tier's threshold. */
    @Test
    public void skillTreeRefusesUntilPrerequisitesAndTierThresholdsAreMet() throws Exception {
        Game.freshGame();
        Game.probe("MenuProbe.addSkillPoints", 14); // and the new game's one
        assertEquals(15, i("skillPoints"));
        long maxHp = l("maxHp");
        openTab(2);
        Game.press(Game.DOWN); // Nộ Hống: tier 2 (6 points), needs Tật Hành
        Game.press(Game.FIRE);
        // Refused: Tật Hành has not been learnt.
        assertEquals(0, i("skillLevel", 9));
        Game.press(Game.UP);
        presses(Game.FIRE, 2); // Tật Hành, max level 1
        assertEquals(1, i("skillLevel", 0));
        Game.press(Game.DOWN);
        Game.press(Game.FIRE); // prerequisite met, 1 point spent of 6
        assertEquals(0, i("skillLevel", 9));
        Game.press(Game.UP);
        presses(Game.RIGHT, 2); // Sinh Mệnh: base HP +5% a level
        presses(Game.FIRE, 5);
        // Five levels of 5 % make 125 %; a base of 500 gives 625.
        assertEquals(maxHp * 125 / 100, l("maxHp"));
        // Tật Hành 1 + Sinh Mệnh 5 = 6 points, tier 2's threshold.
        Game.press(Game.DOWN); // Sức Mạnh (tier 2, needs Sinh Mệnh): 6 points spent
        Game.press(Game.LEFT); // Phòng Ngự needs Pháp Lực at its maximum
        Game.press(Game.FIRE);
        assertEquals(0, i("skillLevel", 13));
        Game.press(Game.LEFT);
        Game.press(Game.FIRE); // Nộ Hống now
        // 7 points spent now.
        assertEquals(1, i("skillLevel", 9));
        assertEquals(0, i("effectStage", 1));
        presses(Game.RIGHT, 2);
        presses(Game.FIRE, 5); // Sức Mạnh 5: 12 spent
        Game.press(Game.DOWN);
        Game.press(Game.LEFT); // Tật Hành II: tier 3 needs 13
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        assertEquals(0, i("skillLevel", 3));
        presses(Game.UP, 2);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE); // Pháp Lực 1: 13 spent
        Game.press(Game.LEFT);
        presses(Game.DOWN, 2);
        Game.press(Game.FIRE);
        // 14 points spent, past tier 3's 13.
        assertEquals(1, i("skillLevel", 3));
        // The second tier of Tật Hành raises skill 0's effect stage from 0 to 1.
        assertEquals(1, i("effectStage", 0));
        presses(Game.UP, 2);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE); // another level elsewhere rebuilds the stats: the stage stays
        assertEquals(1, i("effectStage", 0));
        // 15 points: all spent.
        assertEquals(0, i("skillPoints"));
        Game.press(Game.FIRE); // no points left
        // Pháp Lực stays at 2: the last press had no point to spend.
        assertEquals(2, i("skillLevel", 1));
        closeMenu();
    }

    // ── Job 31 ──────────────────────────────────────────────────

    @Test
    public void questLogShowsMainAndSideQuests() throws Exception {
        Game.freshGame();
        Game.probe("WorldProbe.holdQuest", 7);
        Game.probe("WorldProbe.holdQuest", 9);
        openTab(3);
        Game.press(Game.FIRE);
        String main = s("mainQuestInfo");
        assertEquals(main, text("descBox"));
        // '^' is the line break; every prefix of the text must come back whole without it.
        for (int n = 1; n <= main.length(); n++) { // every length of the text wraps without losing a letter
            assertEquals(main.substring(0, n).replace("^", ""), s("wrapped", "descBox", main.substring(0, n)));
        }
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.RIGHT); // side quests
        Game.press(Game.FIRE);
        assertEquals(s("questInfo", 7), text("descBox"));
        Game.press(Game.DOWN);
        String info = text("descBox");
        assertEquals(s("questInfo", 9), info);
        // The 3-minute timer has just started, so the time left reads 2:xx or 3:xx.
        assertTrue(info, info.matches("Yêu Hồ 0/3\\^Thời gian [23]:\\d+\\^Diệt 3 Yêu Hồ trong 3 phút\\.\\^Phần Thưởng:.*"));
        closeMenu();
    }

    // ── Jobs 32, 33 ─────────────────────────────────────────────

    @Test
    public void systemLoadsTheSavedGame() throws Exception {
        Game.freshGame();
        openTab(4);
        // Two down: the load entry.
        presses(Game.DOWN, 2);
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("GameMenuScreen.showMessage", 5000));
        assertEquals("Trò chơi vẫn chưa được lưu!", text("messageBox"));
        Game.press(Game.FIRE);

        long gold = l("gold");
        // Gold is saved, then raised by 500; loading must bring back the saved amount.
        Game.probe("MenuProbe.save");
        Game.probe("MenuProbe.addGold", Long.valueOf(500));
        // The cursor is still on the load entry.
        Game.press(Game.FIRE);
        answer(true);
        Game.settle(20000);
        assertFalse(Game.in("GameMenuScreen.loop"));
        assertEquals(gold, l("gold"));
    }

    @Test
    public void systemBacksToTheTitleWithoutSaving() throws Exception {
        Game.freshGame();
        openTab(4);
        // Up from the first entry reaches the back-to-title entry.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        // No leaves the menu open.
        answer(false);
        assertTrue(Game.in("GameMenuScreen.loop"));
        Game.press(Game.FIRE);
        answer(true);
        long end = System.currentTimeMillis() + 20000;
        while ((Game.in("GameScene.loop") || Game.in("GameScene.exit") || Game.in("TitleScreen.enter"))
            && System.currentTimeMillis() < end) {
            Game.sleep(50);
        }
        assertFalse(Game.in("GameScene.loop"));
        assertTrue(Game.in("TitleScreen.loop"));
        // Going back to the title writes no save.
        assertTrue(Boolean.TRUE.equals(Game.probe("MenuProbe.saveEmpty")));
    }
}
