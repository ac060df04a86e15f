/*
 * Drives the game from the main menu. It sets level 3 with stateC 63, continues into the last
 * stage and clears it. It then checks the ending text, the return to the menu and the saved level,
 * and that continuing restarts that stage.
 */
package game.stage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The last stage cleared shows the ending, and continue then starts the last stage again. */
public class EndingTest {
    @Test
    public void afterTheEndingContinueStartsTheLastStage() throws Exception {
        Phone.toMainMenu();
        MenuHelper.stateC = 63;
        MenuHelper.currentLevel = 3;
        Phone.continueGame();
        Phone.waitFor("the last stage", new Phone.Condition() {
            public boolean holds() {
                // The stage counts as ready only once the player exists and input is unlocked.
                return GameController.previousScene == 15 && GameScreen.player != null && !GameScreen.inputLocked;
            }
        });
        Phone.clearStage();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("最后的首领倒下了。", MenuHelper.textList.getLine(0));
        // Waits out the ending before the menu condition is polled.
        Phone.waitFrames(150);
        Phone.waitFor("the menu", new Phone.Condition() {
            public boolean holds() {
                return GameController.previousScene == 10;
            }
        });
        // Record byte 10 holds the level a continue resumes from, still 3 after the ending.
        assertEquals("saved level", 3, Phone.recordByte(10));
        Phone.continueGame();
        Phone.waitFor("the last stage again", new Phone.Condition() {
            public boolean holds() {
                return GameController.previousScene == 15;
            }
        });
        // Phone.failures gathers problems reported while driving the game, so empty means none.
        assertEquals("", Phone.failures.toString());
    }
}
