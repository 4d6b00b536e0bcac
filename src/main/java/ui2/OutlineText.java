/*
 * Holds the shared small system font and its metrics, and draws text with a one-pixel outline.
 */
package ui2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.InputState;
import unnamed.Static;

public final class OutlineText {
    private ComponentList renderer;
    public static byte charWidth;
    public static byte fontHeight;
    public static Font font;

    public OutlineText() {
    }

    /**
     * Sets the static font metrics. FightHud.init sizes its lists from fontHeight, so this must
     * run first or those lists get height 0.
     */
    public OutlineText(InputState input) {
        this.renderer = new ComponentList();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = (byte)font.getHeight();
        charWidth = (byte)font.stringWidth("\u554a");
    }

    /**
     * Draws the string four times, offset by one pixel left, up, right and down, in the outline
     * colour, then once on top in the text colour.
     */
    public static void drawOutlinedString(Graphics g, String str, int textColor, int outlineColor, int x, int y, int flags) {
        g.setColor(outlineColor);
        g.drawString(str, x - 1, y, flags);
        g.drawString(str, x, y - 1, flags);
        g.drawString(str, x + 1, y, flags);
        g.drawString(str, x, y + 1, flags);
        g.setColor(textColor);
        g.drawString(str, x, y, flags);
    }

    public final ComponentList getRenderer() {
        return this.renderer;
    }

    public static void cinitclone() {
        font = null;
    }

    public static void clears() {
        charWidth = 0;
        fontHeight = 0;
        font = null;
    }
    static {
        Static.regClass(13);
        OutlineText.cinitclone();
    }
}
