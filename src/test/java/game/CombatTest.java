/*
 * Drives the game through harness probes and simulated key presses to check combat: repeated 5
 * presses building a combo, what a kill awards and how a monster respawns, doubled EXP and
 * level-ups capped at 99, every monster kind attacking, and the * and # skills with their MP cost
 * and cooldown. Each test starts from freshGame and travels to the forest through
 * TravelTest.gateToForest, then sets up state with WorldProbe calls. The kill helper is shared,
 * and DamageTest uses it as well; it needs the hero to be able to reach the named monster through
 * nextTo.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Game;

/**
 * Jobs 9 (attack and combos), 10 (monsters: AI, EXP, gold, quest kills,
 * respawn, level-ups) and 11 (skills), with the EXP and level-up rules.
 */
public class CombatTest {

    /**
     * Every probe name gets the WorldProbe. prefix here and its answer is read as an int, so the
     * tests pass only the short name.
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

    /** Attacks the monster (brought down to 1 HP) with 5 until it has died. */
    static void kill(String monster) {
        // HP 1 makes a single landed hit lethal; the loop presses 5 at most ten times, moves the
        // hero next to the monster before each press, and stops as soon as HP reads 0.
        Game.probe("WorldProbe.setMonsterHp", monster, n(1));
        for (int i = 0; i < 10 && probe("monsterHp", monster) > 0; i++) {
            Game.probe("WorldProbe.nextTo", monster);
            Game.press('5');
            Game.sleep(150);
        }
        // Dying takes time: states 10 and up count as dead here, so this polls for up to 5 s
        // before the final assertion.
        long end = System.currentTimeMillis() + 5000;
        while (probe("monsterState", monster) < 10 && System.currentTimeMillis() < end) {
            Game.sleep(50);
        }
        // The extra pause and settle come before returning, so callers that read EXP, gold or
        // quest counts right after see the finished kill.
        Game.sleep(300);
        Game.settle(10000);
        assertTrue(monster + " died", probe("monsterState", monster) >= 10);
    }

    @Test
    public void fiveRepeatedChainsCombosThatHurtAndKnockBack() throws Exception {
        Game.freshGame();
        TravelTest.gateToForest();
        Game.probe("WorldProbe.aloneWith", "Monster2");
        int hp = probe("monsterHp", "Monster2");
        int combo = 0;
        int hud = 0;
        int numbers = 0;
        boolean knocked = false;
        int chain = 0;
        // Each probe is sampled after every press and kept as its maximum, because a combo counter
        // or a knockback state can already have fallen back by the last press; states 5 to 8 are
        // the ones this test treats as knocked back.
        for (int i = 0; i < 6; i++) {
            Game.press('5');
            chain = Math.max(chain, probe("heroState"));
            combo = Math.max(combo, probe("combo"));
            hud = Math.max(hud, probe("hudCombo"));
            numbers = Math.max(numbers, probe("damageNumbers"));
            int state = probe("monsterState", "Monster2");
            knocked |= state >= 5 && state <= 8;
        }
        assertTrue("the hits hurt", probe("monsterHp", "Monster2") < hp);
        assertTrue("hits in a row count as a combo", combo >= 3);
        assertTrue("the HUD counter shows it", hud >= 2);
        assertTrue("damage numbers float up", numbers > 0);
        assertTrue("the monster is knocked back", knocked);
        assertTrue("repeated 5 runs the chain on from state 13", chain >= 15);
    }

    @Test
    public void aKillGivesExpGoldAndAQuestCountAndTheMonsterRespawns() throws Exception {
        Game.freshGame();
        TravelTest.gateToForest();
        // Holding quest 6 before the kill is what lets the kill count toward it.
        Game.probe("WorldProbe.holdQuest", n(6));
        Game.probe("WorldProbe.aloneWith", "Monster2");
        kill("Monster2");
        assertEquals("Sói Xanh gives 20 EXP", 20, probe("exp"));
        assertEquals("and 5 gold", 5, probe("gold"));
        assertEquals("the kill quest counts it", 1, probe("questProgress", n(6)));

        // respawnSoon shortens the wait so 2.5 s is enough; any state other than 10 or 11 counts
        // as alive, and the respawned monster must be back at full HP.
        Game.probe("WorldProbe.respawnSoon", "Monster2");
        Game.sleep(2500);
        int state = probe("monsterState", "Monster2");
        assertTrue("back after 90 s", state != 10 && state != 11);
        assertEquals(probe("monsterMaxHp", "Monster2"), probe("monsterHp", "Monster2"));
    }

