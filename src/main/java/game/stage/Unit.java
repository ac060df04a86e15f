package game.stage;

import app.game.SpriteRenderer;
import javax.microedition.lcdui.Graphics;

/**
 * A pooled stage object: an item lying on the ground (GameScreen.items) or a short hit effect
 * (GameScreen.hitEffects). spawn fills the slot spawnSlot, play the slot effectSlot, and each
 * then moves its slot on to the next free one.
 */
public final class Unit extends SpriteBase {
    public static byte spawnSlot;
    public static byte effectSlot;
    public static boolean itemsChanged;
    public static boolean effectsChanged;
    public static int effectCount;
    public static int effectTimer;
    public boolean active;
    public boolean inFront;
    private byte kind;
    private short timer;
    private short rise;

    /** An item of kind at x, y; a popped one jumps up out of what dropped it first. */
    public final void spawn(int kind, int x, int y, boolean popped) {
        this.active = true;
        this.kind = (byte) kind;
        this.originX = (short) x;
        this.originY = (short) y;
        this.rise = (short) (popped ? 24 : 0);
        this.timer = 0;
        this.inFront = popped;
        super.computeTileIndex();
        spawnSlot = (byte) nextFree(GameScreen.items, spawnSlot);
    }

    private static int nextFree(Unit[] pool, int from) {
        for (int i = 1; i <= pool.length; i++) {
            int slot = (from + i) % pool.length;
            if (!pool[slot].active) {
                return slot;
            }
        }
        return (from + 1) % pool.length;
    }

    /** Items move, run out after about 20 seconds and are picked up when the hero touches them. */
    public final void update() {
        if (!this.active) {
            return;
        }
        if (this.rise > 0) {
            this.rise -= 4;
            return;
        }
        this.inFront = false;
        if (++this.timer > 220) {
            this.active = false;
            itemsChanged = true;
            return;
        }
        HeroSprite hero = GameScreen.player;
        if (Math.abs(hero.originX - this.originX) <= 16 && Math.abs(hero.originY - this.originY) <= 12) {
            this.active = false;
            itemsChanged = true;
            MenuHelper.playMusicLooped(4);
            pickUp(this.kind);
        }
    }

    /** Kinds 0 to 13 go into the item slots; every other kind takes effect at once. */
    private static void pickUp(byte kind) {
        if (kind > 13) {
            GameScreen.player.useItem(kind);
            return;
        }
        for (int pair = 0; pair < MenuHelper.slotFlagsA.length; pair += 2) {
            if (MenuHelper.slotFlagsA[pair] == kind) {
                MenuHelper.slotFlagsA[pair + 1]++;
                return;
            }
        }
        for (int pos = 0; pos < MenuHelper.slotFlagsB.length; pos++) {
            if (MenuHelper.slotFlagsB[pos] == -1) {
                MenuHelper.slotFlagsA[pos << 1] = kind;
                MenuHelper.slotFlagsA[(pos << 1) + 1] = 1;
                MenuHelper.slotFlagsB[pos] = (byte) (pos << 1);
                if (HeroSprite.queued++ == 0) {
                    HeroSprite.cursor = (byte) pos;
                }
                return;
            }
        }
    }

    public final void draw(Graphics graphics) {
        if (!this.active || (this.timer > 180 && (this.timer & 2) == 0)) {
            return;
        }
        graphics.drawImage(SpriteRenderer.secondarySheet.getImage(this.kind),
                this.originX - MenuHelper.clipBounds.getMinX(),
                this.originY - this.rise - MenuHelper.clipBounds.getMinY() + 41, 33);
    }

    /** A hit effect where the soldier of lane stands. */
    public final void play(int lane) {
        Soldier target = GameScreen.npcs[lane];
        this.active = true;
        this.originX = target.originX;
        this.originY = target.originY;
        this.timer = 0;
        super.computeTileIndex();
        effectCount++;
        effectSlot = (byte) nextFree(GameScreen.hitEffects, effectSlot);
    }

    /** An effect lasts six frames. */
    public final void updateEffect() {
        if (!this.active) {
            return;
        }
        effectTimer++;
        if (++this.timer >= 6) {
            this.active = false;
            effectCount--;
            effectsChanged = true;
        }
    }
}
