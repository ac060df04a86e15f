/*
 * Derives vertical screen positions once, at class load, from viewHeight and two menu offsets.
 * Java runs static initializers in textual order, so menuTopY, shortMenuTopY and menuCursorY are
 * set before the static block.
 */
package game.stage;

/**
 * Each value builds on viewHeight or earlier ones, so assignment order in the static block
 * matters.
 */
public final class ScreenLayout {
	public static final int viewHeight;
	public static final int halfViewHeight;
	public static final int maxViewY;
	public static final int footerHeight;
	public static int sectionWidth;
	public static final int menuTopY = MenuHelper.computeOffset(160, 7, 13, 7);
	public static final int shortMenuTopY = MenuHelper.computeOffset(160, 4, 13, 7);
	public static final int menuCursorY = menuTopY + 10;
	public static final int centerY;
	public static final int tallBoxTop;
	public static final int tallBoxBottom;
	private static int bottomPanelY;
	public static final int shortBoxTop;
	public static final int shortBoxBottom;
	public static final int smallGap;
	public static final int tinyGap;
	private static int rowStep;
	public static final int lastRowY;
	public static final int footerTextY;
	public static final int listTopY;
	public ScreenLayout() {
	}

	static {
		viewHeight = MenuHelper.clamp(320, 0, 220);
		halfViewHeight = viewHeight >> 1;
		maxViewY = 220 - viewHeight;
		footerHeight = 279 - viewHeight;
		sectionWidth = 320;
		centerY = halfViewHeight + 41;
		// Example with viewHeight 220: halfViewHeight 110 and centerY 151 give tallBoxTop 78,
		// tallBoxBottom 224 and bottomPanelY 114.
		tallBoxTop = centerY - (viewHeight / 3);
		tallBoxBottom = centerY + (viewHeight / 3);
		bottomPanelY = tallBoxBottom - tallBoxTop - 32;
		shortBoxTop = centerY - (viewHeight / 4);
		shortBoxBottom = centerY + (viewHeight / 4);
		smallGap = viewHeight / 6;
		tinyGap = viewHeight / 8;
		// Needs bottomPanelY, which needs tallBoxBottom and tallBoxTop.
		rowStep = (bottomPanelY - 76) / 5;
		// With the same numbers, rowStep is (114 - 76) / 5 = 7, lastRowY is 78 + 16 + 7 = 101, and
		// footerTextY is 26.
		lastRowY = tallBoxTop + 6 + 10 + rowStep;
		footerTextY = 11 + (8 + rowStep);
		listTopY = 41 + halfViewHeight;
	}
}
