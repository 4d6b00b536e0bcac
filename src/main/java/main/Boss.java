/*
 * Drives a boss on top of Enemy. spawn loads its animation table and its aggro and attack
 * parameters, then sets action 0. Each thinkTick first runs the step for the current aiState,
 * then, once tickCounter reaches 1000, rolls a number to choose the next move from how far the
 * target is. setDirection fills in the hero as the target when none is set, and state 0 clears
 * aiState and unlocks.
 */
package main;

import game.random.Random2;
import game.scene.GameScene;

/**
 * Boss drawn with character sprite 6: it walks up to the hero, strikes at
 * close range, charges from further away and now and then steps back.
 */
public final class Boss extends Enemy {

	public Boss(short id, String name, String desc, long hp, short points, short power, short skill, short defense,
				short resistance, byte kind, byte spriteId, byte variant, short speed, long exp, byte strikeEffectKind,
				short bonus, byte color, short goldDrop, short[] drops, short[] dropRates) {
		super(id, name, desc, hp, points, power, skill, defense, resistance, kind, spriteId, variant, speed, exp,
				strikeEffectKind, bonus, color, goldDrop, drops, dropRates);
	}

	public final void spawn(byte mode, short x, short y, short w, short h) {
		super.spawn(mode, x, y, w, h);
		// Row n is for state n: row 13 (strike) plays action 2 and row 14 (charge) plays action 8.
		this.animFrames = new byte[][]{
			{0,1},{1,1},{0,0},{0,1},{0,1},{3,0},{3,0},{4,0},{5,0},{6,0},
			{5,1},{0,0},{0,0},{2,0},{8,0}};
		this.setAggroParams((short) 60, (short) 100, (short) 400, (short) 200);
		this.setAttackParams(60, 0, 40, 10);
		this.setAction((byte) 0);
	}

	// 2: charge at the hero (state 14) unless slowed; otherwise strike (state 13)
	private void chooseAction(int choice) {
		if (choice == 2 && this.getLongEffectType() != 5) {
			this.lock();
			this.setDirection((byte) 14);
			this.active = true;
			// The charge runs at twice drag.
			this.velocity = (short) (this.drag * 2);
		} else {
			this.setDirection((byte) 13);
		}
		this.faceTarget();
	}

	public final void setDirection(byte d) {
		if (this.target == null) {
			// Setting the target here keeps the isTargetWithin and faceTarget calls from working
			// on a null target.
			this.target = GameScene.refreshData().getHero();
		}
		super.setDirection(d);
		if (d == 0) {
			this.aiState = 0;
			this.unlock(false);
		}
	}

	public final void thinkTick(int dt) {
		switch (this.aiState) {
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
			default:
				break;
		}
		// Resetting the counter to 0 makes the next decision wait another 1000. With strikeChance
		// 40, a roll of 30 strikes and a roll of 70 retreats.
		if (this.tickCounter >= 1000) {
			this.tickCounter = 0;
			int roll = Random2.nextInt(0, 100);
			if (this.isTargetWithin(this.target, 60, 200)) {
				if (roll < this.strikeChance) {
					this.chooseAction(1);
				} else {
					this.startRetreat();
				}
			} else if (this.isTargetWithin(this.target, 200, 200)) {
				// Rolls below 50 charge (or strike when chooseAction falls through); the rest
				// idle.
				if (roll < 50) {
					this.chooseAction(2);
				} else {
					this.startIdle();
				}
			} else {
				this.startIdle();
			}
		}
	}
}
