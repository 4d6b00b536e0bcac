package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import harness.Game;

/** Job 16: NPCs and the map's event zones. */
public class NpcTest {
    static final int ELDER_X = 200;

    @Test
    public void pressingFiveAtTheElderStartsHisScript() throws Exception {
        Game.freshGame();
        // Labels in map order, each followed by '|'.
        assertEquals("Đá Lưu Trữ|Cửa Dịch Chuyển|Rừng Xanh|", Game.probe("NpcProbe.mapLabels"));
        Game.probe("NpcProbe.placeHero", ELDER_X);
        Game.sleep(300);
        // Flag 230 is clear until the elder's script starts, and set once it has.
        assertFalse(Boolean.TRUE.equals(Game.probe("NpcProbe.eventFlag", 230)));
        interact();
        assertTrue(Game.waitIn("SlideScreen.loop", 5000));
        assertEquals("Đại Khâu Trưởng Lão: Tiểu Hoàng Đế, con đến rồi.", Game.probe("NpcProbe.dialogue"));
        assertEquals(0, Game.intProbe("NpcProbe.nearbyNpc"));
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.eventFlag", 230));
    }

    @Test
    public void tappingTheElderStartsHisScript() throws Exception {
        Game.freshGame();
        Game.probe("NpcProbe.placeHero", ELDER_X);
        Game.sleep(300);
        // Screen point = world point minus camera; 304 is the world y tapped at the elder.
        touch(ELDER_X - Game.intProbe("NpcProbe.cameraX"), 304 - Game.intProbe("NpcProbe.cameraY"));
        assertTrue(Game.waitIn("SlideScreen.loop", 5000));
        assertEquals(0, Game.intProbe("NpcProbe.nearbyNpc"));
    }

    @Test
    public void theTradersZoneWaitsUntilHisQuestIsHandedIn() throws Exception {
        Game.freshGame();
        Game.probe("NpcProbe.placeHero", 780);
        Game.sleep(300);
        interact();
        Game.sleep(500);
        assertTrue(Game.inWorld());
        // Until quest 1 is handed in (state 3), 5 in the trader's zone does nothing and leaves
        // flag 231 clear.
        assertFalse(Boolean.TRUE.equals(Game.probe("NpcProbe.eventFlag", 231)));
        Game.probe("NpcProbe.setQuestState", 1, 3);
        interact();
        assertTrue(Game.waitIn("SlideScreen.loop", 5000));
        assertEquals("Buôn Bán Trang bị: Binh khí tốt nhất Sơn Lăng đây!", Game.probe("NpcProbe.dialogue"));
    }

    /** The region exit at the town's east end fires on touch; its signpost reads "Rừng Xanh". */
    @Test
    public void theRegionExitFiresOnTouch() throws Exception {
        Game.freshGame();
        Game.probe("NpcProbe.placeHero", 920);
        // From x 920, walking right for 400 ms reaches the exit zone.
        Game.hold(Game.RIGHT, 400);
        assertTrue(Game.waitIn("GameScene.changeMap", 3000));
        Game.settle(10000);
        assertEquals(1, Game.intProbe("mapId"));
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.eventFlag", 0));
    }

