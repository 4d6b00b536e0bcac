/*
 * A melee enemy whose behaviour runs from onTick. Unless the scene is frozen by a hit stop or a
 * hold, directions 0 to 3 run thinkTick: the aiState set by setAction, startPatrol, startIdle,
 * startRetreat or startRecover picks a steering routine for each tick, and a timer decides once
 * per 1000 of delta whether to strike, retreat, patrol or idle. endFrame selects variants: 2 and 4
 * get wider reach, 4 adds a wind-up before a lunge, and 2 fires a ChaserActor companion when its
 * strike ends. collide handles incoming hits: it rolls damage and criticals, then applies
 * knock-back, effects, shake and hit stop according to the attacker's direction and the collision
 * step. onHit is the reverse path, when this monster touches the player.
 */
package main;

import app.splash.SmsSendScreen;
import game.collision.Collision;
import game.sprite.AnimatedSprite;
import game.sprite.Sprite;
import game.random.Random2;
import javax.microedition.lcdui.Graphics;
import game.scene.GameScene;
import ui2.OutlineText;

public class Monster2 extends GameActor {

	/**
	 * Horizontal half-width of the box isTargetInRange tests; with attackRangeY the default box is
	 * 60 by 5, and endFrame 2 and 4 get 150 by 5.
	 */
	protected short attackRangeX;
	/**
	 * Percent chance of calling startRetreat, rolled in updateState when a strike animation
	 * finishes.
	 */
	private int retreatAfterAttackChance;

	/**
	 * Horizontal distance beyond which thinkTick rolls for patrol, and beyond which the waiting
	 * chase variant turns back toward the target.
	 */
	protected short leashRange;

	protected short zoneRadius;
	protected short attackRangeY;
	protected short chaseRange;

	/**
	 * Spawn point kept so the direction 11 branch of onTick can put the monster back there.
	 */
	protected short spawnX;

	protected short spawnY;

	/**
	 * Steering routine read by thinkTick: 1 turns toward the target, 2 and 3 walk until checkStuck
	 * reverses them, 4 chases, and 0 steers nothing.
	 */
	protected byte aiState;

	PlayerCharacter target;

	/**
	 * Upper bound, exclusive, of the strike roll in thinkTick.
	 */
	protected int strikeChance;

	/**
	 * Upper bound, exclusive, of the patrol roll thinkTick makes when the target is far away.
	 */
	protected int patrolChance;
	Minion hitEffect;

	/**
	 * Sums delta while the monster is in direction 11, and triggers the respawn once it reaches
	 * 90000.
	 */
	private long respawnTimer;
	ChaserActor companion;
	/**
	 * Sums delta toward the 1000 interval at which thinkTick makes its next decision.
	 */
	int tickCounter;
	// Grows by 20 (up to 200) each time the monster's attack reaches the player
	protected int rage;
	// Chase variant: turn at edges and follow the target past the leash range
	protected boolean waiting;
	
	public Monster2(final byte mode, final boolean visible, final short x, final short y, final short z,
	        final short width, final short height, final short depth) {
		super(mode, visible, x, y, z, width, height, depth);
	}

	public Monster2(final short id, final String name, final String description, final long maxHealth,
	        final short maxPoints, final short power, final short skill, final short defense, final short resistance,
	        final byte kind, final byte spriteId, final byte variant, final short range, final long experience,
	        final byte rank, final short bonus, final byte color, final short mass, final short[] drops,
	        final short[] dropRates) {
		super(id, name, description, maxHealth, maxPoints, power, skill, defense, resistance, kind, spriteId, variant, range,
		        experience, rank, bonus, color, mass, drops, dropRates);
	}

