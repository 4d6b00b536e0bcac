/*
 * Parses SpriteX-format binary resources into tiles, frames and sequences of frames, and can
 * append further files' sequences to an already loaded set. load reads one stream in a fixed
 * order: header checks, tile rectangles cut from the given image, frames built from tile
 * references and boxes, then sequences that pick frames by index with optional per-frame
 * durations. merge reads the same layout and appends its sequences and durations after the
 * existing ones, so earlier sequence indices stay valid. release walks every sequence and releases
 * each frame, which in turn releases its tiles.
 */
package game.sprite2;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Groups of frames loaded from a SpriteX file.
 */
public final class Animation {
    /**
     * Outer index is the sequence, inner the position in it; sequence entries are looked up by
     * frame index in a shared array, so one FrameImage may sit in several positions and sequences.
     */
    private FrameImage[][]sequences;
    /**
     * Aligned with sequences by outer index; a row is null for a sequence stored without
     * durations, so callers must check each row before reading it.
     */
    private short[][]frameDurations;
    /**
     * Only stored and returned through setOffsets and getFrameTable; loading never fills it, so it
     * stays null until set.
     */
    private short[][][]offsetTable;
    /**
     * Builds a new array with the old rows followed by the new ones, so existing indices are
     * unchanged: 3 existing sequences plus 2 more give 5, the new ones at 3 and 4. Rows are
     * shared, not copied, and sequences must be non-null.
     */
    private void appendSequences(FrameImage[][]more)
    {
        FrameImage [][]result=new FrameImage[sequences.length+more.length][];
        for(int i=0;i<sequences.length;i++)
        {
            result[i]=sequences[i];
        }
        for(int i=0;i<more.length;i++){
            result[i+sequences.length]=more[i];
        }
        sequences=null;
        sequences=result;
    }
    /**
     * Same append as appendSequences; passing an array of the same length keeps durations aligned
     * with sequences.
     */
    private void appendDurations(short[][]more)
    {
        short[][]result=new short[frameDurations.length+more.length][];
         for(int i=0;i<frameDurations.length;i++)
        {
            result[i]=frameDurations[i];
        }
        for(int i=0;i<more.length;i++){
            result[i+frameDurations.length]=more[i];
        }
        frameDurations=null;
        frameDurations=result;
    }
    public final void setOffsets(short[][][]offsetTable)
    {
        this.offsetTable=offsetTable;
    }
    public final int getSequenceCount(){
        return sequences.length;
    }
    public final int getFrameCount(int index)
    {
        return sequences[index].length;
    }
    public final short [][] getFrameDurations()
    {
        return frameDurations;
    }
    public final short [][][] getFrameTable()
    {
        return offsetTable;
    }
    public final  FrameImage getFrame(int sequence,int frame)
    {
        return sequences[sequence][frame];
    }
    /**
     * Returns a new Animation, or null when the stream is missing, a header check fails or any
     * read fails; the error is printed and the stream closed. Every tile draws from img using the
     * rectangles read here.
     */
    public static Animation load(String url,Image img)
    {
        Animation result=null;
        InputStream is=null;
        try
        {
        is=url.getClass().getResourceAsStream(url);

        DataInputStream dis=new DataInputStream(is);
        // The stream must start with this fixed int and then the version byte 34; either mismatch
        // throws.
        if(dis.readInt()!=1397772888)
        {
            throw(new Exception("invalid SpriteX format\n"));
        }
        if(dis.readByte()!=34)
        {
            throw(new Exception("version no matching\n"));
        }
        byte bs=0;
        // Bit 0x01 of the flag byte must be set or loading fails; bit 0x02 decides below whether
        // tile rectangles follow.
        if(((bs=dis.readByte())&0x01)!=0x01)
        {
            throw(new Exception("byte sequence error\n"));
        }
        boolean tilesOmitted=(bs&0x02)!=0;
        // The count is read even when bit 0x02 is set; then no rectangles follow and every entry
        // of tiles stays null.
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
        // Each frame record holds the tile reference, box and point counts, four bounds shorts,
        // then the tile references, the boxes and the points, in that order.
        final int frameCount=dis.readInt();
        FrameImage[]frames=new FrameImage[frameCount];
        for(int frameIndex=0;frameIndex<frameCount;frameIndex++)
        {
            frames[frameIndex]=new FrameImage();
        final int tileRefCount=dis.readInt();
        final int boxCount=dis.readInt();
        final int pointCount=dis.readInt();
        final short frameLeft=dis.readShort();
        final short frameTop=dis.readShort();
            final short frameRight=dis.readShort();
        final short frameBottom=dis.readShort();
            frames[frameIndex].setBounds(frameLeft, frameTop, frameRight, frameBottom);
        short[][]offsets=new short[tileRefCount][4];
        short[][]boxes=new short[boxCount][4];
        Tile[]frameTiles=new Tile[tileRefCount];
        byte[]transforms=new byte[tileRefCount];
        {
            for(int i=0;i<tileRefCount;i++)
            {
            // Each tile reference is four shorts: index into this file's tiles, x offset, y
            // offset, and transform narrowed to a byte; an index outside 0..tileCount-1 throws and
            // aborts the load.
            final int tileIndex=dis.readShort() ;
            frameTiles[i]=tiles[tileIndex];
            offsets[i][0]=dis.readShort();offsets[i][1]=dis.readShort();
            transforms[i]=(byte)dis.readShort();
            }
            frames[frameIndex].setTiles(frameTiles);
            frames[frameIndex].setOffsets(offsets);
            frames[frameIndex].setTransforms(transforms);
        }
        {
            for(int i=0;i<boxCount;i++)
            {
            boxes[i][0]=dis.readShort();boxes[i][1]=dis.readShort();boxes[i][2]=dis.readShort();boxes[i][3]=dis.readShort();
            }
            frames[frameIndex].setBoxes(boxes);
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
        {
            // Each sequence record holds its length, a durations flag byte and an int, then one
            // frame index short per entry, each followed by a duration short only when the flag is
            // exactly 1.
            final int sequenceCount=dis.readInt();
            short[][]durations=new short[sequenceCount][];
            FrameImage [][]sequences=new FrameImage[sequenceCount][];
            for(int i=0;i<sequenceCount;i++){
                final int sequenceLength=dis.readInt();
                final byte hasDurations=dis.readByte();
                sequences[i]=new FrameImage[sequenceLength];
                if(hasDurations==1)durations[i] =new short[sequenceLength];
                final int sequenceTransform=dis.readInt();
                if(hasDurations==1)
                {
                    for(int j=0;j<sequenceLength;j++)
                    {
                        // Frame indices resolve only against this file's frames.
                        sequences[i][j]=frames[dis.readShort()];
                        durations[i][j]=dis.readShort();
                    }
                }
                else{
                    for(int j=0;j<sequenceLength;j++)
                    {
                        sequences[i][j]=frames[dis.readShort()];
                    }
                }
            }
            // The Animation is built only after the whole stream is read, so a failure part way
            // leaves result null.
            is.close();
            result=new Animation();
            result.sequences=sequences;
            result.frameDurations=durations;

            }

         }
         catch(Exception error){
             error.printStackTrace();
             // Closes again because the exception may come before the close in the try block;
             // close errors are ignored.
             try{if(is!=null)is.close();}catch(Exception closeError){}
         }
         return result;
    }
    /**
     * Appends a second file's sequences after the existing ones and returns this. On any failure
     * nothing is appended. Requires sequences and frameDurations to be set, as after a successful
     * load.
     */
    public final Animation merge(String url,Image img)
    {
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
        FrameImage[]frames=new FrameImage[frameCount];
        for(int frameIndex=0;frameIndex<frameCount;frameIndex++)
        {
            frames[frameIndex]=new FrameImage();
        final int tileRefCount=dis.readInt();
        final int boxCount=dis.readInt();
        final int pointCount=dis.readInt();
        final short frameLeft=dis.readShort();
        final short frameTop=dis.readShort();
            final short frameRight=dis.readShort();
        final short frameBottom=dis.readShort();
            frames[frameIndex].setBounds(frameLeft, frameTop, frameRight, frameBottom);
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
            frames[frameIndex].setTiles(frameTiles);
            frames[frameIndex].setOffsets(offsets);
            frames[frameIndex].setTransforms(transforms);
        }
        {
            for(int i=0;i<boxCount;i++)
            {
            boxes[i][0]=dis.readShort();boxes[i][1]=dis.readShort();boxes[i][2]=dis.readShort();boxes[i][3]=dis.readShort();
            }
            frames[frameIndex].setBoxes(boxes);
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
        {
            final int sequenceCount=dis.readInt();
            short[][]durations=new short[sequenceCount][];
            FrameImage [][]sequences=new FrameImage[sequenceCount][];
            for(int i=0;i<sequenceCount;i++){
                final int sequenceLength=dis.readInt();
                final byte hasDurations=dis.readByte();
                sequences[i]=new FrameImage[sequenceLength];
                if(hasDurations==1)durations[i] =new short[sequenceLength];
                final int sequenceTransform=dis.readInt();
                if(hasDurations==1)
                {
                    for(int j=0;j<sequenceLength;j++)
                    {
                        sequences[i][j]=frames[dis.readShort()];
                        durations[i][j]=dis.readShort();
                    }
                }
                else{
                    for(int j=0;j<sequenceLength;j++)
                    {
                        sequences[i][j]=frames[dis.readShort()];
                    }
                }
            }
            is.close();
            // Both appends run together so sequence i and duration row i keep one index: with 4
            // existing and 3 new sequences, both land at 4..6.
            appendSequences(sequences);
            appendDurations(durations);
            }

         }
         catch(Exception error){
             error.printStackTrace();
             try{if(is!=null)is.close();}catch(Exception closeError){}
         }
        return this;
    }
    /**
     * A frame in several positions gets release called more than once, which FrameImage.release
     * tolerates since it checks tiles for null; loaded frames used by no sequence are not reached.
     */
    public final void release()
    {
        if(sequences!=null){
            for(int i=0;i<sequences.length;i++){
                                                  if(sequences[i]!=null){
                for(int j=0;j<sequences[i].length;j++){
                                                   if(sequences[i][j]!=null){
                                                       sequences[i][j].release(); 
                                                       sequences[i][j]=null;                                                     
                                                        
                                                   }
                }
                sequences[i]=null;
               }
            }
            sequences=null;
        }
        frameDurations=null;
        offsetTable=null;
    }
}
