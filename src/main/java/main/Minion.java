/*
 * Plays a one-shot or looping animation attached to an owning actor. It copies the owner's
 * position, depth, size and, optionally, its mode. launch starts the sequence and adds the sprite
 * to the current scene. Each tick re-follows the owner if asked, stops a finished non-looping
 * sequence, and drifts by velocity horizontally and counter vertically.
 */
package main;

import javax.microedition.lcdui.Graphics;

import game.collision.Collision;
import game.scene.GameScene;
import game.sprite.AnimatedSprite;

public class Minion extends AnimatedSprite {
	GameActor owner;
	boolean followOwner=false;
	boolean loop=false;
	boolean anchoredAtCenter=false;
	boolean launched=false;
	
	short baseX;
	boolean followFacing=true;

	public Minion(GameActor owner, boolean followOwner, boolean loop) {
		super(owner.getMode(), true, owner.getCenterX(),
			owner.getCenterY(), owner.getDepth(), owner.getWidth(), owner.getHeight(), owner.getThickness());
		this.owner = owner;
		this.followOwner = followOwner;
		this.loop=loop;
		this.setGroup((byte) 5);
		this.followFacing=true;
	}
	/**
	 * baseX records the x just copied so later drift can be measured from it.
	 */
	public final void syncPosition() {
		this.centerX = owner.getCenterX();
		this.centerY = owner.getCenterY();
		this.depth = owner.getDepth();
		this.baseX = this.centerX;
		if(this.followFacing) {
			this.setMode(owner.getMode());
		}
	}
	
	public final void setPosition(short x, short y) {
		this.centerX = x;
		this.centerY = y;
		this.baseX = this.centerX;
	}
	
	/**
	 * Snapping to the owner happens after play, so the first frame shows at the owner's current
	 * spot, in the owner's container.
	 */
	public final void launch(int seq) {
		this.play(seq, loop);
		this.setRunning(true);
		this.setEnabled(true);
		this.syncPosition();
		this.launched=true;
		this.setSelectable(false);
        this.setContainer(this.owner.getContainer());
        InputState.getInstance().getScene().addSprite(this);
	}
	
	public final void stop() {
        this.setRunning(false);
        this.setEnabled(false);
		this.launched=false;
		this.setSelectable(true);
    }

	public boolean tick(int t) {
		if(followOwner) {
			this.syncPosition();
		}
		boolean ended = super.tick(t);
		if(!loop && this.isFinished()) {
			stop();
		}
		GameScene scene=GameScene.refreshData();
		// No drift while the scene is delayed or when both velocity and counter are zero; the
		// animation still advances.
		if(scene.getPendingDelay()>0 || (this.velocity==0 && this.counter==0))
			return ended;
		this.setOrigin((short) (this.centerX+this.velocity), (short) (this.centerY+this.counter),this.depth);
		return ended;
	}

	public final void collide(Collision col) {		
	}
	
	public void paint (Graphics g,int x, int y) {
		// Mode 3 paints with facing 2, mode 2 with facing 1, and any other mode with 0.
		int facing = mode == 3?2:mode==2?1:0;
		// Unless anchored at center, y moves down by half the sprite height before painting.
		if (!this.anchoredAtCenter) {
			y+=getHeight()/2;
		}
		if(this.isEnabled()) {
			sequence.getFrame(this.sequenceIndex, this.frameNo).paint(g, x, y, (byte) facing);
		}
	}

	public void release() {
	}
	public final short getFrameHeight() {
		return 0;
	}
}
