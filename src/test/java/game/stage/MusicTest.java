/*
 * Drives the game through the sound prompt with sound on and checks that the first music track is
 * the clip playing. It then hides the canvas and checks that the music stops behind the pause
 * screen and resumes on the left soft key.
 */
package game.stage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.SoundClip;

public class MusicTest {
    @Test
    public void soundOnPlaysTheIntroMusicAndAHiddenGamePausesAndResumesIt() throws Exception {
        Phone.start();
        Phone.press(Phone.SELECT);
        Phone.waitFrames(3);
        // A null owner makes Phone.field read the static track array.
        SoundClip intro = ((SoundClip[]) Phone.field(MenuHelper.class, "musicTracks", null))[0];
        assertSame(intro, Phone.currentClip());
        assertTrue(Phone.playing(intro));

        Phone.canvas().hideNotify();
        Phone.waitFrames(3);
        assertFalse(Phone.playing(intro));
        assertTrue("pause screen", (Boolean) Phone.field(app.game.GameCanvas.class, "paused", null));
        Phone.press(Phone.LEFT_SOFT);
        assertFalse((Boolean) Phone.field(app.game.GameCanvas.class, "paused", null));
        assertSame(intro, Phone.currentClip());
        assertTrue(Phone.playing(intro));
    }
}
