package game.sprite2;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Groups of frames loaded from a SpriteX file.
 */
public final class Animation {
    private FrameImage[][]sprites;
    private short[][]spriteIndices;
    private short[][][]extras;
    private void appendSprites(FrameImage[][]more)
    {
        FrameImage [][]result=new FrameImage[sprites.length+more.length][];
        for(int i=0;i<sprites.length;i++)
        {
            result[i]=sprites[i];
        }
        for(int i=0;i<more.length;i++){
            result[i+sprites.length]=more[i];
        }
        sprites=null;
        sprites=result;
    }
    private void appendIndices(short[][]more)
    {
        short[][]result=new short[spriteIndices.length+more.length][];
         for(int i=0;i<spriteIndices.length;i++)
        {
            result[i]=spriteIndices[i];
        }
        for(int i=0;i<more.length;i++){
            result[i+spriteIndices.length]=more[i];
        }
        spriteIndices=null;
        spriteIndices=result;
    }
    public final void setOffsets(short[][][]extras1)
    {
        this.extras=extras1;
    }
    public final int getSequenceCount(){
        return sprites.length;
    }
    public final int getFrameCount(int index)
    {
        return sprites[index].length;
    }
    public final short [][] getFrameDurations()
    {
        return spriteIndices;
    }
    public final short [][][] getFrameTable()
    {
        return extras;
    }
    public final  FrameImage getFrame(int group,int objectIndex)
    {
        return sprites[group][objectIndex];
    }
    public static Animation load(String url,Image img)
    {
        Animation result=null;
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
        FrameImage[]frames=new FrameImage[environmentCount];
        for(int environmentIndex=0;environmentIndex<environmentCount;environmentIndex++)
        {
            frames[environmentIndex]=new FrameImage();
        final int frameInfoTileCount=dis.readInt();
        final int offsetsCount=dis.readInt();
        final int boxCount=dis.readInt();
        final short framedx=dis.readShort();
        final short frameWidth=dis.readShort();
            final short frameHeight=dis.readShort();
        final short frameDy=dis.readShort();
            frames[environmentIndex].setBounds(framedx, frameWidth, frameHeight, frameDy);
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
            frames[environmentIndex].setTiles(tiless);
            frames[environmentIndex].setOffsets(offsets);
            frames[environmentIndex].setFlags(flags);
        }
        {
            for(int i=0;i<offsetsCount;i++)
            {
            boxes[i][0]=dis.readShort();boxes[i][1]=dis.readShort();boxes[i][2]=dis.readShort();boxes[i][3]=dis.readShort();
            }
            frames[environmentIndex].setBoxes(boxes);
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
        {
            final int groupCount=dis.readInt();
            short[][]idx=new short[groupCount][];
            FrameImage [][]sprites=new FrameImage[groupCount][];
            for(int i=0;i<groupCount;i++){
                final int groupCount2=dis.readInt();
                final byte hasIdx=dis.readByte();
                sprites[i]=new FrameImage[groupCount2];
                if(hasIdx==1)idx[i] =new short[groupCount2];
                final int groupKflags=dis.readInt();
                if(hasIdx==1)
                {
                    for(int j=0;j<groupCount2;j++)
                    {
                        sprites[i][j]=frames[dis.readShort()];
                        idx[i][j]=dis.readShort();
                    }
                }
                else{
                    for(int j=0;j<groupCount2;j++)
                    {
                        sprites[i][j]=frames[dis.readShort()];
                    }
                }
            }
            is.close();
            result=new Animation();
            result.sprites=sprites;
            result.spriteIndices=idx;

            }

         }
         catch(Exception error){
             error.printStackTrace();
             try{if(is!=null)is.close();}catch(Exception closeError){}
         }
         return result;
    }
    public final Animation merge(String url,Image img)
    {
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
        FrameImage[]frames=new FrameImage[environmentCount];
        for(int environmentIndex=0;environmentIndex<environmentCount;environmentIndex++)
        {
            frames[environmentIndex]=new FrameImage();
        final int frameInfoTileCount=dis.readInt();
        final int offsetsCount=dis.readInt();
        final int boxCount=dis.readInt();
        final short framedx=dis.readShort();
        final short frameWidth=dis.readShort();
            final short frameHeight=dis.readShort();
        final short frameDy=dis.readShort();
            frames[environmentIndex].setBounds(framedx, frameWidth, frameHeight, frameDy);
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
            frames[environmentIndex].setTiles(tiless);
            frames[environmentIndex].setOffsets(offsets);
            frames[environmentIndex].setFlags(flags);
        }
        {
            for(int i=0;i<offsetsCount;i++)
            {
            boxes[i][0]=dis.readShort();boxes[i][1]=dis.readShort();boxes[i][2]=dis.readShort();boxes[i][3]=dis.readShort();
            }
            frames[environmentIndex].setBoxes(boxes);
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
        {
            final int groupCount=dis.readInt();
            short[][]idx=new short[groupCount][];
            FrameImage [][]sprites=new FrameImage[groupCount][];
            for(int i=0;i<groupCount;i++){
                final int groupCount2=dis.readInt();
                final byte hasIdx=dis.readByte();
                sprites[i]=new FrameImage[groupCount2];
                if(hasIdx==1)idx[i] =new short[groupCount2];
                final int groupKflags=dis.readInt();
                if(hasIdx==1)
                {
                    for(int j=0;j<groupCount2;j++)
                    {
                        sprites[i][j]=frames[dis.readShort()];
                        idx[i][j]=dis.readShort();
                    }
                }
                else{
                    for(int j=0;j<groupCount2;j++)
                    {
                        sprites[i][j]=frames[dis.readShort()];
                    }
                }
            }
            is.close();
            appendSprites(sprites);
            appendIndices(idx);
            }

         }
         catch(Exception error){
             error.printStackTrace();
             try{if(is!=null)is.close();}catch(Exception closeError){}
         }
        return this;
    }
    public final void release()
    {
        if(sprites!=null){
            for(int i=0;i<sprites.length;i++){
                                                  if(sprites[i]!=null){
                for(int j=0;j<sprites[i].length;j++){
                                                   if(sprites[i][j]!=null){
                                                       sprites[i][j].release(); 
                                                       sprites[i][j]=null;                                                     
                                                        
                                                   }
                }
                sprites[i]=null;
               }
            }
            sprites=null;
        }
        spriteIndices=null;
        extras=null;
    }
}
