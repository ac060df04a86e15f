/*
 * Models a sprite-drawn character on an 8 pixel tile map. It keeps a frame array of SpriteRenderer
 * objects, body extents chosen by actionState, horizontal bounds shared by every actor, and a
 * displayed health value. initFrames builds the frames from firstFrameId. updateAction and
 * drawAction then index that array with actionDataId - firstFrameId, so actionDataId must fall in
 * [firstFrameId, firstFrameId + frames.length), except for 1000 in updateAction. Tile, movement
 * and limit checks combine those extents with the static GameScreen map and the bounds stored by
 * setBounds.
 */
package game.stage;

import app.game.GameCanvas;
import app.game.SpriteRenderer;

public abstract class Actor extends SpriteBase {
	/**
	 * Owned by this actor; initFrames releases any earlier set before allocating a new one.
	 */
	protected SpriteRenderer[] frames;
	protected boolean facingRight;
	/**
	 * Sprite id held by frames[0]; it is subtracted from actionDataId to find the frame to draw.
	 */
	protected short firstFrameId;
	protected int pauseTimer;
	protected short actionDataId;
	protected byte poseState;
	protected byte actionState;
	protected byte anchorOffsetY;
	protected short health;
	/**
	 * Value that updateAnimation eases toward health while animStep is not negative.
	 */
	protected short shownHealth;
	protected boolean isGrounded;
	protected boolean isFalling;
	protected byte animStep;
	protected boolean isDucking;
	/**
	 * Static, so every Actor shares these four values; setBounds writes all of them together.
	 */
	protected static short boundLeft;
	protected static short boundRight;
	protected static short cameraMinX;
	protected static short cameraMaxX;
	/**
	 * updateAction shifts these on each call, so prevDataId ends up holding the id drawn by the
	 * call before the last.
	 */
	private short lastDataId;
	private short prevDataId;

	public Actor() {
		this.lastDataId = 0;
		this.prevDataId = 0;
	}

	/**
	 * Reads actionState to choose how many leading frames get flag 1, so actionState must be set
	 * before the call. cellWidth and cellHeight reach only the extended six-argument constructor.
	 */
	protected final void initFrames(final int frameCount, final int firstId, final boolean extended, final int cellWidth,
			final int cellHeight) {
		this.releaseFrames();
		this.frames = new SpriteRenderer[frameCount];
		this.firstFrameId = (short) firstId;
		// number of leading frames created with the flag set, depending on the action state
		int preloadCount = 0;
		// A state missing from this switch leaves preloadCount at 0, so every frame gets flag 0.
		switch (this.actionState) {
		case 0: {
			preloadCount = 10;
			break;
		}
		case 103: {
			preloadCount = 2;
			break;
		}
		case 7: {
			preloadCount = 13;
			break;
		}
		case 13: {
			preloadCount = 4;
			break;
		}
		case 11: {
			preloadCount = 7;
			break;
		}
		case 12: {
			preloadCount = 5;
			break;
		}
		case 10: {
			preloadCount = 4;
			break;
		}
		case 20: {
			preloadCount = 50;
			break;
		}
		case 14: {
			preloadCount = 50;
			break;
		}
		case 104: {
			preloadCount = 50;
			break;
		}
		case 102: {
			preloadCount = 2;
			break;
		}
		case 19: {
			preloadCount = 50;
			break;
		}
		case 3: {
			preloadCount = 2;
			break;
		}
		case 1: {
			preloadCount = 2;
			break;
		}
		case 9: {
			preloadCount = 50;
			break;
		}
		case 8: {
			preloadCount = 50;
			break;
		}
		case 101: {
			preloadCount = 2;
			break;
		}
		case 5: {
			preloadCount = 4;
			break;
		}
		case 4: {
			preloadCount = 4;
			break;
		}
		case 16: {
			preloadCount = 48;
			break;
		}
		case 15: {
			preloadCount = 50;
			break;
		}
		case 106: {
			preloadCount = 50;
			break;
		}
		case 2: {
			preloadCount = 3;
			break;
		}
		case 100: {
			preloadCount = 3;
			break;
		}
		case 17: {
			preloadCount = 32;
			break;
		}
		}
		// Example: state 7 with 20 frames gives flag 1 to frames 0 to 12 and flag 0 to frames 13
		// to 19.
		for (int i = 0; i < this.frames.length; ++i) {
			if (!extended) {
				this.frames[i] = new SpriteRenderer(this.firstFrameId + i, (i < preloadCount) ? 1 : 0);
			} else {
				this.frames[i] = new SpriteRenderer(false, this.firstFrameId + i, (i < preloadCount) ? 1 : 0, cellWidth,
						cellHeight, true);
			}
		}
	}

