package game.sprite;

import game.sprite2.Animation;
import app.scene.ActorLayer;
import game.collision.Collision;

import main.AttackerMonster;
import main.Boss;
import main.Monster2;
import main.SimpleMonster;

/**
 * Steps through the frames of one Animation sequence. Each frame lasts its duration in the same
 * units as tick's elapsed.
 */
public abstract class AnimatedSprite extends Sprite
{
    // fields
    protected byte startFrame;
    protected byte endFrame;
    protected Animation sequence;
    protected int sequenceIndex;
    protected int frameNo;
    protected int frameTimer;
    protected boolean frameStarted;
    private boolean looping;
    private byte subState = 0;
    public boolean active = true;
    public short velocity = 0;
    public short drag = 0;
    public boolean persistent = true;
    public short counter = 0;
    public boolean counting = false;
    public byte direction;
    protected short typeId;
    protected ActorLayer container;
    protected String label;
    protected String description;

    public AnimatedSprite(byte mode, boolean solid, short originX, short originY, short originZ, short width, short height, short depth)
    {
        super(mode, solid, originX, originY, originZ, width, height, depth);
        looping = false;
    }

    /**
     * Set Animation Frame Range
     * @param fromFrame
     * @param toFrame
     * Sets start- and endFrame
     */
    public final void setFrameRange(byte fromFrame, byte toFrame)
    {
        startFrame = fromFrame;
        endFrame = toFrame;
    }

    /**
     * Set the Animation of this Sprite
     * @param sequence - the Animation to be set
     */
    public final void setSequence(Animation sequence)
    {
        this.sequence = sequence;
    }

    /**
     * Play Sequence
     * @param index - Sequence Index as in the sequences array
     * @param loop - If true, will play Frames in loop
     */
    public final void play(int index, boolean loop)
    {
        // An out-of-range index is ignored and the current sequence keeps playing. Needs sequence
        // set, or this throws NullPointerException.
        if(index < 0 || index >= sequence.getSequenceCount())
            return;

        sequenceIndex = index;
        frameNo = 0;
        frameTimer = 0;
        looping = loop;
        // A false frameStarted makes the next tick load the first frame's duration.
        frameStarted = false;
    }

    /**
     * Restarts the current Sequence from its first Frame
     * @param loop
     */
    public final void restartFrame(int loop)
    {
        // A sequence with no frames is left untouched. frameStarted is not reset here, unlike in
        // rewind.
        if(0 < sequence.getFrameCount(sequenceIndex))
        {
            frameNo = 0;
            frameTimer = 0;

            return;
        }
    }

    /**
     * Getter for the Sequence of this Sprite
     * @return sequence
     */
    public final Animation getSequence()
    {
        return sequence;
    }

    public final void setContainer(ActorLayer layer)
    {
        container = layer;
    }

    public final ActorLayer getContainer()
    {
        return container;
    }

    /**
     * Returns the frameTable of this Sprite's current sequence
     */
    public final short[][][] getFrameTable()
    {
        return sequence.getFrameTable();
    }

    /**
     * Returns the Index of the current Sequence
     */
    public final int getAnimIndex()
    {
        return sequenceIndex;
    }

    /**
     * Returns the index of the current Frame
     */
    public final int getFrameNo()
    {
        return frameNo;
    }

    public final void setSubState(byte state)
    {
        subState = state;
    }

    public final byte getSubState()
    {
        return subState;
    }

    /**
     * Tells if the last Frame of the current Sequence has been reached and is finished
     */
    public final boolean isFinished()
    {
        // True only once the last frame's duration has been loaded and run down. A non-looping
        // sequence then holds that frame.
        if(frameNo >= sequence.getFrameCount(sequenceIndex) - 1 && frameTimer <= 0 && frameStarted)
            return true;
        else
            return false;
    }

    /**
     * Moves the animation to the next frame if able
     * On animation end, will repeat it if looping is set true
     * @param elapsed
     * @return true, if animation has advanced to the next frame
     */
    public boolean tick(int elapsed)
    {
        // frames don't advance while stopped is set
        if(stopped)
            return false;

        if(frameStarted == false)
        {
            frameStarted = true;
            // The duration is added rather than assigned, so overshoot carries over. A timer at -3
            // with a duration of 10 becomes 7.
            frameTimer += sequence.getFrameDurations()[sequenceIndex][frameNo];
        }

        frameTimer -= elapsed;

        // Without looping, the last frame is held and frameTimer keeps falling below zero.
        if(frameTimer <= 0 && (looping || frameNo < sequence.getFrameCount(sequenceIndex) - 1))
        {
            // Wraps to frame 0 when looping. With 3 frames, frame 2 goes to 0.
            frameNo = (frameNo + 1) % sequence.getFrameCount(sequenceIndex);
            frameStarted = false;
            return true;
        }

        return false;
    }

