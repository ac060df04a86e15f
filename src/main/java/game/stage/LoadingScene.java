/*
 * A GameScreen that draws nothing itself. The constructor builds a SpriteRenderer and ignores any
 * failure, and each tick updates the stage with 242.
 */
package game.stage;

import app.game.SpriteRenderer;
import javax.microedition.lcdui.Graphics;

public final class LoadingScene extends GameScreen {
    protected final void render(Graphics graphics) {
    }

    protected final void onExit() {
        // switchScene has already updated previousScene before calling onExit, so this tests the
        // scene being entered.
        super.releaseStage(GameController.previousScene == 10);
    }

    protected final void onEnter() {
    }

    public LoadingScene() {
        try {
            new SpriteRenderer(265, 1);
        } catch (Exception ignored) {
        }
    }

    protected final void tick() {
        super.updateStage(false, false, 242, false, false, false, false);
    }
}