	/**
	 * Returns at once when frames is null, which lets initFrames call it on first use.
	 */
	protected final void releaseFrames() {
		if (this.frames == null) {
			return;
		}
		for (int i = 0; i < this.frames.length; ++i) {
			this.frames[i].release();
			this.frames[i] = null;
		}
		this.frames = null;
	}

	protected final void updateAction(final byte effect) {
		this.prevDataId = this.lastDataId;
		this.lastDataId = this.actionDataId;
		// 1000 marks "no frame to draw"
		if (this.actionDataId == 1000) {
			return;
		}
		// The draw x is shifted by speed toward the facing side, and the y by direction minus
		// anchorOffsetY. The 40/36 value and the 2/0 value switch with facing.
		this.frames[this.actionDataId - this.firstFrameId].drawFrame(false, 0,
				this.originX + (this.facingRight ? this.speed : (-this.speed)),
				this.originY + this.direction - this.anchorOffsetY, this.facingRight ? 40 : 36,
				this.facingRight ? 2 : 0, effect, true, (byte) 127, (byte) 127);
	}

	/**
	 * Uses the same placement as updateAction but with effect 0, no 1000 check and no id history,
	 * so actionDataId must name a real frame.
	 */
	protected final void drawAction(final boolean onlyListed, final byte type1, final byte type2) {
		this.frames[this.actionDataId - this.firstFrameId].drawFrame(false, 0,
				this.originX + (this.facingRight ? this.speed : (-this.speed)),
				this.originY + this.direction - this.anchorOffsetY, this.facingRight ? 40 : 36,
				this.facingRight ? 2 : 0, (byte) 0, onlyListed, type1, type2);
	}

	protected void setPose(final byte poseState) {
		// Changing the pose restarts pauseTimer from 0.
		this.poseState = poseState;
		this.pauseTimer = 0;
	}

	/**
	 * The row is (originY - mapOffsetY - 8) >> 3, or the same without the 8 for side 2, and the
	 * column is originX >> 3. Example: originY 72, mapOffsetY 0, originX 40, mapWidth 30, side 1,
	 * facing right in state 0 gives row 8 and index 245, and subtracting the right extent 3 gives
	 * 242.
	 */
	protected final int computeTileIndex(final byte side) {
		int index = (this.originY - GameScreen.mapOffsetY - ((side == 2) ? 0 : 8) >> 3) * GameScreen.mapWidth
				+ (this.originX >> 3);
		switch (side) {
		case 0: {
			index += (this.facingRight ? this.getLeftExtent() : (-(this.getLeftExtent() + 1)));
			break;
		}
		case 1:
		case 2: {
			index -= (this.facingRight ? this.getRightExtent() : this.getLeftExtent());
			break;
		}
		}
		return index;
	}

	/**
	 * Returns true when the actor sits at the checked limit, or when every in-range tile in the
	 * two checked rows blocks. It returns false at the first in-range tile that does not block,
	 * and tiles outside tileData are skipped. The right limit is checked when facingRight differs
	 * from ahead, the left limit otherwise.
	 */
	protected final boolean canMove(final boolean ahead, final boolean strict) {
		if (this.facingRight ^ ahead) {
			if (this.originX >= this.getRightLimit()) {
				return true;
			}
		} else if (this.originX <= this.getLeftLimit()) {
			return true;
		}
		// The scan starts at the side 0 index and, when ahead is set, moves getTotalWidth + 1
		// columns against the facing. It checks that tile and the one a row below it.
		for (int tile = this.computeTileIndex((byte) 0)
				+ (ahead ? (this.facingRight ? (-(this.getTotalWidth() + 1)) : (this.getTotalWidth() + 1)) : 0),
				maxIndex = GameScreen.tileData.length - 1, row = 0; row < 2; ++row) {
			if (MenuHelper.isInRange(tile, 0, maxIndex)) {
				if (!GameScreen.isBlockingTile(strict, tile)) {
					return false;
				}
			}
			tile += GameScreen.mapWidth;
		}
		return true;
	}

	protected final boolean canStep(final boolean ahead) {
		return this.canMove(ahead, false);
	}