    public boolean collidesWith(int left, int top, int width, int height, byte type)
    {
        if(!enabled)
            return false;

        // Only type 1, a box test against this sprite's own bounds, can collide. Disabled sprites
        // never collide.
        if(type == 1)
            return Collision.overlaps(getLeft(), getTop(), getWidth(), getHeight(), left, top, width, height);    // 1 = Box

        if(type == 2)
            return false;

        return false;
    }

    public abstract short getFrameHeight();

    public short getTypeId()
    {
        return typeId;
    }

    /**
     * Releases memory
     */
    public void release()
    {
        // After release, methods that read sequence throw NullPointerException until setSequence
        // is called again.
        if(sequence != null)
            sequence = null;
    }

    /**
     * Checks for hittable area in current animation; if found, will trigger the hit response
     */
    public final void checkHits()
    {
        short[][] hitBoxes;
        // Each hit box is {x offset, y offset, width, height}, relative to the center.
        if((hitBoxes = sequence.getFrame(sequenceIndex, frameNo).getHitBoxes()) != null && hitBoxes.length > 0)
        {
            for(int box = 0; box < hitBoxes.length; box++)
            {
                // Only the last hit box of the frame is tested.
                if(box >= hitBoxes.length - 1)
                {
                    short hitX;

                    // Mirrored boxes are reflected about the center. With center 100, x offset 10
                    // and width 20, hitX is 110 normally and 70 mirrored. Plain Monster2 mirrors
                    // in mode 4, everything else in mode 3.
                    if((this instanceof Monster2) && !(this instanceof AttackerMonster) && !(this instanceof SimpleMonster) && !(this instanceof Boss))
                        if(mode == 4)
                            hitX = (short)(getCenterX() - hitBoxes[box][0] - hitBoxes[box][2]);
                        else
                            hitX = (short)(hitBoxes[box][0] + getCenterX());
                    else
                        if(mode == 3)
                            hitX = (short)(getCenterX() - hitBoxes[box][0] - hitBoxes[box][2]);
                        else
                            hitX = (short)(hitBoxes[box][0] + getCenterX());

                    short hitY = (short)(getCenterY() + hitBoxes[box][1]);
                    short hitW = hitBoxes[box][2];
                    short hitH = hitBoxes[box][3];
                    Sprite[] sprites = container.getVisible();

                    // Shifts the box down by half this sprite's height.
                    hitY = (short)(hitY + getHeight() / 2);

                    for(int i = 0; i < sprites.length; i++)
                    {
                        // The first null entry ends the whole scan, so later entries are never
                        // checked.
                        if(sprites[i] == null)
                            return;

                        if(!sprites[i].equals(this))
                            checkHit(sprites[i], hitX, hitY, hitW, hitH, box);
                    }
                }
            }
        }
    }

    /**
     * Hittable area response
     * Calls onHit if the target overlaps the given hit box
     */
    public void checkHit(Sprite target, short hittableX, short hittableY, short hittableW, short hittableH, int boxIndex)
    {
        if(Collision.overlaps(target.getLeft(), target.getTop(), target.getWidth(), target.getHeight(), hittableX, hittableY, hittableW, hittableH))
            onHit(target, boxIndex);
    }

    /**
     * Called by checkHit when a target is hit
     */
    public void onHit(Sprite sprite, int boxIndex)
    {}

    /**
     * Sets Direction
     */
    public void setDirection(byte direction)
    {
        this.direction = direction;
        // The direction doubles as the sequence index. An out-of-range direction is still stored,
        // but the old sequence keeps playing.
        play(direction, true);
    }

    /**
     * Starts the Animation of this Sprite from the beginning
     */
    public final void rewind()
    {
        frameNo = 0;
        frameTimer = 0;
        frameStarted = false;
    }

    /**
     * Returns the direction of this animation
     * @return current direction
     */
    public byte getDirection()
    {
        return direction;
    }

    /**
     * Returns the Speed of this Animation and informs about its Sign
     * @return speed - the Speed and direction of the mover
     */
    public final short getSignedSpeed()
    {
        // Mode 3 negates the speed. While inactive, this also zeroes velocity and subState as a
        // side effect.
        if(active)
        {
        	return (getMode() == 3)?(short)(-velocity):velocity;
        }
        else
        {
            subState = 0;
            velocity = 0;
            return velocity;
        }
    }

    /**
     * While counting, adds 2 to the counter (reset first unless persistent); returns the counter
     */
    public final short tickCounter()
    {
        if(counting)
        {
            // When not persistent, the counter restarts every call, so it always returns 2 while
            // counting.
            if(!persistent)
                counter = 0;

            // When persistent, it grows by 2 per call. Starting from 0, call 16384 wraps the short
            // to -32768.
            counter += 2;
        }
        return counter;
    }

    /**
     * Returns startFrame
     */
    public final int getStartFrame()
    {
        return startFrame;
    }
}
