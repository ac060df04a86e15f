package game.stage;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScene extends GameScreen {
    protected final void render(Graphics graphics) {
        super.paintScene(graphics, false, 0, 0, 0, 0, false, 0, 0);
    }

    protected final void onEnter() {
        super.releaseStage(GameController.previousScene == 10);
    }

    protected final void onExit() {
    }

    protected final void tick() {
        super.updateScene(false, false, 0, false, false, false, false);
    }
}