	/**
	 * Walks getTotalWidth tiles rightward from the side 1 or side 2 index. It returns true at the
	 * first tile outside tileData or the first tile that blocks under the strict test. Only when
	 * none is found does it recompute tileIndex through SpriteBase and return false; a state with
	 * zero width goes straight there.
	 */
	protected final boolean hasGroundInDir(final boolean right) {
		int tile = this.computeTileIndex(right ? ((byte) 1) : ((byte) 2));
		final int maxIndex = GameScreen.tileData.length - 1;
		for (int i = 0; i < this.getTotalWidth(); ++i) {
			if (!MenuHelper.isInRange(tile, 0, maxIndex)) {
				return true;
			}
			if (GameScreen.isBlockingTile(true, tile)) {
				return true;
			}
			++tile;
		}
		super.computeTileIndex();
		return false;
	}

	protected final boolean hasGroundRight() {
		return this.hasGroundInDir(true);
	}

	protected final boolean hasGroundLeft() {
		return this.hasGroundInDir(false);
	}

	/**
	 * Gives the tile count on one side of the body for each actionState; unlisted states give 0.
	 * The limit methods shift these counts by 3 to turn them into pixels.
	 */
	protected final int getLeftExtent() {
		switch (this.actionState) {
		case 0:
		case 13:
		case 14:
		case 15: {
			return 3;
		}
		case 1:
		case 2:
		case 3:
		case 11:
		case 12:
		case 100:
		case 101:
		case 102:
		case 103: {
			return 2;
		}
		case 4:
		case 5:
		case 9:
		case 104:
		case 7:
		case 8:
		case 20:
		case 106: {
			return 1;
		}
		case 16:
		case 17: {
			return 4;
		}
		case 19: {
			return 2;
		}
		default: {
			return 0;
		}
		}
	}

