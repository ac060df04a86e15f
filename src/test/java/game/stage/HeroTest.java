package game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hero moves in the first stage and his attack hurts an enemy. */
public class HeroTest {
    @Test
    public void theHeroMovesAndHisAttackHurtsAnEnemy() throws Exception {
        Phone.toFirstStage(63);
        HeroSprite hero = GameScreen.player;
        int x = hero.originX;
        Phone.hold(Phone.RIGHT, 6);
        assertTrue("moved right", hero.originX > x);
        int y = hero.originY;
        Phone.hold(Phone.UP, 4);
        assertTrue("moved up", hero.originY < y);

        Soldier enemy = GameScreen.npcs[0];
        Phone.waitFor("the first enemy", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.npcs[0].active;
            }
        });
        int health = enemy.restSpeed;
        for (int tries = 0; enemy.active && enemy.restSpeed == health && tries < 60; tries++) {
            Phone.fight(enemy);
        }
        assertTrue("the enemy was hurt", enemy.restSpeed < health);
        assertTrue("hits score", hero.score > 0);
        assertEquals("", Phone.failures.toString());
    }
}
