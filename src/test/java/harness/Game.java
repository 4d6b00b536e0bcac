package harness;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator (headless, with a fresh in-memory record
 * store) and plays it like a player: it presses keys on the game's canvas and
 * watches which screen the game thread is running. Game state is read through
 * {@link Probe}, which runs inside the MIDlet's class loader.
 */
public final class Game {
    /**
     * Negative codes are the emulator's arrow, fire and soft keys. STAR and POUND are the ASCII
     * codes of '*' and '#', as MIDP numbers its keypad keys, so digit keys are passed as chars
     * such as '6'.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int STAR = 42;
    public static final int POUND = 35;

    /** Frames that run a modal screen or a scripted wait on top of the world. */
    private static final String[] MODAL = {
        "GameScene.runScript", "GameScene.confirmDialog", "GameScene.runScreen", "GameScene.pause",
        "GameScene.fadeIn", "GameScene.fadeOut", "GameScene.waitFadeTicks", "GameScene.scrollCameraTo",
        "GameScene.moveActorTo", "GameScene.playActorState", "GameScene.pauseWithInput",
        "GameOverScreen.loop", "GameMenuScreen.loop", "BigMapScreen.loop", "MenuScreen.loop",
        "SmsSendScreen.loop", "ShopScreen.loop", "MergeScreen.loop", "QuestScreen.loop",
        "SlideScreen.loop", "Tutorial.loop", "GuideManager.loop"
    };

    private static MIDlet midlet;
    private static Class probe;

    private Game() {
    }

    /** Starts MicroEmulator with the game's MIDlet and waits for its canvas. */
    public static void start() throws Exception {
        // A 240x320 screen; the tap and drag coordinates in the tests assume this size.
        Headless.main(new String[] {"--logCallLocation", "false", "--resizableDevice", "240", "320",
            "main.MainMidlet"});
        // One 20 s deadline covers both the MIDlet start and the canvas wait.
        long end = System.currentTimeMillis() + 20000;
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Loaded through the MIDlet's class loader so Probe links against the running game's
        // classes; a copy from the test's own loader would see a separate set.
        probe = midlet.getClass().getClassLoader().loadClass("harness.Probe");
        while (probe("canvas") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * Calls a static method of {@link Probe} ("method") or of another probe
     * class of this package ("Class.method") inside the running game.
     */
    public static Object probe(String name, Object... args) {
        try {
            Class target = probe;
            int dot = name.indexOf('.');
            // Only a dot after at least one character names a class, which is loaded from the same
            // loader as Probe.
            if (dot > 0) {
                target = probe.getClassLoader().loadClass("harness." + name.substring(0, dot));
                name = name.substring(dot + 1);
            }
            // Matched by name and argument count only, and the first hit wins, so two overloads of
            // the same arity cannot be told apart. Arguments must already be the boxed types the
            // method takes; reflection unboxes them.
            Method[] methods = target.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    return methods[i].invoke(null, args);
                }
            }
            throw new IllegalArgumentException("no probe " + name);
        } catch (Exception e) {
            // Any failure, including a throw inside the probe, comes out as an unchecked
            // RuntimeException, so tests need not catch it.
            throw new RuntimeException(e);
        }
    }

    public static int intProbe(String name, Object... args) {
        // The probe must return a Number; null or any other type throws.
        return ((Number) probe(name, args)).intValue();
    }

    public static long longProbe(String name, Object... args) {
        return ((Number) probe(name, args)).longValue();
    }

    /** Presses and releases a key as a player would (about three frames). */
    public static void press(int keyCode) {
        key("keyPressed", keyCode);
        // 120 ms down spans a few game frames, so a game that polls keys once a frame sees the
        // press. The 80 ms after release lets the game act before the next step.
        sleep(120);
        key("keyReleased", keyCode);
        sleep(80);
    }

    /** Holds a key down for the given time. */
    public static void hold(int keyCode, int ms) {
        key("keyPressed", keyCode);
        sleep(ms);
        key("keyReleased", keyCode);
        sleep(80);
    }

    /** Taps the touch screen at a point. */
    public static void tap(int x, int y) {
        pointer("pointerPressed", x, y);
        sleep(120);
        pointer("pointerReleased", x, y);
        sleep(80);
    }

    /** Drags a finger on the touch screen from (x, y0) to (x, y1), a step every half frame. */
    public static void drag(int x, int y0, int y1) {
        pointer("pointerPressed", x, y0);
        for (int k = 1; k <= 8; k++) {
            sleep(25);
            // Integer steps: from 0 to 100 the drags go to 12, 25, 37, 50, 62, 75, 87 and 100, and
            // the last always lands on y1.
            pointer("pointerDragged", x, y0 + (y1 - y0) * k / 8);
        }
        pointer("pointerReleased", x, y1);
        sleep(80);
    }

