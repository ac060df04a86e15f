/*
 * Starts the first stage with lessons saved as 7, fighting the first soldier while it is active
 * and walking right otherwise. It waits for the dash hint, checks that the hero stands at 200,
 * 164, then dashes until the lessons reach 63 and are saved in record byte 3.
 */
package game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The last lesson of the first stage: the hero is walked to the lesson's mark, then dashes. */
public class TutorialTest {
    @Test
    public void dashLessonWalksTheHeroToItsMarkAndEnds() throws Exception {
        Phone.toFirstStage(7);
        for (int tries = 0; GameScreen.dashDone && tries < 150; tries++) {
            if (GameScreen.npcs[0].active) {
                Phone.fight(GameScreen.npcs[0]);
            } else {
                Phone.hold(Phone.RIGHT, 2);
            }
        }
        Phone.waitFor("the hero at the lesson's mark", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.dashHintShown;
            }
        });
        assertEquals(200, GameScreen.player.originX);
        assertEquals(164, GameScreen.player.originY);
        for (int tries = 0; MenuHelper.stateC < 63 && tries < 40; tries++) {
            // Health is reset each round so enemy hits cannot end the game before the lesson
            // finishes.
            GameScreen.player.health = 100;
            Phone.hold(Phone.RIGHT, 1);
            Phone.hold(Phone.RIGHT, 1);
            Phone.press(Phone.SELECT);
        }
        assertTrue("all lessons done", MenuHelper.stateC >= 63);
        assertEquals("and saved", 63, Phone.recordByte(3));
    }
}
