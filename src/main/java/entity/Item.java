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
	short rank;
	String info;
	int cost;
	private boolean bouncing = true;
	private short bounceOffset = 0;
	private short bounceSpeed = 0;
	private boolean hovering = false;
	private int timer = 0;
	private boolean visible2;
	private int blinkTimer = 0;
	boolean selected = false;
	private boolean showing = false;
	private LabelSprite tipsView;

	public Item(byte collisionMask, boolean solid, short x, short y, short w, short h, short z, short originY)
	{
		super(collisionMask, solid, x, y, w, h, z, originY);
	}

	public Item(byte group, short type, String name, short index, String description, int cost)
	{
		super((byte)0, true, (short)0, (short)0, (short)0, (short)10, (short)5, (short)0);

		this.kind = group;
		this.typeId = type;
		this.title = name;
		this.rank = index;
		this.info = description;
		this.cost = cost;

		hovering = true;
		solid = true;
		visible2 = true;
	}

	public final void setPosition(short x, short y)
	{
		setOrigin(x, y, depth);

		visible2 = true;
		if (showing)
		{
			bouncing = true;
			bounceOffset = 2;
			bounceSpeed = -5;
			timer = 0;
			visible2 = true;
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
		Animation tipsAni;
		tipsAni = Animation.load("/Item/itemTips.sprite", tipsImage);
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

	public final void setDropped(boolean show)
	{
		showing = show;
	}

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

	public boolean isUsableBy(GameActor actor) {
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
			Item foo = this;

			short dy = 0;
			short dx2 = 0;

			dx2 = (short)(dx2 + (foo.bouncing ? foo.bounceOffset : (foo.bounceOffset = 0)));

			// falling speed grows each tick
			if (foo.hovering) {
				foo.bounceSpeed = ((short)(foo.bounceSpeed + 2));
			}
			dy = (short)(dy + foo.bounceSpeed);
			Sprite[] sprites = foo.getLayer().getSprites();
			for (int i = 0; (i < sprites.length) && (sprites[i] != null); i++)
			{
				if ((sprites[i].equals(foo)) || (sprites[i].isSolid())) {
					continue;
				}
				short ndx = 0;short ndy = 0;
				if (dx2 != 0) {
					ndx = Collision.resolveHorizontal(foo, sprites[i], dx2);
				}
				if (dy != 0) {
					ndy = Collision.resolveVertical(foo, sprites[i], dy);
				}
				if (Math.abs(ndx) < Math.abs(dx2)) {
					dx2 = ndx;
				}
				if (Math.abs(ndy) < Math.abs(dy)) {
					// landed on something: stop moving
					if ((ndy >= 0) && (dy >= 0))
					{
						foo.bouncing = false;
						foo.bounceOffset = 0;
						foo.bounceSpeed = 0;
					}
					if ((ndy < 0) && (dy < 0)) {
						foo.bounceSpeed = ((short)(foo.bounceSpeed - foo.bounceSpeed));
					}
					dy = ndy;
				}
			}

			foo.setOrigin((short)(foo.centerX + dx2), (short)(foo.centerY + dy), foo.depth);
		}

		if (showing)
		{
			timer += elapsed;

			// blink after 10 seconds, vanish after 12
			if (timer >= 10000)
			{
				blinkTimer += elapsed;
				if (blinkTimer >= 100)
				{
					visible2 = (!visible2);
					blinkTimer = 0;
				}
				if (timer >= 12000)
				{
					setSelectable(true);

					timer = 0;
				}
			}
		}
		return update;
	}

	public void paint(Graphics g, int originX, int originY)
	{
		if (visible2)
		{
			super.paint(g, originX, originY);
			if (tipsView != null) {
				tipsView.paint(g, originX, originY);
			}
		}
	}

	public final boolean isSelected()
	{
		return selected;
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

	public boolean canInteract(GameActor actor) {
		return isUsableBy(actor);
	}

	public void paint2(Graphics g, int originX, int originY) {
		paint(g, originX + 8, originY + 8);
	}
}
