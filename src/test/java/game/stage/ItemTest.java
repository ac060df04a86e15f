/*
 * Spawns two items on the hero in the first stage and checks that the pool moves on to a free
 * slot. It waits until no item is active, then checks the heal and the item slot.
 */
package game.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Items lying on the stage are picked up by the hero. */
public class ItemTest {
    @Test
    public void droppedItemsArePickedUp() throws Exception {
        Phone.toFirstStage(63);
        HeroSprite hero = GameScreen.player;
        // Health 20 leaves room for kind 19's heal of 72 to show as 92.
        hero.health = 20;
        byte queued = HeroSprite.queued;
        // Popped, so it rises 24 by 4 per update and is not picked up for six updates.
        GameScreen.items[Unit.spawnSlot].spawn(19, hero.originX + 8, hero.originY, true);
        int slot = Unit.spawnSlot;
        // Placed on the hero, inside the 16 by 12 pick-up box.
        GameScreen.items[slot].spawn(3, hero.originX, hero.originY, false);
        assertTrue("the pool moves on to a free slot", Unit.spawnSlot != slot && !GameScreen.items[Unit.spawnSlot].active);
        Phone.waitFor("the pick-up", new Phone.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameScreen.items.length; i++) {
                    if (GameScreen.items[i].active) {
                        return false;
                    }
                }
                return true;
            }
        });
        assertEquals("kind 19 heals 72", 92, hero.health);
        assertEquals("kind 3 goes into the item slots", queued + 1, HeroSprite.queued);
        // slotFlagsB maps the cursor position to the index in slotFlagsA where the kind is stored.
        assertEquals(3, MenuHelper.slotFlagsA[MenuHelper.slotFlagsB[HeroSprite.cursor]]);
    }
}
