/*
 * Holds the single full-screen MIDP canvas. It forwards key and pointer events to InputState and
 * runs the game on its own thread. run resets the frame timer, hands control to
 * InputState.initScenes and destroys the midlet once that call returns. tick and waitFrame use
 * currentTick and previousTick for frame timing, and getGraphics lazily captures the Graphics from
 * the first paintBuffer call.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import lib.Canvas;

import unnamed.Static;

public final class GameCanvas extends Canvas implements Runnable {

	static {Static.regClass(19);}
	
    public static GameCanvas instance;
    private static int frameRate = 20;
    private static boolean redrawPending = false;
    private long currentTick;
    private long previousTick;
    private static Graphics graphics;

    /**
     * Registering the instance and making it current must happen before the thread starts, because
     * run and getGraphics reach the canvas through instance.
     */
    public GameCanvas() {
        GameCanvas.instance = this;
        this.setFullScreenMode(true);
        InputState.getInstance();
        Display.getDisplay(MainMidlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
    }

    public static void markDirty() {
        redrawPending = true;
    }

    /**
     * Clears the dirty flag if set, but repaints either way.
     */
    public final void refresh() {
        if (redrawPending) {
            redrawPending = false;
        }
        this.repaint();
    }

    public static final void releaseDisplay() {
        Display.getDisplay(MainMidlet.instance).setCurrent(null);
    }

    /**
     * Only the first Graphics passed in is kept; later calls leave the stored one unchanged.
     */
    protected final void paintBuffer(Graphics g) {
        if (GameCanvas.graphics == null) {
        	GameCanvas.graphics = g;
        }
    }

    public final void run() {
    	System.currentTimeMillis();
    	this.resetTimer();
        InputState.getInstance().initScenes();
        MainMidlet.instance.destroyApp(true);
    }

    public final void redraw() {
        this.repaint();
        this.serviceRepaints();
    }

    protected final void keyPressed(int keyCode) {
        InputState.getInstance().pressKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        InputState.getInstance().releaseKey(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        InputState.getInstance();
    }

    protected final void pointerPressed(int x, int y) {
        InputState.getInstance().setPointer(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        InputState.getInstance().resetPointer();
    }

    protected final void pointerDragged(int x, int y) {
        InputState.getInstance().setPointer(x, y);
    }

    /**
     * Returns milliseconds since the previous call; the first call after resetTimer returns about
     * 0.
     */
    public final long tick() {
        previousTick = currentTick;
        currentTick = System.currentTimeMillis();
        return currentTick - previousTick;
    }

    public final void resetTimer() {
    	currentTick = System.currentTimeMillis();
        previousTick = System.currentTimeMillis();
    }

    /**
     * Busy-yields until 1000 / frameRate ms have passed since the last tick: 50 ms at the default
     * 20.
     */
    public final void waitFrame() {
       while (System.currentTimeMillis() - currentTick < 1000 / frameRate) {
            Thread.yield();
       }
    }
 
     /**
      * With no Graphics captured yet, a synchronous repaint (repaint plus serviceRepaints) makes
      * paintBuffer run and store one.
      */
     public static Graphics getGraphics() {
	    if (GameCanvas.graphics == null) {
		    instance.redraw(); 
	    }
	    return GameCanvas.graphics;
    }
    /**
     * Restores the static defaults; clears also drops the instance and Graphics references.
     */
    public static void cinitclone() {
	    GameCanvas.frameRate=20;
	    GameCanvas.redrawPending=false;
    }
    public static void clears() {
	    GameCanvas.instance=null;
	    GameCanvas.frameRate=0;
	    GameCanvas.redrawPending=false;
	    GameCanvas.graphics=null;
    }

    static {
    	cinitclone();
    }
}
