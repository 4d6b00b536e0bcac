/*
 * A Minion in group 10 whose setDirection plays clip baseIndex + direction * 10, looping for every
 * direction except 1 and 3.
 */
package main;

public final class DirectionalActor extends Minion {
	int baseIndex;

	public DirectionalActor(GameActor parent, boolean solid, boolean underlay) {
		super(parent, false, true);

		setGroup((byte) 10);
	}

	public final void setDirection(byte direction) {
		this.direction = direction;
		boolean loop = (this.direction == 1) || (this.direction == 3) ? false
				: true;
		play(baseIndex + this.direction * 10, loop);
	}

	public final boolean tick(int delta) {
		return super.tick(delta);
	}
}