    /** Each condition a map file can put on a zone, met and not met; a zone fires once unless it repeats. */
    @Test
    public void zoneConditions() throws Exception {
        Game.freshGame();   // level 1, no gold, 8 Tiểu Hoàn Đan, quest 0 not taken, flag 199 clear
        int x = Game.intProbe("NpcProbe.heroX");
        // Type, arguments, and whether the zone fires for a fresh game; "Item+" with 48 and 50
        // fails because 50 is not in the bag, and a zone with no condition always fires.
        Object[][] zones = {
            {"MiniLevel", new int[] {1}, Boolean.TRUE}, {"MiniLevel", new int[] {2}, Boolean.FALSE},
            {"MaxLevel", new int[] {1}, Boolean.TRUE}, {"MaxLevel", new int[] {0}, Boolean.FALSE},
            {"MiniMoney", new int[] {0}, Boolean.TRUE}, {"MiniMoney", new int[] {1}, Boolean.FALSE},
            {"MaxMoney", new int[] {10}, Boolean.TRUE}, {"Item+", new int[] {48}, Boolean.TRUE},
            {"Item+", new int[] {48, 50}, Boolean.FALSE}, {"Item-", new int[] {50}, Boolean.TRUE},
            {"Item-", new int[] {48}, Boolean.FALSE}, {"Mission+", new int[] {0}, Boolean.FALSE},
            {"Mission=", new int[] {0}, Boolean.FALSE}, {"Mission-", new int[] {0}, Boolean.TRUE},
            {"Event+", new int[] {230}, Boolean.FALSE}, {"Event-", new int[] {230}, Boolean.TRUE},
            {"Skill+", new int[] {0}, Boolean.FALSE}, {null, null, Boolean.TRUE},
        };
        for (int i = 0; i < zones.length; i++) {
            // Zone 300 + i, at the hero's x, not repeating, so it fires on the next frames.
            Game.probe("NpcProbe.addTrigger", 300 + i, x, 0, Boolean.FALSE, "none", zones[i][0], zones[i][1]);
        }
        Game.sleep(500);
        for (int i = 0; i < zones.length; i++) {
            // The failure message names the zone's type and its first argument.
            assertEquals(zones[i][0] + " " + ((int[]) zones[i][1] == null ? "" : "" + ((int[]) zones[i][1])[0]),
                zones[i][2], Game.probe("NpcProbe.eventFlag", 300 + i));
        }
        // the held quest and the handed-in quest
        Game.probe("NpcProbe.setQuestState", 0, 1);
        Game.probe("NpcProbe.addTrigger", 330, x, 0, Boolean.FALSE, "none", "Mission=", new int[] {0});
        Game.probe("NpcProbe.setQuestState", 1, 3);
        Game.probe("NpcProbe.addTrigger", 331, x, 0, Boolean.FALSE, "none", "Mission+", new int[] {1});
        Game.probe("NpcProbe.learnSkill", 0);   // the Skill+ 0 zone (316) fires once the skill is learnt
        Game.sleep(500);
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.eventFlag", 330));
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.eventFlag", 331));
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.eventFlag", 316));

        // a zone that does not repeat runs its script once
        Game.probe("NpcProbe.addTrigger", 332, x + 100, 0, Boolean.FALSE, "save", null, null);
        // First visit: the save zone asks; no is answered.
        Game.probe("NpcProbe.placeHero", x + 100);
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_RIGHT);
        // Stepping off and back must not ask again.
        Game.probe("NpcProbe.placeHero", x);
        Game.sleep(300);
        Game.probe("NpcProbe.placeHero", x + 100);
        Game.sleep(500);
        assertTrue(Game.inWorld());
        // the save stone's zone repeats
        Game.probe("NpcProbe.placeHero", 400);
        for (int i = 0; i < 2; i++) {
            Game.sleep(300);
            interact();
            assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
            Game.press(Game.SOFT_RIGHT);
        }
    }

    /**
     * Holds 5 a little longer than a tap: zones look at the key held at a frame, and a slow frame
     * can miss a short press.
     */
    static void interact() {
        Game.hold('5', 300);
    }

    /** A tap held for 300 ms (zones look at the point held at a frame). */
    static void touch(int x, int y) throws Exception {
        pointer("pointerPressed", x, y);
        Game.sleep(300);
        pointer("pointerReleased", x, y);
    }

    private static void pointer(String method, int x, int y) throws Exception {
        // pointerPressed and pointerReleased are protected in Canvas, so they are called through
        // reflection.
        Method m = Canvas.class.getDeclaredMethod(method, new Class[] {int.class, int.class});
        m.setAccessible(true);
        m.invoke(Game.probe("canvas"), new Object[] {Integer.valueOf(x), Integer.valueOf(y)});
    }
}
