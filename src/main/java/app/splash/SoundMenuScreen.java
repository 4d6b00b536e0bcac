/*
 * Asks whether to turn sound on: enter loads the songs and sets the volume to 100, and loop
 * redraws the prompt each frame until a soft key is chosen.
 */
package app.splash;

import main.InputState;

import sound2.MusicManager;

import ui2.OutlineText;

public final class SoundMenuScreen extends Screen {
    public SoundMenuScreen(InputState game) {
        super(game);
    }

    public final void enter() {
        super.enter();
        MusicManager.loadSongs();
        MusicManager.setVolume(100);
    }

    public final void exit() {
        super.exit();
        resetInput();
    }

    public final void loop() {
        int controlHeight = 30;
        boolean active = true;
        while (active) {
            beginFrame();
            this.game.endFrame();
            // Yes halts current playback, sets MusicManager.enabled and calls play(0, true) before
            // leaving, while No leaves without changing the music state.
            if (InputState.wasKeyPressed(1) || isLeftButtonTapped()) {
                MusicManager.halt();
                MusicManager.enabled = true;
                MusicManager.play(0, true);
                active = false;
            } else if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
                active = false;
            }
            if (this.graphics != null) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                // The prompt sits 30 pixels above centre: with a font height of 16, its y is 160
                // minus 8 minus 30, which is 122, and anchor 17 is TOP|HCENTER.
                OutlineText.drawOutlinedString(this.graphics, "Bật âm thanh chứ", 0, 16777215, 120, (320 / 2) - (OutlineText.fontHeight / 2) - controlHeight, 17);
                OutlineText.drawOutlinedString(this.graphics, "Có", 0, 16777215, 1, 319, 36);
                OutlineText.drawOutlinedString(this.graphics, "Không", 0, 16777215, 239, 319, 40);
            }
            endFrame();
        }
    }
}