	public void spawn(final byte mode, final short x, final short y, final short width,
	        final short height) {
		spawnX = x;
		spawnY = y;
		// Defaults are set first, then endFrame 2 and 4 override them; endFrame 4, for example,
		// ends with attackRangeX 150 and leashRange 240.
		setAggroParams((short) 60, (short) 5, (short) 150, (short) 120);
		if (endFrame == 2) {
			setAggroParams((short) 150, (short) 5, (short) 240, (short) 200);
		}
		if (endFrame == 4) {
			setAggroParams((short) 150, (short) 5, (short) 240, (short) 200);
		}
		// Only patrolChance differs between variants: 50 for endFrame 2, 25 for endFrame 3 and 60
		// for the rest. The strike and retreat chances are 50 in every case.
		if (endFrame == 2) {
			setAttackParams(50, 0, 50, 50);
		} else if (endFrame == 3) {
			setAttackParams(50, 0, 50, 25);
		} else {
			setAttackParams(50, 0, 50, 60);
		}
		if (endFrame == 4) {
			// endFrame 4 gets 21 rows, where the other variants get 18, and a different pair at
			// index 10.
			animFrames = (new byte[][] { { 0, 1 }, { 1, 1 }, { 0, 0 }, { 0, 0 }, { 0, 1 }, { 3, 0 }, { 7, 0 },
			        { 4, 1 }, { 5, 0 }, { 6, 0 }, { 9, 0 }, { 0, 0 }, { 0, 0 }, { 2, 0 }, { 2, 0 }, { 2, 0 }, { 2, 0 },
			        { 2, 0 }, { 0, 1 }, { 0, 1 }, { 8, 0 } });
		} else {
			animFrames = (new byte[][] { { 0, 1 }, { 1, 1 }, { 0, 0 }, { 0, 0 }, { 0, 1 }, { 3, 0 }, { 7, 0 },
			        { 4, 1 }, { 5, 0 }, { 6, 0 }, { 5, 1 }, { 0, 0 }, { 0, 0 }, { 2, 0 }, { 2, 0 }, { 2, 0 }, { 2, 0 },
			        { 2, 0 } });
		}
		offsetTable = (new short[][][] { null, null, null, null,
		        null, null, null, null, null,
		        null, null, null, null, null,
		        null, null, null });
		setGroup((byte) 2);
		super.spawn(mode, x, y, width, height);
		// Kind 3 gets the extra task arguments 2000 and 10, and kinds 0 to 7 otherwise get zeros.
		// No task is created here for kinds outside 0 to 7.
		if (strikeEffectKind == 3) {
			strikeEffect = new ScheduledTask(this, strikeEffectKind, 5000, 2000, 10);
		} else if (strikeEffectKind >= 0 && strikeEffectKind <= 7) {
			strikeEffect = new ScheduledTask(this, strikeEffectKind, 5000, 0, 0);
		}
		// Only endFrame 2 builds a companion, so strike's companion.launched test and pounce
		// depend on this variant.
		if (endFrame == 2) {
			createCompanion((byte) 8);
		}
		onAction(mode);
		// Called last so a freshly spawned monster starts in aiState 3, walking.
		startPatrol();
	}

	public final void createCompanion(final byte effectType) {
		// The companion starts stopped and disabled; pounce launches it, and tickCompanion
		// advances it only while launched.
		companion = new ChaserActor(this, false, true, (short) 240);
		companion.setFrameRange(effectType, (byte) 0);
		companion.setSequence(SpriteBank.getEffectSprite(effectType, (byte) 0));
		companion.setContainer(getContainer());
		companion.setRunning(false);
		companion.setEnabled(false);
		companion.anchoredAtCenter = false;
		companion.setGroup((byte) 2);
	}

	public final void setForcedDirection(final byte direction) {
		super.setForcedDirection(direction);
	}

	public final void setAction(final byte state) {
		aiState = state;
		// Resetting direction to 0 also ends any strike or hit animation and hands onTick back to
		// thinkTick.
		setDirection((byte) 0);
	}

	public final void onDeath() {
		if (SmsSendScreen.bonusEnabled) {
			// The bonus doubles experience with a left shift, so 75 becomes 150.
			target.addExp(getExperience() << 1);
		} else {
			target.addExp(getExperience());
		}


		final int roll = Random2.nextInt(0, 100);

		// each drop owns a slice of the 0..100 roll, sized by its rate
		for (int i = 0, threshold = 0; i < drops.length; threshold += dropRates[i], i++) {
			if (roll >= threshold && roll < threshold + dropRates[i]) {
				GameScene.refreshData().dropItem(drops[i], getCenterX(), getCenterY(),
				        getLayer(), true);
			}
		}

		target.addGold(goldDrop);
		// Gold and experience are granted either way; onKill fires only when health has actually
		// reached zero.
		if (getHealthValue() <= 0L) {
			target.onKill(this);
		}
	}

	public void paint(final Graphics g, final int x, final int y) {
		super.paint(g, x, y);
		if (!shown) {
			return;
		}
		if (isSelectable()) {
			return;
		}

		g.setClip(0, 0, 240, 320);
		g.setColor(0xff0000);
		// The red fill scales health into the 40-pixel frame, so 50 of 200 health fills 10 pixels.
		g.fillRect(x - 20, y - height / 2, (int) (40L * getHealthValue() / getMaxHealthValue()), 5);
		g.setColor(0);
		g.drawRect(x - 20, y - height / 2, 40, 5);
		g.setColor(0);
		// The label is drawn in white with a black outline, one font height above the bar.
		OutlineText.drawOutlinedString(g, label, 16777215, 0, x, (y - height / 2) - OutlineText.fontHeight,
				Graphics.TOP | Graphics.HCENTER);
	}

