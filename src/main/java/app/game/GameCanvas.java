/*
 * Drives a fixed 240x320 full-screen game: run() requests a repaint about every 90 ms until
 * requestQuit is called. Each paint shows the pause screen, lets the controller handle input while
 * loading, steps a logo splash, or hands the frame to GameController. Key events land in static
 * fields that paint turns into per-frame values for the controller. Static draw helpers use the
 * Graphics kept only while paint runs. It also tracks one current sound clip for pause and resume,
 * and a 58-byte save record that loadRecord must fill before the packed-offset read and write
 * helpers are used.
 */
package app.game;


import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import app.graphics.SpriteSheet;
import game.stage.GameController;
import game.stage.STA;

public final class GameCanvas
        extends Canvas
        implements Runnable {
    /**
     * System face, plain style, small size, per the MIDP Font constants 0, 0 and 8; paint applies
     * it on every frame.
     */
    public static Font font = Font.getFont(0, 0, 8);
    /**
     * Key pressed since the previous frame, valid for one paint only: paint copies pressedKey into
     * it and then clears pressedKey.
     */
    public static int lastKey;
    /**
     * Key currently held; set by keyPressed and reset on release, so the controller can see a held
     * key across frames.
     */
    public static int currentKey;
    private static int releasedKey;
    /**
     * Frames painted since the last key press; keyPressed zeroes it and the loading and game
     * branches of paint increment it.
     */
    private static int frameCount;
    private static int pressedKey;
    public static GameController engine;
    private static boolean quit;
    /**
     * Set by hideNotify; while it is true and visible is set, paint draws only the pause screen.
     */
    private static boolean paused;
    private static boolean visible;
    private static boolean loading;
    /**
     * Splash step, taken in the order 0, 10, 1, 20, 2, then -100, after which paint always runs
     * the game branch.
     */
    private int stage = 0;

    /**
     * Holds the paint Graphics only while paint runs and is nulled at its end, so the static draw
     * helpers work only from code called during paint.
     */
    public static Graphics graphics;
    private static Sprite sprite;
    private static Image spriteImage;
    private int tick;
    private Image logoImage;
    private Image logoFadeImage;
    private static SoundClip currentClip;
    private static boolean clipPlaying;
    public static int volume = 100;
    /**
     * Null until loadRecord succeeds; the record helpers index it directly.
     */
    private static byte[] recordData;

    public GameCanvas() {
        engine = new GameController(this);
        // 268435455 is the reset value that paint and the key handlers compare against; every key
        // field starts at it.
        lastKey = 268435455;
        currentKey = 268435455;
        releasedKey = 268435455;
        pressedKey = 268435455;
        frameCount = 0;
        quit = false;
        setFullScreenMode(true);
        setVisible(true);
    }

    public static void requestQuit() {
        quit = true;
    }

    /**
     * A repaint is requested, then the thread yields until 90 ms have passed since that iteration
     * began, giving about 11 frame requests a second. Leaving the loop, by quit or by any
     * exception, falls through to STA.instance.notifyDestroyed.
     */
    public final synchronized void run() {
        try {
            while (!quit) {
                long deadline = System.currentTimeMillis() + 90L;
                repaint();
                while (deadline > System.currentTimeMillis()) {
                    Thread.yield();
                }
            }
        } catch (Exception e) {
        }
        STA.instance.notifyDestroyed();
    }

    public final void showNotify() {
    }

    /**
     * Replays the remembered clip, once, only if playback was paused, sound is on and a clip was
     * playing; paused is cleared in every case.
     */
    private static void resumeClip() {
        if (paused && volume != 0 && currentClip != null && clipPlaying) {
            playClip(currentClip);
        }
        paused = false;
    }

    public static void setVisible(boolean v) {
        visible = v;
        if (paused) {
            resumeClip();
        }
    }

    public static void setBusy(boolean v) {
        loading = v;
    }

    /**
     * Stops the clip but keeps currentClip and clipPlaying, which resumeClip needs to start it
     * again.
     */
    public final void hideNotify() {
        paused = true;
        if (currentClip != null) {
            currentClip.stop();
        }
    }

    protected final void keyPressed(int keyCode) {
        pressedKey = keyCode;
        currentKey = keyCode;
        frameCount = 0;
    }

    /**
     * The next loading or game frame sees releasedKey set, clears currentKey again and resets
     * releasedKey.
     */
    protected final void keyReleased(int keyCode) {
        releasedKey = keyCode;
        lastKey = 268435455;
        currentKey = 268435455;
    }

    public final void paint(Graphics graphics2) {
        graphics = graphics2;
        if (sprite == null) {
            // A 10x10 placeholder backs the shared Sprite; the draw helpers swap real images in
            // and restore this one afterwards.
            spriteImage = Image.createImage(10, 10);
            sprite = new Sprite(spriteImage);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        // All key fields are reset on each paused frame; key code -6 resumes the clip and clears
        // paused.
        if (paused && visible) {
            GameController.drawPauseScreen();
            if (pressedKey == -6) {
                resumeClip();
            }
            pressedKey = 268435455;
            currentKey = 268435455;
            releasedKey = 268435455;
            return;
        }
        // While loading, the controller only handles input and nothing is drawn this frame.
        if (loading) {
            // Promoting pressedKey to lastKey and clearing it makes each press visible to the
            // controller for exactly one frame.
            lastKey = pressedKey;
            pressedKey = 268435455;
            engine.onKeyAction();
            frameCount++;
            if (releasedKey != 268435455) {
                currentKey = 268435455;
                releasedKey = 268435455;
            }
            return;
        }
        // A negative stage means the splash is over: scene switch, input promotion, then drawing
        // by the controller.
        if (stage < 0) {
            engine.switchScene();
            lastKey = pressedKey;
            pressedKey = 268435455;
            engine.drawScene(graphics);
            frameCount++;
            if (releasedKey != 268435455) {
                currentKey = 268435455;
                releasedKey = 268435455;
            }
            // System.gc runs on every 200th game frame, roughly every 18 seconds at the 90 ms
            // pace.
            tick++;
            tick = tick % 200;
            if (tick == 0) {
                System.gc();
            }
        } else {
            try {
                // Loaded once, as the first two images of the logo sheet, and dropped when the
                // splash ends.
                if (this.logoImage == null) {
                    SpriteSheet sheet = new SpriteSheet("logo", 0);
                    this.logoImage = sheet.nextImage();
                    this.logoFadeImage = sheet.nextImage();
                    sheet.close();
                }
                // The white logo frame is drawn on every splash step; steps 20 and 2 then paint
                // over it in black.
                fillScreen(16777215);
                graphics.drawImage(this.logoImage, 120, 160, 3);
                switch (this.stage) {
                    case 0: {
                        this.stage = 10;
                        break;
                    }
                    case 10: {
                        GameController.frameCounter = 5;
                        this.stage = 1;
                        break;
                    }
                    case 1: {
                        fillScreen(16777215);
                        graphics.drawImage(this.logoImage, 120, 160, 3);
                        // Starting from 5, the counter reaches -1 on the sixth frame of this step.
                        if (--GameController.frameCounter < 0) {
                            this.stage = 20;
                            break;
                        }
                        break;
                    }
                    case 20: {
                        fillScreen(0);
                        graphics.drawImage(this.logoFadeImage, 120, 160, 3);
                        this.stage = 2;
                        break;
                    }
                    case 2: {
                        fillScreen(0);
                        graphics.drawImage(this.logoFadeImage, 120, 160, 3);
                        // Stays on the dark logo until the incremented loadPhase equals 10, then
                        // frees both logo images, requests scene 0 and leaves the splash for good.
                        if (++GameController.loadPhase != 10) break;
                        this.logoImage = null;
                        this.logoFadeImage = null;
                        System.gc();
                        GameController.requestScene(0);
                        this.stage = -100;
                    }
                }
            } catch (Exception e) {
            }
            pressedKey = 268435455;
        }
        graphics = null;
    }

    /**
     * Fills the full 240x320 area with an RGB colour; it needs graphics set, so only during paint.
     */
    public static void fillScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * One Sprite serves every image: image and transform are swapped in, painted with the top-left
     * at x,y, then reset to the placeholder and transform 0, so the next call starts from a known
     * state and the sprite drops the caller's image.
     */
    public static void drawSprite(Image img, int x, int y, int type) {
        int w = img.getWidth();
        int h = img.getHeight();
        sprite.setImage(img, w, h);
        sprite.setTransform(type);
        sprite.setPosition(x, y);
        sprite.paint(graphics);
        sprite.setImage(spriteImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawSpriteMirrored(Image img, int x, int y, int type) {
        int w = img.getWidth();
        int h = img.getHeight();
        sprite.setImage(img, w, h);
        // Transform 2 is Sprite.TRANS_MIRROR, a horizontal flip.
        sprite.setTransform(2);
        sprite.setPosition(x, y);
        sprite.paint(graphics);
        sprite.setImage(spriteImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawSpriteRotated(Image img, int x, int y, int type) {
        int w = img.getWidth();
        int h = img.getHeight();
        sprite.setImage(img, w, h);
        // Transform 1 is Sprite.TRANS_MIRROR_ROT180, which flips the image vertically.
        sprite.setTransform(1);
        sprite.setPosition(x, y);
        sprite.paint(graphics);
        sprite.setImage(spriteImage, 10, 10);
        sprite.setTransform(0);
    }

    /**
     * With volume 0 this returns before stopClip, so whatever is playing continues; otherwise the
     * old clip stops first and the new one is recorded only if play did not throw.
     */
    public static void playClip(SoundClip clip) {
        if (volume == 0) {
            return;
        }
        stopClip();
        if (clip == null) {
            return;
        }
        try {
            clip.play();
            currentClip = clip;
            clipPlaying = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Same flow as playClip, but the clip starts through playLooped.
     */
    public static void playClipLooped(SoundClip clip) {
        if (volume == 0) {
            return;
        }
        stopClip();
        if (clip == null) {
            return;
        }
        try {
            clip.playLooped();
            currentClip = clip;
            clipPlaying = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Errors while stopping are ignored so the state is cleared regardless.
     */
    public static void stopClip() {
        if (currentClip != null) {
            try {
                currentClip.stop();
            } catch (Exception ex) {
            }
            currentClip = null;
        }
        clipPlaying = false;
    }

    /**
     * Steps forward with wrap-around: index 3 with count 4 gives 0, index 1 gives 2.
     */
    public static int nextIndex(int index, int count, boolean wrap) {
        return (++index < count) ? index : 0;
    }

    /**
     * Steps back with wrap-around: index 0 with count 4 gives 3.
     */
    public static int prevIndex(int index, int count, boolean wrap) {
        return (--index >= 0) ? index : (count - 1);
    }

    /**
     * Writes the whole buffer back as record 1, the one loadRecord reads or creates; errors are
     * ignored.
     */
    public static void saveRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore("mk2008_v1", true);
            if (store == null) {
                return;
            }
            store.setRecord(1, recordData, 0, recordData.length);
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    public static void loadRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore("mk2008_v1", true);
            if (store == null) {
                return;
            }
            // A fresh store gets a zero-filled 58-byte record, which as the first record added
            // takes ID 1, matching getRecord(1) and saveRecord.
            if (store.getNumRecords() == 0) {
                recordData = null;
                recordData = new byte[58];
                store.addRecord(recordData, 0, 58);
            } else {
                recordData = null;
                recordData = store.getRecord(1);
            }
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only the offset part of packedParams, bits 4 and up, is used; offsets of 58 or more return
     * 0.
     */
    public static byte readRecordByte(int packedParams) {
        int byteIndex = (packedParams >> 4);
        if (byteIndex < 58) {
            return recordData[byteIndex];
        }
        return 0;
    }

    // packedParams: low 4 bits hold the byte count, the rest the base offset
    public static int readRecordInt(int packedParams, int stride) {
        int value = 0;
        int byteCount = packedParams & 15;
        // Stride selects an element of a field array: packedParams 162 (offset 10, 2 bytes) with
        // stride 3 starts at byte 10 + 3*2 = 16.
        int idx = (packedParams >> 4) + stride * byteCount;
        if (idx >= 58) {
            return 0;
        }
        int i = idx;
        for (int count = 0; i < 58 && count < byteCount; count++, i++) {
            // Little-endian: bytes 16 and 17 give b16 | b17 << 8, each masked to 0..255; the loop
            // stops at byte 58, so a field cut off there returns only its in-range bytes.
            value |= (255 & recordData[i]) << (count << 3);
        }
        return value;
    }

    public static void setRecordByte(byte value, int packedParams) {
        int byteIndex = (packedParams >> 4);
        if (byteIndex < 58) {
            recordData[byteIndex] = value;
        }
    }

    /**
     * Writes the low byteCount bytes of value little-endian at the position readRecordInt
     * computes, dropping any bytes past 58.
     */
    public static void writeRecordInt(int value, int packedParams, int stride) {
        int byteCount = packedParams & 15;
        int idx = (packedParams >> 4) + stride * byteCount;
        if (idx >= 58) {
            return;
        }
        int i = idx;
        for (int count = 0; i < 58 && count < byteCount; count++, i++) {
            recordData[i] = (byte) (255 & value);
            value >>= 8;
        }
    }
}
