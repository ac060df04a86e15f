/*
 * Each test starts at the main menu once its rows are showing. It presses DOWN until
 * slotPositions[0] reaches a row and selects it. It checks what the page shows or saves, then goes
 * back with the right soft key.
 */
package game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import app.game.GameCanvas;

/** The rows of the main menu that open a page and come back to the menu. */
public class MainMenuTest {
    @Before
    public void atTheMenu() throws Exception {
        Phone.toMainMenu();
        Phone.waitFor("the menu rows", new Phone.Condition() {
            public boolean holds() {
                // slotLimits[0] of 7 and a null textList mark the menu rows rather than an open
                // page.
                return MenuHelper.slotLimits[0] == 7 && MenuHelper.textList == null;
            }
        });
    }

    private static void openRow(int row) throws Exception {
        while (MenuHelper.slotPositions[0] != row) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        // Fifteen frames give the page time to open before the caller reads its state.
        Phone.waitFrames(15);
    }

    private static void backToMenu() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFrames(10);
        assertTrue("back at the menu rows", MenuHelper.textList == null && MenuHelper.slotLimits[0] == 7);
    }

    @Test
    public void highScoresShowTheSavedScores() throws Exception {
        MenuHelper.slotValues[3] = 4321;
        openRow(1);
        assertEquals("第四关", MenuHelper.textList.getLine(6));
        assertEquals("", Phone.failures.toString());
        backToMenu();
    }

    @Test
    public void websiteGoesToThePhonesBrowser() throws Exception {
        final StringBuffer asked = new StringBuffer();
        // Collects every logged message so the browser request made by the row can be found in the
        // emulator log.
        org.microemu.log.Logger.addAppender(new org.microemu.log.LoggerAppender() {
            public void append(org.microemu.log.LoggingEvent event) {
                asked.append(event.getMessage());
            }
        });
        openRow(2);
        assertTrue(asked.toString(), asked.indexOf("http://wap.example") >= 0);
    }

    @Test
    public void settingsConfirmSavesAndRightSoftKeyDiscards() throws Exception {
        int difficulty = MenuHelper.stateB;
        openRow(3);
        // DOWN moves to the second setting, and RIGHT then steps the difficulty; the assertion
        // expects it to wrap over three values, so 2 goes to 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.waitFrames(10);
        assertEquals((difficulty + 1) % 3, MenuHelper.stateB);
        // Confirming also writes the difficulty to record byte 2.
        assertEquals(MenuHelper.stateB, Phone.recordByte(2));

        openRow(3);
        while (MenuHelper.slotPositions[0] != 0) {
            Phone.press(Phone.UP);
        }
        boolean sound = GameCanvas.volume > 0;
        // RIGHT on the first row flips the sound at once, and leaving with the right soft key must
        // restore the earlier volume.
        Phone.press(Phone.RIGHT);
        assertEquals(!sound, GameCanvas.volume > 0);
        backToMenu();
        assertEquals(sound, GameCanvas.volume > 0);
    }

    @Test
    public void helpListOpensASectionAndGoesBackALevel() throws Exception {
        openRow(4);
        assertTrue(MenuHelper.showingHeader);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFrames(5);
        assertFalse(MenuHelper.showingHeader);
        // Opening section 1 puts the list top on the line just after that section's header.
        assertEquals(headerLine(1) + 1, MenuHelper.listTop);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFrames(5);
        assertTrue(MenuHelper.showingHeader);
        assertEquals("", Phone.failures.toString());
        backToMenu();
    }

    /**
     * Reads the header line index of a help section from MenuHelper.headerIndices.
     */
    private static int headerLine(int section) {
        return MenuHelper.headerIndices[section];
    }

    @Test
    public void aboutShowsItsText() throws Exception {
        openRow(5);
        assertEquals("类型：横版动作", MenuHelper.textList.getLine(0));
        backToMenu();
    }
}