	public void onTick(final int delta) {
		// A pending hit stop or a scene hold pauses AI, respawn timing and the companion alike.
		if (GameScene.refreshData().getPendingDelay() > 0 || GameScene.refreshData().isHolding()) {
			return;
		}
		// The target is looked up on the first tick that passes the freeze check; thinkTick,
		// onDeath and the other target readers depend on it.
		if (target == null) {
			target = InputState.getInstance().scene.getHero();
		}
		switch (getDirection()) {
		case 0:
		case 1:
		case 2:
		case 3:
			thinkTick(delta);
			break;

		case 11:
			// After 90000 of accumulated delta the actor is reset, moved back to its spawn point
			// at its current depth, and returned to direction 0 with aiState 0.
			respawnTimer += delta;
			if (respawnTimer >= 90000L) {
				respawnTimer = 0L;
				resetState();
				setOrigin(spawnX, spawnY, getDepth());
				setAction((byte) 0);
			}
			break;
		}
		// The companion keeps moving whatever the monster's own direction is, for example while it
		// is being hit.
		tickCompanion(delta);
	}

	public final void setAttackParams(final int strikeChance, final int unused, final int retreatAfterAttackChance,
	        final int patrolChance) {
		this.strikeChance = strikeChance;
		this.retreatAfterAttackChance = retreatAfterAttackChance;
		this.patrolChance = patrolChance;
	}

	public final void setAggroParams(final short rangeX, final short rangeY, final short leash, final short chase) {
		attackRangeX = rangeX;
		attackRangeY = rangeY;
		leashRange = leash;
		chaseRange = chase;
	}

	public void thinkTick(final int delta) {
		switch (aiState) {
		case 1:
			turnToTarget();
			break;

		case 2:
			checkStuck();
			break;

		case 3:
			resumeMove();
			break;

		case 4:
			chaseTarget();
			break;
		}

		tickCounter += delta;
		// Any delta beyond 1000 is discarded by resetting to 0, so 980 plus 40 makes one decision
		// and counting starts again from 0.
		if (tickCounter >= 1000) {
			tickCounter = 0;
			if (isTargetInRange(target)) {
				int roll = 0;
				// With strikeChance 50, rolls 1 to 49 strike and 51 to 69 retreat. Rolls of 0, 50
				// and 70 or more stop the monster and turn it toward the target.
				if ((roll = Random2.nextInt(0, 100)) > 0 && roll < strikeChance) {
					strike();
				} else {
					if (roll > 50 && roll < 70) {
						startRetreat();
					} else {
						setAction((byte) 0);
						faceTarget();
					}
				}
			} else if (Math.abs(target.getCenterX() - getCenterX()) > leashRange || target.getCenterY() != getCenterY()) {
				int roll = 0;
				if ((roll = Random2.nextInt(0, 100)) > 0 && roll < patrolChance) {
					startPatrol();
				} else {
					setAction((byte) 0);
				}
			} else {
				startIdle();
			}
		}
	}

	public final void faceTarget() {
		// Sets the sprite mode, not the walking facing: mode 3 when the target is at a smaller X,
		// mode 4 otherwise.
		if (target.getCenterX() < getCenterX()) {
			setMode((byte) 3);
		} else {
			setMode((byte) 4);
		}
	}

	public final void startPatrol() {
		setAction((byte) 3);
		// If the mode is still 0, onAction(3) runs first; setFacing then uses whatever mode
		// results.
		if (getMode() == 0) {
			onAction((byte) 3);
		}
		setFacing(getMode());
	}

	public final void startIdle() {
		setAction((byte) 1);
		turnToTarget();
	}

	public void strike() {
		// The endFrame 2 variant holds its strike while the companion is still in flight, so only
		// one shot is out at a time.
		if (endFrame == 2 && companion.launched) {
			return;
		}
		faceTarget();
		if (endFrame == 4) {
			setDirection((byte) 20);
		} else {
			setDirection((byte) 13);
		}
		// The strike halts movement; updateState continues once the direction 13 or 20 animation
		// finishes.
		active = false;
		velocity = 0;
	}

