package game.stage;

import app.game.GameCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas and runs its loop on a thread of its own.
 */
public final class STA extends MIDlet {
    public static STA instance;
    private GameCanvas canvas;

    protected final void startApp() {
        if (canvas != null) {
            return;
        }
        instance = this;
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        GameCanvas.requestQuit();
    }
}
