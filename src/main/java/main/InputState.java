package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.splash.SoundMenuScreen;
import app.splash.SplashScreen;
import app.ui.TitleScreen;
import game.scene.GameScene;
import ui2.OutlineText;
import unnamed.Static;

/**
 * Tracks raw key/pointer state plus the small fixed-size combo buffer.
 *
 * <p>Key and pointer events accumulate during a frame; {@link #endFrame()}
 * copies the accumulated keys into static snapshots that are queried through
 * {@link #isKeyDown(int)} and {@link #wasKeyPressed(int)}.
 *
 * <p>Key releases that follow each other within {@code releaseWindow}
 * milliseconds are recorded into a 4-slot buffer.
 */
public final class InputState {

    private static InputState instance;

    private OutlineText textRenderer;

    private SoundMenuScreen soundMenu;
    public GameScene scene;
    private TitleScreen titleScreen;
    private SplashScreen bootScreen;
    private byte progress = 0;

    /** Bitmask of keys currently held. */
    private int keyDown;
    /** Keys newly pressed this frame. */
    private int keyPressed;
    /** Keys released this frame. */
    private int keyReleased;
    /** Snapshots of the held and pressed keys taken at frame end. */
    private static int heldKeys;
    private static int pressedKeys;
    /** Counts key presses and frames since the last key release. */
    private static int pressCount;
    /** System.currentTimeMillis() of the most recent release. */
    private static long lastReleaseTime;
    /** 4-slot release bitmask buffer (most-recent last). */
    private static int[] releaseBuffer;
    /** Release-detection window in milliseconds. */
    private static long releaseWindow;

    /** Input enabled/disabled flag. */
    public boolean enabled = true;

    /** Pointer position reported during the current frame. */
    private int pointerX = 0;
    private int pointerY = 0;

    public int olderTouchX = 0;
    public int olderTouchY = 0;
    public int prevTouchX = 0;
    public int prevTouchY = 0;
    /** Last pointer position; kept until reset. */
    public int anchorX = 0;
    public int anchorY = 0;
    private static int leftAnchor;
    private static int centerAnchor;

    static { Static.regClass(21); cinitclone(); }

    public static InputState getInstance() {
        if (instance == null) {
            instance = new InputState();
        }
        return instance;
    }

    private InputState() {
        textRenderer = new OutlineText(this);
    }

    public final byte getProgress() {
        return progress;
    }

    public final void showProgress(byte progress) {
        // Out-of-range values keep the previous progress, but the screen is still redrawn.
        if (progress >= 0 && progress <= 100) {
            this.progress = progress;
        }
        Graphics graphics = GameCanvas.getGraphics();

        graphics.setFont(OutlineText.font);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        // Anchor 40 is RIGHT|BOTTOM. The label ends left of the width of "100%", so the percentage
        // fits at the right edge.
        OutlineText.drawOutlinedString(graphics, "Đang tải...", 0, 16777215, 240 - OutlineText.font.stringWidth("100%") - 4, 318, 40);
        OutlineText.drawOutlinedString(graphics, new StringBuffer().append(this.progress).append("%").toString(), 0, 16777215, 238, 318, 40);
        GameCanvas.instance.repaint();
    }

    public final OutlineText getTextRenderer() {
        return textRenderer;
    }

    public final GameScene getScene() {
        return scene;
    }

    /**
     * Screens are shown in this order; only the game scene stays referenced.
     */
    public final void initScenes() {
        this.bootScreen = new SplashScreen(getInstance());
        this.bootScreen.show();
        this.bootScreen = null;
        this.soundMenu = new SoundMenuScreen(getInstance());
        this.soundMenu.show();
        this.soundMenu = null;
        this.titleScreen = new TitleScreen(getInstance());
        this.titleScreen.show();
        this.titleScreen = null;
        this.scene = new GameScene(this);
        this.scene.setMapId((byte) 0);
        this.scene.setMapSubId((byte) 1);
        this.scene.show();
    }

