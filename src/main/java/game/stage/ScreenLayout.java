package game.stage;

/**
 * Each value builds on screenBarHeight or earlier ones, so assignment order in the static block
 * matters.
 */
public final class ScreenLayout {
	public static final int screenBarHeight;
	public static final int halfBarHeight;
	public static final int bottomRowY;
	public static final int footerY;
	public static int screenHeight;
	public static final int menuTextX = MenuHelper.computeOffset(160, 7, 13, 7);
	public static final int menuTextY = MenuHelper.computeOffset(160, 4, 13, 7);
	public static final int menuTextRightX = menuTextX + 10;
	public static final int centerY;
	public static final int rowTopY;
	public static final int panelY;
	private static int bottomPanelY;
	public static final int leftColumnX;
	public static final int rightColumnX;
	public static final int smallGap;
	public static final int tinyGap;
	private static int rowStep;
	public static final int lastRowY;
	public static final int footerTextY;
	public static final int listTopY;
	public ScreenLayout() {
	}

	static {
		// Everything below derives from this value, so it must be assigned first.
		screenBarHeight = MenuHelper.clamp(320, 0, 220);
		halfBarHeight = screenBarHeight >> 1;
		bottomRowY = 220 - screenBarHeight;
		footerY = 279 - screenBarHeight;
		screenHeight = 320;
		centerY = halfBarHeight + 41;
		rowTopY = centerY - (screenBarHeight / 3);
		panelY = centerY + (screenBarHeight / 3);
		bottomPanelY = panelY - rowTopY - 32;
		leftColumnX = centerY - (screenBarHeight / 4);
		rightColumnX = centerY + (screenBarHeight / 4);
		smallGap = screenBarHeight / 6;
		tinyGap = screenBarHeight / 8;
		// Needs bottomPanelY, which needs panelY and rowTopY.
		rowStep = (bottomPanelY - 76) / 5;
		lastRowY = rowTopY + 6 + 10 + rowStep;
		footerTextY = 11 + (8 + rowStep);
		listTopY = 41 + halfBarHeight;
	}
}
