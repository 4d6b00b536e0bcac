package harness;

import app.splash.SmsSendScreen;
import main.EventTrigger;
import main.InputState;
import main.SaveStorage;
import sound2.MusicManager;

/** Probes of the title level: logos, sound, title messages, saves and flags. */
public final class StartProbe {

    private StartProbe() {
    }

    /** The splash screen's phase (0 studio logo, 1 game logo); -1 when it is not running. */
    public static int splashPhase() {
        Object splash = Probe.field(InputState.getInstance(), "bootScreen");
        // A null bootScreen means the splash is over, and gives -1.
        return splash == null ? -1 : ((Number) Probe.field(splash, "phase")).intValue();
    }

    public static boolean musicReady() {
        return MusicManager.enabled;
    }

    /** The song the MIDI player plays; -1 when stopped. */
    public static int songPlaying() {
        // Passing the Class reads the static field "player" of MusicManager.
        return ((Number) Probe.field(Probe.field(MusicManager.class, "player"), "currentIndex")).intValue();
    }

    /** The text of the title screen's message box. */
    public static String titleMessage() {
        return (String) Probe.field(Probe.field(Probe.title(), "messageBox"), "text");
    }

    /** The lines a title sub-screen (its field in TitleScreen) shows in its text panel. */
    public static String panelText(String screen, String panel) {
        // screen and panel are field names: the title's field named screen, then that object's
        // field named panel, then its lines.
        String[] lines = (String[]) Probe.field(Probe.field(Probe.field(Probe.title(), screen), panel), "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Each line is followed by a space, so two lines "a" and "b" give "a b ".
            text.append(lines[i]).append(' ');
        }
        return text.toString();
    }

    public static int heroX() {
        return Probe.hero().getCenterX();
    }

    public static int heroLevel() {
        return Probe.hero().getLevel();
    }

    public static int mapSubId() {
        return Probe.scene().getMapSubId();
    }

    /** Puts the hero at x on the ground. */
    public static void placeHero(int x) {
        // The height is fixed at 300 and the depth is kept as it is.
        Probe.hero().setOrigin((short) x, (short) 300, Probe.hero().getDepth());
    }

    /** Saves the game through the game's own save code as if it stood at x on map id_sub with the level. */
    public static void saveAs(int mapId, int subId, int x, int level) {
        // Map ids, level and position are set first because saveGame(0) writes what the scene and
        // hero hold at the time of the call.
        Probe.scene().setMapId((byte) mapId);
        Probe.scene().setMapSubId((byte) subId);
        Probe.hero().setLevel((byte) level);
        placeHero(x);
        SaveStorage.saveGame(0);
    }

    public static boolean saveEmpty() {
        return SaveStorage.isSaveEmpty();
    }

    /** Sets an event flag and both one-time purchase flags. */
    public static void setFlags() {
        EventTrigger.setEventSet((short) 198);
        SmsSendScreen.bonusEnabled = true;
        SmsSendScreen.itemBought = true;
    }

    /** Whether the flags {@link #setFlags()} sets are set. */
    public static boolean flagsSet() {
        // True while any one of the three remains set, so false proves all are cleared.
        return EventTrigger.isEventSet((short) 198) || SmsSendScreen.bonusEnabled || SmsSendScreen.itemBought;
    }

    public static boolean questOpened(int id) {
        return data.GameDatabase.getInstance().getTask((short) id).isOpened();
    }

    /** Identifies the last game scene built. */
    public static int sceneId() {
        // Two calls give the same number for the same scene object, so a changed number shows a
        // new scene was built.
        return System.identityHashCode(game.scene.GameScene.refreshData());
    }
}
