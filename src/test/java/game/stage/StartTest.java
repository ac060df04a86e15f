/*
 * Walks from launch to the main menu, scene 10, and checks that sound was picked at the prompt.
 */
package game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void openingLeadsToTheMainMenu() throws Exception {
        Phone.toMainMenu();
        assertEquals(10, GameController.previousScene);
        assertTrue("sound chosen at the prompt", MenuHelper.initialized);
    }
}
