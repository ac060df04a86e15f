/*
 * A map GameScreen. onEnter starts the stage with the "jxmap" and "ol" resources and their sizes,
 * and the other hooks update, draw and release it.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;

public final class MapScene extends GameScreen {
    protected final void render(Graphics graphics) {
        super.drawStage(graphics, false, 0, 0, 0, 0, false, 0, 0);
    }

    protected final void onExit() {
        super.releaseStage(GameController.previousScene == 10);
    }

    protected final void onEnter() {
        super.startStage(false, 5, 91, 3, -1, -1, false, "jxmap", 30, 30, "ol", 32, 32);
    }

    protected final void tick() {
        super.updateStage(false, false, 242, false, false, false, false);
    }
}
