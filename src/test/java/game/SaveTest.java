/*
 * Checks the town's save stone through the test harness. One test sets gold, reputation, a held
 * quest, items, event flags and purchase flags, saves, changes them, continues from the title and
 * expects the saved values back. A second test declines the save and expects the title's no-save
 * message. The shared save and continueGame helpers drive the stone and the title screen, and each
 * test starts with freshGame.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Game;

/** Job 19: the save stone; Continue brings back what it saved. */
public class SaveTest {
    /**
     * X position of the stone on map 0, where Continue puts the hero back.
     */
    static final int STONE = 400;

    @Test
    public void theSaveStoneSavesWhatContinueRestores() throws Exception {
        Game.freshGame();
        Game.probe("NpcProbe.giveGold", 1234);
        Game.probe("NpcProbe.giveReputation", 7);
        Game.probe("WorldProbe.holdQuest", 7);
        Game.probe("NpcProbe.give", 11, 2);
        Game.probe("NpcProbe.setEventFlag", 300, Boolean.TRUE);
        Game.probe("NpcProbe.setPurchases", Boolean.TRUE, Boolean.FALSE);
        save();
        // what changes after saving is not kept
        Game.probe("NpcProbe.giveGold", 1000);
        Game.probe("NpcProbe.setEventFlag", 300, Boolean.FALSE);
        Game.probe("NpcProbe.setEventFlag", 301, Boolean.TRUE);
        Game.probe("NpcProbe.setPurchases", Boolean.FALSE, Boolean.TRUE);
        // Moving the hero away means the STONE position read after continuing can only come from
        // the save.
        Game.probe("NpcProbe.placeHero", 600);

        continueGame();
        assertEquals(0, Game.intProbe("mapId"));
        assertEquals(STONE, Game.intProbe("NpcProbe.heroX"));
        assertEquals(1234, Game.longProbe("NpcProbe.gold"));
        assertEquals(7, Game.longProbe("NpcProbe.reputation"));
        // A fresh game holds 8 Tiểu Hoàn Đan, so the save should leave that count as it was.
        assertEquals(8, Game.intProbe("NpcProbe.count", 48, Boolean.FALSE));
        assertEquals(2, Game.intProbe("NpcProbe.count", 11, Boolean.FALSE));
        assertEquals(1, Game.intProbe("NpcProbe.questState", 7));
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.holds", 7));
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.eventFlag", 300));
        assertFalse(Boolean.TRUE.equals(Game.probe("NpcProbe.eventFlag", 301)));
        assertEquals(Boolean.TRUE, Game.probe("NpcProbe.eventFlag", 220));   // the stone's own zone
        assertEquals("true,false", Game.probe("NpcProbe.purchases"));

        // a second save overwrites the first
        Game.probe("NpcProbe.giveGold", 1);
        save();
        continueGame();
        // 1234 restored plus 1 given before the second save gives 1235, so Continue loaded the
        // newer save.
        assertEquals(1235, Game.longProbe("NpcProbe.gold"));
    }

    /** Declining the stone's question saves nothing. */
    @Test
    public void declinedSaveLeavesNoSave() throws Exception {
        Game.freshGame();
        Game.probe("NpcProbe.placeHero", STONE);
        Game.sleep(300);
        NpcTest.interact();
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        // SOFT_RIGHT answers No to the stone's question.
        Game.press(Game.SOFT_RIGHT);
        Game.settle(3000);
        Game.probe("quit");
        StoryTest.toTitle();
        // Entry 1 is Continue; with no save the title screen stays and shows a message instead of
        // loading a game.
        Game.chooseTitleEntry(1);
        assertTrue(Game.waitIn("TitleScreen.loop", 3000));
        Game.sleep(500);
        assertEquals("Không có lưu trữ!", Game.probe("StartProbe.titleMessage"));
        Game.press(Game.FIRE);
    }

    /** Saves at the town's stone: "Bạn muốn lưu trữ?" (or the overwrite question), Yes, "Lưu trữ thành công!". */
    static void save() {
        Game.probe("NpcProbe.placeHero", STONE);
        Game.sleep(300);
        NpcTest.interact();
        assertTrue(Game.waitIn("GameScene.confirmDialog", 3000));
        // SOFT_LEFT answers Yes.
        Game.press(Game.SOFT_LEFT);
        assertEquals("Lưu trữ thành công!", InlayTest.message());
        Game.settle(3000);
    }

    /** Back to the title, Continue, Yes ("Bạn muốn chơi tiếp chứ?"). */
    static void continueGame() {
        Game.probe("quit");
        StoryTest.toTitle();
        Game.chooseTitleEntry(1);
        Game.sleep(300);
        // FIRE confirms the continue question.
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("GameScene.loop", 10000));
        // Lets the map finish loading before the caller reads any probes.
        Game.settle(20000);
    }
}
