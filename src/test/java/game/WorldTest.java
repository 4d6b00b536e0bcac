/*
 * Plays a fresh game through the harness with key presses, holds and touch taps, and checks
 * movement, jumps, wall and platform collision, the big map and the mini-map switch by reading
 * WorldProbe values. Timing is real time, so every check compares probe readings before and after
 * an input rather than exact frames. openSystemMenu and closeMenu come as a pair: closeMenu backs
 * out of both menu levels and then asserts that the world runs again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Game;

/** Jobs 8 (move), 20 (big map) and 21 (mini-map), and the collision rules the hero moves by. */
public class WorldTest {

    /**
     * Appends the suffix to the probe name, so hero("X") calls WorldProbe.heroX.
     */
    static int hero(String what) {
        return Game.intProbe("WorldProbe.hero" + what);
    }

    /** The lowest y (highest point) the hero reaches within the time. */
    static int highestY(int ms) {
        // Smaller y is higher on screen, so the running minimum of samples about 15 ms apart keeps
        // the peak of a jump.
        int min = hero("Y");
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            min = Math.min(min, hero("Y"));
            Game.sleep(15);
        }
        return min;
    }

    @Test
    public void keysAndTouchMoveTheHeroAndTheCameraFollows() throws Exception {
        Game.freshGame();
        // 304 is the y of the hero standing on the ground; every jump below is measured against
        // it.
        assertEquals(304, hero("Y"));
        int x = hero("X");
        int camera = Game.intProbe("WorldProbe.cameraX");
        Game.hold('6', 1000);
        assertTrue("6 walks right", hero("X") > x + 40);
        assertTrue("the camera follows", Game.intProbe("WorldProbe.cameraX") > camera + 20);
        x = hero("X");
        Game.hold(Game.LEFT, 500);
        assertTrue("left walks left", hero("X") < x - 20);

        Game.press('2');
        int single = highestY(1500);
        assertTrue("2 jumps", single < 304 - 30);
        assertEquals("and lands", 304, hero("Y"));
        // The second press comes while the hero is in the air, and its peak must beat the single
        // jump by more than 20.
        Game.press('2');
        Game.press('2');
        assertTrue("2 twice jumps again in the air", highestY(1500) < single - 20);
        assertEquals(304, hero("Y"));

        x = hero("X");
        Game.press('3');
        assertTrue(highestY(1500) < 304 - 30);
        assertTrue("3 jumps right", hero("X") > x + 20);
        x = hero("X");
        Game.press('1');
        assertTrue(highestY(1500) < 304 - 30);
        assertTrue("1 jumps left", hero("X") < x - 20);

        Game.probe("WorldProbe.placeHero", Integer.valueOf(480));   // clear of the zones a tap would start
        Game.sleep(300);
        // Taps use screen coordinates, so the camera offset is subtracted from the hero's map x.
        int screenX = hero("X") - Game.intProbe("WorldProbe.cameraX");
        x = hero("X");
        // Clamped to 235 and, below, to 5 so both taps stay on the 240-pixel-wide canvas.
        Game.tap(Math.min(235, screenX + 40), 260);
        Game.sleep(200);
        assertTrue("a tap right of the hero walks right", hero("X") > x);
        x = hero("X");
        Game.tap(Math.max(5, screenX - 40), 260);
        Game.sleep(200);
        assertTrue("a tap left of the hero walks left", hero("X") < x);
        // y 60 lies far above the hero, so this tap counts as a jump rather than a walk.
        Game.tap(screenX, 60);
        assertTrue("a tap above the hero jumps", highestY(800) < 304 - 20);
    }

    @Test
    public void wallsGroundAndOneWayPlatformHoldTheHero() throws Exception {
        Game.freshGame();
        Game.hold('4', 1500);
        // The second hold presses into the wall after the first walk, so x must stay at the wall's
        // 16.
        Game.hold('4', 500);
        assertEquals("the wall at the map's left edge stops him", 16, hero("X"));
        assertEquals("he stands on the ground", 304, hero("Y"));

        Game.probe("WorldProbe.placeHero", Integer.valueOf(726));   // under the platform's end, beside the trap
        Game.sleep(300);
        // Two presses give the double jump needed to rise through the platform from below.
        Game.press('2');
        Game.press('2');
        Game.sleep(1500);
        // 240 is the platform's top; landing there shows it blocks from above only.
        assertEquals("he jumps up through the one-way platform and lands on it", 240, hero("Y"));
        Game.hold('6', 800);
        Game.sleep(800);
        assertEquals("off its end he falls to the ground", 304, hero("Y"));
    }

    @Test
    public void keyZeroAndTheSystemMenuShowTheBigMap() throws Exception {
        Game.freshGame();
        Game.press('0');
        assertTrue(Game.waitIn("BigMapScreen.loop", 3000));
        int scroll = Game.intProbe("WorldProbe.bigMapScroll");
        Game.hold(Game.RIGHT, 600);
        int scrolled = Game.intProbe("WorldProbe.bigMapScroll");
        // Scrolling right lowers bigMapScroll, and 4 raises it again.
        assertTrue("right scrolls the sub-maps", scrolled < scroll);
        Game.hold('4', 600);
        assertTrue("4 scrolls back", Game.intProbe("WorldProbe.bigMapScroll") > scrolled);
        Game.press('0');
        Game.sleep(300);
        assertTrue(Game.inWorld());

        openSystemMenu();
        Game.press(Game.FIRE);
        assertTrue("System entry 0 opens it too", Game.waitIn("BigMapScreen.loop", 3000));
        // Right soft from a big map opened through the menu leaves the game menu open, not the
        // world.
        Game.press(Game.SOFT_RIGHT);
        Game.sleep(300);
        assertTrue(!Game.in("BigMapScreen.loop") && Game.in("GameMenuScreen.loop"));
        closeMenu();
    }

    @Test
    public void systemMenuTurnsTheMiniMapOffAndOn() throws Exception {
        Game.freshGame();
        assertTrue(Game.probe("WorldProbe.miniMap").equals(Boolean.TRUE));
        openSystemMenu();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertTrue(Game.probe("WorldProbe.miniMap").equals(Boolean.FALSE));
        assertEquals("B\u1ea3n \u0111\u1ed3 nh\u1ecf T\u1eaft", Game.probe("WorldProbe.systemEntry", Integer.valueOf(1)));
        Game.press(Game.FIRE);
        assertTrue(Game.probe("WorldProbe.miniMap").equals(Boolean.TRUE));
        assertEquals("B\u1ea3n \u0111\u1ed3 nh\u1ecf M\u1edf", Game.probe("WorldProbe.systemEntry", Integer.valueOf(1)));
        closeMenu();
    }

    /** Left soft opens the game menu; left moves from the first tab to System (the last); 5 opens it. */
    static void openSystemMenu() {
        Game.press(Game.SOFT_LEFT);
        assertTrue(Game.waitIn("GameMenuScreen.loop", 3000));
        // Left from the first tab wraps to the last tab, index 4, which is System.
        Game.press(Game.LEFT);
        assertEquals(4, Game.intProbe("WorldProbe.menuTab"));
        Game.press(Game.FIRE);
    }

    static void closeMenu() {
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
        Game.sleep(300);
        assertTrue(Game.inWorld());
    }
}
