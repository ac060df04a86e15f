package game.stage;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import app.game.GameCanvas;

/** Starts the MIDlet in MicroEmulator, headless, as the start command does, and presses its keys. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** What the host printed of exceptions thrown while the game painted or ran. */
    static final StringBuffer failures = new StringBuffer();

    private Phone() {
    }

    static void start() throws Exception {
        if (STA.instance != null) {
            return;
        }
        final PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            private final StringBuffer line = new StringBuffer();

            public void write(int b) {
                err.write(b);
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                if (line.indexOf("Exception") >= 0 && line.charAt(0) != '\t' && line.indexOf("sound") < 0
                        && !line.toString().startsWith("Caused by")) {
                    failures.append(line).append('\n');
                }
                line.setLength(0);
            }
        }, true));
        new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "--resizableDevice", "240", "320", "game.stage.STA"});
            }
        }).start();
        waitFor("the sound prompt", new Condition() {
            public boolean holds() {
                return GameController.previousScene == 1;
            }
        });
    }

    /** From a fresh start to the main menu: sound on, then any key at the end of the intro. */
    static void toMainMenu() throws Exception {
        start();
        failures.setLength(0);
        if (GameController.previousScene == 10) {
            return;
        }
        press(SELECT);
        for (int tries = 0; GameController.previousScene != 10; tries++) {
            if (tries > 60) {
                throw new AssertionError("the intro never ended");
            }
            waitFrames(10);
            press(SELECT);
        }
        waitFrames(15);
    }

    /** Through the story to the first stage, with the tutorial's lessons saved as lessonsDone. */
    static void toFirstStage(int lessonsDone) throws Exception {
        toMainMenu();
        MenuHelper.stateC = (byte) lessonsDone;
        while (MenuHelper.slotPositions[0] != 0) {
            press(UP);
        }
        press(SELECT);
        waitFrames(10);
        press(RIGHT_SOFT);
        waitFor("the first stage", new Condition() {
            public boolean holds() {
                return GameController.previousScene == 12 && GameScreen.player != null && !GameScreen.inputLocked;
            }
        });
    }

    /** From the main menu: start, then continue at the saved level. */
    static void continueGame() throws Exception {
        waitFrames(15);
        while (MenuHelper.slotPositions[0] != 0) {
            press(UP);
        }
        press(SELECT);
        waitFrames(10);
        press(SELECT);
    }

    /** The stage is cleared: the clear timer runs out and the result shows. */
    static void clearStage() throws Exception {
        GameScreen.stageCleared = true;
        waitFor("the clear timer", new Condition() {
            public boolean holds() {
                return GameScreen.clearTimerStarted;
            }
        });
        waitFor("the result", new Condition() {
            public boolean holds() {
                return !GameScreen.clearTimerStarted && MenuHelper.scrollStep < 0;
            }
        });
    }

    /** One step toward the enemy, then one attack facing it. */
    static void fight(Soldier enemy) throws Exception {
        HeroSprite hero = GameScreen.player;
        hero.health = 100;
        hero.facingRight = enemy.originX > hero.originX;
        hold(enemy.originY < hero.originY ? UP : enemy.originY > hero.originY ? DOWN
                : enemy.originX > hero.originX ? RIGHT : LEFT, 1);
        press(SELECT);
    }

    /** Plays the first stage with the hero nearly spent until the game is over. */
    static void toGameOver() throws Exception {
        toFirstStage(63);
        for (int tries = 0; !GameScreen.gameOver; tries++) {
            if (tries > 300) {
                throw new AssertionError("the hero never fell");
            }
            if (GameScreen.player.health > 5) {
                GameScreen.player.health = 5;
            }
            hold(RIGHT, 3);
        }
        waitFrames(3);
    }

    /** The pay page that SmsPayPage shows. */
    static int page() throws Exception {
        Object menu = Phone.field(GameController.class, "menu", GameCanvas.engine);
        return (Integer) Phone.field(SmsPayPage.class, "pageState", menu);
    }

    /** For the tests alone: the SMS gateway answers paid. */
    static void paidGateway() {
        GameCanvas.engine.smsSender = new app.sms.PaidSender(GameCanvas.engine);
        GameCanvas.engine.smsSender.attach(STA.instance);
    }

    static void waitForPage(final int page) throws Exception {
        waitFor("page " + page, new Condition() {
            public boolean holds() {
                try {
                    return page() == page;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    /** Byte i of the game's saved record, as the record store holds it. */
    static byte recordByte(int i) throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("mk2008_v1", false);
        try {
            return store.getRecord(1)[i];
        } finally {
            store.closeRecordStore();
        }
    }

    /** The clip the game last started, or null. */
    static app.game.SoundClip currentClip() throws Exception {
        return (app.game.SoundClip) field(GameCanvas.class, "currentClip", null);
    }

    /** Whether the host's player of a clip is running. */
    static boolean playing(app.game.SoundClip clip) throws Exception {
        Object audio = field(app.game.SoundClip.class, "clip", clip);
        Object player = field(audio.getClass(), "player", audio);
        return ((javax.microedition.media.Player) player).getState() == javax.microedition.media.Player.STARTED;
    }

    static Object field(Class type, String name, Object owner) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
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
        if (org.microemu.MIDletBridge.getMIDletContext(STA.instance) == null) {
            return;
        }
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
