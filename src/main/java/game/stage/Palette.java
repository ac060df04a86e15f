/*
 * Holds colour and size constants that are computed once when the class loads and then read by
 * drawing code. Colours come from packRgb, while the width, height and border values come from
 * countColumns and ceilDiv, each against a second argument of 240 or close to it.
 */
package game.stage;

/**
 * All values come from MenuHelper in the static block. The packRgb calls take three components up
 * to 255. maxWidth, maxHeight and backgroundColumns use countColumns and the four *Tiles values
 * ceilDiv, so they are tile counts. goldColor and accentGold are built from identical components.
 * MaphysLevel.render reads maxWidth.
 */
public final class Palette {
	public static final int shadowColor;
	public static final int borderColor;
	public static final int highlightColor;
	public static final int maxWidth;
	public static final int maxHeight;
	public static final int backgroundColumns;
	public static final int nearBlack;
	public static final int deepRed;
	public static final int darkBrown;
	public static final int lightColor;
	public static final int panelBorderTiles;
	public static final int bottomPanelBorderTiles;
	public static final int goldColor;
	public static final int darkRed;
	public static final int screenBorderTiles;
	public static final int screenTrimTiles;
	public static final int accentGold;
	public static final int brightYellow;
	public static final int warmTan;
	public static final int sand;
	public static final int amber;
	public static final int orange;
	public static final int red;
	public static final int darkRedAlt;
	public static final int paleYellow;
	static {
		shadowColor = MenuHelper.packRgb(35, 8, 3);
		borderColor = MenuHelper.packRgb(19, 10, 1);
		highlightColor = MenuHelper.packRgb(37, 20, 13);
		maxWidth = MenuHelper.countColumns(240, 240);
		// Differs from maxWidth only in its first argument: 242 instead of 240.
		maxHeight = MenuHelper.countColumns(242, 240);
		backgroundColumns = MenuHelper.countColumns(136, 240);
		nearBlack = MenuHelper.packRgb(6, 4, 2);
		deepRed = MenuHelper.packRgb(143, 7, 0);
		darkBrown = MenuHelper.packRgb(87, 29, 0);
		lightColor = MenuHelper.packRgb(182, 111, 16);
		// The three border counts share 18 and differ only in the second argument: 224, 238 and
		// 240.
		panelBorderTiles = MenuHelper.ceilDiv(18, 224);
		bottomPanelBorderTiles = MenuHelper.ceilDiv(18, 238);
		goldColor = MenuHelper.packRgb(255, 204, 102);
		darkRed = MenuHelper.packRgb(107, 65, 1);
		screenBorderTiles = MenuHelper.ceilDiv(18, 240);
		screenTrimTiles = MenuHelper.ceilDiv(25, 240);
		accentGold = MenuHelper.packRgb(255, 204, 102);
		// brightYellow, amber, orange and red all have a red component of 255, with green falling
		// from 255 to 36.
		brightYellow = MenuHelper.packRgb(255, 255, 0);
		warmTan = MenuHelper.packRgb(220, 163, 49);
		sand = MenuHelper.packRgb(246, 205, 121);
		amber = MenuHelper.packRgb(255, 228, 0);
		orange = MenuHelper.packRgb(255, 180, 0);
		red = MenuHelper.packRgb(255, 36, 0);
		darkRedAlt = MenuHelper.packRgb(170, 11, 7);
		paleYellow = MenuHelper.packRgb(221, 221, 109);
	}

}
