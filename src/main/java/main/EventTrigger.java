/*
 * Map trigger volumes that run a script when the hero overlaps them and every configured
 * requirement holds. A shared static table of 400 event flags records which triggers have fired.
 * tick reads that table for its own re-fire rule and for Event+/Event- requirements, and sets its
 * own flag on firing, so triggers can depend on one another. Each instance is built, then
 * configure sets its id, action type, re-fire rule and script, and readAttribute fills optional
 * bounds and id lists from the data stream; tick then runs each frame.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import data.GameDatabase;
import game.sprite.LabelSprite;
import game.collision.Collision;
import app.splash.SmsSendScreen;
import game.scene.GameScene;
import unnamed.Static;

public final class EventTrigger extends LabelSprite {
	/**
	 * Fired flags indexed by trigger or event id; every id used against it must lie in 0..399 or
	 * the access throws ArrayIndexOutOfBoundsException.
	 */
	private static boolean[] triggered;

	public static short sceneStartId;

	public static short sceneEndId;

	public static short sceneLastId;

	public static short[] ignoredIds;

	private short triggerId;

	/**
	 * 0 fires on contact alone; 1 also needs the key mask held, or this trigger or the hero
	 * visible on screen.
	 */
	private byte actionType;

	/**
	 * When true, an already fired trigger may fire again; when false it fires at most once until
	 * its flag is cleared.
	 */
	private boolean flagRequired;

	private String message;

	/**
	 * Inclusive level and gold bounds; -1 disables a bound, and any value 0 or above enforces it.
	 */
	private short minLevel;

	private short maxLevel;

	private short minMoney;

	private short maxMoney;

	/**
	 * Optional requirement id lists filled by readAttribute; null means no requirement of that
	 * kind.
	 */
	private short[] skillAdd;

	private short[] skillRemove;

	private short[] itemAdd;

	private short[] itemRemove;

	private short[] missionAdd;

	private short[] missionSet;

	private short[] missionRemove;

	private short[] eventAdd;
	private short[] eventRemove;

	static {
		Static.regClass(28);
		cinitclone();
	}

	public EventTrigger(byte mode, boolean proc, short originX, short originY, short originZ,
			short width, short height, short depth) {
		super(mode, true, originX, originY, originZ, width, height, depth);

		solid = true;
		setEnabled(false);

		setFrameRange((byte) -1, (byte) -1);
	}

	public final void configure(short triggerId, byte actionType,
			boolean flagRequired, String message) {
		this.triggerId = triggerId;

		this.actionType = actionType;

		this.flagRequired = flagRequired;

		this.message = message;

		// Resets all four bounds to -1, so this must run before readAttribute or it wipes the
		// bounds read there.
		minLevel = (maxLevel = minMoney = maxMoney = -1);
	}

	/**
	 * Clears every event flag and also the two SmsSendScreen purchase flags.
	 */
	public static void resetEventFlags() {
		for (int i = 0; i < triggered.length; i++) {
			triggered[i] = false;
		}

		SmsSendScreen.bonusEnabled = false;
		SmsSendScreen.itemBought = false;
	}

	// file reads
	public final void readAttribute(String prefix, short count,
			DataInputStream in) {
		// Dispatches on the key's suffix. For the four bounds, count is the value itself; for the
		// +, = and - lists, it is the number of shorts then read from in. An unmatched suffix
		// reads nothing. An IOException in the middle of a list is swallowed, which leaves the
		// rest of that array as zeros.
		try {
			if (prefix.endsWith("MiniLevel")) {
				minLevel = count;
			} else if (prefix.endsWith("MaxLevel")) {
				maxLevel = count;
			} else if (prefix.endsWith("MiniMoney")) {
				minMoney = count;
			} else if (prefix.endsWith("MaxMoney")) {
				maxMoney = count;
			} else if (prefix.endsWith("Skill+")) {
				skillAdd = new short[count];
				for (int i = 0; i < count; i++) {
					skillAdd[i] = in.readShort();
				}
			} else if (prefix.endsWith("Skill-")) {
				skillRemove = new short[count];
				for (int i = 0; i < count; i++) {
					skillRemove[i] = in.readShort();
				}
			} else if (prefix.endsWith("Item+")) {
				itemAdd = new short[count];
				for (int i = 0; i < count; i++) {
					itemAdd[i] = in.readShort();
				}
			} else if (prefix.endsWith("Item-")) {
				itemRemove = new short[count];
				for (int i = 0; i < count; i++) {
					itemRemove[i] = in.readShort();
				}
			} else if (prefix.endsWith("Mission+")) {
				missionAdd = new short[count];
				for (int i = 0; i < count; i++) {
					missionAdd[i] = in.readShort();
				}
			} else if (prefix.endsWith("Mission=")) {
				missionSet = new short[count];
				for (int i = 0; i < count; i++) {
					missionSet[i] = in.readShort();
				}
			} else if (prefix.endsWith("Mission-")) {
				missionRemove = new short[count];
				for (int i = 0; i < count; i++) {
					missionRemove[i] = in.readShort();
				}
			} else if (prefix.endsWith("Event+")) {
				eventAdd = new short[count];
				for (int i = 0; i < count; i++) {
					eventAdd[i] = in.readShort();
				}
			} else if (prefix.endsWith("Event-")) {
				eventRemove = new short[count];
				for (int i = 0; i < count; i++) {
					eventRemove[i] = in.readShort();
				}
			}
		} catch (IOException ex) {
		}
	}

	public final short getTypeId() {
		return triggerId;
	}

	public static boolean isEventSet(short triggerId) {
		return triggered[triggerId];
	}

	private boolean isTriggered() {
		return triggered[triggerId];
	}

	public static void setEventSet(short id) {
		triggered[id] = true;
	}

	// runtime ops
	public final boolean tick(int delta) {
		// Goes on only when input is enabled, the volume overlaps the hero, the hero's direction
		// is 0-4 or 12, the action type's condition holds, and the trigger is either unfired or
		// allowed to re-fire.
		if (GameScene.refreshData().inputEnabled
				&& Collision
						.collides(this, InputState.getInstance().scene.getHero())
				&& (GameScene.refreshData().getHero().getDirection() == 0
						|| GameScene.refreshData().getHero().getDirection() == 2
						|| GameScene.refreshData().getHero().getDirection() == 3
						|| GameScene.refreshData().getHero().getDirection() == 1
						|| GameScene.refreshData().getHero().getDirection() == 4 || GameScene.refreshData()
						.getHero().getDirection() == 12)
				&& ((actionType == 1 && (InputState
						.isKeyDown(262656)
						|| isVisibleOnScreen() || GameScene.refreshData()
						.getHero().isVisibleOnScreen())) || actionType == 0)
				&& ((isTriggered() && flagRequired) || !isTriggered())) {
			boolean satisfied = true;

			PlayerCharacter hero = GameScene.refreshData().getHero();

			// Example: minLevel 5 with a hero at level 4 gives ok false; minLevel -1 passes any
			// level.
			boolean ok = minLevel >= 0 ? hero.getLevel() >= minLevel
					: true;

			boolean maxLevelOk = maxLevel >= 0 ? hero.getLevel() <= maxLevel
					: true;

			boolean minMoneyOk = minMoney >= 0 ? hero.getGold() >= minMoney
					: true;

			boolean maxMoneyOk = maxMoney >= 0 ? hero.getGold() <= maxMoney
					: true;

			satisfied = ok && maxLevelOk && minMoneyOk && maxMoneyOk;

			// each further check only runs while all earlier ones hold
			ok = true;
			if (satisfied && skillAdd != null) {
				for (int i = 0; i < skillAdd.length; i++) {
					// a listed skill not learnt blocks the trigger
					if (hero.getTreeSkill(skillAdd[i]).getLevel() <= 0) {
						ok = false;
					}
				}
			}
			// Skill- list: any listed skill at a level above 0 blocks the trigger.
			if (satisfied && skillRemove != null) {
				for (int i = 0; i < skillRemove.length; i++) {
					if (hero.getTreeSkill(skillRemove[i]).getLevel() > 0) {
						ok = false;
					}
				}
			}

			if (!ok) {
				satisfied = false;
			}

			ok = true;
			// Every listed item must be held.
			if (satisfied && itemAdd != null) {
				for (int i = 0; i < itemAdd.length; i++) {
					if (!hero.hasItem(itemAdd[i])) {
						ok = false;
					}
				}
			}

			if (!ok) {
				satisfied = false;
			}

			ok = true;
			// Any listed item still held blocks the trigger.
			if (satisfied && itemRemove != null) {
				for (int i = 0; i < itemRemove.length; i++) {
					if (hero.hasItem(itemRemove[i])) {
						ok = false;
					}
				}
			}

			if (!ok) {
				satisfied = false;
			}

			ok = true;
			// Each listed mission must be in state 3 in GameDatabase.
			if (satisfied && missionAdd != null) {
				for (int i = 0; i < missionAdd.length; i++) {
					if (GameDatabase.getInstance()
							.getTask(missionAdd[i]).getState() != 3) {
						ok = false;
					}
				}
			}

			if (!ok) {
				satisfied = false;
			}

			ok = true;
			// Each listed mission must be accepted by the hero.
			if (satisfied && missionSet != null) {
				for (int i = 0; i < missionSet.length; i++) {
					if (!hero.isTaskAccepted(missionSet[i])) {
						ok = false;
					}
				}
			}

			if (!ok) {
				satisfied = false;
			}

			ok = true;
			// Any listed mission already in state 3 blocks the trigger.
			if (satisfied && missionRemove != null) {
				for (int i = 0; i < missionRemove.length; i++) {
					if (GameDatabase.getInstance()
							.getTask(missionRemove[i]).getState() == 3) {
						ok = false;
					}
				}
			}

			if (!ok) {
				satisfied = false;
			}

			ok = true;
			// Each listed event flag must already be set; the ids index the shared table, so they
			// must be 0..399.
			if (satisfied && eventAdd != null) {
				for (int i = 0; i < eventAdd.length; i++) {
					short evt = eventAdd[i];
					if (!triggered[evt]) {
						ok = false;
					}
				}
			}

			if (!ok) {
				satisfied = false;
			}

			ok = true;
			// Any listed event flag already set blocks the trigger.
			if (satisfied && eventRemove != null) {
				for (int i = 0; i < eventRemove.length; i++) {
					short evt = eventRemove[i];
					if (triggered[evt]) {
						ok = false;
					}
				}
			}

			if (!ok) {
				satisfied = false;
			}

			if (satisfied) {
				// Mode 0 leaves the hero's mode unchanged.
				if (getMode() != 0) {
					InputState.getInstance().scene.getHero().setMode(getMode());
				}
				InputState.getInstance().scene.stopActors();
				InputState.getInstance().scene.getHero().active = false;
				InputState.getInstance().scene.getHero().velocity = 0;
				InputState.getInstance().scene.getHero().counter = 0;
				InputState.getInstance().scene.getHero().persistent = false;

				// The flag is set before runScript, so the script, and any later tick, already
				// sees this trigger as fired.
				triggered[triggerId] = true;

				GameScene.refreshData().runScript(
						message);
			}
		}

		// Always returns false, whether or not the trigger fired.
		return false;
	}

	/**
	 * Drops only the requirement lists; the id, bounds and script text remain, and tick treats
	 * null lists as no requirement.
	 */
	public final void release() {
		super.release();

		skillAdd = null;
		skillRemove = null;
		itemAdd = null;
		itemRemove = null;
		missionAdd = null;
		missionSet = null;
		missionRemove = null;
		eventAdd = null;
		eventRemove = null;
	}

	// graphics
	public final void paint(Graphics g, int left, int top) {
		super.paint(g, left, top);
	}

	public final void paintOutline(Graphics g, int left, int top, int convX,
			int convY) {
		// Only ids 0..100 get a marker. Coordinates are divided by convX and convY to scale them;
		// for example left 10, centerX 200, width 40 and convX 4 give sx = 10 + 220 / 4 = 65. The
		// green disc's 5-pixel bounding box ends at (sx, sy).
		if (triggerId >= 0 && triggerId <= 100) {
			int sx = left + (getCenterX() + getWidth() / 2) / convX;
			int sy = top + (getCenterY() + getHeight() / 2) / convY;

			g.setColor(0xff00);
			g.fillArc(sx - 5, sy - 5, 5, 5, 0, 360);
		}
	}

	/**
	 * Returns the live array, so writes through it change trigger state directly.
	 */
	public static boolean[] getEventFlags() {
		return triggered;
	}

	public static void setEventFlag(int id, boolean value) {
		triggered[id] = value;
	}

	/**
	 * Allocates 400 cleared flags and sets the scene id constants and ignoredIds; after clears,
	 * any flag access throws NullPointerException until this runs again.
	 */
	public static void cinitclone() {
		triggered = new boolean[400];
		sceneStartId = 200;
		sceneEndId = 220;
		sceneLastId = 221;
		ignoredIds = new short[] { 0, 28, 139, 140, 141 };
	}

	public static void clears() {
		triggered = null;
		sceneStartId = 0;
		sceneEndId = 0;
		sceneLastId = 0;
		ignoredIds = null;
	}
}
