/*
 * Holds an x and y offset, both zeroed when constructed.
 */
package game.collision;

public final class Offset
{
	// fields
	private short offsetX;
	private short offsetY;

	public Offset()
	{
		offsetX = 0;
		offsetY = 0;
	}
}