	public void resumeMove() {

		checkStuck();
	}

	public final void startRecover() {
		setFacing(getMode());
		// Changes aiState without going through setAction, so the current direction is kept.
		aiState = 4;
	}

	public void chaseTarget() {

		// The waiting variant turns around at obstacles and turns back toward a target that is
		// beyond leashRange.
		if (waiting) {
			if (checkStuck()) {
				return;
			}
			if (Math.abs(target.getCenterX() - getCenterX()) > leashRange) {
				turnToTarget();
				return;
			}
			setFacing(getMode());
		} else if (Math.abs(target.getCenterX() - getCenterX()) > attackRangeX) {
			if (getMode() == 4) {
				setFacing(3);
			} else {
				setFacing(4);
			}
		} else {
			setFacing(getMode());
		}

	}

	public final void turnToTarget() {
		// When both centre X values are equal, the facing is left unchanged.
		if (target.getCenterX() < getCenterX()) {
			setFacing(3);
		} else if (target.getCenterX() > getCenterX()) {
			setFacing(4);
		}
	}

	private short lastCenterX;

	public boolean checkStuck() {
		// Counts as stuck when canMoveBy() is true or centre X has not changed since the previous
		// call; facing then flips between 3 and 4. lastCenterX starts at 0, so the first call
		// compares against 0.
		final boolean flag = canMoveBy() || getCenterX() == lastCenterX;
		if (flag) {
			if (getMode() == 3) {
				setFacing(4);
			} else if (getMode() == 4) {
				setFacing(3);
			}
		}
		lastCenterX = getCenterX();
		return flag;
	}

	public final void startRetreat() {
		aiState = 2;
		// Faces away from the target; when both X values are equal, the facing is unchanged.
		if (target.getCenterX() > getCenterX()) {
			setFacing(3);
		} else if (target.getCenterX() < getCenterX()) {
			setFacing(4);
		}
	}

	public final boolean isTargetInRange(final Sprite sprite) {
		return Math.abs(sprite.getCenterX() - getCenterX()) <= attackRangeX
		        && Math.abs(sprite.getCenterY() - getCenterY()) <= attackRangeY;
	}

	public final boolean isTargetWithin(final Sprite sprite, final int rangeX, final int rangeY) {
		return Math.abs(sprite.getCenterX() - getCenterX()) <= rangeX && Math.abs(sprite.getCenterY() - getCenterY()) <= 200;
	}

	public void updateState(final int delta) {
		if (endFrame == 4) {
			// endFrame 4 hands the wind-up in direction 20 over to a lunge in direction 13, with
			// velocity three times drag, and stays active until the lunge finishes.
			switch (getDirection()) {
			case 13:
				active = true;
				if (isFinished()) {
					setDirection((byte) 0);
					int roll = 0;
					if ((roll = Random2.nextInt(0, 100)) > 0 && roll < retreatAfterAttackChance) {
						startRetreat();
					}
				}
				break;

			case 20:
				if (isFinished()) {
					setDirection((byte) 13);
					velocity = (short) (3 * drag);
					expireEffects(getMode());
					active = true;
				}
				break;
			}
		} else if (endFrame == 2) {
			// endFrame 2 fires its companion with pounce when the strike animation ends.
			switch (getDirection()) {
			case 13:
				if (isFinished()) {
					setDirection((byte) 0);
					pounce();
					int roll = 0;
					if ((roll = Random2.nextInt(0, 100)) > 0 && roll < retreatAfterAttackChance) {
						startRetreat();
					}
				}
				break;
			}
		} else {
			switch (getDirection()) {
			case 13:
				if (isFinished()) {
					setDirection((byte) 0);
					int roll = 0;
					if ((roll = Random2.nextInt(0, 100)) > 0 && roll < retreatAfterAttackChance) {
						startRetreat();
					}
				}
				break;
			}
		}
		super.updateState(delta);
	}

	public void release() {
		super.release();
		// The companion is stopped before it is released, and every reference is cleared.
		if (companion != null) {
			companion.stop();
		}
		releaseCompanion();
		if (hitEffect != null) {
			hitEffect.release();
			hitEffect = null;
		}
		target = null;
	}

