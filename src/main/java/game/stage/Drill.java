/*
 * Holds a one-shot map object. spawn places and activates it. tryBreakBlocks checks where the
 * player stands relative to it and, when close enough, sets breaking and zeroes tiles. update then
 * counts the timed steps until the object deactivates. All instances share one SpriteRenderer,
 * which releaseSprite frees.
 */
package game.stage;

import app.game.SpriteRenderer;

/**
 * Once breaking is set, stepCounter advances each update. Step 1 calls playMusicLooped(11), step 2
 * drops spawnCount items, and step 8 deactivates.
 */
public final class Drill extends SpriteBase {
	private boolean active;
	private byte itemKind;
	private byte spawnCount;
	/**
	 * Created by the first spawn and shared by every Drill until releaseSprite clears it.
	 */
	private static SpriteRenderer sprite;
	public boolean breaking;
	public boolean inFront;
	private byte stepCounter;
	public static byte lastSlot;

	public Drill() {
		this.active = false;
	}

	public final void spawn(final int x, final int y, final int itemKind, final int count) {
		this.active = true;
		this.itemKind = (byte) itemKind;
		this.breaking = false;
		this.originX = (short) x;
		this.originY = (short) y;
		this.stepCounter = 0;
		super.computeTileIndex();
		this.spawnCount = (byte) count;
		// speed and direction serve here as the draw offset that draw subtracts from the origin.
		this.speed = 128;
		this.direction = 64;
		if (Drill.sprite == null) {
			Drill.sprite = new SpriteRenderer(7, 1);
		}
	}

	protected final void update() {
		if (!this.active) {
			return;
		}
		// stepCounter advances only while breaking, so an unbroken drill stays at step 0 and
		// nothing fires.
		if (this.breaking) {
			++this.stepCounter;
		}
		switch (this.stepCounter) {
		case 1: {
			MenuHelper.playMusicLooped(11);
			return;
		}
		case 2: {
			// the first one starts at the drill, the rest are scattered 16 pixels to either side
			for (int baseX = this.originX + 16, i = 0; i < this.spawnCount; ++i) {
				// Every item is dropped through slot Unit.spawnSlot.
				GameScreen.items[Unit.spawnSlot].spawn(this.itemKind,
						(i == 0) ? baseX : (baseX + (MenuHelper.chance(2) ? 16 : (-16))),
						(i == 0) ? this.originY : (this.originY - 8), true);
			}
			return;
		}
		case 8: {
			this.active = false;
			break;
		}
		default: {}
		}
	}

	protected final void draw() {
		if (!this.active) {
			return;
		}
		int effect = 0;
		if (this.breaking) {
			// blink while breaking
			if (this.stepCounter % 2 == 0) {
				return;
			}
			// Odd steps draw with effect 21 plus half the step; for example, step 5 gives 23.
			effect = 21 + (this.stepCounter >> 1);
		}
		Drill.sprite.drawFrame(false, 0, this.originX - this.speed, this.originY - this.direction, 20, 0, (byte) effect,
				true, (byte) 127, (byte) 127);
	}

	public final void tryBreakBlocks() {
		if (!this.active) {
			return;
		}
		// The drill has to lie inside the bounds shared by all actors.
		if (!MenuHelper.isInRange(this.originX, Actor.boundLeft, Actor.boundRight)) {
			return;
		}
		if (!MenuHelper.isInRange(GameScreen.player.tileIndex, this.tileIndex + 1, this.tileIndex - 2)) {
			return;
		}
		if (GameScreen.player.facingRight) {
			if (!MenuHelper.isInRange(this.originX - GameScreen.player.originX >> 3, 10, -4)) {
				return;
			}
		} else if (!MenuHelper.isInRange(GameScreen.player.originX - this.originX >> 3, 0, 14)) {
			return;
		}
		this.breaking = true;
		// clear a 4 column wide block of tiles in the row above the drill
		for (int startColumn = this.originX >> 3, startRow = this.tileIndex - 1, i = startColumn; i < startColumn + 4; ++i) {
			if (MenuHelper.isInRange(i, 0, GameScreen.mapWidth - 1)) {
				for (int j = startRow; j < this.tileIndex; ++j) {
					if (MenuHelper.isInRange(j, 0, GameScreen.mapRows)) {
						GameScreen.tileData[i + j * GameScreen.mapWidth] = 0;
					}
				}
			}
		}
	}

	protected static void releaseSprite() {
		// Does nothing when no sprite is loaded.
		if (Drill.sprite != null) {
			Drill.sprite.release();
			Drill.sprite = null;
		}
	}
}