    /**
     * Convert a key code to its InputState bit mask.
     *
     * @param keyCode MIDP key code
     * @return mask value, or <code>0</code> if the key is not mapped
     */
    private static int keyCodeToBit(int keyCode) {
        // Each mapped key has its own bit, so held keys combine in one int. Unmapped keys give 0
        // but still count in pressCount.
        switch (keyCode) {
            case -1: return 16384;
            case -2: return 32768;
            case -3: return 65536;
            case -4: return 131072;
            case -5: return 262144;
            case -6: return 1;
            case -7: return 2;
            case Canvas.KEY_POUND: return 8;
            case Canvas.KEY_STAR: return 4;
            case Canvas.KEY_NUM0: return 16;
            case Canvas.KEY_NUM1: return 32;
            case Canvas.KEY_NUM2: return 64;
            case Canvas.KEY_NUM3: return 128;
            case Canvas.KEY_NUM4: return 256;
            case Canvas.KEY_NUM5: return 512;
            case Canvas.KEY_NUM6: return 1024;
            case Canvas.KEY_NUM7: return 2048;
            case Canvas.KEY_NUM8: return 4096;
            case Canvas.KEY_NUM9: return 8192;
            default: return 0;
        }
    }

    /**
     * Records a key-down event.  Bits of several held keys combine in
     * {@code keyDown}.
     *
     * @param keyCode MIDP key code
     */
    public final void pressKey(int keyCode) {
        if (enabled) {
            int bit = keyCodeToBit(keyCode);
            this.keyDown |= bit;
            this.keyPressed |= bit;
            pressCount++;
        }
    }

    /**
     * Force a key press even when input capture is disabled.
     *
     * @param keyCode MIDP key code
     */
    public final void forcePressKey(int keyCode) {
        int bit = keyCodeToBit(keyCode);
        this.keyDown |= bit;
        this.keyPressed |= bit;
        pressCount++;
    }

    /**
     * Records a key-up event and feeds the combo buffer.
     *
     * @param keyCode MIDP key code
     */
    public final void releaseKey(int keyCode) {
        // A release with no key held does nothing, including to the combo buffer.
        if (enabled && keyDown != 0) {
            int bit = keyCodeToBit(keyCode);
            this.keyDown &= ~bit;
            this.keyReleased |= bit;

            long previous = lastReleaseTime;
            lastReleaseTime = System.currentTimeMillis();
            // The very first release has a gap of 0, so it is always recorded.
            if (previous == 0L) {
                previous = lastReleaseTime;
            }

            // A full buffer (last slot set) is cleared first, so a fifth quick release starts over
            // at slot 0. keyReleased holds every key released this frame, not only this one.
            if (lastReleaseTime - previous < releaseWindow) {
                if (releaseBuffer[releaseBuffer.length - 1] != 0) {
                    clearCombo();
                }
                for (int index = 0; index < releaseBuffer.length; index++) {
                    if (releaseBuffer[index] == 0) {
                        releaseBuffer[index] = keyReleased;
                        break;
                    }
                }
            } else {
                // A release after the window clears the buffer and is itself not recorded.
                clearCombo();
            }
            pressCount = 0;
        }
    }

    /**
     * Promotes current input state to the snapshot variables and clears the
     * per-frame accumulators.
     */
    public final void endFrame() {
        // Once a press has happened, the count also grows by one per frame until the next release.
        if (pressCount > 0) {
            pressCount++;
        }
        heldKeys = keyDown;
        pressedKeys = keyPressed;
        keyPressed = 0;
        keyReleased = 0;
        // Touch history shifts current to prev to older. A frame without setPointer pushes 0,0
        // into prev.
        olderTouchX = prevTouchX;
        olderTouchY = prevTouchY;
        prevTouchX = pointerX;
        prevTouchY = pointerY;
        pointerX = 0;
        pointerY = 0;
    }

    /**
     * Returns true if the given key bit(s) are currently held.
     *
     * @param mask key bit mask
     * @return true if any of the specified key bits are held
     */
    public static boolean isKeyDown(int mask) {
        return (heldKeys & mask) != 0;
    }

    /**
     * Clears only the snapshots; keys still held reappear at the next endFrame.
     */
    public static void resetFrameKeys() {
        heldKeys = 0;
        pressedKeys = 0;
    }

