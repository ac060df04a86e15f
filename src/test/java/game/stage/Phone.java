package game.stage;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import app.game.GameCanvas;

/** Starts the MIDlet in MicroEmulator, headless, as the start command does, and presses its keys. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Phone() {
    }

    static void start() throws Exception {
        if (STA.instance == null) {
            new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                            "--resizableDevice", "240", "320", "game.stage.STA"});
                }
            }).start();
        }
        waitFor("the sound prompt", new Condition() {
            public boolean holds() {
                return GameController.previousScene == 1;
            }
        });
    }

    /** From a fresh start to the main menu: sound on, then any key at the end of the intro. */
    static void toMainMenu() throws Exception {
        start();
        press(SELECT);
        while (GameController.previousScene != 10) {
            waitFrames(10);
            press(SELECT);
        }
        waitFrames(15);
    }

    static GameCanvas canvas() {
        return (GameCanvas) Display.getDisplay(STA.instance).getCurrent();
    }

    static void press(int key) throws Exception {
        hold(key, 3);
    }

    static void hold(int key, int frames) throws Exception {
        call("keyPressed", key);
        waitFrames(frames);
        call("keyReleased", key);
        waitFrames(2);
    }

    private static void call(String name, int key) throws Exception {
        Method m = Canvas.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        m.invoke(canvas(), key);
    }

    /** One frame of the game loop is 90 ms. */
    static void waitFrames(int frames) throws InterruptedException {
        Thread.sleep(90L * frames);
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(30);
        }
    }
}
