/*
 * Declares an interaction check against a GameActor and a paint2 drawing call.
 */
package main;

import javax.microedition.lcdui.Graphics;

public interface Interactive {
	public boolean canInteract(GameActor user);
	public void paint2(Graphics g, int x, int y);
}
