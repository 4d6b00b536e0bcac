package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Game;

/** Job 17: the story commands of the scripts. */
public class StoryTest {
    /** The intro: a fade-in, typed narration, dialogue pages with speaker banners, a walk, a confirm. */
    @Test
    public void theIntroPlays() throws Exception {
        newGameFromTitle();
        assertTrue(Game.waitIn("Tutorial.loop", 20000));
        String first = (String) Game.probe("NpcProbe.narration");
        assertTrue(first, first.startsWith("Sơn Lăng Chi Khâu, một buổi sáng yên bình...@"));
        Game.sleep(400);
        String later = (String) Game.probe("NpcProbe.narration");
        assertTrue(first + " / " + later, typed(later) > typed(first));
        Game.press(Game.FIRE);   // narration has no key: it closes 2 s after the text is typed
        assertTrue(Game.waitIn("SlideScreen.loop", 20000));
        assertEquals("Đại Khâu Trưởng Lão: Tiểu Hoàng Đế, yêu quái đã xuất hiện ở Rừng Xanh!",
            Game.probe("NpcProbe.dialogue"));
        nextPage();
        assertEquals("Tiểu Hoàng Đế: Con sẽ đi diệt trừ chúng!", Game.probe("NpcProbe.dialogue"));
        nextPage();
        assertTrue(Game.waitIn("GameScene.confirmDialog", 10000));
        assertEquals(140, Game.intProbe("NpcProbe.heroX"));
        Game.press(Game.SOFT_RIGHT);
        Game.settle(20000);
        assertEquals(8, Game.intProbe("NpcProbe.count", 48, Boolean.FALSE));
    }

    /** An empty narration (the one the box starts with) and a one-letter one are typed out and close. */
    @Test
    public void shortNarrationsClose() throws Exception {
        newGameFromTitle();
        assertTrue(Game.waitIn("Tutorial.loop", 20000));
        Game.probe("NpcProbe.narrate", "");
        Game.sleep(500);
        Game.probe("NpcProbe.narrate", "!");
        assertTrue(Game.waitIn("SlideScreen.loop", 10000));
    }

    /** The merchant's five-way choice; his story pans the camera, shakes, flashes and fades. */
    @Test
    public void theMerchantsChoiceAndHisStory() throws Exception {
        Game.freshGame();
        QuestTest.talkTo(330);
        nextPage();
        assertTrue(Game.waitIn("MenuScreen.loop", 5000));
        assertEquals("Mua bán|Nghe chuyện|Hỏi đường|Trưởng Lão|Tạm biệt|", Game.probe("NpcProbe.choices"));
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("SlideScreen.loop", 5000));
        assertEquals("Thương Nhân: Đi qua Cửa Dịch Chuyển ở phía đông là tới Rừng Xanh.", Game.probe("NpcProbe.dialogue"));
        nextPage();
        Game.settle(5000);

        QuestTest.talkTo(330);
        nextPage();
        assertTrue(Game.waitIn("MenuScreen.loop", 5000));
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("SlideScreen.loop", 5000));
        assertTrue(Boolean.TRUE.equals(Game.probe("NpcProbe.storyMode")));
        nextPage();
        boolean shook = false;
        boolean flashed = false;
        while (!Game.in("SlideScreen.loop")) {
            shook |= Boolean.TRUE.equals(Game.probe("NpcProbe.shaking"));
            flashed |= Boolean.TRUE.equals(Game.probe("NpcProbe.flashing"));
            Game.sleep(20);
        }
        assertTrue("shook " + shook + " flashed " + flashed, shook && flashed);
        assertEquals("Thương Nhân: Chắc là yêu quái Rừng Xanh đã tỉnh giấc!", Game.probe("NpcProbe.dialogue"));
        assertEquals(660, Game.intProbe("NpcProbe.cameraX"));
        nextPage();
        assertTrue(Game.waitIn("GameScene.fadeOut", 3000));
        assertTrue(Game.waitIn("GameScene.fadeIn", 5000));
        Game.settle(5000);
        assertFalse(Boolean.TRUE.equals(Game.probe("NpcProbe.storyMode")));
        long end = System.currentTimeMillis() + 5000;
        while (Game.intProbe("NpcProbe.cameraX") > 330) {
            assertTrue(System.currentTimeMillis() < end);
            Game.sleep(50);
        }

        // right soft leaves the choice
        QuestTest.talkTo(330);
        nextPage();
        assertTrue(Game.waitIn("MenuScreen.loop", 5000));
        Game.press(Game.SOFT_RIGHT);
        Game.sleep(300);
        assertTrue(Game.inWorld());
    }

    /** Chooses New game on the title, from a clean game (freshGame plays the intro through). */
    static void newGameFromTitle() throws Exception {
        Game.freshGame();
        Game.probe("quit");
        toTitle();
        Game.probe("clearSaves");
        Game.chooseTitleEntry(0);
    }

    /** Waits until the session has ended and the title menu runs again. */
    static void toTitle() {
        long end = System.currentTimeMillis() + 30000;
        while (Game.in("GameScene.loop") || Game.in("GameScene.exit") || Game.in("TitleScreen.enter")
            || !Game.in("TitleScreen.loop")) {
            assertTrue(System.currentTimeMillis() < end);
            Game.sleep(50);
        }
    }

    /** Closes the dialogue page (the first 5 shows the whole text, the next one closes it). */
    static void nextPage() {
        String page = (String) Game.probe("NpcProbe.dialogue");
        for (int i = 0; i < 4 && Game.in("SlideScreen.loop") && page.equals(Game.probe("NpcProbe.dialogue")); i++) {
            Game.press(Game.FIRE);
            Game.sleep(100);
        }
    }

    private static int typed(String narration) {
        return Integer.parseInt(narration.substring(narration.lastIndexOf('@') + 1));
    }
}
