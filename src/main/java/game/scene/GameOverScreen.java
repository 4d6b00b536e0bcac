/*
 * Shows a timed game-over banner. enter builds a coloured panel and a centred label. loop adds
 * both to the painter and runs frames until the summed frame deltas pass 2000, then removes them
 * and clears the scene's running2 flag. When music is enabled, it then stops the music and calls
 * play(0, true). exit releases both widgets, so enter must run first.
 */
package game.scene;

import app.splash.Screen;
import main.InputState;
import sound2.MusicManager;
import ui2.ColorBox;
import ui2.OutlineText;
import ui2.TextLabel;

public final class GameOverScreen extends Screen {

    private ColorBox panel;
    private TextLabel label;
    private int elapsed;
    private GameScene scene;

    public GameOverScreen(InputState input) {
        super(input);
        elapsed = 0;
        scene = input.getScene();
    }

    public final void enter() {
        super.enter();
        panel = new ColorBox(0, 120, 240, 80, 0x8B743C, 0);

        String title = "Trò chơi kết thúc!";
        // Centres the text on x 120 and y 160, the middle of the 240 by 80 panel at y 120; a title
        // 100 wide gives xPos 70.
        int xPos = 120 - OutlineText.font.stringWidth(title) / 2;
        int yPos = 160 - OutlineText.fontHeight / 2;

        label = new TextLabel(xPos, yPos, 100, 20);
        label.setText("Trò chơi kết thúc!");
        label.setAlign(4, 0x10);
    }

    public final void exit() {
        super.exit();
        panel.release();
        panel = null;
        label.release();
        label = null;
        scene = null;
    }

    public final void loop() {
        elapsed = 0;

        painter.add(panel);
        painter.add(label);

        int deltaT;
        int running = 1;
        while (running != 0) {
            deltaT = beginFrame();
            game.endFrame();
            elapsed += deltaT;

            // The delta is added before this check, so the frame that crosses 2000 is still drawn
            // before the loop ends.
            if (elapsed > 2000) {
                running = 0;
            }

            updatePainter(deltaT);
            drawPainter();
            endFrame();
        }

        painter.remove(panel);
        painter.remove(label);
        scene.running2 = false;

        if (MusicManager.enabled) {
            MusicManager.stop();
            MusicManager.play(0, true);
        }
    }
}
