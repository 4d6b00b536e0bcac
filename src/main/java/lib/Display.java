package lib;

import javax.microedition.midlet.MIDlet;

/** The display layer: the MIDlet's own MIDP display. */
public final class Display {
    public static javax.microedition.lcdui.Display getDisplay(MIDlet midlet) {
        return javax.microedition.lcdui.Display.getDisplay(midlet);
    }
}