	public void onHitBy(final GameActor character, final int push, final int unused) {
		if (isLocked()) {
			return;
		}
		// collide passes negative pushes, so an attacker at a smaller X adds 1 to pendingMoveX.
		if (character.getCenterX() < getCenterX()) {
			pendingMoveX -= push;
		} else {
			pendingMoveX += push;
		}

		// Every branch sets direction 5. State 7 is queued when health is gone, or when the
		// monster is already in or queued for 7, so the hit does not cancel it.
		if (getHealthValue() > 0L) {
			if (getDirection() != 7 && getPendingState() != 7) {
				setDirection((byte) 5);
			} else {
				setDirection((byte) 5);
				setPendingState((byte) 7);
			}
		} else {
			setDirection((byte) 5);
			setPendingState((byte) 7);
		}
		velocity = 0;
		counter = 0;
		active = false;
	}

	public void knockBack(final int vx, final int vy, final byte direction) {
		if (isLocked()) {
			return;
		}
		// vx goes into velocity and vy into counter; persistent is set for the whole knock-back.
		setDirection(direction);
		active = true;
		velocity = (short) vx;
		counter = (short) vy;
		persistent = true;
		if (getHealthValue() <= 0L) {
			setPendingState((byte) 7);
		}
	}

	public void collide(final Collision collision) {
		final GameActor character = (GameActor) collision.getSprite();
		// Step 0 deals no damage; attacker directions 13 and 14 get only a nudge and a hit stop.
		// hitEffect from init must already exist, because it is used without a null check.
		if (collision.getStep() == 0) {
			switch (character.getDirection()) {
			case 13:
				spawnHitEffect();

				onHitBy(character, -1, 0);
				hitStop(80);
				break;

			case 14:
				spawnHitEffect();

				onHitBy(character, -1, 0);
				hitStop(50);
				break;
			}
			hitEffect.setMode(character.getMode());
			return;
		}
		int damage = 0;
		int baseDamage = 0;
		baseDamage = character.getDamageRoll();
		// Damage varies by up to a tenth either way using integer division: base 100 lands near 90
		// to 110, while base 9 never varies.
		damage = baseDamage + Random2.between(-baseDamage / 10, baseDamage / 10);
		int critRoll = 0;
		int hitStrength;
		// The hit is critical on rolls from 1 up to 99 plus the attacker's defense; defense 50
		// allows rolls 1 to 149. A critical adds resistance in thousandths, so 100 damage at
		// resistance 500 becomes 150.
		if ((critRoll = Random2.between(0, 1000)) > 0 && critRoll < 100 + character.getDefenseValue()) {
			hitStrength = 4;
			damage += damage * character.getResistanceValue() / 1000;
			super.takeDamage((byte) 2, damage, character);
		} else {
			hitStrength = 1;
			super.takeDamage((byte) 0, damage, character);
		}
		if (character != this) {
			if (character.getCenterX() < getCenterX()) {
				setMode((byte) 3);
			} else {
				setMode((byte) 4);
			}
		}
		// Step 1 reactions depend on the attacker's direction. Shake grows with hitStrength, and
		// heavy hits shift it by up to two bits, so a critical under direction 17 shakes by 16.
		if (collision.getStep() == 1) {
			switch (character.getDirection()) {
			case 15:
				spawnHitEffect();

				knockBack(-1, -18, (byte) 7);
				InputState.getInstance().scene.shake(0, hitStrength);
				hitStop(50);
				break;

			case 16:
				hitEffect.launch(0);
				spawnHitEffect();

				if (!character.persistent) {
					knockBack(-2, -10, (byte) 6);
				} else {
					onHitBy(character, -6, 0);
				}
				InputState.getInstance().scene.shake(0, hitStrength << 1);
				hitStop(80);
				break;

			case 17:
				hitEffect.launch(0);
				spawnHitEffect();

				knockBack(-4, -16, (byte) 6);
				InputState.getInstance().scene.shake(0, hitStrength << 2);
				hitStop(120);
				break;

			case 22:
				hitEffect.launch(0);
				spawnHitEffect();

				knockBack(0, -9, (byte) 6);
				InputState.getInstance().scene.shake(0, hitStrength << 2);
				hitStop(150);
				break;

			case 23:
				hitEffect.launch(0);
				spawnHitEffect();

				knockBack(0, -4, (byte) 5);
				InputState.getInstance().scene.shake(0, hitStrength << 2);
				break;

			case 29:
				hitEffect.launch(0);
				spawnHitEffect();

				knockBack(0, -8, (byte) 6);
				InputState.getInstance().scene.shake(0, hitStrength);
				break;

			case 13:
				onHitBy(character, -1, 0);
				InputState.getInstance().scene.shake(hitStrength, 0);
				break;

			case 14:
				onHitBy(character, -1, 0);
				InputState.getInstance().scene.shake(hitStrength, 0);
				break;
			}
		} else if (collision.getStep() == 5) {
			switch (character.getDirection()) {
			case 23:
				hitEffect.launch(0);
				spawnHitEffect();

				knockBack(-14, -6, (byte) 6);
				InputState.getInstance().scene.shake(0, hitStrength << 2);
				hitStop(100);
				break;
			}
		} else if (collision.getStep() == 2) {
			// Step 2 knocks the monster back, applies effect type 2 with 500, and adds a light
			// shake and a 70 hit stop.
			knockBack(-4, -16, (byte) 6);

			hitEffect.launch(0);
			spawnHitEffect();

			applyEffect((byte) 2, 500, 0, 0);
			InputState.getInstance().scene.shake(0, 1);
			hitStop(70);
		}
		hitEffect.setMode(character.getMode());
		// For direction 29, the hit effect's mode is chosen at random between 3 and 4 instead of
		// following the attacker.
		if (collision.getStep() == 1 && character.getDirection() == 29) {
			final byte facing = (byte) Random2.between(3, 4);
			hitEffect.setMode(facing);
		}
	}

