/*
 * Holds one frame as tiles with per-tile offsets and transforms, plus a bounding rectangle and
 * boxes, and draws it at a point under a frame-wide transform. The loaders fill a frame through
 * its setters; paint then draws every tile relative to the given point, remapping each tile's
 * position and combining its transform through CollisionMap.table when the frame itself is
 * transformed. loadAll reads only the tile and frame sections of a SpriteX file and returns the
 * frames without sequences. release drops the arrays and releases the tiles.
 */
package game.sprite2;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.collision.CollisionMap;

/**
 * One frame made of transformed tiles.
 */
public final class FrameImage {
    /**
     * Tiles drawn by this frame
     */
    private Tile[]tiles;
    //per-tile x and y offsets in [i][0] and [i][1]
    private short[][]offsets;
    /**
     * Per-tile transform, 0-7
     */
    private byte[]transforms;
    //four values per box
    private short[][]boxes;
    /**
     * Bounds are relative to the drawing point; width and height come from right minus left and
     * bottom minus top.
     */
    private short left;
    private short top;
    private short right;
    private short bottom;
    
    public FrameImage()
    {
        super();
     
    }
    public final void setTiles(Tile[]tiles)
    {
        this.tiles=tiles;
        
    }
    public final void setOffsets(short[][]offsets)
    {
        this.offsets=offsets;
    }
    public final void setTransforms(byte[]transforms)
    {
        this.transforms=transforms;
    }
    public final void setBoxes(short[][]boxes)
    {
        this.boxes=boxes;
    }
    public final void setBounds(short left,short top,short right,short bottom)
    {
        this.left=left;
        this.top=top;
        this.right=right;
        this.bottom=bottom;
        
    }
    public final short getLeft()
    {
        return this.left;
    }
    public final short getTop()
    {
        return this.top;
    }
    public final short getRight()
    {
        return this.right;
    }
    public final short getBottom()
    {
        return this.bottom;
    }
    /**
     * For left -16 and right 16 this gives 32.
     */
    public final int getWidth()
    {
        return this.right-this.left;
    }
    public final int getHeight()
    {
        return this.bottom-this.top;
    }
    public final short[][]getHitBoxes()
    {
        return this.boxes;  
    }
    /**
     * tiles, offsets and transforms must be set and of equal length. With transform 0 each tile is
     * drawn at x, y plus its offset using its own transform.
     */
    public final void paint(Graphics g,int x,int y,byte transform)
    {
        if(transform==0)
        {
            int max=tiles.length;
            for(int i=0;i<max;i++)
            {
                
                tiles[i].draw(g, x+offsets[i][0],y+offsets[i][1],transforms[i]);
            }
        }
        else{
        //mirror/rotate each tile's position around (x, y) and combine its own transform with the requested one
        for(int i=0;i<tiles.length;i++)
            {
            int offsetX=offsets[i][0]+x;
            int offsetY=offsets[i][1]+y;
            byte tileTransform=transforms[i];
            // Drawn footprint of the tile, with width and height swapped when bit 4 of the tile's
            // own transform is set, matching how cases 4 to 7 below exchange x and y.
            int w=tiles[i].getBound(2);
            int h=tiles[i].getBound(3);
            if((tileTransform&4)!=0)
            {
                w=tiles[i].getBound(3);
                h=tiles[i].getBound(2);
            }
            // subX and subY are the tile offsets negated, i.e. the point's distance from the
            // tile's corner.
            int subX=x-offsetX;
            int subY=y-offsetY;
            int dx=offsetX;
            int dy=offsetY;
            // Final transform is looked up by [tile transform][frame transform]; a frame transform
            // outside 0..7 matches no case and leaves the tile at its untransformed position.
            byte resultTransform=CollisionMap.table[tileTransform][transform];
            switch(transform){
            case 0: {break;}
            case 1:{dy=y-(h-subY); break;}
            // With x 100, tile offset 10 and w 20: offsetX 110, subX -10, dx 100-(20+10)=70, so
            // the tile covering 110..130 moves to 70..90, mirrored about x.
            case 2:{dx=x-(w-subX); break;}
            case 3:{dx=x-(w-subX); dy=y-(h-subY); break;}
            // Cases 4 to 7 exchange axes: the tile's vertical distance from the point becomes its
            // horizontal one and the reverse, with h used along the new x axis.
            case 4:{dx=x-subY;dy=y-subX; break;}
            case 5:{dx=x-(h-subY); dy=y-(subX);break;}
            case 6:{dx=x-subY;dy=y-(w-subX); break;}
            case 7:{dx=x-(h-subY);dy=y-(w-subX); break;}
            
            }
            tiles[i].draw(g, dx, dy, resultTransform);
            }
        }
    }
    /**
     * Reads the same header, tiles and frames as Animation.load but stops after the frames,
     * leaving any sequence data unread. A failure before the frame count returns null; a later
     * failure returns the array with frames up to the failing one filled, the last perhaps partly,
     * and null entries after it.
     */
    public static FrameImage [] loadAll(String url,Image img)
    {
        FrameImage[]result=null;
        InputStream is=null;
        try
        {
        is=url.getClass().getResourceAsStream(url);

        DataInputStream dis=new DataInputStream(is);
        if(dis.readInt()!=1397772888)
        {
            throw(new Exception("invalid SpriteX format\n"));
        }
        if(dis.readByte()!=34)
        {
            throw(new Exception("version no matching\n"));
        }
        byte bs=0;
        if(((bs=dis.readByte())&0x01)!=0x01)
        {
            throw(new Exception("byte sequence error\n"));
        }
        boolean tilesOmitted=(bs&0x02)!=0;
        final int tileCount=dis.readInt();
        Tile[]tiles=new Tile[tileCount];
        {//tile rectangles are read only when flag bit 0x02 is clear
        if(!tilesOmitted){
            for(int i=0;i<tileCount;i++){
                final short x=dis.readShort();
                final short y=dis.readShort();
                final short width=dis.readShort();
                final short height=dis.readShort();
                tiles[i]=new Tile();
                tiles[i].setImage(img);
                tiles[i].setBounds(x, y, width, height);
             }   
          }
        }
        final int frameCount=dis.readInt();
        result=new FrameImage[frameCount];
        for(int frameIndex=0;frameIndex<frameCount;frameIndex++)
        {
            result[frameIndex]=new FrameImage();
        final int tileRefCount=dis.readInt();
        final int boxCount=dis.readInt();
        final int pointCount=dis.readInt();
        final short frameLeft=dis.readShort();
        final short frameTop=dis.readShort();
            final short frameRight=dis.readShort();
        final short frameBottom=dis.readShort();
        
            result[frameIndex].setBounds(frameLeft, frameTop, frameRight, frameBottom);
        short[][]offsets=new short[tileRefCount][4];
        short[][]boxes=new short[boxCount][4];
        Tile[]frameTiles=new Tile[tileRefCount];
        byte[]transforms=new byte[tileRefCount];
        {
            for(int i=0;i<tileRefCount;i++)
            {
            final int tileIndex=dis.readShort() ;
            frameTiles[i]=tiles[tileIndex];
            offsets[i][0]=dis.readShort();offsets[i][1]=dis.readShort();
            transforms[i]=(byte)dis.readShort();
            }
            result[frameIndex].setTiles(frameTiles);
            result[frameIndex].setOffsets(offsets);
            result[frameIndex].setTransforms(transforms);
        }
        {
            for(int i=0;i<boxCount;i++)
            {
            boxes[i][0]=dis.readShort();boxes[i][1]=dis.readShort();boxes[i][2]=dis.readShort();boxes[i][3]=dis.readShort();
            }
            result[frameIndex].setBoxes(boxes);
        }
        {   
            //read and discarded
            final short[][] points=new short[pointCount][2];
            for(int i=0;i<pointCount;i++)
            {
                points[i][0]=dis.readShort();points[i][1]=dis.readShort();
            }
        }
        }
        is.close();
             
         }
         catch(Exception error){
         error.printStackTrace();
         try{if(is!=null)is.close();}catch(Exception closeError){}
         return result;
         }
         return result;
    }
    /**
     * A Tile shared with other frames is released for them too, so they then draw nothing; a
     * second call is harmless as tiles is null by then.
     */
    public final void release()
    {
        if(tiles!=null){
        for(int i=0;i<tiles.length;i++){
            if(tiles[i]!=null){
                tiles[i].release();
                tiles[i]=null;
            }
        }
        tiles=null;
        }
        offsets=null;
        transforms=null;
        boxes=null;
    }
}
