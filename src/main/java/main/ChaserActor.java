/*
 * A helper actor bound to an owner that moves under the base Minion's tick and stops once it has
 * drifted a set horizontal distance from its base point. On contact it hits monsters when the
 * owner is a PlayerCharacter, and hits the player otherwise.
 */
package main;

import game.collision.Collision;
import game.sprite.Sprite;

public final class ChaserActor extends Minion {

    private byte lastDirection;
    private short range;

    /**
     * maxRange is the horizontal distance from baseX at which tick stops the actor. Group 4 is set
     * here so every instance starts in that group.
     */
    public ChaserActor(GameActor owner, boolean flag, boolean loop, short maxRange) {
        super(owner, false, loop);
        this.owner = owner;
        dirty = false;
        this.loop = loop;
        range = maxRange;
        setGroup((byte) 4);
    }

    @Override
    public final boolean tick(int delta) {
        // Hits are checked before the base tick moves the actor, so contact is tested at the
        // position from the previous frame.
        checkHits();
        boolean result = super.tick(delta);
        // The range test uses only the x axis. For example, with range 40 and baseX 100, the actor
        // stops when centerX reaches 140 or 60.
        if (Math.abs(baseX - centerX) >= range) {
            stop();
        }
        return result;
    }

    /**
     * Direction 0 is played with false and any other direction with true, and the value is kept in
     * lastDirection.
     */
    public final void setDirection(byte direction) {
        lastDirection = direction;
        if (lastDirection == 0) {
            play(direction, false);
            return;
        }
        play(direction, true);
    }

    /**
     * Only targets that report canAct receive a collision. A relativeBearing of 1 also shakes the
     * scene, but the collision sent is the same either way: code 2 against monsters and code 0
     * against the player, always attributed to the owner.
     */
    public final void onHit(Sprite sprite, int relativeBearing) {
        if (owner instanceof PlayerCharacter) {
            if (sprite instanceof Monster2) {
                Monster2 monster = (Monster2) sprite;
                if (monster.canAct()) {
                    Collision collision;
                    if (relativeBearing == 1) {
                        InputState.getInstance().scene.shake(0, 1);
                        collision = new Collision((short) 2, null, owner);
                    } else {
                        collision = new Collision((short) 2, null, owner);
                    }
                    sprite.collide(collision);
                    if (owner instanceof PlayerCharacter) {
                        PlayerCharacter playerCharacter = (PlayerCharacter) owner;
                        // A successful hit by a player-owned actor starts the player's combo.
                        playerCharacter.startCombo();
                    }
                }
            }
        } else if (sprite instanceof PlayerCharacter) {
            PlayerCharacter player = (PlayerCharacter) sprite;
            if (player.canAct()) {
                Collision collision;
                if (relativeBearing == 1) {
                    InputState.getInstance().scene.shake(0, 1);
                    collision = new Collision((short) 0, null, owner);
                } else {
                    collision = new Collision((short) 0, null, owner);
                }
                sprite.collide(collision);
            }
        }
    }
}
