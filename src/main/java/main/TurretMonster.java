/*
 * Runs an enemy that, besides the shared hit, knockback and death states, owns three extras: a
 * companion from createCompanion, a ChaserActor helper and two Hero turrets. thinkTick picks an
 * action once per tickCounter cycle. chooseAction enters an attack state only when the matching
 * extra is free, and updateState releases that extra on a fixed animation frame. State 16 moves
 * the enemy 200 along x and is where recovery from state 9 leads. spawn builds every extra and
 * release frees them, so the two must be paired.
 */
package main;

import game.random.Random2;
import data.GameDatabase;
import game.scene.GameScene;

public final class TurretMonster extends Enemy {
	/**
	 * Launched in state 14 at the target's x; it is created disabled, not running, in group 2.
	 */
	private Minion helper;
	/**
	 * Placed at the target's x plus and minus 60 in state 15; state 11 marks a turret as not in
	 * play.
	 */
	private Hero[] turrets;

	public TurretMonster(short id, String name, String desc, long maxHealth, short maxPoints, short power, short skill, short defense, short resistance, byte kind,
						 byte spriteId, byte variant, short range, long experience, byte rank, short bonus,
						 byte color, short mass, short[] drops, short[] dropRates) {
		super(id, name, desc, maxHealth, maxPoints, power, skill, defense, resistance, kind, spriteId,
              variant, range, experience, rank, bonus, color, mass, drops, dropRates);
	}

	public final void spawn(byte mode, short x, short y, short width, short height) {
		super.spawn(mode, x, y, width, height);
		this.animFrames = new byte[][]{
			{0,1},{1,1},{0,0},{0,1},{0,1},{3,0},{3,0},{4,0},{5,0},{6,0},
			{5,1},{0,0},{0,0},{2,0},{8,0},{9,0},{10,0},{11,0}};
		this.setAggroParams((short) 50, (short) 100, (short) 400, (short) 200);
		this.setAttackParams(50, 0, 70, 10);
		this.setAction((byte) 0);
		this.createCompanion((byte) 9);
		this.helper = new ChaserActor(this, false, false, (short) 240);
		this.helper.setFrameRange((byte) 11, (byte) 0);
		this.helper.setSequence(SpriteBank.getCharacterSprite((byte) 11, (byte) 0));
		this.helper.setContainer(this.getContainer());
		this.helper.setRunning(false);
		this.helper.setEnabled(false);
		this.helper.anchoredAtCenter = false;
		this.helper.setGroup((byte) 2);
		// Both turrets are created up front and placed in the scene during state 15.
		this.turrets = new Hero[2];
		for (int i = 0; i < this.turrets.length; i++) {
			this.turrets[i] = (Hero) GameDatabase.getInstance().createCharacter((short) 34);
			this.turrets[i].spawn((byte) 0, (short) 0, (short) 0, (short) 32, (short) 100);
			// Parking each turret in state 11 makes anyTurretAlive false from spawn on, so action
			// 3 can run the first time.
			this.turrets[i].setDirection((byte) 11);
		}
	}

	/**
	 * spawn must have run first, since the turret loop reads turrets directly. The companion is
	 * stopped before releaseCompanion is called.
	 */
	public final void release() {
		super.release();
		if (this.companion != null) this.companion.stop();
		this.releaseCompanion();
		if (this.helper != null) {
			this.helper.release();
			this.helper = null;
		}
		for (int i = 0; i < this.turrets.length; i++) {
			this.turrets[i].release();
			this.turrets[i] = null;
		}
		this.turrets = null;
	}

