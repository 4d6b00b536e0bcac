package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Game;

/**
 * Jobs 1-7, the title level: one emulator in order, from the launch to the
 * quit (which ends the MIDlet, so it runs last).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /** Job 1: the studio logo animates, the game logo shows for 3 s, then the sound prompt. */
    @Test
    public void a_launchShowsTheLogosThenAsksForSound() throws Exception {
        // The methods run in name order and share one emulator, so every later test relies on this
        // launch and on the screen the test before it left.
        Game.start();
        assertTrue(Game.waitIn("SplashScreen.loop", 20000));
        // The splash must still be in phase 0 when it is first seen. The timer below starts only
        // once the phase leaves 0.
        assertEquals(0, Game.intProbe("StartProbe.splashPhase"));
        while (Game.intProbe("StartProbe.splashPhase") == 0) {
            Game.sleep(10);
        }
        long logo = System.currentTimeMillis();
        assertTrue(Game.waitIn("SoundMenuScreen.loop", 10000));
        // The game logo holds for 3 s. The 2900 ms bound allows 100 ms for the 10 ms polling and
        // the thread switches.
        assertTrue(System.currentTimeMillis() - logo >= 2900);
    }

    /** Job 2, boot prompt: left soft (Yes) turns the music on and plays the title song. */
    @Test
    public void b_soundPromptYesStartsTheMusic() {
        // This only works after test a, which leaves the boot sound prompt on screen.
        Game.press(Game.SOFT_LEFT);
        assertTrue(Game.waitIn("TitleScreen.loop", 10000));
        assertTrue(Game.waitProbe("StartProbe.musicReady", 1000));
        waitSong(0);
    }

    /** Job 2, title entry 2: the off row stops the music, the on row plays it again; right soft goes back. */
    @Test
    public void c_soundScreenTurnsTheMusicOffAndOn() {
        Game.chooseTitleEntry(2);
        assertTrue(Game.waitIn("SoundScreen.loop", 5000));
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertTrue(Game.waitIn("TitleScreen.loop", 5000) && !Game.in("SoundScreen.loop"));
        assertFalse(((Boolean) Game.probe("StartProbe.musicReady")).booleanValue());
        // -1 is the songPlaying value when no song plays.
        waitSong(-1);

        Game.chooseTitleEntry(2);
        assertTrue(Game.waitIn("SoundScreen.loop", 5000));
        Game.press(Game.UP); // the on row, left with right soft
        // Right soft leaves without applying the row under the cursor, so the music must stay off
        // even though the on row is selected.
        Game.press(Game.SOFT_RIGHT);
        // There is no single state to wait for after leaving, so a fixed pause lets the screen
        // close.
        Game.sleep(300);
        assertFalse(Game.in("SoundScreen.loop"));
        assertFalse(((Boolean) Game.probe("StartProbe.musicReady")).booleanValue());

        Game.chooseTitleEntry(2);
        assertTrue(Game.waitIn("SoundScreen.loop", 5000));
        Game.press(Game.FIRE);
        assertTrue(Game.waitProbe("StartProbe.musicReady", 2000));
        waitSong(0);
    }

    /** Job 5: the key list, closed with 5. */
    @Test
    public void d_helpShowsTheKeys() {
        Game.chooseTitleEntry(3);
        assertTrue(Game.waitIn("HelpScreen.loop", 5000));
        assertTrue(((String) Game.probe("StartProbe.panelText", "helpScreen", "textPanel")).indexOf("xem bản đồ to") >= 0);
        Game.press(Game.FIRE);
        Game.sleep(300);
        assertFalse(Game.in("HelpScreen.loop"));
        assertTrue(Game.in("TitleScreen.loop"));
    }

    /** Job 6: the credits, closed with right soft. */
    @Test
    public void e_creditsShowTheGameAndPublisher() {
        Game.chooseTitleEntry(4);
        assertTrue(Game.waitIn("CreditsScreen.loop", 5000));
        String text = (String) Game.probe("StartProbe.panelText", "creditsScreen", "creditsPanel");
        assertTrue(text, text.indexOf("Tiểu Hoàng Đế") >= 0 && text.indexOf("Sample Studio") >= 0);
        Game.press(Game.SOFT_RIGHT);
        Game.sleep(300);
        assertFalse(Game.in("CreditsScreen.loop"));
        assertTrue(Game.in("TitleScreen.loop"));
    }

    /**
     * Job 3: over a save the title asks first; Yes clears the event and
     * purchase flags, loads map 0-1 with the hero and runs startGame.
     */
    @Test
    public void f_newGameOverASaveAsksThenStartsAfresh() throws Exception {
        // The saveAs arguments are map, sub-map, x and level, as test h shows when it restores
        // them. Level 5 at x 500 makes a new game's level 1 and x under 200 prove the save was not
        // loaded.
        Game.freshGame();
        Game.probe("StartProbe.saveAs", 0, 1, 500, 5);
        Game.probe("StartProbe.setFlags");
        backToTitle();

        Game.chooseTitleEntry(0);
        assertTrue(Game.waitIn("TitleScreen.confirm", 5000));
        Game.press(Game.SOFT_LEFT);
        assertTrue(Game.waitIn("GameScene.loop", 30000));
        // The new game plays its opening first, hence the long settle.
        Game.settle(60000);
        assertFalse(((Boolean) Game.probe("StartProbe.flagsSet")).booleanValue());
        assertEquals(0, Game.intProbe("mapId"));
        assertEquals(1, Game.intProbe("StartProbe.mapSubId"));
        assertEquals(1, Game.intProbe("StartProbe.heroLevel"));
        assertTrue(Game.intProbe("StartProbe.heroX") < 200);
        assertTrue(((Boolean) Game.probe("StartProbe.questOpened", 6)).booleanValue());
    }

    /**
     * Job 4: with no save the title says so; after a save at the save stone,
     * Continue resumes the game there.
     */
    @Test
    public void g_continueResumesTheGameSavedAtTheStone() throws Exception {
        // After freshGame there is no save, so Continue only shows the no-save message, which FIRE
        // closes.
        Game.freshGame();
        backToTitle();
        Game.chooseTitleEntry(1);
        Game.sleep(500);
        assertEquals("Không có lưu trữ!", Game.probe("StartProbe.titleMessage"));
        Game.press(Game.FIRE);

        Game.newGame();
        // At x 390, 5 opens the save confirm. That x is the position Continue must restore below.
        Game.probe("StartProbe.placeHero", 390);
        Game.press('5');
        assertTrue(Game.waitIn("GameScene.confirmDialog", 5000));
        Game.press(Game.SOFT_LEFT);
        assertTrue(Game.waitIn("GameScene.runScreen", 5000));
        Game.press(Game.FIRE);
        assertFalse(((Boolean) Game.probe("StartProbe.saveEmpty")).booleanValue());
        // Moving away first shows that Continue restores the saved x and not the current one.
        Game.probe("StartProbe.placeHero", 100);
        backToTitle();

        Game.chooseTitleEntry(1);
        assertTrue(Game.waitIn("TitleScreen.confirm", 5000));
        Game.press(Game.SOFT_LEFT);
        assertTrue(Game.waitIn("GameScene.loop", 30000));
        Game.settle(30000);
        assertEquals(0, Game.intProbe("mapId"));
        // The restored x may differ by up to 20 px.
        assertTrue(Math.abs(Game.intProbe("StartProbe.heroX") - 390) < 20);
    }

    /** The save round trip Continue rests on: the hero's map, sub-map, position and level. */
    @Test
    public void h_continueRestoresTheMapPositionAndLevel() throws Exception {
        Game.freshGame();
        Game.probe("StartProbe.saveAs", 1, 2, 500, 7);
        backToTitle();
        Game.chooseTitleEntry(1);
        assertTrue(Game.waitIn("TitleScreen.confirm", 5000));
        Game.press(Game.SOFT_LEFT);
        assertTrue(Game.waitIn("GameScene.loop", 30000));
        Game.settle(30000);
        assertEquals(1, Game.intProbe("mapId"));
        assertEquals(2, Game.intProbe("StartProbe.mapSubId"));
        assertEquals(7, Game.intProbe("StartProbe.heroLevel"));
        assertTrue(Math.abs(Game.intProbe("StartProbe.heroX") - 500) < 20);
    }

    /** Job 7: Exit destroys the MIDlet and ends the game thread before it builds another scene. */
    @Test
    public void z_quitEndsTheProgram() throws Exception {
        // This test runs last by name. Exit is title entry 5, so an earlier test that ended in the
        // world must go back to the title first.
        if (Game.in("GameScene.loop")) {
            backToTitle();
        }
        // The scene id is taken before Exit so the last assertion can show that no new scene was
        // built after the MIDlet ended.
        int scene = Game.intProbe("StartProbe.sceneId");
        assertFalse(Game.midletDestroyed());
        Game.chooseTitleEntry(5);
        long end = System.currentTimeMillis() + 10000;
        // The game thread gets up to 10 s to end. The assertions after the loop report a timeout.
        while (Game.gameThread() != null && System.currentTimeMillis() < end) {
            Game.sleep(50);
        }
        assertNull(Game.gameThread());
        assertTrue(Game.midletDestroyed());
        assertEquals(scene, Game.intProbe("StartProbe.sceneId"));
    }

    /**
     * Polls for up to 3 s, because the song starts some time after the music flag is set.
     */
    private static void waitSong(int song) {
        long end = System.currentTimeMillis() + 3000;
        while (Game.intProbe("StartProbe.songPlaying") != song && System.currentTimeMillis() < end) {
            Game.sleep(30);
        }
        assertEquals(song, Game.intProbe("StartProbe.songPlaying"));
    }

    /** Ends the session as the System menu's back-to-title does and waits for the title menu. */
    private static void backToTitle() {
        // Any pending transition settles before the session ends, so the quit is not lost in a
        // fade or dialog.
        Game.settle(30000);
        Game.probe("quit");
        long end = System.currentTimeMillis() + 30000;
        // A session can pass through exit and title entry before the title loop runs. Waiting only
        // for the title loop could return while the old scene is still ending.
        while (Game.in("GameScene.loop") || Game.in("GameScene.exit") || Game.in("TitleScreen.enter")
            || !Game.in("TitleScreen.loop")) {
            // The test fails rather than hanging if the title does not return within 30 s.
            assertTrue(System.currentTimeMillis() < end);
            Game.sleep(50);
        }
    }
}
