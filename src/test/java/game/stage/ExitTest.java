/*
 * Moves the main menu selection up to row 6 and selects it, then checks that the emulator no
 * longer holds a context for the MIDlet.
 */
package game.stage;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheLoopAndDestroysTheMidlet() throws Exception {
        Phone.toMainMenu();
        while (MenuHelper.slotPositions[0] != 6) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.SELECT);
        Phone.waitFrames(10);
        assertNull(org.microemu.MIDletBridge.getMIDletContext(STA.instance));
    }
}
