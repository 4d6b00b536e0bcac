package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import harness.Game;

/** Job 26: inlaying gems into a weapon at the inlay master. */
public class InlayTest {
    /**
     * Runs after a failed test too, so the next one starts from the world with free dice.
     */
    @After
    public void rollFreely() throws Exception {
        Game.probe("fixRoll", -1);
        QuestTest.toWorld();
    }

    /** A round gem goes into the round slot of Hỏa Thanh Kiếm: 98 gold, 85 %, the gem is used up. */
    @Test
    public void inlayingAGem() throws Exception {
        setUp(500);
        openMerge();
        Game.press(Game.FIRE);      // Hỏa Thanh Kiếm
        assertEquals(1, Game.intProbe("NpcProbe.mergeState"));
        Game.press(Game.FIRE);      // its round slot
        assertEquals(2, Game.intProbe("NpcProbe.mergeState"));
        Game.press(Game.RIGHT);     // past the Tiểu Hoàn Đan to the Tiểu Hồng Thạch
        // A roll of 0 lands inside the 85 % chance.
        Game.probe("fixRoll", 0);
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_LEFT);
        assertEquals("Tương khảm thành công!", message());
        // 500 - 98 = 402.
        assertEquals(402, Game.longProbe("NpcProbe.gold"));
        assertEquals(0, Game.intProbe("NpcProbe.count", 51, Boolean.FALSE));
        assertEquals(51, Game.intProbe("NpcProbe.inlaid", 1, Boolean.FALSE, 0));
        // A success goes back to choosing a slot (1); a failure stays on choosing a gem (2).
        assertEquals(1, Game.intProbe("NpcProbe.mergeState"));
    }

    /** The slot's shape, the item, the gold and the dice decide; a failed inlay loses gem and gold. */
    @Test
    public void inlayChecksAndCosts() throws Exception {
        // 50 gold is short of the 140 the diamond gem costs.
        setUp(50);
        Game.probe("NpcProbe.give", 54, 2);
        openMerge();
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);      // the diamond slot
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);      // Tiểu Hoàn Đan
        assertEquals("Vật không thể tương khảm! ", message());
        Game.press(Game.RIGHT);     // the round Tiểu Hồng Thạch
        Game.press(Game.FIRE);
        assertEquals("Bảo thạch không hợp với rãnh!", message());
        Game.press(Game.RIGHT);     // Tiểu Phồn Độc Thạch, diamond: 100 x 1.4 = 140 gold
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_LEFT);
        assertEquals("Vàng không đủ!", message());
        // A refusal costs neither gold nor gem.
        assertEquals(50, Game.longProbe("NpcProbe.gold"));
        assertEquals(2, Game.intProbe("NpcProbe.count", 54, Boolean.FALSE));

        // 50 + 250 = 300; a failed inlay takes 140, leaving 160.
        Game.probe("NpcProbe.giveGold", 250);
        Game.probe("fixRoll", 65);      // the chance is 70 - 5 = 65 %: a roll of 66 fails
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_LEFT);
        assertEquals("Tương khảm thất bại!", message());
        assertEquals(160, Game.longProbe("NpcProbe.gold"));
        // One of the two gems is lost with the failure.
        assertEquals(1, Game.intProbe("NpcProbe.count", 54, Boolean.FALSE));
        assertEquals(-1, Game.intProbe("NpcProbe.inlaid", 1, Boolean.TRUE, 0));
        assertEquals(2, Game.intProbe("NpcProbe.mergeState"));

        Game.probe("fixRoll", 63);
        Game.press(Game.RIGHT);     // the cursor went back to the first item
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_LEFT);
        assertEquals("Tương khảm thành công!", message());
        // 160 - 140 = 20.
        assertEquals(20, Game.longProbe("NpcProbe.gold"));
        assertEquals(54, Game.intProbe("NpcProbe.inlaid", 1, Boolean.TRUE, 0));
        Game.press(Game.FIRE);      // the slot is taken now
        assertEquals("Đã khảm Bảo Thạch!", message());
    }

    /** A weapon picked after another starts on its first slot, not on a slot it lacks. */
    @Test
    public void theSlotCursorOfTheNextWeapon() throws Exception {
        setUp(500);
        // With a second weapon in the bag the master lists both.
        Game.probe("NpcProbe.giveEquipment", 2);    // Thiết Kiếm: 1 round slot
        Game.probe("NpcProbe.give", 54, 1);
        openMerge();
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);      // the diamond slot of Hỏa Thanh Kiếm
        Game.press(Game.FIRE);
        // Two backs, from gem choice to slot choice to weapon choice.
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.RIGHT);     // Thiết Kiếm
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);     // the diamond Tiểu Phồn Độc Thạch
        Game.press(Game.FIRE);
        // The cursor was on the diamond slot of the first weapon; the refusal shows the new weapon
        // starts on its round slot and the inlay charges nothing.
        assertEquals("Bảo thạch không hợp với rãnh!", message());
        assertEquals(500, Game.longProbe("NpcProbe.gold"));
    }

    /** Hỏa Thanh Kiếm, a Tiểu Hồng Thạch and gold in the bag; the inlay tutorial was offered before. */
    private static void setUp(int gold) throws Exception {
        Game.freshGame();
        Game.probe("NpcProbe.setEventFlag", 198, Boolean.TRUE);
        Game.probe("NpcProbe.giveEquipment", 1);
        Game.probe("NpcProbe.give", 51, 1);
        Game.probe("NpcProbe.giveGold", gold);
    }

    private static void openMerge() {
        QuestTest.talkTo(QuestTest.MASTER);
        QuestTest.answer(true);     // "Bạn muốn Tương Khảm chứ?"
        assertTrue(Game.waitIn("MergeScreen.loop", 5000));
        assertEquals(0, Game.intProbe("NpcProbe.mergeState"));
    }

    /** Waits for the modal message, reads it and closes it (once it has slid in). */
    static String message() {
        assertTrue(Game.waitIn("GameScene.runScreen", 5000));
        String text = (String) Game.probe("NpcProbe.message");
        // A press before the box has slid in is not taken.
        Game.sleep(300);
        Game.press(Game.FIRE);
        Game.sleep(100);
        return text;
    }
}
