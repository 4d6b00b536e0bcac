/*
 * Drives a ground enemy through numbered action states. thinkTick waits until tickCounter reaches
 * 1000 and rolls an action based on how close the target is. chooseAction maps that roll to attack
 * states 13, 14 or 16. updateState advances each state when its animation finishes, using
 * velocity, counter and persistent. setDirection always returns through state 0 to reset aiState
 * and unlock, and paint draws the sprite with a name label above it.
 */
package main;

import javax.microedition.lcdui.Graphics;

import game.scene.GameScene;
import game.random.Random2;
import ui2.OutlineText;

public final class Monster extends Enemy {

	public Monster(short id, String name, String desc, long maxHealth, short maxPoints,
			short power, short skill, short defense, short resistance, byte kind,
			byte spriteId, byte variant, short range, long experience,
			byte rank, short bonus, byte color,
			short mass, short[] drops, short[] dropRates) {
		super(id, name, desc, maxHealth, maxPoints, power, skill, defense, resistance, kind, spriteId,
				variant, range, experience, rank,
				bonus, color, mass, drops, dropRates);
	}

	public final void spawn(byte mode, short x, short y,
			short width, short height) {
		super.spawn(mode, x, y, width, height);
		// animation table
		this.animFrames=new byte[][]{
			{0,1},
			{1,1},
			{0,0},
			{0,1},
			{0,1},
			{3,0},
			{3,0},
			{4,0},
			{5,0},
			{6,0},
			{5,1},
			{0,0},
			{0,0},
			{2,0},
			{8,0},
			{9,0},
			{10,0}
		};
		this.setAggroParams((short) 50, (short) 100, (short) 400, (short) 200);
		this.setAttackParams(50, 0, 70, 10);
		this.setAction((byte) 0);
	}

	public final void paint(Graphics g, int x, int y) {
		if(!this.shown) return;
		// Places the label two font heights above the sprite's top edge. The value 17 equals
		// Graphics.HCENTER | Graphics.TOP.
		OutlineText.drawOutlinedString(g, this.label, 16777215, 0, x, y - this.height/2 - (OutlineText.fontHeight<<1), 17);
		int frameY=y+this.getHeight()/2;
		// Only mode 4 paints with facing 2; every other mode paints with 0.
		int facing=0;
		if(this.mode==4)
			facing=2;
		game.sprite2.FrameImage frame=this.sequence.getFrame(this.sequenceIndex, this.frameNo);
		frame.paint(g, x, frameY, (byte) facing);
	}

	public final void release() {
		super.release();
	}

	/**
	 * Actions 2 and 3 lock the monster into states 14 and 16 unless long effect 5 is active. Under
	 * that effect, rolls 1 to 49 strike and the rest call checkStuck. All cases end facing the
	 * target.
	 */
	private void chooseAction(int action) {
		switch(action) {
		case 1:
			this.setDirection((byte) 13);
			break;
		case 2:
			if(this.getLongEffectType()!=5) {
				this.lock();
				this.setDirection((byte) 14);
			}else {
				int roll=Random2.nextInt(0, 100);
				if(roll>0 && roll<50) {
					this.strike();
				}else {
					this.checkStuck();
				}
			}
			break;
		case 3:
			if(this.getLongEffectType()!=5) {
				this.lock();
				this.setDirection((byte) 16);
			}else {
				int roll=Random2.nextInt(0, 100);
				if(roll>0 && roll<50) {
					this.strike();
				}else {
					this.checkStuck();
				}
			}
			break;
		}
		this.faceTarget();
	}

	/**
	 * The hero is fetched as target the first time any state is set. Entering state 0 always
	 * resets aiState to 0 and unlocks.
	 */
	public final void setDirection(byte next) {
		if (target == null) {
			target = GameScene.refreshData().getHero();
		}
		super.setDirection(next);
		switch(next) {
		case 0:
			this.aiState=0;
			this.unlock(false);
			break;
		}
	}

