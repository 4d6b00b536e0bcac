/*
 * Checks item use from keys 7 and 9, loot pickup against a full backpack, quest-only drops, damage
 * from monsters and from the trap with its stun, poison and timer, the slow effect, and death with
 * or without a Revive. Tests set state through WorldProbe, move the hero with placeHero or held
 * keys, and poll probes against the wall clock, so most checks carry timing slack. The trap tests
 * expect the trap at x 680; the quest-drop test reuses CombatTest.kill.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Game;

/**
 * Jobs 12 (items from 7 / 9), 13 (loot), 14 (damage: monsters, traps,
 * effects) and 15 (death), with the loot and effect-timing rules.
 */
public class DamageTest {

    /**
     * Prefixes WorldProbe. and reads the answer as an int.
     */
    static int probe(String name, Object... args) {
        return Game.intProbe("WorldProbe." + name, args);
    }

    /**
     * Boxes an int as an Integer for the varargs probe calls.
     */
    static Integer n(int i) {
        return Integer.valueOf(i);
    }

    /**
     * Gives the game 200 ms after the move before the caller reads anything.
     */
    static void place(int x) {
        Game.probe("WorldProbe.placeHero", n(x));
        Game.sleep(200);
    }

    /** Waits for the hero's HP to fall below the value; the time it took, or -1. */
    static long waitHpBelow(int hp, long ms) {
        // Polls every 10 ms; the result is measured from the call, so 0 means HP was already below
        // on the first check.
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() < start + ms) {
            if (probe("heroHp") < hp) {
                return System.currentTimeMillis() - start;
            }
            Game.sleep(10);
        }
        return -1;
    }

    /** Waits for the trap to be in the state (1 = firing); the time then. */
    static long waitTrap(int state, long ms) {
        // Returns the clock time whether or not the state was reached within the limit, so callers
        // compare times rather than check a result.
        long end = System.currentTimeMillis() + ms;
        while (probe("trapState") != state && System.currentTimeMillis() < end) {
            Game.sleep(10);
        }
        return System.currentTimeMillis();
    }

    @Test
    public void sevenAndNineUseThePotionsOnThem() throws Exception {
        Game.freshGame();
        // Two of item 49 are given; the itemKey calls tie 48 to key 7 and 49 to key 9, as the
        // presses below show. HP 100 + 100 = 200, MP 10 + 50 = 60, and the 49 stack goes from 2 to
        // 1.
        Game.probe("WorldProbe.give", n(49), n(2));
        Game.probe("WorldProbe.itemKey", n(48), n(0));
        Game.probe("WorldProbe.itemKey", n(49), n(1));
        int pills = probe("count", n(48));
        Game.probe("WorldProbe.setHp", n(100));
        Game.press('7');
        assertEquals("Tiểu Hoàn Đan gives 100 HP", 200, probe("heroHp"));
        assertEquals(pills - 1, probe("count", n(48)));
        Game.probe("WorldProbe.setMp", n(10));
        Game.press('9');
        assertEquals("Tiểu Hồi Khí Đan gives 50 MP", 60, probe("heroMp"));
        assertEquals(1, probe("count", n(49)));
    }

    @Test
    public void lootIsPickedUpOnlyWhenTheBackpackHasRoom() throws Exception {
        Game.freshGame();
        // After fillBag the has checks show the bag holds exactly pills of item 48 and not one
        // more.
        Game.probe("WorldProbe.fillBag");
        int pills = probe("count", n(48));
        assertEquals(Boolean.TRUE, Game.probe("WorldProbe.has", n(48), n(pills)));
        assertEquals(Boolean.FALSE, Game.probe("WorldProbe.has", n(48), n(pills + 1)));
        // From x 470, walking right for 0.7 s crosses the one item 48 lying on the map.
        place(470);
        Game.hold('6', 700);
        assertEquals("a full backpack leaves it lying", 1, probe("onMap", n(48)));
        assertEquals(pills, probe("count", n(48)));
        // takeOne makes room with pills − 1 in the bag; walking back and over again picks the item
        // up, giving pills again.
        Game.probe("WorldProbe.takeOne", n(48));
        Game.hold('4', 500);
        Game.hold('6', 500);
        assertEquals("with room, walking over it picks it up", 0, probe("onMap", n(48)));
        assertEquals(pills, probe("count", n(48)));
    }

    @Test
    public void questItemsDropOnlyWhileAQuestNeedsThem() throws Exception {
        Game.freshGame();
        TravelTest.gateToForest();
        Game.probe("WorldProbe.aloneWith", "Monster2");
        // A fixed roll, so only the held quest decides whether item 10 drops; both the map and the
        // bag are counted so neither place hides it.
        Game.probe("fixRoll", n(10));
        CombatTest.kill("Monster2");
        assertEquals("Nanh Sói does not drop for nobody", 0, probe("onMap", n(10)) + probe("count", n(10)));

        Game.probe("WorldProbe.respawnSoon", "Monster2");
        Game.sleep(2500);
        Game.probe("WorldProbe.holdQuest", n(2));
        CombatTest.kill("Monster2");
        Game.probe("fixRoll", n(-1));
        // Walking right for 1.2 s reaches the drop and picks it up.
        Game.hold('6', 1200);
        assertEquals("it drops while quest 2 needs it and is picked up", 1, probe("count", n(10)));
        assertEquals("the collection quest counts it", 1, probe("questProgress", n(2)));
    }

    @Test
    public void monstersHitTheHero() throws Exception {
        Game.freshGame();
        TravelTest.gateToForest();
        Game.probe("WorldProbe.aloneWith", "Monster2");
        Game.probe("fixRoll", n(10));
        long end = System.currentTimeMillis() + 5000;
        // Polls while HP is still the 500 the fresh game starts with, keeping the hero next to the
        // monster, for up to 5 s.
        while (probe("heroHp") == 500 && System.currentTimeMillis() < end) {
            Game.probe("WorldProbe.nextTo", "Monster2");
            Game.sleep(20);
        }
        Game.probe("fixRoll", n(-1));
        assertTrue("Sói Xanh's bite hurts", probe("heroHp") < 500);
    }

    @Test
    public void theTrapFiresOnItsTimerStunsAndPoisonsAndSlowHalvesSpeed() throws Exception {
        Game.freshGame();
        place(680);
        assertTrue("the trap hits", waitHpBelow(500, 3000) >= 0);
        int hit = probe("heroHp");
        // 467 to 473 accepts a hit of about 30, give or take 3.
        assertTrue("for about 30", hit >= 467 && hit <= 473);
        assertEquals("it stuns", 2, probe("midEffect"));
        assertEquals("and poisons", 3, probe("longEffect"));
        assertFalse(Boolean.TRUE.equals(Game.probe("WorldProbe.canAct")));
        int x = probe("heroX");
        Game.hold('6', 300);
        assertEquals("a stunned hero does not walk", x, probe("heroX"));
        // The stun is timed from here, polled every 10 ms for up to 3 s, and must end within 1.2
        // s.
        long stun = System.currentTimeMillis();
        while (!Boolean.TRUE.equals(Game.probe("WorldProbe.canAct")) && System.currentTimeMillis() < stun + 3000) {
            Game.sleep(10);
        }
        assertTrue("the stun ends after about a second", System.currentTimeMillis() - stun < 1200);
        Game.hold('6', 700);
        assertTrue("then he walks off the trap", probe("heroX") > 712);
        // After this wait the poison has taken 4 ticks of 20 = 80 from the HP read right after the
        // hit, and longEffect −1 shows no long effect left.
        Game.sleep(1500);
        assertEquals("the poison took 4 ticks of 20 in 2 s", hit - 80, probe("heroHp"));
        assertEquals(-1, probe("longEffect"));

        // Waiting for state 0 in between makes the second wait catch the next firing rather than
        // the one already seen; the gap must fall between 1900 and 2700 ms.
        long first = waitTrap(1, 3000);
        waitTrap(0, 1000);
        long second = waitTrap(1, 3000);
        assertTrue("it fires every 2 s: " + (second - first), second - first > 1900 && second - first < 2700);

        // Both runs start from x 100 and walk right for 0.6 s; the bounds accept a slowed distance
        // between 30 % and 70 % of the plain one, e.g. a plain 100 needs a slowed 31 to 69.
        place(100);
        Game.sleep(1500);
        Game.hold('6', 600);
        int plain = probe("heroX") - 100;
        place(100);
        Game.probe("WorldProbe.slowHero", n(5000));
        Game.hold('6', 600);
        int slowed = probe("heroX") - 100;
        assertTrue("slow halves the speed: " + plain + " / " + slowed, slowed * 10 > plain * 3 && slowed * 10 < plain * 7);
    }

    @Test
    public void deathOffersTheReviveOrEndsTheGame() throws Exception {
        Game.freshGame();
        // One item 7 is the single Revive; HP 1 makes the trap's hit lethal.
        Game.probe("WorldProbe.give", n(7), n(1));
        Game.probe("WorldProbe.setHp", n(1));
        place(680);
        assertTrue("dead, he is offered the Revive", Game.waitIn("GameScene.confirmDialog", 6000));
        assertTrue(Game.in("GameScene.paintLayer"));
        assertEquals(10, probe("heroState"));
        // The left soft key answers yes; the 20 HP slack covers one poison tick after the revive.
        Game.press(Game.SOFT_LEFT);
        Game.sleep(300);
        assertTrue("Yes revives him with full HP (the trap's poison may tick once)", probe("heroHp") >= probe("heroMaxHp") - 20);
        assertTrue(probe("heroState") != 10 && probe("heroState") != 11);
        assertEquals("for one Revive", 0, probe("count", n(7)));

        // x 400 is off the trap; after 1.5 s there HP is set to 60 and the hero is put back, so
        // the trap's hit and poison bring HP to 0 with no Revive left.
        place(400);
        Game.sleep(1500);
        Game.probe("WorldProbe.setHp", n(60));
        place(680);
        assertTrue("the trap's poison finishes him; without a Revive the game is over",
            Game.waitIn("GameOverScreen.loop", 8000));
        assertEquals("Tr\u00f2 ch\u01a1i k\u1ebft th\u00fac!", Game.probe("WorldProbe.gameOverText"));
        // Polls for up to 8 s while the game is still in the game scene, leaving it or entering
        // the title, then requires the title loop and no game scene.
        long end = System.currentTimeMillis() + 8000;
        while ((Game.in("GameScene.loop") || Game.in("GameScene.exit") || Game.in("TitleScreen.enter"))
            && System.currentTimeMillis() < end) {
            Game.sleep(50);
        }
        assertTrue("and he is back at the title", Game.in("TitleScreen.loop") && !Game.in("GameScene.loop"));
    }
}
