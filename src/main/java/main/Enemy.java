/*
 * Enemy variant of Monster2 that draws kind-0 enemies itself, skips its per-frame logic while the
 * scene is paused, and turns collisions into damage, facing, knock-back, screen shake and hit
 * stops. Collisions arrive in steps: step 0 only plays a contact reaction, while later steps roll
 * damage first and then apply a reaction chosen by the step and the attacker's direction. onTick
 * runs thinking only in directions 0 to 3. bounce clears the movement counters after a rebound.
 */
package main;

import javax.microedition.lcdui.Graphics;

import game.random.Random2;
import game.collision.Collision;
import game.scene.GameScene;
import ui2.OutlineText;

public class Enemy extends Monster2 {

    public Enemy(short id, String name, String desc, long hp, short points, short power, short skill,
            short defense, short resistance, byte kind, byte spriteId, byte variant, short speed, long exp,
            byte strikeEffectKind, short bonus, byte color, short goldDrop,
            short[] drops, short[] dropRates) {
        super(id, name, desc, hp, points, power, skill, defense, resistance, kind, spriteId,
                variant, speed, exp, strikeEffectKind, bonus, color, goldDrop,
                drops, dropRates);
    }

    public void paint(Graphics graphics, int cx, int cy) {
        // Kind 0 enemies are drawn here with a name label and a bottom-anchored frame; every other
        // kind uses the parent's drawing.
        if (this.kind == 0) {
            if (!this.shown) {
                return;
            }

            // The label sits two font heights above the sprite's top edge; anchor 17 is
            // HCENTER|TOP in MIDP.
            OutlineText.drawOutlinedString(
                    graphics,
                    this.label,
                    16777215,
                    0,
                    cx,
                    cy - this.height / 2 - (OutlineText.fontHeight << 1),
                    17);

            // Frames are anchored at the sprite's bottom edge, so cy, the center, is shifted down
            // by half the height.
            int bottomY = cy + this.getHeight() / 2;
            int mirror = 0;
            // Mode 3 selects mirror flag 2 for the frame; other modes draw unflipped.
            if (this.mode == 3) {
                mirror = 2;
            }

            this.sequence.getFrame(this.sequenceIndex, this.frameNo).paint(graphics, cx, bottomY, (byte) mirror);
            return;
        }

        super.paint(graphics, cx, cy);
    }

    public final void onTick(int delta) {
        // While the scene has a pending delay or is holding, the whole tick is skipped, including
        // the tick counter and the companion update.
        if (GameScene.refreshData().getPendingDelay() > 0 || GameScene.refreshData().isHolding()) {
            return;
        }
        // The hero becomes the target lazily, on the first tick that runs.
        if (this.target == null) {
            this.target = InputState.getInstance().scene.getHero();
        }
        this.tickCounter += delta;

        // Only directions 0 to 3 run the thinking step; other directions still advance tickCounter
        // and the companion.
        switch (this.getDirection()) {
            case 0:
            case 1:
            case 2:
            case 3: {
                this.thinkTick(delta);
                break;
            }
        }

        this.tickCompanion(delta);
    }

