package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics (a device API of Nokia
 * phones): draws an image flipped and rotated with MIDP's
 * {@link Graphics#drawRegion}. The manipulation values are the ones the game
 * uses (counter-clockwise rotation, then horizontal flip), mapped back to the
 * MIDP transforms they stand for.
 */
public class DirectGraphics {
    private static final int[] MANIPULATIONS = {0, 8372, 8192, 180, 8462, 270, 90, 8282};

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform = 0;
        for (int i = 0; i < MANIPULATIONS.length; i++) {
            if (MANIPULATIONS[i] == manipulation) {
                transform = i;
            }
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
