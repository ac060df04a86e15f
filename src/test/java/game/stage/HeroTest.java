package game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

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
        int healthBefore = enemy.health;
        for (int tries = 0; enemy.active && enemy.health == healthBefore && tries < 60; tries++) {
            Phone.fight(enemy);
        }
        assertTrue("the enemy was hurt", enemy.health < healthBefore);
        assertTrue("hits score", hero.score > 0);
        assertEquals("", Phone.failures.toString());

        // With the game paused, a guard on a lane past 7 (slot 8, which a regular wave leaves
        // alone) is updated here: it comes back 33 ticks after each fall, not at once.
        Phone.canvas().hideNotify();
        Phone.waitFrames(2);
        Soldier guard = GameScreen.npcs[8];
        guard.setState((byte) 1, false);
        guard.enter(false, hero.originX + 120, hero.originY, 8);
        for (int fall = 0; fall < 2; fall++) {
            guard.health = 0;
            guard.setPose((byte) 4);
            for (int ticks = 0; guard.active && ticks < 50; ticks++) {
                guard.update();
            }
            int ticks = 0;
            for (; !guard.active && ticks < 50; ticks++) {
                guard.update();
            }
            assertEquals("fall " + fall, 33, ticks);
        }

        // A kind 3 strike (pose 9, tick 2) only measures the enemy it would hit, here the
        // farther one in front, and scores nothing.
        for (int i = 0; i < GameScreen.npcs.length; i++) {
            GameScreen.npcs[i].active = false;
        }
        Soldier far = GameScreen.npcs[12], near = GameScreen.npcs[13];
        far.setState((byte) 1, false);
        far.enter(false, hero.originX + 40, hero.originY, 1);
        near.setState((byte) 1, false);
        near.enter(false, hero.originX + 20, hero.originY, 1);
        far.originX = (short) (hero.originX + 40);
        near.originX = (short) (hero.originX + 20);
        far.isGrounded = near.isGrounded = false;
        hero.facingRight = true;
        hero.poseState = 9;
        hero.pauseTimer = 2;
        int score = hero.score;
        Method strike = HeroSprite.class.getDeclaredMethod("strikeTargets", byte.class);
        strike.setAccessible(true);
        strike.invoke(hero, (byte) 3);
        assertEquals(score, hero.score);
        assertEquals((byte) 40, Phone.field(HeroSprite.class, "distanceToTarget", hero));
    }
}
