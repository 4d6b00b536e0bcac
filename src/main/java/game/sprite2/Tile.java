/*
 * Describes one rectangle of a shared image and draws it at a point with a transform through
 * SpriteManager.drawClipped; release clears the image so later draws do nothing.
 */
package game.sprite2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.collision.Offset;
import main.SpriteManager;

/**
 * A rectangle of a shared image, drawn with a transform.
 */
public final class Tile extends TileBase {
    private Image image;
    private int[]bounds;
    private Offset frame;
    private int index;
    
    public Tile()
    {
        super();
        index=-1;
        image=null;
        frame=null;
    } 
    public final void setImage(Image image)
    { 
        this.image=image;
    }
    /**
     * Order is x, y, width, height, so getBound(2) and getBound(3) give width and height; getBound
     * throws until setBounds has run.
     */
    public final void setBounds(int x,int y,int width,int height)
    {
        bounds=new int[4];
        bounds[0]=x;
        bounds[1]=y;
        bounds[2]=width;
        bounds[3]=height;
    }
    public final int getBound(int index)
    { 
        return bounds[index];
    }
    public final void draw(Graphics g,int x,int y,byte transform)
    {
        if(image!=null)
        {
            SpriteManager.drawClipped(g, image, bounds[0], bounds[1], bounds[2], bounds[3], transform, x, y, Graphics.LEFT|Graphics.TOP);
        }
    }
    public final String toString()
    { 
        return "Tile "+index+" ("+(image!=null?image.getWidth():0 )+"x"+(image!=null?image.getHeight():0 )+")";
    }
    public final void release()
    {
        image=null;
        frame=null;
    }
}
