/*
 * Clears the first stage with a set score, returns to the menu and checks that level and score are
 * saved, then continues into the next stage, which runs as scene 13.
 */
package game.stage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A cleared stage saves progress, and continue starts the next one. */
public class StageClearTest {
    @Test
    public void clearingTheStageSavesProgressAndContinueStartsTheNext() throws Exception {
        Phone.toFirstStage(63);
        // A nonzero score shows that the value reaching save slot 0 is the one set here.
        GameScreen.player.score = 500;
        Phone.clearStage();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu", new Phone.Condition() {
            public boolean holds() {
                return GameController.previousScene == 10;
            }
        });
        assertEquals(1, MenuHelper.currentLevel);
        assertEquals("saved level", 1, Phone.recordByte(10));
        assertEquals("saved score", 500, MenuHelper.slotValues[0]);
        Phone.continueGame();
        Phone.waitFor("the second stage", new Phone.Condition() {
            public boolean holds() {
                return GameController.previousScene == 13;
            }
        });
    }
}
