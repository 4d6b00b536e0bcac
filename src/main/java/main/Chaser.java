package main;

import game.scene.GameScene;
import game.random.Random2;

public final class Chaser extends Monster2 {

	// Frames spent in the dive (state 14)
	private int hitCount;

	public Chaser(short id, String name, String desc, long maxHp, short maxMp,
			short maxSp, short str, short mag, short vit, byte gender,
			byte tier, byte portraitIndex, short statPoints, long moveSpeed,
			byte knockbackResist, short statusResist, byte element,
			short passiveId, short[] skillIds, short[] skillLevels) {
		super(id, name, desc, maxHp, maxMp, maxSp, str, mag, vit, gender, tier,
				portraitIndex, statPoints, moveSpeed, knockbackResist,
				statusResist, element, passiveId, skillIds, skillLevels);
		this.counting=false;
		this.velocity=0;
		this.counter=0;
	}

	public final void spawn(byte spriteId, short centerX, short centerY, short spawnX,
			short spawnY) {
		super.spawn(spriteId, centerX, centerY, spawnX, spawnY);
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
		this.counting=false;
		this.velocity=0;
		this.counter=0;
		this.setAggroParams((short) 80, (short) 100, (short) 200, (short) 240);
		this.setAttackParams(20, 0, 50, 90);
	}

	public final void moveAndCollide(boolean moveToTarget) {
		short dX=0;
		short dY=0;
		short sp=getSignedSpeed();
		if(this.getLongEffectType()==4) sp/=2;
		dX+=sp;
		dX+=this.pendingMoveX;
		if(this.getDirection()!=5) dY+=tickCounter();
		dY+=this.pendingMoveY;
		this.pendingMoveX=0;
		this.pendingMoveY=0;
		this.setOrigin((short) (this.centerX+dX), (short) (this.centerY+dY), this.depth);
	}
	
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
	
	public final void knockBack(int power, int angle, byte knockbackLevel) {
		if(!isLocked()) {
			this.setDirection((byte) 5);
			short delta=4;
			if(target.getCenterX()<this.getCenterX()) this.pendingMoveX+=delta;
			else this.pendingMoveX-=delta;
			this.active=false;
		}
	}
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
        		this.visible3=false;
        		this.onDeath();
        		this.setDirection((byte) 11);
        	}
        	break;
        case 13:
        	if(this.isFinished()) {
        		this.setDirection((byte) 14);
        		this.hitCount=0;
        		this.velocity=15;
        		this.counter=30;
        		this.active=true;
        	}
        	break;   
        case 14:
        	this.hitCount++;
        	if(this.hitCount>1) {
        		this.counter=6;
        	}
        	if(this.hitCount>=6) {
        		this.setDirection((byte) 15);
        		this.hitCount=0;
        		this.velocity=0;
        		this.counter=-10;
        		this.active=true;
        	}
        	break;   
        case 15:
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
		if(this.getDirection()!=10 && this.getDirection()!=11) {
	        if(this.getSubState()==2) {
	        	this.frameTimer2+=t;
	        	if(this.frameTimer2>=100) {
	        		this.frameTimer2=0;
		            this.visible3 = !this.visible3;
	        	}
	        }else {
	        	this.frameTimer2=0;
	            this.visible3 = true;
	        }
        }
	}

	public final boolean checkStuck() {
		return false;
	}
	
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
		tickCounter+=t;
		if(this.tickCounter<1000) {
			return;
		}
		tickCounter=0;
		if (this.isTargetInRange(target)) {
			int ran=Random2.nextInt(0, 100);
			if(ran<=0 || ran>=this.strikeChance) {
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

	public final void chaseTarget() {
		if (Math.abs(target.getCenterX()-this.getCenterX())>attackRangeX) {
			if (this.getMode()==4) this.setFacing((int) 3);
			else this.setFacing((int) 4);
		}
		else {
			this.setFacing(this.getMode());
		}
	}

	public final void resumeMove() {
		if(Math.abs(this.getCenterX()-this.spawnX)>chaseRange) {
			if (getCenterX()>this.spawnX) this.setFacing((int) 3);
			else this.setFacing((int) 4);
		}
		else {
			this.setFacing(this.getMode());
		}
	}
}
