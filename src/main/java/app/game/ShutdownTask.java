/*
 * Loads saved data through the controller, resets its load state, then drops the controller
 * reference.
 */
package app.game;

import game.stage.GameController;

public final class ShutdownTask implements Runnable {
    private GameController engine;

    public ShutdownTask(GameController controller) {
        engine = controller;
    }

    public final void run() {
        engine.loadSavedData();
        GameController.resetLoadState();
        engine = null;
    }
}
