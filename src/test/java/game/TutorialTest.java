package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import harness.Game;

/** Job 34: the combat, shop and inlay tutorials. */
public class TutorialTest {
    /**
     * Runs after every test, failed ones too, so the next test does not start inside a tutorial,
     * menu or message.
     */
    @After
    public void backToTheWorld() {
        QuestTest.toWorld();
    }

    /** Every step of the combat tutorial, by keys: moving, jumping, attacking, an item and a skill. */
    @Test
    public void theCombatTutorial() throws Exception {
        toFightConfirm();
        Game.press(Game.SOFT_LEFT);
        // Each call reads the next message, so these lines follow the exact order the tutorial
        // shows them.
        assertEquals("Nhận được 9 lọ Tiểu Hoàn Đan!", InlayTest.message());
        assertEquals("Nhận được 1 điểm kỹ năng!", InlayTest.message());
        // Accepting gives 9 of item 48, one more than the 8 a declined tutorial gives.
        assertEquals(9, Game.intProbe("NpcProbe.count", 48, Boolean.FALSE));
        assertEquals(1, Game.intProbe("NpcProbe.skillPoints"));
        step(0, "Hãy ấn phím 4 để dịch chuyển sang trái!");
        Game.press('4');
        step(1, "Hãy ấn phím 6 để dịch chuyển sang phải!");
        Game.press('6');
        step(2, "Hãy ấn phím 2 để nhảy lên ! Ấn phím 1 để nhảy sang trái, Ấn phím 3 để nhảy sang phải.");
        Game.press('2');
        step(3, null);
        // The second press comes 100 ms later, while the hero is still in the air.
        Game.press('2');
        Game.sleep(100);
        Game.press('2');            // the double jump
        step(4, "Hãy ấn phím 5 để tấn công!");
        Game.press('5');
        step(5, "Ấn phím 5 liên tục để ra đòn tấn công liên hoàn!");
        for (int i = 0; i < 8; i++) {
            Game.press('5');
        }
        step(6, "Hãy chọn Ba Lô!");     // the game menu opens on its tabs
        // Step 7 passes unseen: step() waits only for the stage number, so it goes straight on to
        // 8.
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        step(8, null);
        Game.press(Game.FIRE);      // into the grid, on the Tiểu Hoàn Đan
        // 7 on the pill asks to put it on key 7. The first shortcut slot then holds 48.
        Game.press('7');
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_LEFT);
        step(9, "Hãy ấn phím 7 để sử dụng Tiểu Hoàn Đan!");
        assertEquals("48,-1,-1,-1", Game.probe("NpcProbe.shortcuts"));
        Game.hold('7', 300);        // this step looks at the key held
        step(10, "Hãy chọn cột kỹ năng!");
        // Using one pill takes the 9 down to 8.
        assertEquals(8, Game.intProbe("NpcProbe.count", 48, Boolean.FALSE));
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        step(11, null);
        Game.press(Game.FIRE);      // Tật Hành
        step(12, null);
        // Learning the skill spends the single skill point.
        assertEquals(1, Game.intProbe("NpcProbe.skillLevel", 0));
        assertEquals(0, Game.intProbe("NpcProbe.skillPoints"));
        // Star asks to put the skill on the * key, which fills the third shortcut slot.
        Game.press(Game.STAR);
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_LEFT);
        step(13, "Hãy ấn phím * để sử dụng kỹ năng!");
        assertFalse("-1".equals(((String) Game.probe("NpcProbe.shortcuts")).split(",")[2]));
        Game.press(Game.STAR);
        assertEquals("Thành công!", InlayTest.message());
        assertEquals("Kỹ năng cần một thời gian hồi phục nhất định, thời gian hồi phục xong lại có thể sử dụng tiếp!",
            InlayTest.message());
        assertEquals("Chỉ dẫn chiến đấu kết thúc!", InlayTest.message());
    }

    /** 0 ends the combat tutorial; its gifts stay. */
    @Test
    public void zeroEndsTheCombatTutorial() throws Exception {
        toFightConfirm();
        Game.press(Game.SOFT_LEFT);
        step(0, null);
        Game.press('0');
        assertEquals("Chỉ dẫn chiến đấu kết thúc!", InlayTest.message());
        assertEquals(9, Game.intProbe("NpcProbe.count", 48, Boolean.FALSE));
        assertEquals(1, Game.intProbe("NpcProbe.skillPoints"));
    }

    /** Declined (as freshGame answers), the combat tutorial still gives 8 Tiểu Hoàn Đan and a skill point. */
    @Test
    public void aDeclinedCombatTutorialStillGives() throws Exception {
        Game.freshGame();
        // freshGame declines the tutorial, and that still gives 8 of item 48 and 1 skill point.
        assertEquals(8, Game.intProbe("NpcProbe.count", 48, Boolean.FALSE));
        assertEquals(1, Game.intProbe("NpcProbe.skillPoints"));
    }

    /** The first shop visit offers the shop tutorial instead of the shop: 100 gold, Buy, the pill, 2 of them. */
    @Test
    public void theShopTutorial() throws Exception {
        Game.freshGame();
        toMerchantShop();
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));   // "Bạn muốn chỉ dẫn Cửa Hàng chứ?"
        Game.press(Game.SOFT_LEFT);
        assertEquals("Hãy mua 1 lọ Tiểu Hoàn Đan!\uff01", InlayTest.message());
        assertEquals("Nhận được 100 Vàng", InlayTest.message());
        // The tutorial gives the 100 gold before the shop opens.
        assertEquals(100, Game.longProbe("NpcProbe.gold"));
        step(14, "Hãy lựa chọn Mua bán!");
        Game.press(Game.FIRE);
        step(15, "Hãy chọn Tiểu Hoàn Đan!");
        Game.press(Game.FIRE);
        assertEquals("Ấn trái phải để chọn số lượng, ấn phím 5 để giao dịch!", InlayTest.message());
        step(16, "Hãy mua 2 lọ!");
        Game.press(Game.RIGHT);
        // The step reads the key while it is held, so a press alone would not pass.
        Game.hold(Game.FIRE, 300);  // this step looks at the key held
        assertEquals("Giao dịch thành công!", InlayTest.message());
        assertEquals("Bạn có thể kiểm tra vật dụng trong ba lô!", InlayTest.message());
        // This message is read but not checked.
        InlayTest.message();
        assertEquals("Chỉ dẫn Cửa Hàng kết thúc!", InlayTest.message());
        Game.settle(5000);          // the shop itself does not open this time
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.eventFlag", 199));
        // The guided purchase of 2 spends nothing, so the gold stays at 100.
        assertEquals(100, Game.longProbe("NpcProbe.gold"));   // the guided purchase is only shown
        toMerchantShop();
        assertTrue(Game.waitIn("ShopScreen.loop", 5000));
    }

    /** Declined, the shop tutorial gives nothing and the shop stays shut; 0 ends an accepted one. */
    @Test
    public void theShopTutorialDeclinedOrEnded() throws Exception {
        Game.freshGame();
        toMerchantShop();
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_RIGHT);
        Game.settle(5000);
        assertEquals(0, Game.longProbe("NpcProbe.gold"));
        // Declining also sets flag 199, so the offer is not repeated until the flag is cleared.
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.eventFlag", 199));

        Game.probe("NpcProbe.setEventFlag", 199, Boolean.FALSE);
        toMerchantShop();
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_LEFT);
        step(14, "Hãy lựa chọn Mua bán!");
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.shopPanelShown"));
        Game.press('0');
        assertEquals("Chỉ dẫn kết thúc!", InlayTest.message());
        Game.settle(5000);
        // Ending the shop tutorial with 0 keeps the 100 gold and closes the shop panel.
        assertEquals(100, Game.longProbe("NpcProbe.gold"));
        assertFalse(Boolean.TRUE.equals(Game.probe("NpcProbe.shopPanelShown")));
    }

    /**
     * The first inlay visit offers the inlay tutorial: 150 gold, a Hỏa Thanh Kiếm and a Tiểu Phồn Độc
     * Thạch lent; a sure inlay; then the lent things are taken back.
     */
    @Test
    public void theInlayTutorial() throws Exception {
        Game.freshGame();
        toInlayTutorialConfirm();
        Game.press(Game.SOFT_LEFT);
        assertEquals("Hãy khảm Tiểu Phồn Độc Thạch lên Hỏa Thanh Kiếm!", InlayTest.message());
        assertEquals("Nhận được 150 Vàng!", InlayTest.message());
        InlayTest.message();
        InlayTest.message();
        assertEquals(150, Game.longProbe("NpcProbe.gold"));
        // The lent sword, read with TRUE, and the lent stone, read with FALSE, are each counted
        // once.
        assertEquals(1, Game.intProbe("NpcProbe.count", 1, Boolean.TRUE));
        assertEquals(1, Game.intProbe("NpcProbe.count", 54, Boolean.FALSE));
        step(17, "Hãy chọn Hỏa Thanh Kiếm!");
        Game.press(Game.FIRE);
        step(18, "Hãy chọn Tào Bảo Thạch!");
        Game.press(Game.DOWN);      // the diamond slot
        Game.press(Game.FIRE);
        step(19, null);
        Game.press(Game.RIGHT);     // past the Tiểu Hoàn Đan
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        Game.press(Game.SOFT_LEFT);
        assertEquals("Tương khảm thành công!", InlayTest.message());   // MergeScreen's own message
        // Stone 54 sits in the first socket of item 1.
        assertEquals(54, Game.intProbe("NpcProbe.inlaid", 1, Boolean.TRUE, 0));
        // The inlay costs 140 of the 150 gold lent.
        assertEquals(10, Game.longProbe("NpcProbe.gold"));
        assertEquals("Tương Khảm thành công!", InlayTest.message());
        // These four messages are read but not checked.
        for (int i = 0; i < 4; i++) {
            InlayTest.message();
        }
        assertEquals("Bây giờ có thể phục hồi các đạo cụ tạm thời!", InlayTest.message());
        assertEquals("Phục hồi 1 thanh Hỏa Thanh Kiếm!", InlayTest.message());
        assertEquals("Phục hồi 1 Tiểu Phồn Độc Thạch!", InlayTest.message());
        assertEquals("Chỉ dẫn Tương Khảm kết thúc!", InlayTest.message());
        Game.settle(5000);
        // The lent sword and stone are taken back once the tutorial ends.
        assertEquals(0, Game.intProbe("NpcProbe.count", 1, Boolean.TRUE));
        assertEquals(0, Game.intProbe("NpcProbe.count", 54, Boolean.FALSE));
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.eventFlag", 198));
    }

    /** Declined, the inlay tutorial gives nothing and the inlay stays shut; 0 ends it and takes all back. */
    @Test
    public void theInlayTutorialDeclinedOrEnded() throws Exception {
        Game.freshGame();
        toInlayTutorialConfirm();
        Game.press(Game.SOFT_RIGHT);
        Game.settle(5000);
        assertEquals(0, Game.longProbe("NpcProbe.gold"));
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.eventFlag", 198));

        Game.probe("NpcProbe.setEventFlag", 198, Boolean.FALSE);
        toInlayTutorialConfirm();
        Game.press(Game.SOFT_LEFT);
        step(17, "Hãy chọn Hỏa Thanh Kiếm!");
        Game.press('0');
        assertEquals("Bây giờ có thể phục hồi các đạo cụ tạm thời!", InlayTest.message());
        // Ending with 0 takes back the gold too, not just the lent items.
        Game.settle(10000);
        assertEquals(0, Game.longProbe("NpcProbe.gold"));
        assertEquals(0, Game.intProbe("NpcProbe.count", 1, Boolean.TRUE));
        assertEquals(0, Game.intProbe("NpcProbe.count", 54, Boolean.FALSE));
    }

    /** Closes messages until the guide waits on the step; checks the step's hint when one is given. */
    static void step(int stage, String hint) {
        // The test fails if the guide does not reach the stage within 15 s.
        long end = System.currentTimeMillis() + 15000;
        String shown = null;
        while (true) {
            assertTrue("step " + stage, System.currentTimeMillis() < end);
            // Messages are read and closed until the guide waits on the stage without an actor
            // walk or a pause. The hint is the last message read in this call, or null if none was
            // shown.
            if (Game.in("GameScene.runScreen")) {
                shown = InlayTest.message();
            } else if (Game.in("GuideManager.loop") && Game.intProbe("NpcProbe.guideStage") == stage
                && !Game.in("GameScene.moveActorTo") && !Game.in("GameScene.pause")) {
                break;
            } else {
                Game.sleep(50);
            }
        }
        if (hint != null) {
            assertEquals(hint, shown);
        }
    }

    private static void toMerchantShop() {
        QuestTest.talkTo(QuestTest.MERCHANT);
        StoryTest.nextPage();
        assertTrue(Game.waitIn("MenuScreen.loop", 5000));
        // FIRE picks the first menu entry, buying and selling.
        Game.press(Game.FIRE);
    }

    private static void toInlayTutorialConfirm() {
        QuestTest.talkTo(QuestTest.MASTER);
        QuestTest.answer(true);
        // The first inlay visit opens the merge screen and then asks about the tutorial.
        assertTrue(Game.waitIn("GameScene.openMerge", 3000));
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));   // "Bạn muốn chỉ dẫn Tương Khảm chứ?"
    }

    /** A new game, played up to the combat tutorial's question. */
    static void toFightConfirm() throws Exception {
        StoryTest.newGameFromTitle();
        long end = System.currentTimeMillis() + 60000;
        // FIRE advances every slide page of the opening until the combat tutorial starts, for up
        // to 60 s.
        while (!Game.in("GameScene.runFightTutorial")) {
            assertTrue(System.currentTimeMillis() < end);
            if (Game.in("SlideScreen.loop")) {
                Game.press(Game.FIRE);
            }
            Game.sleep(100);
        }
        assertTrue(Game.waitIn("GameScene.confirmDialog", 5000));
    }
}
