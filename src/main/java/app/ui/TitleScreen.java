/*
 * Runs the title menu. enter loads the images, two animated panel sprites and three sub-screens,
 * and reports load progress. loop drives a three-stage machine: stage 0 blinks a prompt until a
 * key or a touch, stage 1 slides panel A and then panel B into place with a short bounce, and
 * stage 2 is a six-entry carousel. Starting or continuing a game calls exit, runs a GameScene
 * until show returns, then calls enter to rebuild everything. Each carousel move plays a one-shot
 * animation on both panels, and menu input waits until panel A's animation ends.
 */
package app.ui;

import app.splash.Screen;
import game.scene.GameScene;
import game.sprite.LabelSprite;
import game.sprite2.Animation;
import main.GameCanvas;
import main.InputState;
import main.MainMidlet;
import main.SaveStorage;
import main.EventTrigger;
import ui2.MessageBox;
import ui2.OutlineText;
import ui2.UiDrawer;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends Screen {
    private Image backgroundImage;
    private Image centerLabels;
    private Image sideLabels;
    private LabelSprite panelA;
    private LabelSprite panelB;
    /**
     * Carousel entry from 0 to 5, handled by the switch as new game, continue, sound, help,
     * credits and quit. It wraps at both ends.
     */
    private byte selectedIndex;
    private HelpScreen helpScreen;
    private CreditsScreen creditsScreen;
    private SoundScreen soundScreen;
    /**
     * 0 is the blinking prompt, 1 is the panels sliding in and 2 is the menu; each enter sets it
     * back to 0.
     */
    private byte state = 0;
    /**
     * True while the one-shot animation from startTransition plays; menu input is skipped and the
     * label buttons are hidden until it clears.
     */
    private boolean transitioning;
    /**
     * These values are added to the first paint argument of each panel. They start negative in
     * enter and stage 1 raises them to 0.
     */
    private int offsetA = 0;
    private int offsetB = 0;
    /**
     * Landing overshoot: it is set to 5 on the frame a panel lands, -4 on the next frame, then 0.
     */
    private int bounceA = 0;
    private int bounceB = 0;
    /**
     * Adds up the frame times; once it passes 500 the prompt toggles and the timer restarts at 0,
     * dropping any remainder.
     */
    private int blinkTimer = 0;
    private boolean blinkOn;
    private MessageBox messageBox;

    public TitleScreen(InputState input) {
        super(input);
    }

    public final void enter() {
        super.enter();
        UiDrawer.loadResources();
        try {
            backgroundImage = Image.createImage("/GameUIRes/fm/mainbg.png");
            game.showProgress((byte) 45);
            centerLabels = Image.createImage("/GameUIRes/fm/font1.png");
            sideLabels = Image.createImage("/GameUIRes/fm/font2.png");
            game.showProgress((byte) 50);
            panelA = new LabelSprite((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 240, (short) 320, (short) 0);
            panelA.setSequence(Animation.load("/GameUIRes/fm/0.sprite", Image.createImage("/GameUIRes/fm/0.png")));
            panelB = new LabelSprite((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 240, (short) 320, (short) 0);
            panelB.setSequence(Animation.load("/GameUIRes/fm/1.sprite", Image.createImage("/GameUIRes/fm/1.png")));
            game.showProgress((byte) 55);
            game.showProgress((byte) 60);
            soundScreen = new SoundScreen(game);
            soundScreen.enter();
            game.showProgress((byte) 70);
            helpScreen = new HelpScreen(game);
            helpScreen.enter();
            game.showProgress((byte) 80);
            creditsScreen = new CreditsScreen(game);
            creditsScreen.enter();
            game.showProgress((byte) 90);
            game.showProgress((byte) 100);
            messageBox = new MessageBox(40, 100, 160, 80);
            // Each panel starts out by its first frame's height (bottom minus top). Panel B starts
            // a further 50 out.
            offsetA = -(panelA.getSequence().getFrame(0, 0).getBottom() - panelA.getSequence().getFrame(0, 0).getTop());
            offsetB = -(panelB.getSequence().getFrame(0, 0).getBottom() - panelB.getSequence().getFrame(0, 0).getTop()) - 50;
            state = 0;
        } catch (IOException e) {
            // a missing resource leaves the screen partly loaded
        }
    }

    /**
     * Drops the images and releases the sub-screens, sprites and message box. loop relies on enter
     * building all of them again after a game ends.
     */
    public final void exit() {
        super.exit();
        backgroundImage = null;
        centerLabels = null;
        sideLabels = null;
        soundScreen.exit();
        soundScreen = null;
        helpScreen.exit();
        helpScreen = null;
        creditsScreen.exit();
        creditsScreen = null;
        panelB.release();
        panelB = null;
        panelA.release();
        panelA = null;
        messageBox.release();
        messageBox = null;
    }

    public final void loop() {
        // With a save present the carousel starts on continue; otherwise it keeps its last index,
        // which is 0 on first use.
        if (!SaveStorage.isSaveEmpty()) {
            selectedIndex = 1;
        }
        boolean running = true;
        while (running) {
            int dt = beginFrame();
            game.endFrame();
            if (state == 0) {
                blinkTimer += dt;
                if (blinkTimer > 500) {
                    blinkOn = !blinkOn;
                    blinkTimer = 0;
                }
                if (InputState.wasKeyPressed(-1) || isTouchInRect(0, 0, 240, 320)) {
                    state = 1;
                }
            } else if (state == 1) {
                // Moves each bounce one step along 5, -4, 0 before this frame's landing check can
                // set it back to 5.
                if (bounceA == 5) {
                    bounceA = -4;
                } else {
                    bounceA = 0;
                }
                if (bounceB == 5) {
                    bounceB = -4;
                } else {
                    bounceB = 0;
                }
                // Panel A moves 20 per frame and panel B moves only once A is at 0. For a height
                // of 50, A goes -50, -30, -10 and then clamps to 0 with bounce 5. A height of 60
                // reaches 0 exactly and gets no bounce.
                if (offsetA < 0) {
                    offsetA += 20;
                    if (offsetA > 0) {
                        offsetA = 0;
                        bounceA = 5;
                    }
                } else {
                    offsetA = 0;
                    if (offsetB < 0) {
                        offsetB += 20;
                        if (offsetB > 0) {
                            offsetB = 0;
                            bounceB = 5;
                        }
                    } else if (bounceB == 0) {
                        offsetB = 0;
                        state = 2;
                        startTransition();
                    }
                }
            } else if (!transitioning) {
                // Touching the centre label slot, one frame of the centre strip at 94,260, works
                // like the confirm key.
                if (InputState.wasKeyPressed(262657) || isTouchInRect(94, 260, centerLabels.getWidth(), centerLabels.getHeight() / 6)) {
                    switch (selectedIndex) {
                        case 0:
                            // With a save present a new game asks first. Both paths reset the
                            // event flags and start map 0, sub-map 1.
                            if (!SaveStorage.isSaveEmpty()) {
                                if (confirm("Trò chơi đã lưu, bạn muốn chơi lại từ đầu chứ?")) {
                                    EventTrigger.resetEventFlags();
                                    // exit frees the title before the scene runs, and the enter
                                    // after show rebuilds it with state 0, so the prompt shows
                                    // again.
                                    exit();
                                    game.scene = new GameScene(game);
                                    game.scene.setMapId((byte) 0);
                                    game.scene.setMapSubId((byte) 1);
                                    game.scene.show();
                                    game.scene = null;
                                    enter();
                                }
                            } else {
                                EventTrigger.resetEventFlags();
                                exit();
                                game.scene = new GameScene(game);
                                game.scene.setMapId((byte) 0);
                                game.scene.setMapSubId((byte) 1);
                                game.scene.show();
                                game.scene = null;
                                enter();
                            }
                            break;
                        case 1:
                            if (!SaveStorage.isSaveEmpty()) {
                                if (confirm("Bạn muốn chơi tiếp chứ?")) {
                                    exit();
                                    game.scene = new GameScene(game);
                                    game.scene.setMapId((byte) 0);
                                    game.scene.setMapSubId((byte) 1);
                                    // Continue uses the same map as a new game but sets
                                    // loadPending and keeps the event flags.
                                    game.scene.loadPending = true;
                                    game.scene.show();
                                    game.scene = null;
                                    enter();
                                }
                            } else {
                                // With no save, a nested loop shows the message box. The confirm
                                // key closes it only after isSettled is true, so a press that
                                // comes earlier is ignored.
                                messageBox.setText("Không có lưu trữ!");
                                boolean msgRunning = true;
                                while (msgRunning) {
                                    game.endFrame();
                                    int mdt = beginFrame();
                                    if (InputState.wasKeyPressed(262657) && messageBox.isSettled()) {
                                        msgRunning = false;
                                    }
                                    drawFrame(graphics);
                                    messageBox.scroll(mdt);
                                    messageBox.paint(graphics);
                                    endFrame();
                                }
                                GameCanvas.instance.resetTimer();
                                resetInput();
                            }
                            break;
                        case 2:
                            // The sub-screens were already entered in enter, so loop only shows
                            // them until they close.
                            soundScreen.loop();
                            break;
                        case 3:
                            helpScreen.loop();
                            break;
                        case 4:
                            creditsScreen.loop();
                            break;
                        case 5:
                            // Quit releases the display, destroys the app and ends this loop.
                            GameCanvas.releaseDisplay();
                            MainMidlet.instance.destroyApp(true);
                            running = false;
                            break;
                    }
                } else if (InputState.wasKeyPressed(16448)
                        || isTouchInRect(79, 234, sideLabels.getWidth(), sideLabels.getHeight() / 6)) {
                    startTransition();
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 5;
                    }
                } else if (InputState.wasKeyPressed(36864) || isTouchInRect(88, 292, sideLabels.getWidth(), sideLabels.getHeight() / 6)) {
                    startTransition();
                    ++selectedIndex;
                    if (selectedIndex >= 6) {
                        selectedIndex = 0;
                    }
                }
            }
            // Every stage draws after its input is handled, so a change shows on the same frame.
            drawFrame(graphics);
            endFrame();
            // Both panels advance after the frame is shown. Only panel A's end is checked: both
            // panels then go back to looping animation 0, and menu input resumes.
            if (transitioning) {
                panelB.tick(dt);
                panelA.tick(dt);
                if (panelA.isFinished()) {
                    panelA.play(0, true);
                    panelB.play(0, true);
                    transitioning = false;
                }
            }
        }
    }

    /**
     * Draws the background, then either the blinking prompt or the panels: B behind, the three
     * labels, and A on top.
     */
    private void drawFrame(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (state == 0) {
            if (blinkOn) {
                OutlineText.drawOutlinedString(g, "Ấn phím bất kỳ để tiếp tục!", 255 | 255 << 8 | 255 << 16, 0, 120, 280, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            panelB.paint(g, 65 + offsetB + bounceB, 320);
            if (!transitioning && state != 1) {
                // The neighbours wrap: with index 0 the upper slot shows entry 5 and the lower
                // shows 1; with index 5 the lower shows 0.
                drawButton(selectedIndex - 1 < 0 ? 5 : selectedIndex - 1, 79, 234, 1);
                drawButton(selectedIndex, 94, 260, 0);
                drawButton(selectedIndex + 1 >= 6 ? 0 : selectedIndex + 1, 88, 292, 1);
            }
            panelA.paint(g, offsetA + bounceA, 320);
        }
    }

    /**
     * Plays animation 1 once on both panels; loop puts them back on animation 0 when panel A
     * finishes.
     */
    private void startTransition() {
        transitioning = true;
        panelB.play(1, false);
        panelA.play(1, false);
    }

    /**
     * Each label image is a vertical strip of six equal frames. Clipping to one frame and shifting
     * the image up by index frames shows entry index. For example, a 120-high strip has 20-high
     * frames, so index 2 draws at y minus 40. The clip is then reset to the full 240 by 320.
     */
    private void drawButton(int index, int x, int y, int mode) {
        Image img = mode == 0 ? centerLabels : sideLabels;
        int width = img.getWidth();
        int frameHeight = img.getHeight() / 6;
        graphics.setClip(x, y, width, frameHeight);
        graphics.drawImage(img, x, y - index * frameHeight, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Uses the same drawing as loop, but on the Graphics it is given rather than the screen's own
     * graphics field.
     */
    public final void paint(Graphics g) {
        drawFrame(g);
    }

    /**
     * Blocks in its own frame loop over the title drawing. The confirm key or a touch at 64,162
     * returns true, and key 2 or a touch at 144,162 returns false. resetInput runs before the
     * result is returned.
     */
    private boolean confirm(String message) {
        boolean result = false;
        boolean running = true;
        while (running) {
            beginFrame();
            game.endFrame();
            if (InputState.wasKeyPressed(262657) || isTouchInRect(64, 162, 40, 20)) {
                result = true;
                running = false;
            } else if (InputState.wasKeyPressed(2) || isTouchInRect(144, 162, 40, 20)) {
                result = false;
                running = false;
            }
            drawFrame(graphics);
            UiDrawer.drawBarBackground(graphics, 60, 80, 120);
            UiDrawer.drawActionButtons(graphics, 64, 182, 112, UiDrawer.actionLabels);
            graphics.setColor(16777215);
            InputState.drawWrappedText(graphics, message, 65, 100, 110, OutlineText.fontHeight, 1, true);
            endFrame();
        }
        resetInput();
        return result;
    }
}
