/*
 * A GameScreen whose hooks draw, update and release the stage, passing only default values.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScene extends GameScreen {
    protected final void render(Graphics graphics) {
        super.drawStage(graphics, false, 0, 0, 0, 0, false, 0, 0);
    }

    protected final void onExit() {
        // True when the scene being entered is 10, because previousScene is updated before onExit
        // runs.
        super.releaseStage(GameController.previousScene == 10);
    }

    protected final void onEnter() {
    }

    protected final void tick() {
        super.updateStage(false, false, 0, false, false, false, false);
    }
}
