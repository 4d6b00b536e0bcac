package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Static;

/**
 * The MIDlet the phone starts: it resets the game's static state through the
 * {@link Static} registry and creates the {@link GameCanvas}, whose thread runs
 * the whole game.
 */
public final class MainMidlet extends MIDlet {

    static {
        Static.regClass(23);
        cinitclone();
    }

    public static MainMidlet instance;

    private static boolean destroyed;

    /** True on the game thread, which {@link GameCanvas} starts inside {@link #startApp()}. */
    private static final InheritableThreadLocal onGameThread = new InheritableThreadLocal();

    public MainMidlet() {
        Static stack = new Static();
        stack.clear();
        stack.cinitclone();
        MainMidlet.instance = this;
    }

    protected void startApp() {
        if (GameCanvas.instance == null) {
            onGameThread.set(Boolean.TRUE);
            new GameCanvas();
            onGameThread.set(null);
        } else {
            Display.getDisplay(this).setCurrent(GameCanvas.instance);
        }
    }

    protected void pauseApp() {
    }

    /**
     * Ends the program. Called on the game thread (title menu "Exit", or the end
     * of the scenes), it also ends that thread, so no further scene is built.
     */
    public void destroyApp(boolean unconditional) {
        if (!destroyed) {
            destroyed = true;
            notifyDestroyed();
        }
        if (onGameThread.get() != null) {
            throw new Ended();
        }
    }

    public static void cinitclone() {
        destroyed = false;
    }

    public static void clears() {
        instance = null;
        destroyed = false;
    }

    /** Thrown to end the game thread once the MIDlet is destroyed. */
    private static final class Ended extends Error {
    }
}