	/**
	 * State 10 appears only here, giving 5, while getLeftExtent gives it the default 0.
	 */
	protected final int getRightExtent() {
		switch (this.actionState) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 13:
		case 14:
		case 15:
		case 100:
		case 101:
		case 102:
		case 103: {
			return 3;
		}
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
		case 11:
		case 12:
		case 20:
		case 104:
		case 106: {
			return 2;
		}
		case 10: {
			return 5;
		}
		case 16:
		case 17: {
			return 4;
		}
		case 19: {
			return 2;
		}
		default: {
			return 0;
		}
		}
	}

	protected final int getTotalWidth() {
		// Example: state 0 gives 3 + 3 = 6 tiles.
		return this.getLeftExtent() + this.getRightExtent();
	}

	protected final int getCenterShift() {
		// Positive when the right extent is larger; state 10 gives 5 - 0 = 5.
		return this.getRightExtent() - this.getLeftExtent();
	}

	/**
	 * The right argument is stored in boundRight, and cameraMinX keeps the left value.
	 * cameraMaxX is boundRight - 240 when positive, else 0; right 480 gives 240.
	 */
	protected static void setBounds(final int left, final int right) {
		Actor.boundLeft = (short) left;
		Actor.boundRight = (short) right;
		Actor.cameraMinX = Actor.boundLeft;
		Actor.cameraMaxX = (short) ((Actor.boundRight > 0) ? (Actor.boundRight - 240) : 0);
	}

	protected final int getLeftLimit() {
		// The lowest originX allowed. Example: boundLeft 0, facing right in state 0 gives 0 + (3
		// << 3) = 24.
		return Actor.boundLeft + ((this.facingRight ? this.getRightExtent() : this.getLeftExtent()) << 3);
	}

	/**
	 * Example: boundRight 480, facing right in state 10 gives 480 - 0 = 480.
	 */
	protected final int getRightLimit() {
		return Actor.boundRight - ((this.facingRight ? this.getLeftExtent() : this.getRightExtent()) << 3);
	}

	/**
	 * Moves by one 8 pixel tile: 0 decreases y, 1 increases y, 2 decreases x and 3 increases x.
	 * Only the vertical moves also change tileIndex by one, and other values do nothing.
	 */
	protected void moveStep(final byte dir) {
		switch (dir) {
		case 0: {
			this.originY -= 8;
			--this.tileIndex;
			return;
		}
		case 1: {
			this.originY += 8;
			++this.tileIndex;
			return;
		}
		case 2: {
			this.originX -= 8;
			return;
		}
		case 3: {
			this.originX += 8;
			break;
		}
		default: {}
		}
	}

	/**
	 * Outlines a strip 7 pixels tall with a pointed right end. The top and the upper point use
	 * color, while the bottom and the shading below the point use lowerColor.
	 */
	protected static final void drawBox(final int x, final int y, final int width, final int color,
			final int lowerColor) {
		MenuHelper.drawLine(color, x, y, x + width - 2, y);
		MenuHelper.drawLine(lowerColor, x, y + 6, x + width - 2, y + 6);
		MenuHelper.drawLine(color, x + width - 2, y, x + width + 1, y + 3);
		MenuHelper.drawLine(color, x + width - 2, y + 6, x + width + 1, y + 3);
		MenuHelper.drawLine(lowerColor, x + width - 2, y + 7, x + width + 1, y + 4);
		MenuHelper.drawLine(lowerColor, x + width - 1, y + 7, x + width + 1, y + 5);
	}

	/**
	 * Fills a 5 pixel tall body and closes it with two shorter columns that round off the right
	 * end.
	 */
	protected static final void drawBar(final int x, final int y, final int width, final int color) {
		MenuHelper.fillRectWithColor(color, x, y + 1, width - 2, 5);
		MenuHelper.drawLine(color, x + width - 2, y + 1, x + width - 2, y + 5);
		MenuHelper.drawLine(color, x + width - 1, y + 2, x + width - 1, y + 4);
	}

	/**
	 * Clips the full bar to value * width / max pixels, then restores the 240 by 320 clip, so max
	 * must not be 0. Example: value 30, max 100 and width 60 show 18 pixels.
	 */
	protected static final void drawProgressBar(final int x, final int y, final int value, final int max,
			final int width, final int color) {
		GameCanvas.graphics.setClip(x, y + 1, value * width / max, 5);
		drawBar(x, y, width, color);
		GameCanvas.graphics.setClip(0, 0, 240, 320);
	}

	protected static final void drawSlider(final boolean flag, final int value, final int max, final int width,
			final int x, final int y) {
		final int drawY = y + 1;
		int filled = value * width / max;
		// A positive value shows at least one pixel even when the division rounds down to 0.
		if (value > 0 && filled <= 0) {
			filled = 1;
		}
		if (filled > 0) {
			// Example: width 50, value 40, max 40 gives filled 50 and clamped 48. Segments 0 to 3
			// are drawn with the last one 0 wide, and then a 2 pixel right cap.
			final int clamped = (filled > width - 2) ? (width - 2) : filled;
			// body is drawn in 16 pixel segments
			for (int i = 0, lastSegment = clamped >> 4; i <= lastSegment; ++i) {
				SpriteBase.imageClip.set(1, 0, (i == lastSegment) ? (clamped % 16) : 16, 5);
				MenuHelper.drawClipped(SpriteRenderer.secondarySheet.getImage(1), SpriteBase.imageClip, x + (i << 4), drawY,
						20, 0);
			}
			SpriteBase.imageClip.set(0, 0, 1, 5);
			MenuHelper.drawClipped(SpriteRenderer.secondarySheet.getImage(1), SpriteBase.imageClip, x, drawY, 20, 0);
			if (filled > width - 2) {
				SpriteBase.imageClip.set(17, 0, (filled == width) ? 2 : 1, 5);
				MenuHelper.drawClipped(SpriteRenderer.secondarySheet.getImage(1), SpriteBase.imageClip, x + width - 2, drawY,
						20, 0);
			}
		}
	}

	/**
	 * A negative animStep means idle. Steps 3, 5 and 7 cut the gap to health by a quarter, a
	 * third and a half. Step 9 snaps and sets -1. Example: 100 toward 20 goes 80, 60, 40, 20.
	 */
	protected final void updateAnimation() {
		if (this.animStep < 0) {
			return;
		}
		// eases shownHealth back to health over a few steps
		switch (++this.animStep) {
		case 3: {
			// The shift applies after the subtraction, so this removes (shownHealth - health) >>
			// 2.
			this.shownHealth -= this.shownHealth - this.health >> 2;
			return;
		}
		case 5: {
			this.shownHealth -= (this.shownHealth - this.health) / 3;
			return;
		}
		case 7: {
			this.shownHealth -= this.shownHealth - this.health >> 1;
			return;
		}
		case 9: {
			this.shownHealth = this.health;
			this.animStep = -1;
			break;
		}
		default: {}
		}
	}
}
