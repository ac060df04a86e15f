/*
 * Buys item 1 through a gateway that answers paid, and follows the saved record as each message
 * goes out.
 */
package game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import app.game.GameCanvas;

/** With a gateway that takes the order, the item is bought and saved. */
public class PaidOrderTest {
    @Test
    public void itemOneNeedsTwoMessagesAndIsSaved() throws Exception {
        Phone.toMainMenu();
        // Attached before tryPurchase, so the order goes through the paid sender.
        Phone.paidGateway();
        GameCanvas.engine.tryPurchase(1);
        // Each left soft press sends one message, and the record is checked between them to show
        // that one is not enough.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForPage(4);
        assertEquals("one message counted", 1, Phone.recordByte(57));
        assertEquals("not bought yet", 0, Phone.recordByte(52));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForPage(2);
        assertEquals(1, Phone.recordByte(52));
        assertEquals(2, Phone.recordByte(57));
        assertFalse("item 1 is not offered again", GameCanvas.engine.tryPurchase(1));
        Phone.press(Phone.LEFT_SOFT);
    }
}
