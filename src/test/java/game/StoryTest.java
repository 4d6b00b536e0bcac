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
        // The probe returns the full narration text, then '@', then the number of characters typed
        // so far.
        assertTrue(first, first.startsWith("Sơn Lăng Chi Khâu, một buổi sáng yên bình...@"));
        Game.sleep(400);
        String later = (String) Game.probe("NpcProbe.narration");
        // After 400 ms more characters must be typed, which shows the text types out rather than
        // appearing at once.
        assertTrue(first + " / " + later, typed(later) > typed(first));
        Game.press(Game.FIRE);   // narration has no key: it closes 2 s after the text is typed
        assertTrue(Game.waitIn("SlideScreen.loop", 20000));
        assertEquals("Đại Khâu Trưởng Lão: Tiểu Hoàng Đế, yêu quái đã xuất hiện ở Rừng Xanh!",
            Game.probe("NpcProbe.dialogue"));
        nextPage();
        assertEquals("Tiểu Hoàng Đế: Con sẽ đi diệt trừ chúng!", Game.probe("NpcProbe.dialogue"));
        nextPage();
        assertTrue(Game.waitIn("GameScene.confirmDialog", 10000));
        // The intro walks the hero to x 140 before the confirm.
        assertEquals(140, Game.intProbe("NpcProbe.heroX"));
        // a box text ending in a line break is drawn as without it
        assertEquals(Game.probe("NpcProbe.wrap", "Con đi nhé"), Game.probe("NpcProbe.wrap", "Con đi nhé|"));
        Game.press(Game.SOFT_RIGHT);
        Game.settle(20000);
        // Right soft declines the combat tutorial, which still leaves 8 of item 48, matching
        // aDeclinedCombatTutorialStillGives.
        assertEquals(8, Game.intProbe("NpcProbe.count", 48, Boolean.FALSE));
    }

    /** An empty narration (the one the box starts with) and a one-letter one are typed out and close. */
    @Test
    public void shortNarrationsClose() throws Exception {
        newGameFromTitle();
        assertTrue(Game.waitIn("Tutorial.loop", 20000));
        Game.probe("NpcProbe.narrate", "");
        // The empty narration gets 500 ms to type out and close before the next one starts.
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
        // Each entry, the last one too, is followed by '|'.
        assertEquals("Mua bán|Nghe chuyện|Hỏi đường|Trưởng Lão|Tạm biệt|", Game.probe("NpcProbe.choices"));
        // Two downs select the third entry, whose answer is checked next.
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
        // Samples every 20 ms while the story runs between pages, so a brief shake or flash is not
        // missed.
        while (!Game.in("SlideScreen.loop")) {
            shook |= Boolean.TRUE.equals(Game.probe("NpcProbe.shaking"));
            flashed |= Boolean.TRUE.equals(Game.probe("NpcProbe.flashing"));
            Game.sleep(20);
        }
        assertTrue("shook " + shook + " flashed " + flashed, shook && flashed);
        assertEquals("Thương Nhân: Chắc là yêu quái Rừng Xanh đã tỉnh giấc!", Game.probe("NpcProbe.dialogue"));
        // The story pans the camera to 660, away from the merchant at 330.
        assertEquals(660, Game.intProbe("NpcProbe.cameraX"));
        nextPage();
        assertTrue(Game.waitIn("GameScene.fadeOut", 3000));
        assertTrue(Game.waitIn("GameScene.fadeIn", 5000));
        Game.settle(5000);
        assertFalse(Boolean.TRUE.equals(Game.probe("NpcProbe.storyMode")));
        long end = System.currentTimeMillis() + 5000;
        // After the fade, the camera must come back to the hero at 330 within 5 s.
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

    /** The script VM's power, string and thread opcodes, on small scripts run by the game's own VM. */
    @Test
    public void theScriptVmComputesAndAnswersEachThread() throws Exception {
        // 3 to the power 4 gives the expected 81, where an XOR would give 7.
        Game.freshGame();
        // result = 3; result = result ^ 4
        assertEquals("81", vm(0, 1, new int[][] {{0, 8, 0, 0, 3}, {6, 8, 0, 0, 4}, {32}}));
        // a string joined with a number, and a number with a string
        assertEquals("0|Lv 5|7x", vm(0, 1, new int[][] {{16, 2, 0, 0, 5}, {16, 0, 7, 2, 1}, {32}}, "Lv ", "x"));
        // a script that sleeps a tick hands run() back and goes on in a later run()
        assertEquals("7", vm(0, 3, new int[][] {{31, 0, 0xFFF20000, 0, 1}, {0, 8, 0, 0, 7}, {32}}));
        // a script on thread 1 gets the handles of the script it loads and of the memory it allocates
        assertEquals(0xFFF20002 + "|/script/save.sse", vm(1, 1, new int[][] {{34, 2, 0}, {32}}, "/script/save.sse"));
        assertEquals(String.valueOf(0xFFF10000), vm(1, 1, new int[][] {{48, 0, 2}, {42, 0, 4}, {32}}));
    }

    /**
     * Runs the rows of code on the given thread for runs calls of run(), with strings as the
     * string table, and returns the probe's text.
     */
    private static String vm(int thread, int runs, int[][] code, String... strings) {
        return (String) Game.probe("NpcProbe.runVm", thread, runs, code, strings);
    }

    /** Moving or reviving an actor that is not on the map does nothing. */
    @Test
    public void commandsOnAnAbsentActor() throws Exception {
        Game.freshGame();
        Game.probe("NpcProbe.moveAndRevive", 99);
        Game.sleep(300);
        assertTrue(Game.inWorld());
    }

    /** Chooses New game on the title, from a clean game (freshGame plays the intro through). */
    static void newGameFromTitle() throws Exception {
        Game.freshGame();
        // clearSaves leaves no save, so New game starts without the overwrite confirm that test f
        // in StartTest meets.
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
        // At most 4 presses. The loop stops as soon as the page text changes or the slide screen
        // closes, so it never skips the next page.
        for (int i = 0; i < 4 && Game.in("SlideScreen.loop") && page.equals(Game.probe("NpcProbe.dialogue")); i++) {
            Game.press(Game.FIRE);
            Game.sleep(100);
        }
    }

    private static int typed(String narration) {
        // The count follows the last '@', so an '@' inside the text does not affect it.
        return Integer.parseInt(narration.substring(narration.lastIndexOf('@') + 1));
    }
}
