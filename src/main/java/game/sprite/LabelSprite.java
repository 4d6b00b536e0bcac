/*
 * An animated sprite whose paint draws the current frame of its sequence, with the frame variant
 * chosen by mode. When a label is set, it then draws white outlined text above the sprite.
 * paintLabel repaints at the position stored by setPosition instead of at coordinates from the
 * caller.
 */
package game.sprite;

import game.collision.Collision;

import ui2.OutlineText;

import javax.microedition.lcdui.Graphics;

/**
 * Animated sprite that can draw a text label above itself
 */

public class LabelSprite extends AnimatedSprite
{
    // fields
    private int gap;
    private int labelX;
    private int labelY;

    public LabelSprite(byte mode, boolean solid, short originX, short originY, short originZ, short width, short height, short depth)
    {
        super(mode, solid, originX, originY, originZ, width, height, depth);
        gap = 0;
    }

    public void paint(Graphics g, int screenX, int screenY)
    {
        int frame = 0;

        // Mode 3 selects frame variant 2, mode 2 selects variant 1, and any other mode selects 0.
        if(mode == 3)
            frame = 2;
        else if(mode == 2)
            frame = 1;

        if(enabled)
        {
            sequence.getFrame(sequenceIndex, frameNo).paint(g, screenX, screenY, (byte)frame);

            if(label != null)
            {
                // The text top sits height plus 10 pixels above screenY; anchor 17 is
                // Graphics.HCENTER | Graphics.TOP, so the label is centred on screenX.
                int lY = screenY - height - 10;

                OutlineText.drawOutlinedString(g, label, 0xffffff, 0, screenX, lY, 17);
            }
        }
    }

    // Paints at the stored label position
    public final void paintLabel(Graphics g)
    {
        paint(g, labelX, labelY);
    }

    public final void collide(Collision collision) {}

    public final short getFrameHeight()
    {
        return 0;
    }

    public final void setPosition(int newX, int newY)
    {
        labelX = newX;
        labelY = newY;
    }

    public void release()
    {
        super.release();
    }

    public final void setLabel(String newLabel)
    {
        label = newLabel;
    }
}
