package main;

import javax.microedition.lcdui.Graphics;

public interface Interactive {
	public boolean canInteract(GameActor an);
	public void paint2(Graphics g, int colOff, int rowOff);
}
