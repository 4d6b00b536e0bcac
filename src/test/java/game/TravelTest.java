/*
 * Drives the game through its harness to check travel between maps (a teleport gate, both ends of
 * a forest map, the return scroll) and the boss fight on Rừng Xanh 2. The static helpers chain
 * together: place moves the hero, a key or held key triggers the change, and arrive waits for the
 * fade-in and checks the new map and sub-map. Both tests start from freshGame and reach Rừng Xanh
 * 2 through gateToForest then exitToForestTwo. StoryTest and other classes may call these
 * package-level helpers.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Game;

/** Job 18 (gates, region exits, the return scroll of job 12) and the boss fight of job 10. */
public class TravelTest {

    /**
     * Prefixes the name with the WorldProbe namespace, so probe("heroX") reads "WorldProbe.heroX"
     * as an int.
     */
    static int probe(String name, Object... args) {
        return Game.intProbe("WorldProbe." + name, args);
    }

    static void place(int x) {
        Game.probe("WorldProbe.placeHero", Integer.valueOf(x));
        // Gives the game 200 ms to take the new position before the next key arrives.
        Game.sleep(200);
    }

    /** Waits for the fade-in that ends a map change, then for the world. */
    static void arrive(int map, int sub) {
        // The map and sub-map checks run only after the fade-in and settle, so they read the map
        // the hero arrived on.
        assertTrue("a fade", Game.waitIn("GameScene.fadeIn", 8000));
        Game.settle(10000);
        assertEquals(map, Game.intProbe("mapId"));
        assertEquals(sub, probe("mapSubId"));
    }

    /** Town: the teleport gate (5 on it, then Yes) leads to Rừng Xanh 1. */
    static void gateToForest() {
        place(880);
        Game.press('5');
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_LEFT);
        arrive(1, 1);
        assertEquals(120, probe("heroX"));
    }

    /** Rừng Xanh 1: walking into the exit at its right end leads to Rừng Xanh 2. */
    static void exitToForestTwo() {
        place(880);
        // A one-second hold walks the hero from x 880 into the right-end exit.
        Game.hold('6', 1000);
        arrive(1, 2);
        assertEquals(120, probe("heroX"));
    }

    @Test
    public void gatesExitsAndTheReturnScrollLoadTheOtherMap() throws Exception {
        Game.freshGame();
        gateToForest();
        exitToForestTwo();

        // Two scrolls (item 50) are given, so after a No and then a Yes the count goes 2, 2, 1.
        Game.probe("WorldProbe.give", Integer.valueOf(50), Integer.valueOf(2));
        Game.probe("WorldProbe.itemKey", Integer.valueOf(50), Integer.valueOf(1));
        Game.press('9');
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        assertTrue("the scroll asks first", Game.in("UsableItem.useBy"));
        // Right soft is No: the hero stays on map 1 and keeps both scrolls.
        Game.press(Game.SOFT_RIGHT);
        Game.settle(5000);
        assertEquals("No keeps him here", 1, Game.intProbe("mapId"));
        assertEquals(2, probe("count", Integer.valueOf(50)));
        Game.press('9');
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_LEFT);
        arrive(0, 1);
        assertEquals("Yes takes him to town", 459, probe("heroX"));
        assertEquals("and uses one scroll", 1, probe("count", Integer.valueOf(50)));

        gateToForest();
        // From x 70, a one-second hold on 4 walks into the left-end exit, which leads to town at x
        // 840.
        place(70);
        Game.hold('4', 1000);
        arrive(0, 1);
        assertEquals("the exit at the forest's left end leads to town", 840, probe("heroX"));
    }

    @Test
    public void bossFightLocksTheCameraBehindAWallUntilTheBossFalls() throws Exception {
        Game.freshGame();
        gateToForest();
        exitToForestTwo();
        Game.probe("WorldProbe.holdQuest", Integer.valueOf(4));
        Game.probe("WorldProbe.give", Integer.valueOf(50), Integer.valueOf(1));
        Game.probe("WorldProbe.itemKey", Integer.valueOf(50), Integer.valueOf(1));
        place(560);
        Game.hold('6', 1500);
        assertTrue("the boss speaks", Game.waitIn("SlideScreen.loop", 3000));
        Game.settle(10000);
        assertTrue(Boolean.TRUE.equals(Game.probe("WorldProbe.bossPresent")));
        // The wall stops the camera at 560 and stops the hero at 576 when he walks left.
        assertEquals("the camera stops at the wall", 560, probe("cameraMinX"));
        Game.hold('4', 2000);
        assertEquals("the wall holds the hero", 576, probe("heroX"));

        // During the boss, 9 gives a message instead of the scroll's question, and the sub-map and
        // the one scroll stay.
        Game.press('9');
        assertTrue("no return scroll during a boss", Game.waitIn("GameScene.runScreen", 3000));
        Game.settle(5000);
        assertEquals(2, probe("mapSubId"));
        assertEquals(1, probe("count", Integer.valueOf(50)));

        place(620);
        // The roll is fixed while the boss is put next to the hero every 20 ms, until the hero's
        // HP drops or 5 s pass. It is set back with -1 afterwards.
        Game.probe("fixRoll", Integer.valueOf(10));
        long end = System.currentTimeMillis() + 5000;
        while (probe("heroHp") == probe("heroMaxHp") && System.currentTimeMillis() < end) {
            Game.probe("WorldProbe.bossNextToHero");
            Game.sleep(20);
        }
        Game.probe("fixRoll", Integer.valueOf(-1));
        assertTrue("the boss strikes the hero", probe("heroHp") < probe("heroMaxHp"));

        // With the boss at 1 HP, up to eight attacks are tried. The test settles whenever a
        // message takes the game out of the world.
        Game.probe("WorldProbe.setBossHp", Integer.valueOf(1));
        place(620);
        for (int i = 0; i < 8 && Boolean.TRUE.equals(Game.probe("WorldProbe.bossPresent")); i++) {
            Game.probe("WorldProbe.bossNextToHero");
            Game.press('5');
            Game.sleep(300);
            if (!Game.inWorld()) {
                Game.settle(10000);
            }
        }
        Game.settle(10000);
        assertFalse("the boss is gone", Boolean.TRUE.equals(Game.probe("WorldProbe.bossPresent")));
        assertEquals("its quest is done", 2, probe("questState", Integer.valueOf(4)));
        // After the boss falls, the camera's limit goes back to 0 and the hero can walk left past
        // x 540.
        assertEquals("the camera is free", 0, probe("cameraMinX"));
        Game.hold('4', 1500);
        assertTrue("and so is the way back", probe("heroX") < 540);
    }
}
