/*
 * Drives a monster that dives from its spawn height onto a target below it and then climbs back.
 * Per-frame AI in thinkTick steers by aiState and, once the tickCounter field has summed 1000 ms,
 * picks strike, recover, patrol or idle. A strike starts the chain 13 → 14 → 15 → 0 that
 * updateState walks as animations finish, using diveFrames, velocity and counter. Hits and
 * knockbacks push it 4 units sideways and send it to state 5. From there it returns to 0, or goes
 * 10 → 11 on death. moveAndCollide then turns the speed and pending pushes into a new origin.
 */
package main;

import game.scene.GameScene;
import game.random.Random2;

public final class Chaser extends Monster2 {

	// Frames spent in the dive (state 14)
	private int diveFrames;

	/**
	 * Passes every stat straight to Monster2 and starts with no motion: not counting, velocity and
	 * counter at zero.
	 */
	public Chaser(short id, String name, String desc, long hp, short points,
			short power, short skill, short defense, short resistance, byte kind,
			byte spriteId, byte variant, short speed, long exp,
			byte strikeEffectKind, short bonus, byte color,
			short goldDrop, short[] drops, short[] dropRates) {
		super(id, name, desc, hp, points, power, skill, defense, resistance, kind, spriteId,
				variant, speed, exp, strikeEffectKind,
				bonus, color, goldDrop, drops, dropRates);
		this.counting=false;
		this.velocity=0;
		this.counter=0;
	}

	public final void spawn(byte mode, short x, short y, short w,
			short h) {
		super.spawn(mode, x, y, w, h);
		// animation table
		this.animFrames=new byte[][]{
				{0,1},
				{0,1},
				{0,0},
				{0,0},
				{0,1},
				{3,0},
				{0,0},
				{0,1},
				{0,0},
				{0,0},
				{4,0},
				{0,0},
				{0,0},
				{1,0},
				{2,1},
				{0,1},
				{0,0},
				{0,0},
				{0,1},
				{0,1},
				{0,0},
			};
		// Clears motion again after super.spawn, so the new spawn starts still whatever state the
		// actor was in before.
		this.counting=false;
		this.velocity=0;
		this.counter=0;
		this.setAggroParams((short) 80, (short) 100, (short) 200, (short) 240);
		this.setAttackParams(20, 0, 50, 90);
	}

	/**
	 * The horizontal step is the signed speed plus any push queued by a hit. The vertical step is
	 * tickCounter() plus the queued vertical push, but tickCounter() is left out while in hit
	 * state 5. Pending pushes are consumed once, so each hit moves it for one frame only.
	 */
	public final void moveAndCollide(boolean walking) {
		short dX=0;
		short dY=0;
		short speed=getSignedSpeed();
		// Integer halving under long effect 4 truncates toward zero: a speed of 5 becomes 2, and
		// -5 becomes -2.
		if(this.getLongEffectType()==4) speed/=2;
		dX+=speed;
		dX+=this.pendingMoveX;
		if(this.getDirection()!=5) dY+=tickCounter();
		dY+=this.pendingMoveY;
		this.pendingMoveX=0;
		this.pendingMoveY=0;
		this.setOrigin((short) (this.centerX+dX), (short) (this.centerY+dY), this.depth);
	}
	
	/**
	 * Ignored while locked. An attacker to the left pushes it +4 (rightward); otherwise the push
	 * is -4. It then enters state 5 with motion cleared, and damage and dmgType are not read here.
	 */
	public final void onHitBy(GameActor other, int damage, int dmgType) {
		if(!isLocked()) {
			short delta=4;
			if(other.getCenterX()<this.getCenterX()) this.pendingMoveX+=delta;
			else this.pendingMoveX-=delta;
			this.setDirection((byte) 5);
			this.velocity=0;
			this.counter=0;
			this.active=false;
		}
	}
	
