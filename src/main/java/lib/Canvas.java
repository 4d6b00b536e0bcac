package lib;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas layer the game draws through: one persistent 240x320 off-screen
 * image whose Graphics is handed to {@link #paintBuffer(Graphics)} (the game
 * keeps it and draws from its own thread); {@link #paint(Graphics)} copies the
 * image to the screen.
 */
public abstract class Canvas extends javax.microedition.lcdui.Canvas {
    private final Image buffer = Image.createImage(240, 320);
    private final Graphics bufferGraphics = buffer.getGraphics();

    protected Canvas() {
        // Fills the buffer before the first paint. A subclass override runs here before that
        // subclass's own fields are initialized.
        paintBuffer(bufferGraphics);
    }

    protected void paintBuffer(Graphics g) {
    }

    protected final void paint(Graphics g) {
        paintBuffer(bufferGraphics);
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
