package main;

import game.collision.Collision;
import game.sprite.Sprite;

public final class ChaserActor extends Minion {

    private byte mode2;
    private short range;

    public ChaserActor(GameActor owner, boolean flag, boolean selectable, short maxRange) {
        super(owner, false, selectable);
        this.owner = owner;
        dirty = false;
        this.loop = selectable;
        range = maxRange;
        setGroup((byte) 4);
    }

    @Override
    public final boolean tick(int adt) {
        checkHits();
        boolean result = super.tick(adt);
        if (Math.abs(baseX - centerX) >= range) {
            stop();
        }
        return result;
    }

    public final void setDirection(byte direction) {
        mode2 = direction;
        if (mode2 == 0) {
            play(direction, false);
            return;
        }
        play(direction, true);
    }

    public final void onHit(Sprite sprite, int relativeBearing) {
        if (owner instanceof PlayerCharacter) {
            if (sprite instanceof Monster2) {
                Monster2 monster;
		monster = (Monster2) sprite;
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
                        PlayerCharacter playerCharacter;
			playerCharacter = (PlayerCharacter) owner;
                        playerCharacter.startCombo();
                    }
                }
            }
        } else if (sprite instanceof PlayerCharacter) {
            PlayerCharacter player;
	    player = (PlayerCharacter) sprite;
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