	/**
	 * Each attack is gated on its extra: action 1 on the companion, 2 on the helper, 3 on no
	 * turret in play. If the gate fails, only faceTarget runs and no lock is taken. When
	 * getLongEffectType() is 5, actions 2 to 4 skip their gates and strike on a roll of 1 to 49,
	 * or call checkStuck otherwise.
	 */
	private void chooseAction(int action) {
		if (action == 1) {
			if (!this.companion.launched) {
				this.setDirection((byte) 13);
			}
		} else if (action == 2) {
			if (this.getLongEffectType() != 5) {
				if (!this.helper.launched) {
					this.lock();
					this.setDirection((byte) 14);
				}
			} else {
				int roll = Random2.nextInt(0, 100);
				if (roll <= 0 || roll >= 50) {
					this.checkStuck();
				} else {
					this.strike();
				}
			}
		} else if (action == 3) {
			if (this.getLongEffectType() != 5) {
				if (!this.anyTurretAlive()) {
					this.lock();
					this.setDirection((byte) 15);
				}
			} else {
				int roll = Random2.nextInt(0, 100);
				if (roll <= 0 || roll >= 50) {
					this.checkStuck();
				} else {
					this.strike();
				}
			}
		} else if (action == 4) {
			if (this.getLongEffectType() != 5) {
				this.lock();
				this.setDirection((byte) 16);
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
	 * State 1 has no shake here; states 14 to 17 drive the helper, turret and move attacks.
	 */
	public final void updateState(int dt) {
		switch (this.getDirection()) {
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
					// If health remains, the finish of state 9 leads to chooseAction(4), the
					// 200-unit move.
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
					this.chooseAction(4);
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
				if (this.isFinished()) {
					this.setDirection((byte) 0);
					this.tickCounter = 0;
				}
				break;
			case 14:
				// On frame 7 the helper is launched once, moved to the target's x while keeping
				// its own y, and given this enemy's mode. Its launched flag prevents a relaunch on
				// later updates of that frame.
				if (this.getFrameNo() == 7 && !this.helper.launched) {
					this.helper.launch(0);
					this.helper.setPosition(this.target.getCenterX(), this.helper.getCenterY());
					this.helper.setMode(this.getMode());
				}
				// The shake is timed from the helper's frame 3, not this enemy's frame.
				if (this.helper.getFrameNo() == 3 && !this.frameStarted) {
					InputState.getInstance().scene.shake(0, -3);
				}
				if (this.isFinished()) this.setDirection((byte) 0);
				break;
			case 15:
				if (this.getFrameNo() == 7 && !this.anyTurretAlive()) {
					// The y offset is half the height difference: a turret 40 taller than this
					// enemy gets y = getCenterY() - 20.
					this.turrets[0].setOrigin(
						(short) (this.target.getCenterX() + 60),
						(short) (this.getCenterY() - (this.turrets[0].getHeight() - this.getHeight()) / 2),
						this.getDepth());
					this.turrets[1].setOrigin(
						(short) (this.target.getCenterX() - 60),
						(short) (this.getCenterY() - (this.turrets[1].getHeight() - this.getHeight()) / 2),
						this.getDepth());
					this.turrets[0].setContainer(this.getContainer());
					this.turrets[1].setContainer(this.getContainer());
					this.getContainer().removeActor(this.turrets[0]);
					this.getContainer().addActor(this.turrets[0]);
					this.getContainer().removeActor(this.turrets[1]);
					this.getContainer().addActor(this.turrets[1]);
					this.turrets[0].resetState();
					this.turrets[1].resetState();
				}
				// While a turret is in play, the shake follows turret 0's frame 3.
				if (this.anyTurretAlive() && this.turrets[0].getFrameNo() == 3 && !this.frameStarted) {
					InputState.getInstance().scene.shake(0, -3);
				}
				if (this.isFinished()) {
					this.setDirection((byte) 0);
					this.tickCounter = 0;
					this.startRetreat();
				}
				break;
			case 16:
				if (this.isFinished()) {
					this.setDirection((byte) 17);
					// Jump 200 px, then pull the position back inside the map bounds.
					if (this.getMode() == 3) {
						this.setCenterX((short) (this.getCenterX() - 200));
					} else {
						this.setCenterX((short) (this.getCenterX() + 200));
					}
					// An out-of-bounds move is first mirrored 400 back, a net 200 the other way.
					// With minX 0 and centerX 100 in mode 3, the move gives -100, which is under
					// 20, so it becomes 300. The last two checks pin the position 40 inside the
					// edge if the mirrored move is still out.
					if (this.getCenterX() < GameScene.refreshData().getMap().getMinX() + 20) {
						this.setCenterX((short) (this.getCenterX() + 400));
					}
					if (this.getCenterX() > GameScene.refreshData().getMap().getMaxX() - 20) {
						this.setCenterX((short) (this.getCenterX() - 400));
					}
					if (this.getCenterX() < GameScene.refreshData().getMap().getMinX() + 20) {
						this.setCenterX((short) (GameScene.refreshData().getMap().getMinX() + 40));
					}
					if (this.getCenterX() > GameScene.refreshData().getMap().getMaxX() - 20) {
						this.setCenterX((short) (GameScene.refreshData().getMap().getMaxX() - 40));
					}
				}
				break;
			case 17:
				if (this.isFinished()) this.setDirection((byte) 0);
				break;
			default:
				break;
		}
		if (this.persistent && this.counter > 0
			&& (this.getDirection() == 0 || this.getDirection() == 1)) {
			this.setDirection((byte) 4);
		}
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
	 * Once tickCounter reaches 1000 it is zeroed, and the first matching isTargetWithin band (80,
	 * 150, 220) decides; outside all of them the enemy idles.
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
			if (this.isTargetWithin(this.target, 80, 200)) {
				int roll = Random2.nextInt(0, 100);
				// 1 to 29 tries action 2 and 31 to 59 tries action 3. Rolls of 0, 30 and 60 or
				// more retreat.
				if (roll > 0 && roll < 30) {
					this.chooseAction(2);
				} else if (roll > 30 && roll < 60) {
					this.chooseAction(3);
				} else {
					this.startRetreat();
				}
			} else if (this.isTargetWithin(this.target, 150, 200)) {
				int roll = Random2.nextInt(0, 100);
				// 1-19 gives action 1, 21-39 action 2, 41-59 action 3 and 61-89 a retreat. Rolls
				// of 0, 20, 40, 60 and 90 or more reset to action 0 and face the target.
				if (roll > 0 && roll < 20) {
					this.chooseAction(1);
				} else if (roll > 20 && roll < 40) {
					this.chooseAction(2);
				} else if (roll > 40 && roll < 60) {
					this.chooseAction(3);
				} else if (roll > 60 && roll < 90) {
					this.startRetreat();
				} else {
					this.setAction((byte) 0);
					this.faceTarget();
				}
			} else if (this.isTargetWithin(this.target, 220, 200)) {
				int roll = Random2.nextInt(0, 100);
				// 1 to 49 tries action 1; any other roll stands in action 0 facing the target.
				if (roll <= 0 || roll >= 50) {
					this.setAction((byte) 0);
					this.faceTarget();
				} else {
					this.chooseAction(1);
				}
			} else {
				this.startIdle();
			}
		}
	}

	// True while either turret is in a state other than 11.
	private boolean anyTurretAlive() {
		return this.turrets[0].getDirection() != 11
			|| this.turrets[1].getDirection() != 11;
	}
}
