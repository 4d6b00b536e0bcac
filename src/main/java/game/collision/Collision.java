/*
 * Axis-aligned box tests for sprites. overlaps checks inclusive rectangle intersection, and
 * resolveHorizontal and resolveVertical shorten a proposed move step so that a sprite stops flush
 * against another.
 */
package game.collision;

import game.sprite.Sprite;

public class Collision
{
	// fields
	private short step;
	private Sprite sprite;

	public Collision()
	{
	}

	public static boolean overlaps(int leftA, int topA, int widthA, int heightA, int leftB, int topB, int widthB, int heightB)
	{
		// Edges are inclusive: with leftA 0 and widthA 10 the right edge is 9, so a box B starting
		// at 10 does not overlap but one starting at 9 does.
		if(leftA + widthA - 1 >= leftB && topA + heightA - 1 >= topB && leftB + widthB - 1 >= leftA && topB + heightB - 1 >= topA)
			return true;

		return false;
	}

	public static boolean collides(Sprite a, Sprite b)
	{
		return overlaps(a.getLeft(), a.getTop(), a.getWidth(), a.getHeight(), b.getLeft(), b.getTop(), b.getWidth(), b.getHeight());
	}

	/**
	 * Example: a at left 0 with width 10, b at left 15, step 8 gives 15 - 0 - 10 = 5, so a's right
	 * edge ends at 14, touching b.
	 */
	public static short resolveHorizontal(Sprite a, Sprite b, short step)
	{
		if(overlaps(a.getLeft() + step, a.getTop(), a.getWidth(), a.getHeight(), b.getLeft(), b.getTop(), b.getWidth(), b.getHeight()))
		{
			// A dirty b lets the whole step through when a is visible or a's bottom lies below b's
			// top.
			if(b.isDirty() && (a.visible || a.getTop() + a.getHeight() > b.getTop()))
				return step;
			else if(step > 0)
				return (short)(b.getLeft() - a.getLeft() - a.getWidth());
			else if(step < 0)
				return (short)(b.getLeft() + b.getWidth() - a.getLeft());
			else if(a.getLeft() < b.getLeft())
				return (short)(b.getLeft() - a.getLeft() - a.getWidth());
			else if(a.getLeft() + a.getWidth() > b.getLeft() + b.getWidth())
				return (short)(b.getLeft() + b.getWidth() - a.getLeft());
			else
				return step;
		}
		else
			return step;
	}

	/**
	 * Works like resolveHorizontal on the y axis, but a zero step that still overlaps pushes a
	 * down to b's bottom edge.
	 */
	public static short resolveVertical(Sprite a, Sprite b, short step)
	{
		if(overlaps(a.getLeft(), a.getTop() + step, a.getWidth(), a.getHeight(), b.getLeft(), b.getTop(), b.getWidth(), b.getHeight()))
		{
			if(b.isDirty() && (a.visible || a.getTop() + a.getHeight() > b.getTop()))
				return step;
			else if(step > 0)
				return (short)(b.getTop() - a.getTop() - a.getHeight());
			else
				return (short)(b.getTop() + b.getHeight() - a.getTop());
		}
		else        
			return step;
	}

	public Collision(short step, Sprite background, Sprite actor)
	{
		this.step = step;
		this.sprite = actor;
	}

	// methods

	public short getStep()
	{
		return step;
	}

	public Sprite getSprite()
	{
		return sprite;
	}
}
