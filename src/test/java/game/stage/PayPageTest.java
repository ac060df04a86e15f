/*
 * Reaches game over, where the revive offer is item 2 on page 0, and lets the default gateway fail
 * the order. It then declines with the right soft key and checks that the first stage restarts
 * fresh with nothing saved as bought.
 */
package game.stage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Game over offers the revive in place; the SMS order fails here, so nothing is bought. */
public class PayPageTest {
    @Test
    public void unpaidOrderFailsAndBackRestartsTheFirstStage() throws Exception {
        Phone.toGameOver();
        assertEquals("the revive offer", 2, GameController.currentItem);
        assertEquals(0, Phone.page());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForPage(3);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("retry offers again", 0, Phone.page());
        Phone.press(Phone.RIGHT_SOFT);
        // Polls every 30 ms for up to 30 seconds until the restarted stage clears the game over
        // flag.
        Phone.waitFor("the first stage again", new Phone.Condition() {
            public boolean holds() {
                return !GameScreen.gameOver;
            }
        });
        assertEquals(12, GameController.previousScene);
        assertEquals(0, MenuHelper.currentLevel);
        assertEquals(false, GameScreen.gameOver);
        assertEquals(100, GameScreen.player.health);
        assertEquals("nothing bought", 0, Phone.recordByte(53));
    }
}
