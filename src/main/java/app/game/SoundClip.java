/*
 * Builds a playable clip from the resource "/<name>.b": the first byte is skipped, the remainder
 * read in full and wrapped in a device AudioClip. play passes 0 and playLooped passes 1 as the
 * first argument, both with the shared GameCanvas.volume. Any construction failure, including a
 * missing resource, propagates unchecked through rethrow.
 */
package app.game;

import app.graphics.SpriteSheet;
import com.samsung.util.AudioClip;

import java.io.InputStream;

public final class SoundClip {
    private AudioClip clip;

    public SoundClip(String resource) {
        try {
            InputStream stream = SoundClip.class.getResourceAsStream("/" + resource + ".b");
            // the first byte of the resource is skipped
            stream.read();
            byte[] data = SpriteSheet.readAll(stream);
            stream.close();
            clip = new AudioClip(3, data, 0, data.length);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    public final void stop() {
        if (clip == null) {
            return;
        }
        clip.stop();
    }

    public final boolean play() {
        clip.play(0, GameCanvas.volume);
        return true;
    }

    public final boolean playLooped() {
        clip.play(1, GameCanvas.volume);
        return true;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