    private static void key(String method, int keyCode) {
        try {
            // The handlers are protected on Canvas, hence setAccessible. Invoking them on the
            // canvas runs the game's own override.
            Method m = Canvas.class.getDeclaredMethod(method, new Class[] {int.class});
            m.setAccessible(true);
            m.invoke(probe("canvas"), new Object[] {Integer.valueOf(keyCode)});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void pointer(String method, int x, int y) {
        try {
            Method m = Canvas.class.getDeclaredMethod(method, new Class[] {int.class, int.class});
            m.setAccessible(true);
            m.invoke(probe("canvas"), new Object[] {Integer.valueOf(x), Integer.valueOf(y)});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether MicroEmulator has destroyed the game's MIDlet (its context is gone). */
    public static boolean midletDestroyed() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** The game thread, which runs every screen in turn; null once it has ended. */
    public static Thread gameThread() {
        // The game thread is the one with main.GameCanvas.run on its stack. The map's order is
        // unspecified, so the first such thread found is taken.
        Map traces = Thread.getAllStackTraces();
        for (Iterator it = traces.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            StackTraceElement[] stack = (StackTraceElement[]) e.getValue();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals("main.GameCanvas") && stack[i].getMethodName().equals("run")) {
                    return (Thread) e.getKey();
                }
            }
        }
        return null;
    }

    /** Whether the game thread is inside the given method ("Class.method", simple class name). */
    public static boolean in(String frame) {
        Thread t = gameThread();
        if (t == null) {
            return false;
        }
        // This is a snapshot and the thread keeps running, so callers poll rather than rely on a
        // single answer.
        StackTraceElement[] stack = t.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            if (frameName(stack[i]).equals(frame)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the game thread runs the world with no modal screen on top of it. */
    public static boolean inWorld() {
        if (!in("GameScene.loop")) {
            return false;
        }
        StackTraceElement[] stack = gameThread().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            String name = frameName(stack[i]);
            for (int k = 0; k < MODAL.length; k++) {
                if (name.equals(MODAL[k])) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String frameName(StackTraceElement e) {
        String cls = e.getClassName();
        // Keeps only the simple class name: main.GameCanvas with run gives "GameCanvas.run". A
        // nested class keeps its "$" part.
        return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName();
    }

    /** Waits until the game thread is inside the given method; false on timeout. */
    public static boolean waitIn(String frame, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (in(frame)) {
                return true;
            }
            sleep(30);
        }
        return false;
    }

    /** Waits until a boolean probe answers true; false on timeout. */
    public static boolean waitProbe(String name, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(probe(name))) {
                return true;
            }
            sleep(30);
        }
        return false;
    }

    /** Waits for the sound prompt and answers No, then waits for the title menu. */
    public static void toTitle() {
        check(waitIn("SoundMenuScreen.loop", 20000), "sound prompt");
        press(SOFT_RIGHT);
        check(waitIn("TitleScreen.loop", 10000), "title screen");
    }

    /**
     * From the title: passes the attract screen, moves the menu to the entry and
     * chooses it.
     */
    public static void chooseTitleEntry(int entry) {
        // FIRE is pressed only to pass the attract screen; once the menu is ready, FIRE would
        // choose an entry.
        if (!Boolean.TRUE.equals(probe("titleReady"))) {
            press(FIRE);
        }
        check(waitProbe("titleReady", 10000), "the title menu");
        // Reads the index afresh each time and waits until the menu is ready again, so a press
        // made during its animation is not lost. More than 6 moves fails.
        for (int moves = 0; intProbe("titleIndex") != entry; moves++) {
            check(moves < 6, "the title menu to move");
            press(intProbe("titleIndex") < entry ? DOWN : UP);
            check(waitProbe("titleReady", 5000), "the title menu");
        }
        press(FIRE);
    }

    /**
     * Plays through what stands between the player and the world: dialogue and
     * messages are closed with 5, confirms are answered No, until the world runs.
     */
    public static void settle(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int quiet = 0;
        // The world must be seen five times in a row, about 60 ms apart. Any other screen resets
        // the count, so a script that opens just after a world frame is still handled.
        while (quiet < 5) {
            check(System.currentTimeMillis() < end, "the world to run");
            if (inWorld()) {
                quiet++;
                sleep(60);
            } else {
                quiet = 0;
                if (in("GameScene.confirmDialog")) {
                    // SOFT_RIGHT answers No.
                    press(SOFT_RIGHT);
                } else if (in("GameScene.runScreen") || in("SlideScreen.loop")) {
                    press(FIRE);
                } else {
                    sleep(100);
                }
            }
        }
    }

    /**
     * Gives each test a fresh game in this JVM: starts the emulator the first
     * time; later, leaves the running session for the title. Then deletes the
     * saves and starts a new game.
     */
    public static void freshGame() throws Exception {
        if (midlet == null) {
            start();
            toTitle();
        } else if (!in("TitleScreen.loop") || in("GameScene.loop")) {
            // Clears dialogue first, so quit is called from the running world.
            settle(30000);
            probe("quit");
            long end = System.currentTimeMillis() + 30000;
            // Waits through the scene's exit and the title's enter until only the title loop runs.
            while (in("GameScene.loop") || in("GameScene.exit") || in("TitleScreen.enter") || !in("TitleScreen.loop")) {
                check(System.currentTimeMillis() < end, "the title screen");
                sleep(50);
            }
        }
        // Saves are deleted before the new game is chosen, so no test sees an earlier test's save.
        probe("clearSaves");
        newGame();
    }

    /** Starts a new game from the title and plays into the world. */
    public static void newGame() {
        chooseTitleEntry(0);
        check(waitIn("GameScene.loop", 30000), "the game scene");
        settle(60000);
    }

    /** Waits for the given time. */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void check(boolean ok, String what) {
        if (!ok) {
            // The game thread's stack goes into the message to show where it stood when the wait
            // ran out.
            throw new AssertionError("timed out waiting for " + what + "; game thread at "
                + (gameThread() == null ? "(ended)" : java.util.Arrays.toString(gameThread().getStackTrace())));
        }
    }
}
