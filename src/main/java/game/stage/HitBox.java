/*
 * Describes an axis-aligned box whose spans may be negative. The min and max getters order the
 * edges, so intersects works for either sign, and boxes whose edges only touch still count as
 * overlapping.
 */
package game.stage;

public final class HitBox {
	public int posX;
	public int posY;
	public int spanX;
	public int spanY;

	public HitBox(final int x, final int y, final int width, final int height) {
		this.set(x, y, width, height);
	}

	public final void set(final int posX, final int posY, final int spanX, final int spanY) {
		this.posX = posX;
		this.posY = posY;
		this.spanX = spanX;
		this.spanY = spanY;
	}

	public final int getMinY() {
		if (this.spanY < 0) {
			return this.posY + this.spanY;
		}
		return this.posY;
	}

	public final int getMaxY() {
		if (this.spanY < 0) {
			return this.posY;
		}
		return this.posY + this.spanY;
	}

	public final int getMinX() {
		if (this.spanX < 0) {
			return this.posX + this.spanX;
		}
		return this.posX;
	}

	public final int getMaxX() {
		if (this.spanX < 0) {
			return this.posX;
		}
		return this.posX + this.spanX;
	}

	/**
	 * Example: (0,0,10,10) and (10,5,-4,3) give x ranges 0..10 and 6..10 and y ranges 0..10 and
	 * 5..8, so they intersect.
	 */
	public final boolean intersects(final HitBox hitBox) {
		return hitBox.getMaxX() >= this.getMinX() && hitBox.getMinX() <= this.getMaxX()
				&& hitBox.getMaxY() >= this.getMinY() && hitBox.getMinY() <= this.getMaxY();
	}
}