	public final void updateState(int t) {
		switch(getDirection()) {
		case 5:
			this.active=false;
        	this.velocity=0;
        	if(this.isFinished()) {
        		// The hit state hands off to the queued pending state. State 7 starts a persistent
        		// slide at velocity -4; any other pending state is replaced by 0.
        		this.setDirection(this.getPendingState());
        		if(this.getDirection()==7) {
	        		this.active=true;
	        		this.velocity=-4;
	        		this.counter=0;
	        		this.persistent=true;
        		}else {
        			this.setDirection((byte) 0);
        		}
        	}
			break;
        case 4:
        	if(!persistent) {
        		this.setDirection((byte) 12);
        	}
        	break;   
        case 6:
        	if(this.isFinished()) {
        		this.setDirection((byte) 7);
        	}
        	break;   
        case 7:
        	if(!persistent) {
        		this.setDirection((byte) 8);
        	}
        	break;   
        case 8:
        	// Velocity decays by 2 toward zero each update. For example, 5 → 3 → 1 → -1, which
        	// clamps to 0 and goes inactive. The -4 set in state 5 decays -4 → -2 → 0, and the
        	// next update goes inactive.
        	if(velocity>0) {
        		velocity-=2;
        		if (velocity<0) {
        			velocity=0;
        			active = false;
        		}
        	}else if (velocity<0) {
        		velocity+=2;
        		if (velocity>0) {
        			velocity=0;
        			active = false;
        		}
        	}else {
        		active = false;
        		velocity=0;
        	}
        	// When the slide animation ends, no health goes to death state 10, and remaining
        	// health goes to locked recovery state 9. State 9 then triggers action 3.
        	if(this.isFinished()) {
        		velocity = 0;
        		active = false;
				if(this.getHealthValue() <= 0) {
	        		this.setDirection((byte) 10);
	        		this.onDeath();
				}else{
					this.setDirection((byte) 9);
					this.lock();
				}
        	}
        	break;   
        case 9:
        	if(this.isFinished()) {
        		this.lock();
        		this.chooseAction(3);
        	}
        	break;   
        case 12:
        	if(this.isFinished()) {
        		this.setDirection((byte) 0);
        	}
        	break;
        case 13:
        	// The shake fires only while frame 1 is shown and frameStarted is false.
        	if(this.getFrameNo()==1 && !this.frameStarted) {
        		InputState.getInstance().scene.shake(0,-5);	
        	}
        	if(this.isFinished()) {
        		this.setDirection((byte) 0);
        		// Zeroing tickCounter restarts the one-second wait before the next decision.
        		this.tickCounter=0;
        	}
        	break;   
        case 14:
        	if(this.isFinished()) {
        		this.setDirection((byte) 15);
				active = true;
				velocity=15;
        	}
        	break;   
        case 15:
        	// After the lunge starts at 15, velocity falls by 2 per update (15, 13, 11, …) until
        	// the animation ends.
        	velocity-=2;
        	if(this.isFinished()) {
        		active = false;
        		this.setDirection((byte) 0);
				velocity=0;
        		this.tickCounter=0;
        	}
        	break;
        case 16:
        	if(this.isFinished()) {
        		this.setDirection((byte) 0);
        	}
        	break;
        case 1:
        	if((this.getFrameNo() == 1 || this.getFrameNo() == 3) && !this.frameStarted) {
        		InputState.getInstance().scene.shake(0,1);
        	}
        	break;   
        case 10:
        	this.blinkTimer+=t;
        	// Blinks every 100 ms and hides for good in state 11 once deathTimer passes 1000 ms.
        	this.deathTimer+=t;
        	if(this.blinkTimer>=100) {
        		this.blinkTimer=0;
	            this.shown = !this.shown;
        	}
        	if(this.deathTimer>1000) {
        		this.shown = false;
        		this.setDirection((byte) 11);
        	}
        	break;   
		}
        // A persistent monster with positive counter is pushed from state 0 or 1 into state 4.
        // State 4 holds until persistent clears, then moves to 12.
        if(this.persistent && this.counter>0) {
        	if(this.getDirection()==0 || this.getDirection()==1) {
        		this.setDirection((byte) 4);
        	}
        }
		if(this.getDirection()!=10 && this.getDirection()!=11) {
	        if(this.getSubState()==2) {
	        	this.blinkTimer+=t;
	        	if(this.blinkTimer>=100) {
	        		this.blinkTimer=0;
		            this.shown = !this.shown;
	        	}
	        }else {
	        	this.blinkTimer=0;
	            this.shown = true;
	        }
        } 
	}

	public final void thinkTick(int t) {
		switch(this.aiState) {
		case 1:
			this.turnToTarget();
			break;
		case 2:
			this.checkStuck();
			break;
		case 3:
			this.resumeMove();
			break;
		case 4:
			this.chaseTarget();
			break;
		}
		// tickCounter is not advanced in this method; the decision runs only once it has reached
		// 1000, and then it is reset.
		if(this.tickCounter<1000) {
			return;
		}
		tickCounter=0;
		// Range bands are tested nearest first. Rolls 1 to 19 pick action 2 when close, 1 to 29
		// pick action 1 in the middle band, and 1 to 49 pick action 2 in the far band; other rolls
		// back off.
		if (this.isTargetWithin(target, 50, 200)) {
			int roll=Random2.nextInt(0, 100);
			if(roll<=0 || roll>=20) {
				this.setAction((byte) 0);
				this.faceTarget();
				return;
			}
			this.chooseAction(2);
		}else if (this.isTargetWithin(target, 100, 200)) {
			int roll=Random2.nextInt(0, 100);
			if(roll<=0 || roll>=30) {
				this.turnToTarget();
				return;
			}
			this.chooseAction(1);
		}
		else if (this.isTargetWithin(target, 180, 200)) {
			int roll=Random2.nextInt(0, 100);
			if(roll<=0 || roll>=50) {
				this.startIdle();
				return;
			}
			this.chooseAction(2);
		}
		else {
			this.startIdle();
		}
	}
	
}
