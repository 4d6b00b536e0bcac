/*
 * A box sprite drawn from a FrameImage skin. It never animates, because tick returns false, and
 * its hit box comes from the skin's bounds rather than from the sprite's own width and height. The
 * mode chooses which skin frame is painted. markDirty sets the dirty flag that Collision's
 * resolvers check before clamping a step. paintOutline draws a scaled black rectangle around the
 * sprite bounds for two drawMode values.
 */
package game.sprite;

import game.sprite2.FrameImage;
import game.collision.Collision;

import javax.microedition.lcdui.Graphics;

public class BoxSprite extends Sprite
{
    // fields
    private FrameImage image;

    public BoxSprite(byte mode, boolean solid, short originX, short originY, short originZ, short width, short height, short depth)
    {
        super(mode, solid, originX, originY, originZ, width, height, depth);
        this.solid = solid;
        dirty = false;
    }

    /**
     * Sets dirty whatever debugmode is.
     */
    public final void markDirty(boolean debugmode)
    {
        dirty = true;
    }

    public final void setSkin(FrameImage newImage)
    {
        image = newImage;
    }

    public final boolean collidesWith(int sprLeft, int sprTop, int sprWidth, int sprHeight, byte type)
    {
        if(!enabled)
            return false;

        // The box x is centerX plus the skin's left edge, and y is reduced by depth, so a larger
        // depth moves the tested box up.
        if(type == 1)
            return Collision.overlaps(centerX + image.getLeft(), centerY - depth + image.getTop(), image.getRight() - image.getLeft(), image.getBottom() - image.getTop(), sprLeft, sprTop, sprWidth, sprHeight); // 1 = Box

        if(type == 2)
            return false;

        return false;
    }

    public void paint(Graphics g, int screenX, int screenY)
    {
        int frame = 0;

        // Mode 3 paints skin frame 2, mode 2 paints frame 1, and any other mode paints frame 0.
        if(mode == 3)
            frame = 2;
        else if(mode == 2)
            frame = 1;

        if(enabled)
            image.paint(g, screenX, screenY, (byte)frame);
    }

    public boolean tick(int elapsed)
    {
        return false;
    }

    public final void collide(Collision collision) {}

    public void release()
    {
        if(image != null)
            image = null;
    }

    /**
    * Draws the bounds, offset by ofX/ofY and divided by divX/divY
    */
    public final void paintOutline(Graphics g, int ofX, int ofY, int divX, int divY)
    {
        int x;
        int y;
        int w;
        int h;

        if(drawMode == -1)
        {
            // Integer division scales the bounds: with getLeft 100 and divX 4, x becomes ofX + 25.
            x = ofX + getLeft() / divX;
            y = ofY + getTop() / divY;
            w = getWidth() / divX;
            h = getHeight() / divY;
            g.setColor(0);
            g.drawRect(x, y, w, h);
        }

        if(drawMode == -10)
        {
            x = ofX + getLeft() / divX;
            y = ofY + getTop() / divY;
            w = getWidth() / divX;
            h = getHeight() / divY;
            g.setColor(0);
            g.drawRect(x, y, w, h);
        }
    }
}
