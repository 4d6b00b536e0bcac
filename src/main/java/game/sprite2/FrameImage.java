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
    private byte[]flags;
    //four values per box
    private short[][]boxes;
    private short left;
    private short top;
    private short right;
    private short bottom;
    
    public FrameImage()
    {
        super();
     
    }
    public final void setTiles(Tile[]tiles2)
    {
        this.tiles=tiles2;
        
    }
    public final void setOffsets(short[][]offset2)
    {
        this.offsets=offset2;
    }
    public final void setFlags(byte[]flags2)
    {
        this.flags=flags2;
    }
    public final void setBoxes(short[][]boxes2)
    {
        this.boxes=boxes2;
    }
    public final void setBounds(short left1,short top1,short right1,short bottom1)
    {
        this.left=left1;
        this.top=top1;
        this.right=right1;
        this.bottom=bottom1;
        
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
    public final void paint(Graphics g,int x,int y,byte transForm)
    {
        if(transForm==0)
        {
            int max=tiles.length;
            for(int i=0;i<max;i++)
            {
                
                tiles[i].draw(g, x+offsets[i][0],y+offsets[i][1],flags[i]);
            }
        }
        else{
        //mirror/rotate each tile's position around (x, y) and combine its own transform with the requested one
        for(int i=0;i<tiles.length;i++)
            {
            int offsetX=offsets[i][0]+x;
            int offsetY=offsets[i][1]+y;
            byte transF=flags[i];
            int w=tiles[i].getBound(2);
            int h=tiles[i].getBound(3);
            if((transF&4)!=0)
            {
                w=tiles[i].getBound(3);
                h=tiles[i].getBound(2);
            }
            int subX=x-offsetX;
            int subY=y-offsetY;
            int dx=offsetX;
            int dy=offsetY;
            byte resultFlag=CollisionMap.table[transF][transForm];
            switch(transForm){
            case 0: {break;}
            case 1:{dy=y-(h-subY); break;}
            case 2:{dx=x-(w-subX); break;}
            case 3:{dx=x-(w-subX); dy=y-(h-subY); break;}
            case 4:{dx=x-subY;dy=y-subX; break;}
            case 5:{dx=x-(h-subY); dy=y-(subX);break;}
            case 6:{dx=x-subY;dy=y-(w-subX); break;}
            case 7:{dx=x-(h-subY);dy=y-(w-subX); break;}
            
            }
            tiles[i].draw(g, dx, dy, (byte) resultFlag);
            }
        }
    }
    public static FrameImage [] loadAll(String url,Image img)
    {
        FrameImage[]result=null;
        InputStream is=null;
        try
        {
        is=url.getClass().getResourceAsStream(url);

        DataInputStream dis=new DataInputStream(is);
        int int0=0;
        if((int0=dis.readInt())!=1397772888)
        {
            throw(new Exception("invalid SpriteX format\n"));
        }
        byte ver=0;
        if((ver=dis.readByte())!=34)
        {
            throw(new Exception("version no matching\n"));
        }
        byte bs=0;
        if(((bs=dis.readByte())&0x01)!=0x01)
        {
            throw(new Exception("byte sequence error\n"));
        }
        boolean includeTiles=(bs&0x02)!=0;
        final int tileCount=dis.readInt();
        Tile[]tiles=new Tile[tileCount];
        {//tile rectangles are read only when flag bit 0x02 is clear
        if(!includeTiles){
            for(int i=0;i<tileCount;i++){
                final short dx=dis.readShort();
                final short dy=dis.readShort();
                final short width=dis.readShort();
                final short height=dis.readShort();
                tiles[i]=new Tile();
                tiles[i].setImage(img);
                tiles[i].setBounds(dx, dy, width, height);
             }   
          }
        }
        final int environmentCount=dis.readInt();
        result=new FrameImage[environmentCount];
        for(int environmentIndex=0;environmentIndex<environmentCount;environmentIndex++)
        {
            result[environmentIndex]=new FrameImage();
        final int frameInfoTileCount=dis.readInt();
        final int offsetsCount=dis.readInt();
        final int boxCount=dis.readInt();
        final short framedx=dis.readShort();
        final short frameWidth=dis.readShort();
            final short frameHeight=dis.readShort();
        final short frameDy=dis.readShort();
        
            result[environmentIndex].setBounds(framedx, frameWidth, frameHeight, frameDy);
        short[][]offsets=new short[frameInfoTileCount][4];
        short[][]boxes=new short[offsetsCount][4];
        Tile[]tiless=new Tile[frameInfoTileCount];
        byte[]flags=new byte[frameInfoTileCount];
        {
            for(int i=0;i<frameInfoTileCount;i++)
            {
            final int tileIndex=dis.readShort() ;
            tiless[i]=tiles[tileIndex];
            offsets[i][0]=dis.readShort();offsets[i][1]=dis.readShort();
            flags[i]=(byte)dis.readShort();
            }
            result[environmentIndex].setTiles(tiless);
            result[environmentIndex].setOffsets(offsets);
            result[environmentIndex].setFlags(flags);
        }
        {
            for(int i=0;i<offsetsCount;i++)
            {
            boxes[i][0]=dis.readShort();boxes[i][1]=dis.readShort();boxes[i][2]=dis.readShort();boxes[i][3]=dis.readShort();
            }
            result[environmentIndex].setBoxes(boxes);
        }
        {   
            //read and discarded
            final short[][] cx=new short[boxCount][2];
            for(int i=0;i<boxCount;i++)
            {
                cx[i][0]=dis.readShort();cx[i][1]=dis.readShort();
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
        flags=null;
        boxes=null;
    }
}
