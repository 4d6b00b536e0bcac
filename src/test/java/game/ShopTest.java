package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Game;

/** Jobs 24 and 25: buying and selling at the shops. */
public class ShopTest {
    /** The merchant sells two Tiểu Hoàn Đan at 20 gold each. */
    @Test
    public void buyingAtTheMerchant() throws Exception {
        Game.freshGame();
        Game.probe("NpcProbe.setEventFlag", 199, Boolean.TRUE);   // the shop tutorial was offered before
        Game.probe("NpcProbe.giveGold", 100);
        openMerchantShop();
        Game.press(Game.FIRE);      // "购买" buy
        assertEquals(1, Game.intProbe("NpcProbe.shopMode"));
        // The goods list is shorter than the screen, so a drag must not scroll it.
        Game.drag(40, 100, 200);    // a drag down the short goods list keeps it at its top
        assertEquals(0, Game.intProbe("NpcProbe.shopTopIndex"));
        Game.press(Game.FIRE);      // Tiểu Hoàn Đan, 20 gold
        assertEquals(2, Game.intProbe("NpcProbe.shopMode"));
        Game.press(Game.RIGHT);
        assertEquals(2, Game.intProbe("NpcProbe.shopQuantity"));
        Game.press(Game.FIRE);
        assertEquals("Giao dịch thành công!", shopMessage());
        // 100 gold, less 2 at 20 each, leaves 60; item 48 goes from 8 to 10.
        assertEquals(60, Game.longProbe("NpcProbe.gold"));
        assertEquals(10, Game.intProbe("NpcProbe.count", 48, Boolean.FALSE));
        leave();
    }

    /** Items from the bag sell for half their price. */
    @Test
    public void sellingFromTheBag() throws Exception {
        Game.freshGame();
        Game.probe("NpcProbe.setEventFlag", 199, Boolean.TRUE);
        openMerchantShop();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);      // "出售" sell: the bag
        assertEquals(6, Game.intProbe("NpcProbe.shopMode"));
        Game.press(Game.FIRE);      // into the grid, on the 8 Tiểu Hoàn Đan
        Game.press(Game.FIRE);
        assertEquals(7, Game.intProbe("NpcProbe.shopMode"));
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertEquals(" Bán thành công!", shopMessage());
        // Two sold at 10 each, half the 20 price, take gold from 0 to 20 and the bag from 8 to 6.
        assertEquals(20, Game.longProbe("NpcProbe.gold"));
        assertEquals(6, Game.intProbe("NpcProbe.count", 48, Boolean.FALSE));

        Game.probe("NpcProbe.give", 11, 1);    // a quest item (the special tab) cannot be sold
        Game.press(Game.SOFT_RIGHT);            // out of the grid
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertEquals("Vật không thể bán!", shopMessage());
        // The refused sale leaves the Da Sói in the bag and gold at 20.
        assertEquals(1, Game.intProbe("NpcProbe.count", 11, Boolean.FALSE));
        assertEquals(20, Game.longProbe("NpcProbe.gold"));
        leave();
    }

    /** The quantity runs 1 to 99 and wraps; gold, bag room and reputation are checked. */
    @Test
    public void buyingChecks() throws Exception {
        Game.freshGame();
        Game.probe("NpcProbe.setEventFlag", 199, Boolean.TRUE);
        Game.probe("NpcProbe.giveGold", 100);
        openMerchantShop();
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.LEFT);
        // LEFT from 1 wraps to 99; RIGHT from 99 wraps back to 1.
        assertEquals(99, Game.intProbe("NpcProbe.shopQuantity"));
        Game.press(Game.RIGHT);
        assertEquals(1, Game.intProbe("NpcProbe.shopQuantity"));
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);      // 99 x 20 gold
        // 99 at 20 each is 1980, over the 100 held; gold stays untouched.
        assertEquals("Vàng không đủ!", shopMessage());
        assertEquals(100, Game.longProbe("NpcProbe.gold"));

        Game.probe("NpcProbe.fillBag");
        // The gold check passes for one Tiểu Hồi Khí Đan, so the full bag is what refuses it.
        Game.press(Game.DOWN);      // Tiểu Hồi Khí Đan: no slot left for it
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("Balo đã đầy!", shopMessage());
        assertEquals(100, Game.longProbe("NpcProbe.gold"));
        assertEquals(0, Game.intProbe("NpcProbe.count", 49, Boolean.FALSE));
        leave();

        // the equipment trader opens once his quest is handed in; Thanh Long Kiếm needs 30 reputation
        Game.probe("NpcProbe.setQuestState", 1, 3);
        Game.probe("NpcProbe.giveGold", 5000);
        QuestTest.talkTo(780);
        StoryTest.nextPage();
        assertTrue(Game.waitIn("ShopScreen.loop", 5000));
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("Uy tín không đủ!Cần30Uy tín để mở.", shopMessage());
        // A reputation refusal leaves the shop in the list (mode 1), not the quantity step.
        assertEquals(1, Game.intProbe("NpcProbe.shopMode"));
        Game.probe("NpcProbe.giveReputation", 30);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(2, Game.intProbe("NpcProbe.shopMode"));
        Game.press(Game.FIRE);
        assertEquals("Giao dịch thành công!", shopMessage());
        assertEquals(1, Game.intProbe("NpcProbe.count", 3, Boolean.TRUE));
        // 5000 given plus the 100 from before, less the purchase, leaves 100: the item costs 5000.
        assertEquals(100, Game.longProbe("NpcProbe.gold"));
        leave();
    }

    /** Talks to the merchant and picks "Mua bán". */
    static void openMerchantShop() {
        QuestTest.talkTo(QuestTest.MERCHANT);
        StoryTest.nextPage();
        assertTrue(Game.waitIn("MenuScreen.loop", 5000));
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("ShopScreen.loop", 5000));
        assertEquals(0, Game.intProbe("NpcProbe.shopMode"));
    }

    /** Waits for the shop's message, reads it and closes it. */
    static String shopMessage() {
        // Presses FIRE until the message box is gone, as it may need more than one press.
        assertTrue(Game.waitIn("ShopScreen.showMessage", 3000));
        String text = (String) Game.probe("NpcProbe.shopMessage");
        while (Game.in("ShopScreen.showMessage")) {
            Game.press(Game.FIRE);
        }
        return text;
    }

    static void leave() {
        QuestTest.toWorld();
    }
}