    @Test
    public void expDoublesOnlyAfterThePurchaseAndLevelsGiveSkillPointsUpTo99() throws Exception {
        Game.freshGame();
        TravelTest.gateToForest();
        // Double EXP stays on for the whole test. Starting at level 1 with 70 EXP, the kill's 20
        // EXP doubles to 40: 70 + 40 = 110 against the 100 needed, so level 2 with 10 left over.
        Game.probe("WorldProbe.doubleExp", Boolean.TRUE);
        Game.probe("WorldProbe.setLevel", n(1), n(70));
        int points = probe("skillPoints");
        kill("Monster2");
        assertEquals("40 doubled EXP take level 1 (100 needed) to level 2", 2, probe("level"));
        assertEquals(10, probe("exp"));
        assertEquals("a skill point per level", points + 1, probe("skillPoints"));

        // 50 × 98 × 99 − 10 = 485090 EXP at level 98; one doubled kill of SimpleMonster is
        // expected to reach level 99 and a second skill point.
        Game.probe("WorldProbe.setLevel", n(98), n(50 * 98 * 99 - 10));
        kill("SimpleMonster");
        assertEquals(99, probe("level"));
        assertEquals(points + 2, probe("skillPoints"));
        // At level 99 a further kill leaves the level and skill points unchanged and EXP at 0.
        kill("AttackerMonster");
        assertEquals("99 is the last level", 99, probe("level"));
        assertEquals(0, probe("exp"));
        assertEquals(points + 2, probe("skillPoints"));
    }

    @Test
    public void everyMonsterKindAttacksAndTheTurretCallsGuards() throws Exception {
        Game.freshGame();
        TravelTest.gateToForest();
        String[] kinds = {"Monster2", "SimpleMonster", "AttackerMonster", "Monster", "TurretMonster", "Chaser"};
        // A fixed roll of 10 for the attack checks; the hero's HP is reset to 500 on every pass so
        // repeated hits cannot kill him, state 13 or above counts as the monster attacking, and
        // each kind gets up to 4 s.
        Game.probe("fixRoll", n(10));
        for (int i = 0; i < kinds.length; i++) {
            long end = System.currentTimeMillis() + 4000;
            boolean attacked = false;
            while (!attacked && System.currentTimeMillis() < end) {
                Game.probe("WorldProbe.setHp", n(500));
                Game.probe("WorldProbe.nextTo", kinds[i]);
                attacked = probe("monsterState", kinds[i]) >= 13;
                Game.sleep(20);
            }
            assertTrue(kinds[i] + " attacks the hero in reach", attacked);
        }
        // A different fixed roll drives the turret's guard call, polled for up to 6 s; -1 returns
        // the rolls to random before the assertion, so a failing assertion does not leave them
        // fixed for later tests.
        Game.probe("fixRoll", n(45));
        long end = System.currentTimeMillis() + 6000;
        while (probe("guards") < 2 && System.currentTimeMillis() < end) {
            Game.probe("WorldProbe.setHp", n(500));
            Game.probe("WorldProbe.nextTo", "TurretMonster");
            Game.sleep(50);
        }
        Game.probe("fixRoll", n(-1));
        assertEquals("the turret calls its two guards", 2, probe("guards"));
    }

    @Test
    public void starAndPoundCastSkillsThatCostMpAndCoolDown() throws Exception {
        Game.freshGame();
        TravelTest.gateToForest();
        Game.probe("WorldProbe.aloneWith", "Monster2");
        // These two bindings decide what * and # cast below.
        Game.probe("WorldProbe.skillKey", n(2), n(2));
        Game.probe("WorldProbe.skillKey", n(4), n(3));
        int mp = probe("heroMp");
        int hp = probe("monsterHp", "Monster2");
        Game.press(Game.STAR);
        assertEquals("* casts Toàn Phong Trảm for 20 MP", mp - 20, probe("heroMp"));
        assertEquals("its state", 19, probe("heroState"));
        // The cooldown is read right after the cast, so it must start above 3000; the second *
        // while it runs leaves MP unchanged.
        assertTrue("its cooldown starts", probe("cooldown", n(2)) > 3000);
        Game.sleep(500);
        assertTrue("the HUD slot shows the cooldown", probe("hudCooldown", n(2)) > 0);
        assertTrue("it hits harder than a plain attack", hp - probe("monsterHp", "Monster2") > 40);
        Game.press(Game.STAR);
        assertEquals("refused while cooling down", mp - 20, probe("heroMp"));
        Game.press(Game.POUND);
        assertEquals("# casts Loạn Trảm for 30 MP", mp - 50, probe("heroMp"));

        // With MP at 5, below the 20 the skill costs, * is refused even after the cooldown has run
        // out, and the cooldown staying 0 shows no cast started.
        Game.probe("WorldProbe.setMp", n(5));
        long end = System.currentTimeMillis() + 6000;
        while (probe("cooldown", n(2)) > 0 && System.currentTimeMillis() < end) {
            Game.sleep(100);
        }
        assertEquals("the cooldown runs out", 0, probe("cooldown", n(2)));
        Game.press(Game.STAR);
        assertEquals("refused without MP", 5, probe("heroMp"));
        assertEquals(0, probe("cooldown", n(2)));
    }
}
