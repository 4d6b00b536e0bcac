package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Game;

/**
 * Jobs 35-36 against the billing stand-in, which answers unpaid unless a test
 * sets it paid. The full-version unlock stays for the rest of the run, so its
 * test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {
    private static final String OFFERS = "Mua Hồi sinh tại chỗ|Mua Vàng|Kinh nghiệm gấp đôi|Mua Cấp độ|"
        + "Mua điểm Kỹ năng|Mua Hiên Viên Thần Kiếm|";

    /** Job 35: right soft lists the six offers; sending unpaid fails and gives nothing. */
    @Test
    public void a_smsShopUnpaidSendFailsAndGivesNothing() throws Exception {
        // The world's goods string, read before the send, must be unchanged after it fails.
        Game.freshGame();
        String before = (String) Game.probe("SmsProbe.goods");
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitIn("MenuScreen.loop", 5000));
        assertEquals(OFFERS, Game.probe("SmsProbe.menuItems"));
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("SmsSendScreen.loop", 5000));
        assertEquals("Mua Vàng|Mua 20000 Vàng, chi phí 5000 VND, 5000 VND/Tin nhắn, Tổng cộng 1 tin nhắn",
            Game.probe("SmsProbe.offer"));
        Game.press(Game.SOFT_LEFT);
        closeMessage("Gửi Thất bại!");
        Game.press(Game.SOFT_RIGHT);
        Game.settle(10000);
        assertEquals(before, Game.probe("SmsProbe.goods"));
        // -1 means no auto-save was made; d_ expects a save to give 0 or more.
        assertEquals(-1, Game.longProbe("SmsProbe.savedGold"));
    }

    /**
     * Paid (the test's own call on the stand-in), each offer gives its goods
     * and auto-saves; the one-time offers are refused the second time.
     */
    @Test
    public void b_paidOffersGrantTheirGoodsOnceAndAutoSave() throws Exception {
        Game.freshGame();
        Game.probe("SmsProbe.setGoods", 100L, 1);
        Game.probe("SmsProbe.setPaid", true);
        try {
            buy(0);
            assertGoods("gold 3100 level 1 points 0 revives 2 swords 0 double false bought false");
            buy(1);
            // Mua Vàng adds the 20000 gold its offer text names: 3100 becomes 23100.
            assertGoods("gold 23100 level 1 points 0 revives 2 swords 0 double false bought false");
            buy(2);
            assertGoods("gold 23100 level 1 points 0 revives 2 swords 0 double true bought false");
            buy(3);
            // Mua Cấp độ adds 10 levels and 10 points; Mua điểm Kỹ năng then adds 16 points, 10 to
            // 26.
            assertGoods("gold 23100 level 11 points 10 revives 2 swords 0 double true bought false");
            buy(4);
            assertGoods("gold 23100 level 11 points 26 revives 2 swords 0 double true bought false");
            buy(5);
            assertGoods("gold 23100 level 11 points 26 revives 2 swords 1 double true bought true");
            // The auto-save after the last purchase holds the final 23100 gold.
            assertEquals(23100, Game.longProbe("SmsProbe.savedGold"));

            refused(2, "Đã mua thêm kinh nghiệm!");
            refused(5, "Chỉ mua được 1 lần Hiên Viên Thần Kiếm!");
            assertGoods("gold 23100 level 11 points 26 revives 2 swords 1 double true bought true");
        } finally {
            // The paid setting outlasts the test, so it is turned back off even on failure.
            Game.probe("SmsProbe.setPaid", false);
        }
    }

    /** Levels are refused at level 99, and the whole shop during a boss fight. */
    @Test
    public void c_levelsRefusedAtTheCapAndShopRefusedInABossFight() throws Exception {
        Game.freshGame();
        Game.probe("SmsProbe.setGoods", 0L, 99);
        // At level 99 the level offer is refused before any SMS screen opens.
        refused(3, "Cấp độ đã đạt tối đa!");

        Game.probe("SmsProbe.bossFight", true);
        try {
            Game.press(Game.SOFT_RIGHT);
            assertTrue(Game.waitIn("GameScene.runScreen", 5000));
            // During a boss fight right soft opens no menu, only the refusal message.
            assertFalse(Game.in("MenuScreen.loop"));
            closeMessage("Đánh Boss, không thể sử dụng!");
        } finally {
            Game.probe("SmsProbe.bossFight", false);
        }
    }

    /**
     * Job 36: once main quest #5 is done the game saves and asks for the full
     * version; unpaid, the session ends at the title, and the saved game asks again.
     */
    @Test
    public void d_trialEndsAfterMainQuest5WithoutTheFullVersion() throws Exception {
        Game.freshGame();
        Game.probe("SmsProbe.completeQuest5");
        assertTrue(Game.waitIn("SmsSendScreen.loop", 5000));
        assertTrue(((String) Game.probe("SmsProbe.offer")).startsWith("Mở thêm bài|Kích hoạt trò chơi bản đầy đủ"));
        // The save is made before the full-version offer is shown, so Continue has a game to load.
        assertTrue(Game.longProbe("SmsProbe.savedGold") >= 0);
        Game.press(Game.SOFT_LEFT);
        closeMessage("Gửi Thất bại!");
        Game.press(Game.SOFT_RIGHT);
        assertTrue(atTitle());
        assertFalse(((Boolean) Game.probe("SmsProbe.fullVersion")).booleanValue());

        Game.chooseTitleEntry(1);
        assertTrue(Game.waitIn("TitleScreen.confirm", 5000));
        Game.press(Game.SOFT_LEFT);
        // Continuing the saved game asks for the full version again before play resumes.
        assertTrue(Game.waitIn("SmsSendScreen.loop", 30000));
        Game.press(Game.SOFT_RIGHT);
        assertTrue(atTitle());
    }

    /** Paid, the full version is unlocked, stored in "HDSMS", and play goes on. */
    @Test
    public void z_paidFullVersionUnlocksAndPlayGoesOn() throws Exception {
        Game.freshGame();
        Game.probe("SmsProbe.setPaid", true);
        try {
            Game.probe("SmsProbe.completeQuest5");
            assertTrue(Game.waitIn("SmsSendScreen.loop", 5000));
            Game.press(Game.SOFT_LEFT);
            closeMessage("Gửi Thành công!");
            // After a paid unlock the offer screen must finish before left soft moves play on.
            assertTrue(Game.waitProbe("SmsProbe.offerFinished", 5000));
            Game.press(Game.SOFT_LEFT);
            Game.settle(10000);
            Game.sleep(1000);
            assertTrue(Game.inWorld());
            assertTrue(((Boolean) Game.probe("SmsProbe.fullVersion")).booleanValue());
            assertTrue(((Boolean) Game.probe("SmsProbe.storedFullVersion")).booleanValue());
        } finally {
            Game.probe("SmsProbe.setPaid", false);
        }
    }

    /** Buys an offer from the world's SMS shop and plays through its messages. */
    private static void buy(int offer) {
        choose(offer);
        assertTrue(Game.waitIn("SmsSendScreen.loop", 5000));
        Game.press(Game.SOFT_LEFT);
        closeMessage("Gửi Thành công!");
        closeMessage("Đã tự động lưu trữ!");
        assertTrue(Game.waitProbe("SmsProbe.offerFinished", 5000));
        Game.press(Game.SOFT_LEFT);
        Game.settle(10000);
    }

    /** Chooses an offer that is refused with the message, before any SMS is sent. */
    private static void refused(int offer, String message) {
        choose(offer);
        assertTrue(Game.waitIn("GameScene.runScreen", 5000));
        assertFalse(Game.in("SmsSendScreen.loop"));
        closeMessage(message);
        Game.settle(10000);
    }

    /**
     * Offers are listed in OFFERS order; offer n is n presses down from the top.
     */
    private static void choose(int offer) {
        Game.press(Game.SOFT_RIGHT);
        assertTrue(Game.waitIn("MenuScreen.loop", 5000));
        for (int i = 0; i < offer; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    /** Waits for the message box with the text and closes it with 5. */
    private static void closeMessage(String text) {
        assertTrue(Game.waitIn("GameScene.runScreen", 10000));
        assertEquals(text, Game.probe("SmsProbe.message"));
        // Waits for the box to settle so the FIRE press is not lost while it opens.
        assertTrue(Game.waitProbe("SmsProbe.messageSettled", 5000));
        Game.press(Game.FIRE);
        long end = System.currentTimeMillis() + 5000;
        // Stops once the box closes or a new message replaces this one, as chained messages open
        // one after another.
        while (Game.in("GameScene.runScreen") && text.equals(Game.probe("SmsProbe.message"))) {
            assertTrue(System.currentTimeMillis() < end);
            Game.sleep(30);
        }
    }

    private static void assertGoods(String goods) {
        assertEquals(goods, Game.probe("SmsProbe.goods"));
    }

    private static boolean atTitle() {
        long end = System.currentTimeMillis() + 30000;
        // Waits through GameScene.loop and TitleScreen.enter until the title loop runs; false
        // after 30 s.
        while (Game.in("GameScene.loop") || Game.in("TitleScreen.enter") || !Game.in("TitleScreen.loop")) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Game.sleep(50);
        }
        return true;
    }
}
