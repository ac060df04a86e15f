/*
 * Answering no at the sound prompt with the right soft key leaves the menu helper uninitialized
 * and starts no clip.
 */
package game.stage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SoundOffTest {
    @Test
    public void noAtTheSoundPromptPlaysNothing() throws Exception {
        Phone.start();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFrames(5);
        assertFalse(MenuHelper.initialized);
        assertNull(Phone.currentClip());
    }
}