	public final void onHit(final Sprite sprite, final int i) {
		if (sprite instanceof PlayerCharacter) {
			final PlayerCharacter player = (PlayerCharacter) sprite;
			if (player.canAct()) {
				Collision collision;
				// Both contact types build the same Collision; only type 1 also shakes the screen.
				if (i == 1) {
					InputState.getInstance().scene.shake(0, 1);
					collision = new Collision((short) 0, null, this);
					if (rage < 200) {
						rage += 20;
					}
				} else {
					collision = new Collision((short) 0, null, this);
					if (rage < 200) {
						rage += 20;
					}
				}
				// With a bonus of 30, rolls below 30 attach strikeEffect to the player.
				if (Random2.nextInt(0, 100) < bonus) {
					player.addEffect(strikeEffect);
				}

				sprite.collide(collision);
			}
		}
	}

	public final void init() {
		hitEffect = new Minion(this, false, false);
		hitEffect.setSequence(SpriteBank.getEffectSprite((byte) 4, (byte) 0));
		hitEffect.setContainer(getContainer());
		hitEffect.setRunning(false);
		hitEffect.setEnabled(false);
		hitEffect.anchoredAtCenter = true;
	}

	public final void spawnHitEffect() {
		Minion actor = null;
		// Takes a free hit effect from the shared pool; if none is free, nothing is shown. The
		// hero's weapon type picks the effect, and 0 is used without a weapon.
		if ((actor = GameScene.refreshData().getSpriteManager().findFreeHitEffect()) != null) {
			actor.owner = this;
			actor.setContainer(getContainer());
			if (GameScene.refreshData().getHero().getWeapon() != null) {
				actor.launch(GameScene.refreshData().getHero().getWeapon().getTypeId());
				return;
			}
			actor.launch(0);
		}
	}

	public final void takeDamage(final byte type, final int amount, final AnimatedSprite source) {
		super.takeDamage(type, amount, source);
	}

	public final void pounce() {
		companion.launch(0);
		if (getMode() == 4) {
			companion.velocity = 5;
		} else {
			companion.velocity = -5;
		}
		companion.setMode(getMode());
	}

	public final void releaseCompanion() {
		if (companion != null) {
			companion.release();
			companion = null;
		}
	}

	public final void tickCompanion(final int delta) {
		if (companion == null) {
			return;
		}
		// The companion advances only while launched; once it stops being launched, strike allows
		// the next shot.
		if (companion.launched) {
			companion.tick(delta);
		}
	}

	public final void hitStop(final int duration) {
		// A locked monster never freezes the scene. Otherwise the delay pauses every onTick that
		// checks it until it runs out.
		if (isLocked()) {
			return;
		}
		GameScene.refreshData().setPendingDelay(duration);
	}

	public final void paintOutline(final Graphics graphics, final int xOffset, final int yOffset, final int xScale, final int yScale) {
		// Monsters in direction 11 get no dot on the map.
		if (direction == 11) {
			return;
		}
		// The map position is the centre plus half the size, scaled down; centre X 400, width 20
		// and xScale 10 give xOffset plus 41.
		final int x = xOffset + (getCenterX() + getWidth() / 2) / xScale;
		final int y = yOffset + (getCenterY() + getHeight() / 2) / yScale;
		graphics.setColor(255);
		graphics.fillArc(x - 5, y - 5, 5, 5, 0, 360);
	}

}