    public final void resetInput() {
        keyDown = 0;
        keyPressed = 0;
        keyReleased = 0;
        pointerX = 0;
        pointerY = 0;
        olderTouchX = 0;
        olderTouchY = 0;
        prevTouchX = 0;
        prevTouchY = 0;
        anchorX = 0;
        anchorY = 0;
    }

    /**
     * Returns true if the given key bit(s) were newly pressed this frame.
     *
     * @param mask key bit mask
     * @return true if any of the specified key bits were newly pressed
     */
    public static boolean wasKeyPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public static void clearCombo() {
        for (int i = 0; i < releaseBuffer.length; i++) {
            releaseBuffer[i] = 0;
        }
    }

    public final void setPointer(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
        // The anchor outlives endFrame and is cleared only by the reset methods.
        this.anchorX = x;
        this.anchorY = y;
    }

    public final void resetPointer() {
        pointerX = 0;
        pointerY = 0;
        this.prevTouchX = 0;
        this.prevTouchY = 0;
        this.olderTouchX = 0;
        this.olderTouchY = 0;
        this.anchorX = 0;
        this.anchorY = 0;
    }

    /**
     * Draws text wrapped to the given width; '|' forces a line break and a
     * word split inside letters gets a hyphen.
     *
     * @return the y position below the last line
     */
    public static int drawWrappedText(Graphics graphics, String text, int x, int y, int width, int leading, int alignment, boolean useColor) {
        int length = text.length();
        int startIndex = 0;
        int drawX = alignment == 0 ? x : x + width / 2;
        int anchor = alignment == 0 ? leftAnchor : centerAnchor;
        int endIndex = 0;

        while (true) {
            byte breakResult = 0;
            // Each line grows one character at a time. Once it is too wide, one character is
            // dropped, so the line is the longest prefix that fits. Drawing also stops at the text
            // end or at '|'.
            if (OutlineText.font.substringWidth(text, startIndex, endIndex - startIndex) > width) {
                breakResult = 2;
                endIndex--;
            } else if (endIndex >= length) {
                breakResult = 1;
            } else if (text.charAt(endIndex) == '|') {
                breakResult = 3;
            }

            if (breakResult != 0) {
                // Guards charAt(endIndex - 1) for an empty first line.
                if (endIndex > 0) {
                    graphics.drawSubstring(text, startIndex, endIndex - startIndex, drawX, y, anchor);

                    char currentChar;
                    char previousChar = text.charAt(endIndex - 1);
                    if (((previousChar >= 'a' && previousChar <= 'z') || (previousChar >= 'A' && previousChar <= 'Z'))
                            && endIndex < text.length()) {
                        currentChar = text.charAt(endIndex);
                        if ((currentChar >= 'a' && currentChar <= 'z') || (currentChar >= 'A' && currentChar <= 'Z')) {
                            int lineWidth = OutlineText.font.stringWidth(text.substring(startIndex, endIndex));
                            // For centred text drawX is the line centre, so the hyphen goes half
                            // the line width to the right.
                            graphics.drawString("-", drawX + (alignment == 0 ? lineWidth : lineWidth / 2), y, anchor);
                        }
                    }
                }
                y += leading;
                startIndex = endIndex;
                if (breakResult == 1) {
                    return y;
                }
                // Spaces and '|' are skipped at the start of the next line. endIndex moves with
                // startIndex so it never trails it.
                while (startIndex < length && (text.charAt(startIndex) == ' ' || text.charAt(startIndex) == '|')) {
                    startIndex++;
                    endIndex++;
                }
                if (startIndex >= length) {
                    return y;
                }
            }
            endIndex++;
        }
    }

    public static void cinitclone() {
        instance = null;
        releaseBuffer = new int[4];
        // A release within 240 ms of the previous one joins the combo. Anchor 20 is TOP|LEFT and
        // 17 is TOP|HCENTER.
        releaseWindow = 240;
        leftAnchor = 20;
        centerAnchor = 17;
    }

    public static void clears() {
        instance = null;
        heldKeys = 0;
        pressedKeys = 0;
        pressCount = 0;
        lastReleaseTime = 0;
        // releaseKey and clearCombo need the buffer, so cinitclone must run again before input is
        // used.
        releaseBuffer = null;
        releaseWindow = 0;
        leftAnchor = 0;
        centerAnchor = 0;
    }

}
