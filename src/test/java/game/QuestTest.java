package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import harness.Game;

/** Jobs 22 and 23: taking quests at the elder and handing them in; how quests progress and pay. */
public class QuestTest {
    /**
     * Hero x positions passed to talkTo and placeHero; the merchant is also walked into from 40 to
     * its left.
     */
    static final int ELDER = 200;
    static final int MERCHANT = 330;
    static final int MASTER = 580;

    /** The elder offers the main quest with a confirm, then his side quests in the quest screen. */
    @Test
    public void acceptingQuestsAtTheElder() throws Exception {
        Game.freshGame();
        talkTo(ELDER);
        answer(true);
        assertTrue(Game.waitIn("SlideScreen.loop", 5000));   // the quest's own script, task0_0
        assertEquals("Đại Khâu Trưởng Lão: Hãy đi gặp Thương Nhân trong làng.", Game.probe("NpcProbe.dialogue"));
        StoryTest.nextPage();
        assertTrue(Game.waitIn("QuestScreen.loop", 5000));
        assertEquals(1, Game.intProbe("NpcProbe.questState", 0));
        assertEquals("Nhận Nhiệm Vụ^Bái kiến Thương Nhân", Game.probe("NpcProbe.hudMessage"));
        // Taking the main quest leaves 10 of item 48, two more than the 8 a fresh game holds.
        assertEquals(10, Game.intProbe("NpcProbe.count", 48, Boolean.FALSE));
        // Two FIREs on the held main quest open and close its details without taking anything, and
        // right soft leaves them.
        Game.press(Game.FIRE);      // the main tab: the held main quest has nothing to confirm
        Game.press(Game.FIRE);
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.RIGHT);     // the side tab
        Game.press(Game.FIRE);      // details of the first side quest
        Game.press(Game.DOWN);      // the second one
        Game.press(Game.FIRE);      // "Bạn sẵn sàng nhận Nhiệm vụ chứ<Da Sói>？"
        Game.press(Game.FIRE);
        Game.settle(5000);
        assertEquals(1, Game.intProbe("NpcProbe.questState", 7));
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.holds", 7));
        assertEquals(0, Game.intProbe("NpcProbe.questState", 6));
        // Quest 0 is held (state 1), yet the main-quest index stays 0 until it is handed in.
        assertEquals(0, Game.intProbe("NpcProbe.mainQuest"));
    }

    /** A collection quest taken with its items in the bag (a stack of 9 and one more) is done at once, once. */
    @Test
    public void aCollectionQuestTakenWithItsItemsHeld() throws Exception {
        Game.freshGame();
        // Ten Da Sói: more than the 3 the quest asks for, so its completion check runs at the
        // moment it is taken.
        Game.probe("NpcProbe.give", 11, 10);
        talkTo(ELDER);
        answer(true);
        StoryTest.nextPage();
        assertTrue(Game.waitIn("QuestScreen.loop", 5000));
        Game.press(Game.RIGHT);     // the side tab
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);      // Da Sói
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // At most 30 presses, stopping as soon as the completion message box is up.
        for (int i = 0; i < 30 && !Game.in("GameScene.runScreen"); i++) {
            Game.press(Game.FIRE);      // task7_0's page, then task7_2's message
        }
        assertEquals("Nhiệm vụ hoàn thành! Hãy về gặp Trưởng Lão.", Game.probe("NpcProbe.message"));
        Game.sleep(500);
        Game.press(Game.FIRE);
        Game.sleep(500);
        // Had the completion run twice, a second message would still block the world after this
        // FIRE.
        assertTrue(Game.inWorld());     // the quest was done once: no second message
        assertEquals(2, Game.intProbe("NpcProbe.questState", 7));
    }

    /** Talking to the merchant completes the main quest; the elder takes it back and pays. */
    @Test
    public void handingInAQuestGivesItsReward() throws Exception {
        Game.freshGame();
        talkTo(ELDER);
        answer(true);
        toWorld();
        // Starting 40 to the left, holding right walks the hero into the merchant; that contact
        // completes quest 0.
        Game.probe("NpcProbe.placeHero", MERCHANT - 40);
        Game.hold(Game.RIGHT, 600);
        assertTrue(Game.waitIn("GameScene.runScreen", 5000));
        assertEquals("Nhiệm vụ hoàn thành! Hãy về gặp Trưởng Lão.", Game.probe("NpcProbe.message"));
        assertEquals(2, Game.intProbe("NpcProbe.questState", 0));
        Game.settle(5000);
        // Gold and EXP are read after the completion settles, so the hand-in checks below compare
        // only its reward.
        long gold = Game.longProbe("NpcProbe.gold");
        long exp = Game.longProbe("NpcProbe.exp");

        talkTo(ELDER);
        StoryTest.nextPage();
        assertTrue(Game.waitIn("QuestScreen.loop", 5000));
        Game.press(Game.FIRE);      // details of the main quest
        Game.press(Game.FIRE);      // "Giao nộp Nhiệm vụ đã hoàn thành<Bái kiến Thương Nhân>？"
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("GameScene.runScreen", 5000));   // task0_1 shows the reward
        assertTrue((String) Game.probe("NpcProbe.message"),
            ((String) Game.probe("NpcProbe.message")).startsWith("Nhiệm vụ hoàn thành:Bái kiến Thương Nhân^"));
        assertEquals(3, Game.intProbe("NpcProbe.questState", 0));
        closeMessages();
        // The next main quest's confirm comes up only after the reward messages are closed.
        assertTrue(Game.waitIn("GameScene.confirmDialog", 5000));   // the next main quest is offered at once
        // Quest 0 pays 50 EXP, 100 gold and one of item 50, and moves the main-quest index from 0
        // to 1.
        assertEquals(exp + 50, Game.longProbe("NpcProbe.exp"));
        assertEquals(gold + 100, Game.longProbe("NpcProbe.gold"));
        assertEquals(1, Game.intProbe("NpcProbe.count", 50, Boolean.FALSE));
        assertEquals(1, Game.intProbe("NpcProbe.mainQuest"));
        Game.press(Game.SOFT_RIGHT);
        toWorld();
        // Refusing the offer with right soft leaves quest 1 untaken (state 0).
        assertEquals(0, Game.intProbe("NpcProbe.questState", 1));
    }

    /** Kills, pick-ups and talks move the quests they concern; a time limit fails a quest. */
    @Test
    public void questProgress() throws Exception {
        Game.freshGame();
        Game.probe("WorldProbe.holdQuest", 6);   // kill 5 Sói Xanh
        Game.probe("WorldProbe.holdQuest", 9);   // kill 3 Yêu Hồ in 180 s
        int x = Game.intProbe("NpcProbe.heroX");

        Game.probe("NpcProbe.spawnWeakMonster", 1, x + 24);
        // At most 20 attacks with 5, ending once the first kill moves the count off 0/5.
        for (int i = 0; i < 20 && Game.probe("NpcProbe.questProgress", 6).equals("Sói Xanh 0/5"); i++) {
            Game.press('5');
            Game.settle(3000);
        }
        assertEquals("Sói Xanh 1/5", Game.probe("NpcProbe.questProgress", 6));
        // A kill moves only the quest that names that monster: the Yêu Hồ count stays at 0.
        assertEquals("Yêu Hồ 0/3", Game.probe("NpcProbe.questProgress", 9));

        Game.probe("WorldProbe.holdQuest", 7);   // collect 3 Da Sói
        Game.probe("WorldProbe.holdQuest", 8);   // talk to Tương Khảm Đại Sư

        Game.probe("NpcProbe.dropItem", 11, x + 100);
        Game.probe("NpcProbe.dropItem", 11, x + 100);
        Game.probe("NpcProbe.dropItem", 10, x + 100);   // no held quest wants it: it is not dropped
        Game.probe("NpcProbe.placeHero", x + 100);
        Game.sleep(500);
        // Two Da Sói picked up count 2 of 3; item 10 never reached the bag.
        assertEquals("Da Sói 2/3", Game.probe("NpcProbe.questProgress", 7));
        assertEquals(0, Game.intProbe("NpcProbe.count", 10, Boolean.FALSE));
        Game.probe("NpcProbe.dropItem", 11, x + 100);
        // The third Da Sói brings the quest to 3/3, and task7_2 shows at once.
        assertTrue(Game.waitIn("GameScene.runScreen", 3000));   // task7_2
        assertEquals(2, Game.intProbe("NpcProbe.questState", 7));
        Game.settle(5000);

        Game.probe("NpcProbe.placeHero", MASTER - 40);
        Game.hold(Game.RIGHT, 600);
        assertTrue(Game.waitIn("GameScene.runScreen", 3000));   // task8_2
        assertEquals(2, Game.intProbe("NpcProbe.questState", 8));
        Game.settle(5000);

        // The time left is set low enough that the limit runs out within the 800 ms wait.
        Game.probe("NpcProbe.setQuestTimeLeft", 9, 300);
        Game.sleep(800);
        assertEquals(0, Game.intProbe("NpcProbe.questState", 9));
        // A failed quest goes back to state 0 and is no longer held, so it can be taken again.
        assertFalse(Boolean.TRUE.equals(Game.probe("NpcProbe.holds", 9)));
        assertEquals("Diệt gấp^Nhiệm vụ thất bại\uff01", Game.probe("NpcProbe.hudMessage"));
    }

    /**
     * Side quests pay EXP, gold, items and reputation; a collection quest takes its items back; a
     * full bag refuses the hand-in.
     */
    @Test
    public void rewardsAndTheBagCheck() throws Exception {
        Game.freshGame();
        Game.probe("WorldProbe.holdQuest", 7);
        // Three Da Sói and one Nanh Sói; then one Da Sói is taken, so the hand-in must remove the
        // 2 left, not 3.
        Game.probe("NpcProbe.give", 11, 3);
        Game.probe("NpcProbe.give", 10, 1);
        Game.probe("WorldProbe.takeOne", 11);   // one Da Sói gone after the quest was done
        Game.probe("NpcProbe.setQuestState", 7, 2);
        Game.probe("WorldProbe.holdQuest", 8);
        Game.probe("NpcProbe.setQuestState", 8, 2);

        // the hand-in screen opens on the main tab, where the main quest is not taken yet: its
        // confirm takes the main quest (it once took the first side quest of the list)
        talkTo(ELDER);
        StoryTest.nextPage();
        assertTrue(Game.waitIn("QuestScreen.loop", 5000));
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("SlideScreen.loop", 5000));   // task0_0
        toWorld();
        assertEquals(1, Game.intProbe("NpcProbe.questState", 0));
        assertEquals(2, Game.intProbe("NpcProbe.questState", 7));

        handInFirstSideQuest();     // quest 7: 100 EXP (level 1 to 2), 50 gold, 10 reputation, the Da Sói go
        assertEquals(3, Game.intProbe("NpcProbe.questState", 7));
        assertFalse(Boolean.TRUE.equals(Game.probe("NpcProbe.holds", 7)));
        assertEquals(2, Game.intProbe("NpcProbe.level"));
        // 100 EXP from 0 at level 1 is exactly one level: level 2 with 0 EXP over.
        assertEquals(0, Game.longProbe("NpcProbe.exp"));
        assertEquals(50, Game.longProbe("NpcProbe.gold"));
        assertEquals(10, Game.longProbe("NpcProbe.reputation"));
        assertEquals(0, Game.intProbe("NpcProbe.count", 11, Boolean.FALSE));
        assertEquals("the Nanh Sói behind them stays", 1, Game.intProbe("NpcProbe.count", 10, Boolean.FALSE));

        Game.probe("NpcProbe.fillBag");
        // With every slot full, the reward item has no room, so nothing is paid: quest 8 stays at
        // state 2 and reputation at 10.
        handInFirstSideQuest();     // quest 8 pays a Tiểu Hồng Thạch: no room
        assertEquals("Không gian không đủ, không thể giao nhiệm vụ!", Game.probe("NpcProbe.hudMessage"));
        assertEquals(2, Game.intProbe("NpcProbe.questState", 8));
        assertEquals(10, Game.longProbe("NpcProbe.reputation"));
    }

    /**
     * Right for the side tab, FIRE for the first quest's details, FIRE for the hand-in question,
     * FIRE to answer it.
     */
    private static void handInFirstSideQuest() {
        talkTo(ELDER);
        StoryTest.nextPage();
        assertTrue(Game.waitIn("QuestScreen.loop", 5000));
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        toWorld();      // the reward message, then the elder's quest screen
    }

    /** Closes messages and dialogue with 5, answers confirms No, leaves screens with right soft. */
    static void toWorld() {
        // Fails after 15 s rather than hanging on a screen it does not know.
        long end = System.currentTimeMillis() + 15000;
        while (!Game.inWorld()) {
            assertTrue(System.currentTimeMillis() < end);
            if (Game.in("GameScene.runScreen") || Game.in("SlideScreen.loop") || Game.in("ShopScreen.showMessage")) {
                Game.press(Game.FIRE);
            } else if (Game.in("GameScene.confirmDialog") || Game.in("QuestScreen.loop") || Game.in("ShopScreen.loop")
                || Game.in("MergeScreen.loop") || Game.in("MenuScreen.loop")) {
                // Right soft on a confirm answers No, so this never accepts an offer on the way
                // out.
                Game.press(Game.SOFT_RIGHT);
            }
            // Gives the screen time to change before the next check, so one screen is not pressed
            // twice.
            Game.sleep(100);
        }
    }

    /** Closes the modal messages on screen. */
    static void closeMessages() {
        for (int i = 0; i < 50 && Game.in("GameScene.runScreen"); i++) {
            Game.press(Game.FIRE);
            Game.sleep(100);
        }
    }

    /** Puts the hero at an NPC and presses 5. */
    static void talkTo(int x) {
        Game.probe("NpcProbe.placeHero", x);
        Game.sleep(300);
        NpcTest.interact();
        if (!Game.waitIn("SlideScreen.loop", 5000)) {
            // Prints where the hero ended up and the nearest NPC, to show why no dialogue opened.
            System.out.println("x " + Game.probe("NpcProbe.heroX") + " near " + Game.probe("NpcProbe.nearbyNpc"));
            fail("no dialogue at " + x);
        }
    }

    /** Closes dialogue pages until a confirm shows, then answers it. */
    static void answer(boolean yes) {
        long end = System.currentTimeMillis() + 10000;
        while (!Game.in("GameScene.confirmDialog")) {
            assertTrue(System.currentTimeMillis() < end);
            if (Game.in("SlideScreen.loop")) {
                Game.press(Game.FIRE);
            }
            Game.sleep(100);
        }
        // Left soft is Yes, right soft is No.
        Game.press(yes ? Game.SOFT_LEFT : Game.SOFT_RIGHT);
    }
}
