package lib;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas layer the game draws through: one persistent 240x320 off-screen
 * image whose Graphics is handed to {@link #PAINT(Graphics)} (the game keeps it
 * and draws from its own thread); {@link #paint(Graphics)} copies the image to
 * the screen. Key presses and releases go to {@link #leyPressed(int)} and
 * {@link #leyReleased(int)}.
 */
public abstract class Canvas extends javax.microedition.lcdui.Canvas {
    private final Image buffer = Image.createImage(240, 320);
    private final Graphics bufferGraphics = buffer.getGraphics();

    protected Canvas() {
        PAINT(bufferGraphics);
    }

    protected void PAINT(Graphics g) {
    }

    protected void leyPressed(int keyCode) {
    }

    protected void leyReleased(int keyCode) {
    }

    protected final void paint(Graphics g) {
        PAINT(bufferGraphics);
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected final void keyPressed(int keyCode) {
        leyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        leyReleased(keyCode);
    }
}
