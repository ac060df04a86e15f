package game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** With a gateway that takes the order, a revive bought at game over continues in place. */
public class ReviveTest {
    @Test
    public void paidReviveContinuesInPlace() throws Exception {
        Phone.toGameOver();
        Phone.paidGateway();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForPage(2);
        assertEquals(1, Phone.recordByte(53));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFrames(10);
        Phone.press(Phone.SELECT);
        Phone.waitFrames(5);
        assertFalse("continued", GameScreen.gameOver);
        assertEquals(12, GameController.previousScene);
    }
}
