/*
 * Shows a text banner along the bottom of the screen with a small animated page marker, and blocks
 * until the player has paged through the text. enter builds the banner and the marker sprite, loop
 * adds the banner to the painter and runs frames until the text is finished, and exit releases
 * both.
 */
package game.scene;

import ui2.OutlineText;
import ui2.PageDots;
import ui2.TitleBanner;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import game.sprite2.Animation;
import game.sprite.LabelSprite;
import app.splash.Screen;
import main.InputState;

public final class SlideScreen extends Screen
{
    public TitleBanner panel;
    private PageDots pageDots;
    
    public SlideScreen(final InputState game) {
        super(game);
    }
    
    @Override
    public final void enter() {
        super.enter();
        try {
            (this.panel = new TitleBanner(0, 240, 240, 80)).show(null);
            this.panel.setTitle("", "");
            // Line width in characters is the 240-pixel width divided by the character width, less
            // 4; line height is the font height.
            this.panel.setFormat((byte)(240 / OutlineText.charWidth - 4), OutlineText.fontHeight);
            final LabelSprite sprite = new LabelSprite((byte)0, true, (short)0, (short)0, (short)0, (short)0, (short)0, (short)0);
            sprite.setSequence(Animation.load("/GameUIRes/1.sprite", Image.createImage("/GameUIRes/1.png")));
            (this.pageDots = new PageDots(210, 300, 20, 20)).setView(sprite);
            this.pageDots.activate(8, true);
            this.pageDots.count = 1;
        }
        catch (IOException ex) {}
    }
    
    @Override
    public final void exit() {
        super.exit();
        this.panel.release();
        this.panel = null;
        this.pageDots.release();
        this.pageDots = null;
    }
    
    @Override
    public final void loop() {
        // Re-arms the marker at the start of each run, the same way enter set it up.
        this.pageDots.activate(8, true);
        this.pageDots.count = 1;
        this.painter.add(this.panel);
        int elapsed;
        do {
            elapsed = this.beginFrame();
            this.game.endFrame();
            // Input is ignored until the banner is fully revealed. After that, confirm or a tap
            // either advances the text or, once the text is finished, removes the banner and
            // returns.
            if (this.panel.isRevealed() && (InputState.wasKeyPressed(262657) || this.isScreenTapped())) {
                if (this.panel.isFinished()) {
                    this.resetInput();
                    this.painter.remove(this.panel);
                    this.resetInput();
                    return;
                }
                this.panel.advance();
            }
            this.game.getScene().paintWorld();
            this.game.getScene().paintHud(elapsed);
            // The marker is drawn only while the banner is revealed.
            if (this.panel.isRevealed()) {
                this.pageDots.paint(this.graphics);
            }
            this.endFrame();
        } while (true);
    }
}