    public final void collide(Collision collision) {
        int damageValue;
        GameActor character = (GameActor) collision.getSprite();

        // Step 0 is contact only: attacker directions 13 and 14 get a small reaction and hit stop,
        // and the method returns before any damage is rolled.
        if (collision.getStep() == 0) {
            switch (character.getDirection()) {
                case 13: {
                    this.spawnHitEffect();
                    this.onHitBy(character, -1, 0);
                    this.hitStop(80);
                    break;
                }
                case 14: {
                    this.spawnHitEffect();
                    this.onHitBy(character, -1, 0);
                    this.hitStop(50);
                    break;
                }
            }
            this.hitEffect.setMode(character.getMode());
            return;
        }

        damageValue = character.getDamageRoll();
        // The roll varies by about a tenth either way. For example, a base of 100 asks Random2 for
        // an offset between -10 and 10, while bases below 10 get no variation because of integer
        // division.
        int damageRoll = damageValue + Random2.nextInt(-damageValue / 10, damageValue / 10);
        damageValue = Random2.nextInt(0, 1000);
        int critType = 1;

        // A draw above 0 and below 100 plus the attacker's resistance value counts as critical. It
        // passes type 2 and adds the attacker's defense value in thousandths, so a roll of 100
        // with defense 500 deals 150, and critType 4 makes the shakes below stronger.
        if (damageValue > 0 && damageValue < 100 + character.getResistanceValue()) {
            critType = 4;
            this.takeDamage((byte) 2, damageRoll + damageRoll * character.getDefenseValue() / 1000, character);
        } else {
            this.takeDamage((byte) 0, damageRoll, character);
        }

        // The enemy turns to mode 3 when hit from its left and to mode 4 otherwise; a self-hit
        // keeps its mode.
        if (character != this) {
            if (character.getCenterX() < this.getCenterX()) {
                this.setMode((byte) 3);
            } else {
                this.setMode((byte) 4);
            }
        }

        // Knock-back, shake size and hit stop depend on both the collision step and the attacker's
        // direction; directions not listed only take damage.
        if (collision.getStep() == 1) {
            switch (character.getDirection()) {
                case 13: {
                    this.onHitBy(character, -1, 0);
                    InputState.getInstance().scene.shake(critType, 0);
                    break;
                }
                case 14: {
                    this.onHitBy(character, -1, 0);
                    InputState.getInstance().scene.shake(critType, 0);
                    break;
                }
                case 15: {
                    this.spawnHitEffect();
                    this.knockBack(-1, -16, (byte) 7);
                    InputState.getInstance().scene.shake(0, critType);
                    this.hitStop(50);
                    break;
                }
                case 16: {
                    this.hitEffect.launch(0);
                    this.spawnHitEffect();
                    // A persistent attacker gets onHitBy with magnitude -6 instead of a
                    // knock-back.
                    if (!character.persistent) {
                        this.knockBack(-2, -8, (byte) 6);
                    } else {
                        this.onHitBy(character, -6, 0);
                    }
                    InputState.getInstance().scene.shake(0, critType << 1);
                    this.hitStop(80);
                    break;
                }
                case 17: {
                    this.hitEffect.launch(0);
                    this.spawnHitEffect();
                    this.knockBack(-4, -8, (byte) 6);
                    InputState.getInstance().scene.shake(0, critType << 2);
                    this.hitStop(120);
                    break;
                }
                case 22: {
                    this.hitEffect.launch(0);
                    this.spawnHitEffect();
                    this.knockBack(0, -9, (byte) 6);
                    InputState.getInstance().scene.shake(0, critType << 2);
                    this.hitStop(150);
                    break;
                }
                case 23: {
                    this.hitEffect.launch(0);
                    this.spawnHitEffect();
                    this.knockBack(0, -4, (byte) 5);
                    InputState.getInstance().scene.shake(0, critType << 2);
                    break;
                }
                case 29: {
                    this.hitEffect.launch(0);
                    this.spawnHitEffect();
                    this.knockBack(0, -8, (byte) 6);
                    InputState.getInstance().scene.shake(0, critType);
                    break;
                }
            }
        } else if (collision.getStep() == 5) {
            switch (character.getDirection()) {
                case 23: {
                    this.hitEffect.launch(0);
                    this.spawnHitEffect();
                    this.knockBack(-14, -6, (byte) 6);
                    InputState.getInstance().scene.shake(0, critType << 2);
                    this.hitStop(100);
                    break;
                }
            }
        } else if (collision.getStep() == 2) {
            // Step 2 applies the same reaction for any attacker direction, including effect type 2
            // for 500.
            this.knockBack(-4, -16, (byte) 6);
            this.hitEffect.launch(0);
            this.spawnHitEffect();
            this.applyEffect((byte) 2, 500, 0, 0);
            InputState.getInstance().scene.shake(0, 1);
            this.hitStop(70);
        }

        // The hit effect takes the attacker's mode after every damaging step; step 1 with
        // direction 29 then swaps in a random mode from Random2.nextInt(3, 4).
        this.hitEffect.setMode(character.getMode());
        if (collision.getStep() == 1 && character.getDirection() == 29) {
            byte randomMode
                    = (byte) Random2.nextInt(3, 4);
            this.hitEffect.setMode(randomMode);
        }
    }

    @Override
    public boolean bounce() {
        // Direction 7 only clears the rebound counters and leaves the enemy active. Any other
        // direction also deactivates it and zeroes its velocity. Both paths return false.
        if (this.direction == 7) {
            this.persistent = false;
            this.waitCounter = 0;
            this.counter = 0;
            return false;
        }

        this.persistent = false;
        this.waitCounter = 0;
        this.counter = 0;
        this.active = false;
        this.velocity = 0;
        return false;
    }

}
