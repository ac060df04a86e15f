/*
 * A stage scene that maps GameScreen's hooks onto the shared stage routines: set up on entry,
 * update each tick, draw each frame, and release on exit.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;

public final class ExtraScene extends GameScreen {
    protected final void render(Graphics graphics) {
        super.drawStage(graphics, false, 0, 0, 0, 0, false, 0, 0);
    }

    protected final void onExit() {
        // The shared pools and sheets are also dropped only when the next scene is 10; otherwise
        // they stay for the following stage.
        super.releaseStage(GameController.previousScene == 10);
    }

    protected final void onEnter() {
        super.startStage(false, 5, 93, 3, -1, -1, false, "maphys", 13, 13, "oniu", 39, 39);
    }

    protected final void tick() {
        super.updateStage(false, false, 242, false, false, false, false);
    }
}
