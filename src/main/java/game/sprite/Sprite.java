package game.sprite;

import app.scene.ActorLayer;
import game.collision.Collision;

import game.scene.GameScene;

import javax.microedition.lcdui.Graphics;

/**
 * The bounds are centered on centerX and centerY, with left and top derived by halving width and
 * height.
 */
public abstract class Sprite
{
    // fields
    protected byte mode;
    protected boolean solid;
    protected boolean dirty;
    boolean stopped;
    protected short centerX;
    protected short centerY;
    protected short depth;
    private short width;
    protected short height;
    protected short thickness;
    protected short drawMode;
    protected boolean enabled;
    private boolean selectable;
    private byte group = 0;
    private ActorLayer layer;
    /**
     * Collision lets this sprite step through a dirty sprite while this is true.
     */
    public boolean visible = false;

    public Sprite(byte mode, boolean solid, short originX, short originY, short originZ, short width, short height, short depth)
    {
        this.mode = mode;
        enabled = true;
        layer = null;
        this.solid = solid;
        setOrigin(originX, originY, originZ);
        setSize(width, height, depth);
    }

    /**
     * Sets the parent layer
     * @param layer
     */
    public final void setLayer(ActorLayer layer)
    {
        this.layer = layer;
    }

    public final void setDrawMode(short mode)
    {
        drawMode = mode;
    }

    /**
     * The mode of this Sprite
     * this determines, wether the spriteimage will be
     * flipped when painted and wether the x access will be inverted
     * @param type
     */
    public final void setMode(byte type)
    {
        // Only values 1 to 4 are kept; anything else becomes 0. Mode 3 negates signed speed and
        // paints frame 2.
        if(type > 0 && type <= 4)
            mode = type;
        else
            mode = 0;
    }

    public final void setRunning(boolean isRunning)
    {
        // Stored inverted; AnimatedSprite.tick does nothing while stopped.
        stopped = !isRunning;
    }

    public final void setEnabled(boolean isEnabled)
    {
        enabled = isEnabled;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setOrigin(short x, short y, short z)
    {
        centerX = x;
        centerY = y;
        // The z origin lands in depth, while the constructor's depth argument is stored as
        // thickness by setSize.
        depth = z;
    }

    public final void setCenterX(short x)
    {
        centerX = x;
    }

    public final void setCenterY(short y)
    {
        centerY = y;
    }

    /**
     * Getter for the Sprite's Parent Layer
     * @return parent Layer
     */
    public final ActorLayer getLayer()
    {
        return layer;
    }

    /**
     * Getter for the mode of the Sprite
     * @return a value representing the mode (flipping)
     */
    public final byte getMode()
    {
        return mode;
    }

    public final boolean isSolid()
    {
        return solid;
    }

    public final boolean isDirty()
    {
        return dirty;
    }

    public final short getCenterX()
    {
        return centerX;
    }

    public final short getCenterY()
    {
        return centerY;
    }

    public final short getDepth()
    {
        return depth;
    }

    public final short getLeft()
    {
        // Integer halving puts the extra pixel of an odd width right of center. centerX 10 with
        // width 5 gives left 8, spanning 8 to 12.
        return (short)(centerX - width / 2);
    }

    public final short getTop()
    {
        // Odd heights round the same way, placing the extra pixel below center.
        return (short)(centerY - height / 2);
    }

    public final void setSize(short newWidth, short newHeight, short newThickness)
    {
        width = newWidth;
        height = newHeight;
        thickness = newThickness;
    }

    public final short getWidth()
    {
        return width;
    }

    public final short getHeight()
    {
        return height;
    }

    public final short getThickness()
    {
        return thickness;
    }

    public final void setSelectable(boolean isSelectable)
    {
        selectable = isSelectable;
    }

    public final boolean isSelectable()
    {
        return selectable;
    }

    public final void setGroup(byte group)
    {
        this.group = group;
    }

    public final byte getGroup()
    {
        return group;
    }

    public abstract void paint(Graphics g, int screenX, int screenY);

    /**
     * Processes the elapsed time
     * @param elapsed
     */
    public abstract boolean tick(int elapsed);

    /**
     * Informs the sprite about a collision, the collision object contains further characteristics
     * @param collision
     */
    public abstract void collide(Collision collision);

    public abstract boolean collidesWith(int left, int top, int width, int height, byte coordinateType);

    /**
     * Releases ressources of this Object's data
     */
    public abstract void release();

    public final short getScreenX()
    {
        // Looks up the camera on every call. The result is the world position minus the camera,
        // truncated to short.
        return (short)(centerX - GameScene.refreshData().getMap().cameraX);
    }

    public final short getScreenY()
    {
        return (short)(centerY - GameScene.refreshData().getMap().cameraY);
    }

    public void paintOutline(Graphics g, int ofX, int ofY, int divX, int divY) {}

    /**
     * Tests the sprite's screen bounds against the view's rectangle
     */
    public final boolean isVisibleOnScreen()
    {
        // Uses the same halving as getLeft and getTop, but in screen space.
        return GameScene.refreshData().isHeldInRect(this.getScreenX() - this.width / 2, this.getScreenY() - this.height / 2, this.width, this.height);
    }
}