	/**
	 * Pushes 4 units away from the current target rather than using the given vector, and enters
	 * state 5 while leaving velocity and counter unchanged.
	 */
	public final void knockBack(int vx, int vy, byte dir) {
		if(!isLocked()) {
			this.setDirection((byte) 5);
			short delta=4;
			if(target.getCenterX()<this.getCenterX()) this.pendingMoveX+=delta;
			else this.pendingMoveX-=delta;
			this.active=false;
		}
	}
	/**
	 * State 5 ends in 0 while health is positive, or in 10 when it is not. State 10 hides the
	 * actor, calls onDeath and parks it in 11.
	 */
	public final void updateState(int t) {
		switch(getDirection()) {
        case 5:
        	if(this.isFinished()) {
        		if(this.getHealthValue()>0)
        			this.setDirection((byte) 0);
        		else
        			this.setDirection((byte) 10);
        		this.velocity=0;
        		this.counter=0;
        		this.active=false;
        	}
        	break;   
        case 9:
        	if(this.isFinished()) {
        		this.setDirection((byte) 0);
        	}
        	break;   
        case 10:
        	if(this.isFinished()) {
        		this.shown=false;
        		this.onDeath();
        		this.setDirection((byte) 11);
        	}
        	break;
        case 13:
        	if(this.isFinished()) {
        		this.setDirection((byte) 14);
        		this.diveFrames=0;
        		// Starting the dive: velocity 15 and counter 30 on the first dive frame.
        		this.velocity=15;
        		this.counter=30;
        		this.active=true;
        	}
        	break;   
        case 14:
        	this.diveFrames++;
        	// Counter trace: frame 1 keeps 30, frames 2 to 5 use 6, and frame 6 switches to state
        	// 15 with counter -10.
        	if(this.diveFrames>1) {
        		this.counter=6;
        	}
        	if(this.diveFrames>=6) {
        		this.setDirection((byte) 15);
        		this.diveFrames=0;
        		this.velocity=0;
        		this.counter=-10;
        		this.active=true;
        	}
        	break;   
        case 15:
        	// Larger centerY is below spawnY, so counter stays -10 until it reaches or passes
        	// spawn height. It then snaps exactly to spawnY, returns to state 0 and calls
        	// startRetreat.
        	if(this.getCenterY()>this.spawnY) {
        		this.velocity=0;
        		this.counter=-10;
        		this.active=true;
        	}else {
        		this.setCenterY(this.spawnY);
        		this.setDirection((byte) 0);
        		this.velocity=0;
        		this.counter=0;
        		this.active=false;
        		this.startRetreat();
        	}
        	break;
        case 0:
        	if(this.getCenterY()>this.spawnY) {
        		this.counter=-10;
				active = true;
        	}else {
        		this.counter=0;
        		this.active=false;
        	}
        	break;
		}
		// Outside the death states, sub-state 2 toggles visibility each time 100 ms of t
		// accumulates; any other sub-state forces it visible.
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

	public final boolean checkStuck() {
		return false;
	}
	
	/**
	 * Dives only when it is above the target (smaller centerY); otherwise it falls back to
	 * patrolling.
	 */
	public final void strike() {
		if(this.getCenterY()<this.target.getCenterY()) {
			this.faceTarget();
    		this.setDirection((byte) 13);
    		return;
		}
		this.startPatrol();
	}
	
	public final void thinkTick(int t) {
		GameScene sc=GameScene.refreshData();
		// While the scene has a pending delay or is holding, neither steering nor the decision
		// timer advances.
		if(sc.getPendingDelay()>0 || sc.isHolding()) return;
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
		// Decisions are rate-limited: t adds up until it reaches 1000, then resets, so one roll is
		// made per second of ticks.
		tickCounter+=t;
		if(this.tickCounter<1000) {
			return;
		}
		tickCounter=0;
		if (this.isTargetInRange(target)) {
			int roll=Random2.nextInt(0, 100);
			// Rolls of 0 or at least strikeChance recover instead of striking. With strikeChance
			// 50, only rolls 1 to 49 strike.
			if(roll<=0 || roll>=this.strikeChance) {
				this.startRecover();
				return;
			}
			this.strike();
		}else if (Math.abs(target.getCenterX()-this.getCenterX())>leashRange || Math.abs(target.getCenterY()-this.getCenterY())>attackRangeY) {
			if (aiState!=3) this.startPatrol();
		}
		else {
			this.startIdle();
		}
	}

	/**
	 * Facing values 3 and 4 are swapped against mode when the horizontal gap to the target exceeds
	 * attackRangeX; inside that gap it keeps its mode.
	 */
	public final void chaseTarget() {
		if (Math.abs(target.getCenterX()-this.getCenterX())>attackRangeX) {
			if (this.getMode()==4) this.setFacing(3);
			else this.setFacing(4);
		}
		else {
			this.setFacing(this.getMode());
		}
	}

	/**
	 * Past chaseRange from spawnX it faces 3 when right of spawn and 4 when left; inside that
	 * range it keeps its mode.
	 */
	public final void resumeMove() {
		if(Math.abs(this.getCenterX()-this.spawnX)>chaseRange) {
			if (getCenterX()>this.spawnX) this.setFacing(3);
			else this.setFacing(4);
		}
		else {
			this.setFacing(this.getMode());
		}
	}
}
