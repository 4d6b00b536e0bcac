/*
 * Carries one item type's data (kind, type id, title, value, info, cost) and also acts as a world
 * sprite that falls, bounces and can be picked up. tick moves it while the scene has no pending
 * delay and is not holding, resolving collisions against other sprites in its layer, and for a
 * dropped item counts time toward blinking and then setSelectable. setPosition starts the drop
 * bounce and builds the tip label.
 */
package entity;

import game.scene.GameScene;
import data.GameDatabase;
import game.sprite2.Animation;
import game.collision.Collision;
import game.sprite.BoxSprite;
import game.sprite.LabelSprite;
import game.sprite.Sprite;
import main.GameActor;
import main.PlayerCharacter;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Item	extends BoxSprite
{
	byte kind;
	short typeId;
	String title;
	short value;
	String info;
	int cost;
	private boolean bouncing = true;
	private short bounceOffset = 0;
	private short bounceSpeed = 0;
	private boolean falling = false;
	private int timer = 0;
	private boolean shown;
	private int blinkTimer = 0;
	boolean disposable = false;
	private boolean dropped = false;
	private LabelSprite tipsView;

	public Item(byte mode, boolean solid, short originX, short originY, short originZ, short width, short height, short depth)
	{
		super(mode, solid, originX, originY, originZ, width, height, depth);
	}

	/**
	 * Fixed 10 by 5 box at the origin, and falling is set so tick applies its speed growth.
	 */
	public Item(byte kind, short typeId, String title, short value, String info, int cost)
	{
		super((byte)0, true, (short)0, (short)0, (short)0, (short)10, (short)5, (short)0);

		this.kind = kind;
		this.typeId = typeId;
		this.title = title;
		this.value = value;
		this.info = info;
		this.cost = cost;

		falling = true;
		solid = true;
		shown = true;
	}

	/**
	 * For a dropped item this restarts the bounce: speed -5 grows by 2 per tick while falling, so
	 * it moves up 3, up 1, then down 1, 3 and onward until it lands. The tip label is rebuilt from
	 * its image and animation on every call.
	 */
	public final void setPosition(short x, short y)
	{
		setOrigin(x, y, depth);

		shown = true;
		if (dropped)
		{
			bouncing = true;
			bounceOffset = 2;
			bounceSpeed = -5;
			timer = 0;
			shown = true;
			blinkTimer = 0;
		}
		if (tipsView != null)
		{
			tipsView.release();
		}
		tipsView = new LabelSprite((byte)0, true, (short)0, (short)0, (short)0, (short)240, (short)320, (short)0);
		Image tipsImage = null;
		try
		{
			tipsImage = Image.createImage("/Item/itemTips.png");
		}
		catch (IOException e) {}
		Animation tipsAni = Animation.load("/Item/itemTips.sprite", tipsImage);
		tipsView.setSequence(tipsAni);
		tipsView.play(0, true);
	}

	public void release()
	{
		super.release();
		if (tipsView != null)
		{
			tipsView.release();
			tipsView = null;
		}
	}

	public final void setDropped(boolean dropped)
	{
		this.dropped = dropped;
	}

	/**
	 * The player is offered a database item of the same type id, not this sprite; PassiveItems
	 * also need canObtain, and only success calls setSelectable(true).
	 */
	public final void onPlayerTouch(PlayerCharacter player)
	{
		if ((this instanceof PassiveItem))
		{
			if ((player.canObtain(typeId)) && (player.tryAddItem(GameDatabase.getInstance().getItem(typeId)))) {
				setSelectable(true);
			}
		}
		else {
			if (player.tryAddItem(GameDatabase.getInstance().getItem(typeId))) {
				setSelectable(true);
			}
		}
	}

	public boolean useBy(GameActor actor) {
		return false;
	}

	public final boolean tick(int elapsed)
	{
		boolean update = super.tick(elapsed);

		if (tipsView != null) {
			tipsView.tick(elapsed);
		}
		if ((GameScene.refreshData().getPendingDelay() <= 0) && (!GameScene.refreshData().isHolding()))
		{
			short dy = 0;
			short dx = 0;

			// Horizontal drift is bounceOffset while bouncing; after that the offset is reset to
			// 0.
			dx = (short)(dx + (this.bouncing ? this.bounceOffset : (this.bounceOffset = 0)));

			// falling speed grows each tick
			if (this.falling) {
				this.bounceSpeed = ((short)(this.bounceSpeed + 2));
			}
			dy = (short)(dy + this.bounceSpeed);
			Sprite[] sprites = this.getLayer().getSprites();
			// The array ends at its first null; each other non-solid sprite can shorten the move.
			for (int i = 0; (i < sprites.length) && (sprites[i] != null); i++)
			{
				if ((sprites[i].equals(this)) || (sprites[i].isSolid())) {
					continue;
				}
				short ndx = 0;short ndy = 0;
				if (dx != 0) {
					ndx = Collision.resolveHorizontal(this, sprites[i], dx);
				}
				if (dy != 0) {
					ndy = Collision.resolveVertical(this, sprites[i], dy);
				}
				if (Math.abs(ndx) < Math.abs(dx)) {
					dx = ndx;
				}
				if (Math.abs(ndy) < Math.abs(dy)) {
					// landed on something: stop moving
					if ((ndy >= 0) && (dy >= 0))
					{
						this.bouncing = false;
						this.bounceOffset = 0;
						this.bounceSpeed = 0;
					}
					// Hitting something while rising cancels the upward speed, so the fall
					// restarts from 0.
					if ((ndy < 0) && (dy < 0)) {
						this.bounceSpeed = ((short)(this.bounceSpeed - this.bounceSpeed));
					}
					dy = ndy;
				}
			}

			this.setOrigin((short)(this.centerX + dx), (short)(this.centerY + dy), this.depth);
		}

		if (dropped)
		{
			timer += elapsed;

			// blink after 10 seconds, vanish after 12
			if (timer >= 10000)
			{
				blinkTimer += elapsed;
				// Visibility flips every 100 ms, and paint skips hidden frames.
				if (blinkTimer >= 100)
				{
					shown = (!shown);
					blinkTimer = 0;
				}
				if (timer >= 12000)
				{
					setSelectable(true);

					// With timer back at 0, blinking stops until another 10 s pass.
					timer = 0;
				}
			}
		}
		return update;
	}

	public void paint(Graphics g, int originX, int originY)
	{
		if (shown)
		{
			super.paint(g, originX, originY);
			if (tipsView != null) {
				tipsView.paint(g, originX, originY);
			}
		}
	}

	public final boolean isDisposable()
	{
		return disposable;
	}

	public final short getTypeId()
	{
		return typeId;
	}

	public final String getTitle()
	{
		return title;
	}

	public final String getInfo()
	{
		return info;
	}

	public final int getCost()
	{
		return cost;
	}

	public final byte getSubType()
	{
		return kind;
	}

	public String toString()
	{
		return new StringBuffer().append(title).append(":").append(info).toString();
	}

	/**
	 * Delegates to useBy, which returns false here unless overridden.
	 */
	public boolean canInteract(GameActor actor) {
		return useBy(actor);
	}

	/**
	 * Draws shifted 8 pixels right and down.
	 */
	public void paint2(Graphics g, int originX, int originY) {
		paint(g, originX + 8, originY + 8);
	}
}
