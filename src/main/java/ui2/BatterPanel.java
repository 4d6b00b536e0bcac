/*
 * Shows a combo indicator: while the player's comboTimer is positive a bottom strip slides in from
 * the right, then a label image, a countdown bar and digit sprites appear in stages, and the strip
 * slides back out once the timer reaches zero. scroll advances this animation once per update, and
 * paint reads the same scrollOffset and timer to draw only the stages reached so far.
 */
package ui2;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.sprite.LabelSprite;
import main.PlayerCharacter;
import main.SpriteBank;

public final class BatterPanel extends Widget implements Scrollable {
	PlayerCharacter player;
	LabelSprite[] digitSprites;
	private ImageView fontSprite, bottomSprite;
	private ProgressBar boxSprite;
	int combo, digitCount = 0, timer;
	private int scrollOffset = 0, targetX = 0;
	boolean active = false;

	/**
	 * The position and size arguments are ignored and the panel always uses fixed coordinates;
	 * kind 72 makes ComponentList drive it through scroll.
	 */
	public BatterPanel(int x, int y, int w, int h, PlayerCharacter player) {
		super(235, 106, 100, 100);
		this.combo = 0;
		this.timer = 0;
		this.kind = 72;
		this.player = player;
		// If any image fails to load, the exception is swallowed and the sprites not yet created
		// stay null.
		try {
			Image bottomImg, fontImg;
			fontImg = Image.createImage("/GameUIRes/Batter/font.png");
			fontSprite = new ImageView(235 - fontImg.getWidth(), 106 - (fontImg.getHeight() << 1), fontImg.getWidth(), fontImg.getHeight());
			fontSprite.image = fontImg;

			bottomImg = Image.createImage("/GameUIRes/Batter/bottom.png");
			targetX = 282;
			bottomSprite = new ImageView(targetX, 106 - (bottomImg.getHeight() * 3) + 5, bottomImg.getWidth(),
					bottomImg.getHeight());
			bottomSprite.image = bottomImg;

			Image boxImg1 = Image.createImage("/GameUIRes/Batter/box1.png");
			Image boxImg2 = Image.createImage("/GameUIRes/Batter/box2.png");
			boxSprite = new ProgressBar(235 - boxImg1.getWidth(), 106 - boxImg1.getHeight() * 5, boxImg1.getWidth(),
					boxImg1.getHeight());
			boxSprite.setBackground(boxImg1, 0xFFFFFFFF);
			boxSprite.fillImage = boxImg2;
			refreshBoxes();

			digitSprites = new LabelSprite[4];
			for (int i = 0; i < 4; i++) {
				digitSprites[i] = new LabelSprite((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0,
						(short) 0);
				digitSprites[i].setFrameRange((byte) 0, (byte) 0);
				digitSprites[i].setSequence(SpriteBank.getEffectSprite((byte) 0, (byte) 0));
				digitSprites[i].play(0, false);
				// Digits are laid out right to left, 23 pixels apart, e.g. index 0 at x 222 and
				// index 1 at x 199.
				digitSprites[i].setPosition(235 - (i + 1) * 23 + 10, 106);
			}
		} catch (IOException e) {
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		bottomSprite.paint(g);
		// The label needs the strip fully slid in and more than two settled updates; the bar and
		// digits need more than six.
		if (player.comboTimer > 0 && scrollOffset <= -bottomSprite.width && timer > 2) {
			fontSprite.paint(g);
			if (timer > 6) {
				boxSprite.paint(g);
				for (int i = 0; i < digitCount; i++)
					digitSprites[i].paintLabel(g);
			}
		}
	}

	public final void scroll(int time) {
		if (player.comboTimer > 0) {
			// Each call moves the strip 40 pixels left until the offset passes its width, e.g. a
			// 100-pixel strip takes three calls (-40, -80, -120) before timer starts counting.
			if (scrollOffset > -bottomSprite.width) {
				scrollOffset -= 40;
				bottomSprite.setPosition(targetX + scrollOffset, bottomSprite.top);
			} else {
				timer += 1;
				if (timer > 7)
					for (int i = 0; i < digitCount; i++)
						digitSprites[i].tick(time);
			}
			refreshBoxes();
		} else {
			active = false;
			// Slides back 40 pixels per call until the offset is no longer negative.
			if (scrollOffset < 0) {
				scrollOffset += 40;
				bottomSprite.setPosition(targetX + scrollOffset, bottomSprite.top);
			}
		}
	}

	public final void release() {
		for (int i = 0; i < 4; i++) {
			digitSprites[i].release();
			digitSprites[i] = null;
		}
		digitSprites = null;
	}

	public final void refreshBoxes() {
		// The bar fills in proportion to the remaining combo time out of 1500.
		boxSprite.total = 1500;
		boxSprite.progress = player.comboTimer;
	}
}
