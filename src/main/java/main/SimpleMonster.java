/*
 * Runs a simpler enemy type through the same numbered state machine. thinkTick picks an action
 * once per tickCounter cycle, chooseAction locks it and enters a state, and updateState advances
 * states as animations finish. Here state 14 is a locked animation that ends on its own rather
 * than a velocity-driven move, and recovery from state 9 leads straight into it.
 */
package main;

import game.random.Random2;
import game.scene.GameScene;

public final class SimpleMonster extends Enemy {
	
	public SimpleMonster(short id, String name, String desc, long maxHealth, short maxPoints, short power, short skill, short defense, short resistance, byte kind,
						 byte spriteId, byte variant, short range, long experience, byte rank, short bonus,
						 byte color, short mass, short[] drops, short[] dropRates) {
		super(id, name, desc, maxHealth, maxPoints, power, skill, defense, resistance, kind, spriteId,
              variant, range, experience, rank, bonus, color, mass, drops, dropRates);
	}

	public final void spawn(byte mode, short x, short y, short width, short height) {
		super.spawn(mode, x, y, width, height);
		this.animFrames = new byte[][]{
			{0,1},{1,1},{0,0},{0,1},{0,1},{3,0},{3,0},{4,0},{5,0},{6,0},
			{5,1},{0,0},{0,0},{2,0},{8,0}};
		this.setAggroParams((short) 50, (short) 100, (short) 400, (short) 200);
		this.setAttackParams(50, 0, 70, 10);
		this.setAction((byte) 0);
	}

	public final void release() {
		super.release();
	}

	/**
	 * Action 2 is replaced, when getLongEffectType() is 5, by a strike on a roll of 1 to 49 or
	 * checkStuck otherwise. Every path, including unknown actions, ends facing the target.
	 */
	private void chooseAction(int action) {
		if (action == 1) {
			this.setDirection((byte) 13);
		} else if (action == 2) {
			if (this.getLongEffectType() != 5) {
				this.lock();
				this.setDirection((byte) 14);
			} else {
				int roll = Random2.nextInt(0, 100);
				if (roll <= 0 || roll >= 50) {
					this.checkStuck();
				} else {
					this.strike();
				}
			}
		}
		this.faceTarget();
	}

	public final void setDirection(byte d) {
		if (this.target == null) {
			this.target = GameScene.refreshData().getHero();
		}
		super.setDirection(d);
		if (d == 0) {
			this.aiState = 0;
			this.unlock(false);
		}
	}

	/**
	 * After the per-state step, a persistent move with counter above zero in state 0 or 1 becomes
	 * state 4.
	 */
	public final void updateState(int dt) {
		switch (this.getDirection()) {
			case 1:
				if ((this.getFrameNo() == 1 || this.getFrameNo() == 3) && !this.frameStarted) {
					InputState.getInstance().scene.shake(0, 1);
				}
				break;
			case 4:
				if (!this.persistent) this.setDirection((byte) 12);
				break;
			case 5:
				this.active = false;
				this.velocity = 0;
				if (this.isFinished()) {
					this.setDirection(this.getPendingState());
					if (this.getDirection() == 7) {
						this.active = true;
						this.velocity = -4;
						this.counter = 0;
						this.persistent = true;
					} else {
						this.setDirection((byte) 0);
					}
				}
				break;
			case 6:
				if (this.isFinished()) this.setDirection((byte) 7);
				break;
			case 7:
				if (!this.persistent) this.setDirection((byte) 8);
				break;
			case 8:
				// Eases velocity toward zero by 2 per update; 3 goes to 1, then -1 is clamped to 0
				// with active cleared.
				if (this.velocity > 0) {
					this.velocity -= 2;
					if (this.velocity < 0) {
						this.velocity = 0;
						this.active = false;
					}
				} else if (this.velocity < 0) {
					this.velocity += 2;
					if (this.velocity > 0) {
						this.velocity = 0;
						this.active = false;
					}
				} else {
					this.active = false;
					this.velocity = 0;
				}
				if (this.isFinished()) {
					this.velocity = 0;
					this.active = false;
					// If health remains, the finish of state 9 goes to chooseAction(2), a locked
					// state 14.
					if (this.getHealthValue() <= 0L) {
						this.setDirection((byte) 10);
						this.onDeath();
					} else {
						this.setDirection((byte) 9);
						this.lock();
					}
				}
				break;
			case 9:
				if (this.isFinished()) {
					this.lock();
					this.chooseAction(2);
				}
				break;
			case 10:
				this.blinkTimer += dt;
				this.deathTimer += dt;
				if (this.blinkTimer >= 100) {
					this.blinkTimer = 0;
					this.shown = !this.shown;
				}
				if (this.deathTimer > 1000) {
					this.shown = false;
					this.setDirection((byte) 11);
				}
				break;
			case 12:
				if (this.isFinished()) this.setDirection((byte) 0);
				break;
			case 13:
				// Scene shakes of strength 1 (frame 4 of state 13) and 2 (frame 9 of state 14)
				// fire only while frameStarted is false. Both states zero tickCounter on finish so
				// the next decision waits a full cycle.
				if (this.getFrameNo() == 4 && !this.frameStarted) {
					InputState.getInstance().scene.shake(0, 1);
				}
				if (this.isFinished()) {
					this.setDirection((byte) 0);
					this.tickCounter = 0;
				}
				break;
			case 14:
				if (this.getFrameNo() == 9 && !this.frameStarted) {
					InputState.getInstance().scene.shake(0, 2);
				}
				if (this.isFinished()) {
					this.setDirection((byte) 0);
					this.tickCounter = 0;
				}
				break;
			default:
				break;
		}
		if (this.persistent && this.counter > 0
			&& (this.getDirection() == 0 || this.getDirection() == 1)) {
			this.setDirection((byte) 4);
		}
		// Death states 10 and 11 manage shown themselves, so the status blink skips them.
		if (this.getDirection() != 10 && this.getDirection() != 11) {
			if (this.getMidEffectType() == 2) {
				this.blinkTimer += dt;
				if (this.blinkTimer >= 100) {
					this.blinkTimer = 0;
					this.shown = !this.shown;
				}
			} else {
				this.blinkTimer = 0;
				this.shown = true;
			}
		}
	}

	/**
	 * Once tickCounter reaches 1000 it is zeroed and the first matching isTargetWithin band (50,
	 * 100, 180) decides; a target outside all three leads to startIdle.
	 */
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
		if (this.tickCounter >= 1000) {
			this.tickCounter = 0;
			if (this.isTargetWithin(this.target, 50, 200)) {
				int roll = Random2.nextInt(0, 100);
				if (roll <= 0 || roll >= 50) {
					this.startRetreat();
				} else {
					this.chooseAction(1);
				}
			} else if (this.isTargetWithin(this.target, 100, 200)) {
				int roll = Random2.nextInt(0, 100);
				// 1 to 49 picks action 1 and 51 to 74 retreats. Exactly 0, 50 and 75 or more idle.
				if (roll > 0 && roll < 50) {
					this.chooseAction(1);
				} else if (roll > 50 && roll < 75) {
					this.startRetreat();
				} else {
					this.startIdle();
				}
			} else if (this.isTargetWithin(this.target, 180, 200)) {
				int roll = Random2.nextInt(0, 100);
				if (roll <= 0 || roll >= 50) {
					this.startIdle();
				} else {
					this.chooseAction(2);
				}
			} else {
				this.startIdle();
			}
		}
	}
}
