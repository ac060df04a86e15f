/*
 * Static helpers shared by the menu and stage screens: saved-state load and save, resource
 * loading, music, anchored and clipped drawing, cursor slots, a scrolling text list, PNG palette
 * recolouring, key tests and random rolls. loadResources opens the packs, scans text table 2 for
 * header lines, allocates the slot arrays and then calls loadState, so it must run before
 * loadState or saveState. setupList, drawList, handleScroll and releaseList share listTop,
 * listCount, visibleRows and the thumb fields. In header mode they index headerIndices with
 * slotPositions[0], which initSlot and updateSlot maintain. Every random helper draws from one
 * clock-seeded Random.
 */
package game.stage;

import java.io.IOException;
import java.util.Random;

import app.game.GameCanvas;
import app.game.SoundClip;
import app.game.TextTable;
import app.game.TileMap;
import app.graphics.SpriteSheet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuHelper {
	/**
	 * Each store is built and loaded in loadResources from the pack named beside it; rawStore also
	 * feeds loadTextList.
	 */
	public static SpriteSheet dataStore;      // "data"
	public static SpriteSheet paletteStore;   // "plt"
	private static SpriteSheet rawStore;      // "raw"
	public static SpriteSheet menuStore;      // "menupub"
	public static SpriteSheet ohStore;        // "oh"
	public static HitBox bounds;
	public static HitBox clipBounds;
	public static TileMap[] sprites;
	/**
	 * Rebuilt as 28 empty rows on every loadResources call, after any rows from an earlier call
	 * are nulled.
	 */
	public static int[][] frameTable;
	public static final int[] levelOffsets = {10812, 4892, 4194424, 1900854, 7209472, 2098176, 5719296, 2233344};
	/**
	 * Line numbers in text table 2 of up to eight lines starting with '^'; unfilled entries stay
	 * 0. slotPositions[0] picks one, and its section runs from the next line to the line before
	 * the following header.
	 */
	public static short[] headerIndices;
	/**
	 * playMusic and playMusicLooped return at once until this is true; nothing in this class sets
	 * it.
	 */
	public static boolean initialized;
	// Session state bytes
	public static byte stateA;
	public static byte stateB;
	public static byte stateC;
	public static byte openMapCount;
	public static byte currentLevel;
	/**
	 * slotValues (4 ints at record 180), slotFlagsA (14 at 497) and slotFlagsB (7 at 721) are
	 * allocated only in loadResources.
	 */
	public static int[] slotValues;
	public static byte[] slotFlagsA;
	public static byte[] slotFlagsB;
	/**
	 * Highest cursor position per slot, one less than the count passed to initSlot. slotModes,
	 * slotWrap, slotPositions and slotLimits use the same four slots and are allocated together on
	 * the first initSlot call.
	 */
	private static int[] slotMaxima;
	private static byte[] slotModes;
	public static byte savedHealth;
	private static SoundClip[] musicTracks; // size 19
	public static int frameCounter;
	public static int scrollStep;
	/**
	 * One value shared by all slots, unlike the per-slot arrays. Every initSlot overwrites
	 * slotStep, while slotIndex and slotLastIndex change only for modes above 1, so paging state
	 * follows the last such call.
	 */
	private static int slotStep;
	private static int slotIndex;
	private static int slotLastIndex;
	private static boolean[] slotWrap;
	public static int[] slotPositions;  // slot cursor positions
	public static int[] slotLimits;     // per-slot counts set by initSlot
	public static TextTable textList;
	/**
	 * First entry shown. In header mode this counts header entries; otherwise it is a text line
	 * number.
	 */
	public static int listTop;
	public static int listCount;
	public static int visibleRows;
	public static int listYOffset;
	public static boolean hasHeaders;
	public static boolean showingHeader;
	public static int savedTop;
	/**
	 * True when listCount exceeds visibleRows. Because updateThumb runs only when this holds, its
	 * divisor listCount - visibleRows is always positive.
	 */
	private static boolean scrollable;
	/**
	 * Scroll bar geometry set by setupList: thumb length, the distance the thumb can travel, and
	 * its current position within that distance.
	 */
	private static int thumbSize;
	private static int thumbTrack;
	private static int thumbOffset;
	private static int listAreaHeight;
	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * Record byte 1 is the first-run marker: while it reads 0, defaults are written and saved
	 * before anything is read. With full set, byte 145 and the four slot ints are reset as well;
	 * otherwise they keep their record values. Every field is then read back from the record, so
	 * fields and record agree.
	 */
	public static final void loadState(boolean full) {
		if (GameCanvas.readRecordByte(1) == 0) {
			GameCanvas.setRecordByte((byte) 1, 1);
			GameCanvas.setRecordByte((byte) 3, 17);
			GameCanvas.setRecordByte((byte) 0, 33);
			GameCanvas.setRecordByte((byte) 0, 163);
			GameCanvas.setRecordByte((byte) 0, 49);
			GameCanvas.setRecordByte((byte) 3, 65);
			GameCanvas.setRecordByte((byte) 100, 81);
			GameCanvas.setRecordByte((byte) 0, 97);
			GameCanvas.setRecordByte((byte) 0, 113);
			GameCanvas.setRecordByte((byte) 0, 129);

			if (full) {
				GameCanvas.setRecordByte((byte) 1, 145);
				for (int i = 0; i < 4; i++) {
					GameCanvas.writeRecordInt(0, 180, i);
				}
			}

			for (int i = 0; i < 14; i++) {
				// Even entries start at -1 and odd ones at 0, so slotFlagsA reads back as -1, 0,
				// -1, 0 and so on.
				GameCanvas.writeRecordInt((i & 1) == 0 ? -1 : 0, 497, i);
			}
			for (int i = 0; i < 7; i++) {
				GameCanvas.writeRecordInt(-1, 721, i);
			}

			GameCanvas.saveRecord();
		}
		stateA = GameCanvas.readRecordByte(17);
		stateB = GameCanvas.readRecordByte(33);
		stateC = GameCanvas.readRecordByte(49);
		openMapCount = GameCanvas.readRecordByte(145);
		currentLevel = GameCanvas.readRecordByte(163);
		HeroSprite.lives = GameCanvas.readRecordByte(65);
		savedHealth = GameCanvas.readRecordByte(81);
		HeroSprite.bonus = GameCanvas.readRecordByte(97);
		HeroSprite.queued = GameCanvas.readRecordByte(113);
		HeroSprite.cursor = GameCanvas.readRecordByte(129);
		for (int i = 0; i < 4; i++) {
			slotValues[i] = GameCanvas.readRecordInt(180, i);
		}
		for (int i = 0; i < 14; i++) {
			// The int is narrowed to its low 8 bits; the default values -1 and 0 survive
			// unchanged.
			slotFlagsA[i] = (byte) GameCanvas.readRecordInt(497, i);
		}
		for (int i = 0; i < 7; i++) {
			slotFlagsB[i] = (byte) GameCanvas.readRecordInt(721, i);
		}
	}

	/**
	 * Uses the same offsets as loadState, one for one; a field added to one method needs the same
	 * offset in the other.
	 */
	public static final void saveState() {
		GameCanvas.setRecordByte(stateA, 17);
		GameCanvas.setRecordByte(stateB, 33);
		GameCanvas.setRecordByte(stateC, 49);
		GameCanvas.setRecordByte(openMapCount, 145);
		GameCanvas.setRecordByte(currentLevel, 163);
		GameCanvas.setRecordByte(HeroSprite.lives, 65);
		GameCanvas.setRecordByte(savedHealth, 81);
		GameCanvas.setRecordByte(HeroSprite.bonus, 97);
		GameCanvas.setRecordByte(HeroSprite.queued, 113);
		GameCanvas.setRecordByte(HeroSprite.cursor, 129);

		for (int i = 0; i < 4; i++) {
			GameCanvas.writeRecordInt(slotValues[i], 180, i);
		}
		for (int i = 0; i < 14; i++) {
			GameCanvas.writeRecordInt(slotFlagsA[i], 497, i);
		}
		for (int i = 0; i < 7; i++) {
			GameCanvas.writeRecordInt(slotFlagsB[i], 721, i);
		}

		GameCanvas.saveRecord();
	}

	/**
	 * The order matters. The record is loaded and the arrays allocated before loadState fills
	 * them, and rawStore must exist before loadTextList opens a table.
	 */
	public static final void loadResources() throws IOException
	{
		GameCanvas.loadRecord();
		dataStore = new SpriteSheet("data");
		dataStore.load();
		paletteStore = new SpriteSheet("plt");
		paletteStore.load();
		rawStore = new SpriteSheet("raw", 0);
		rawStore.load();
		menuStore = new SpriteSheet("menupub", 40);
		menuStore.load();
		ohStore = new SpriteSheet("oh", 7);
		ohStore.load();
		bounds = new HitBox(0, 0, 0, 0);
		clipBounds = new HitBox(0, 0, 0, 0);
		SpriteBase.imageClip = new HitBox(0, 0, 0, 0);
		sprites = new TileMap[20];
		if (frameTable != null) {
			for (int i = 0; i < frameTable.length; i++) {
				frameTable[i] = null;
			}
			frameTable = null;
		}
		frameTable = new int[28][];
		slotValues = new int[4];
		slotFlagsA = new byte[14];
		slotFlagsB = new byte[7];
		headerIndices = new short[8];

		loadTextList(2);
		int count = textList.lineCount;
		int found = 0;

		for (int line = 0; line < count; ++line) {
			// A line is a header when its first character is '^', and empty lines fail the length
			// test. The scan stops at eight headers, so any later '^' lines are not recorded.
			if (textList.getLine(line).length() >= 1 && textList.getLine(line).substring(0, 1).equals("^")) {
				headerIndices[found] = (short) line;
				found++;
				if (found >= headerIndices.length) {
					break;
				}
			}
		}

		// Dropping the table is required because loadTextList opens a new one only while textList
		// is null.
		textList.clear();
		textList = null;
		loadState(true);
		MainMenuScreen.returnedFromGame = false;

		// Only indices 0, 1, 2, 5, 8, 9 and 10 get clips. playMusicLooped maps 3, 4, 6, 7 to 5 and 11,
		// 12 to 10; any other index passes a null clip.
		musicTracks = new SoundClip[19];
		musicTracks[0] = new SoundClip("ma");
		musicTracks[1] = new SoundClip("mb");
		musicTracks[2] = new SoundClip("mc");
		musicTracks[5] = new SoundClip("mf");
		musicTracks[8] = new SoundClip("mi");
		musicTracks[9] = new SoundClip("mj");
		musicTracks[10] = new SoundClip("mk");
	}

	/**
	 * Adds half of i, rounded down, times stateB. Example: i 7 with stateB 2 gives 7 + 3 × 2 = 13.
	 */
	public static final int scaleIndex(int i) {
		return i += (i >> 1) * stateB;
	}

	// While enabled the stage background is skipped and the screen is filled with color.
	public static final void setScreenFlash(boolean enabled, int color)
	{
		GameScreen.skipBackground = enabled;
		GameScreen.backgroundColor = enabled ? color : 0;
	}

	// Music management
	public static final void playMusic(int trackIndex)
	{
		if (!initialized) {
			return;
		}
		switch (GameController.previousScene)
		{
			case 10:
				break;

			default:
				if (GameScreen.gameOver) {
					switch (trackIndex) {
						case 9:
							break;

						default:
							return;
					}
				}
		}
		GameCanvas.playClip(musicTracks[trackIndex]);
	}

	/**
	 * The remap runs before the gate. Outside previous scene 10, once the clear timer has started
	 * only track 8 still plays. Example: 11 becomes 10 and is then dropped while the timer runs.
	 */
	public static final void playMusicLooped(int trackIndex)
	{
		if (!initialized) {
			return;
		}
		switch (trackIndex)
		{
			case 3:
			case 4:
			case 6:
			case 7:
				trackIndex = 5;
				break;

			case 10:
			case 11:
			case 12:
				trackIndex = 10;
				break;
		}
		switch (GameController.previousScene)
		{
			case 10:
				break;

			default:
				if (GameScreen.clearTimerStarted) {
					switch (trackIndex) {
						case 8:
							break;

						default:
							return;
					}
				}
		}

		GameCanvas.playClipLooped(musicTracks[trackIndex]);
	}

	public static final void showSplash()
	{
		// Called once per frame, the counter cycles 0 to 7 through the mask. The text shows while
		// the old value is 0 to 3, so it is visible four frames out of eight.
		if (frameCounter++ < 4) {
			drawOutlinedText("examplesite破解分享", 0xFFFFFF, 0, 120, 299, 17);
		}

		frameCounter &= 7;
	}

	/**
	 * Draws four copies mirrored about x 120 and about y rotationType. XOR 0xC swaps the LEFT and
	 * RIGHT anchor bits and XOR 0x30 swaps TOP and BOTTOM, so each anchor flips with its position.
	 * Example: atX 20, atY 40, rotationType 100 draws at (20,40), (220,40), (20,160) and
	 * (220,160).
	 */
	public static final void drawMirrored(Image img, int atX, int atY, int anchor, int activeFrame, int rotationType)
	{
		drawAnchored(img, atX, atY, anchor, 0);
		drawAnchored(img, 240 - atX, atY, anchor ^ 0xC, 2);
		drawAnchored(img, atX, (rotationType << 1) - atY, anchor ^ 0x30, 1);
		drawAnchored(img, 240 - atX, (rotationType << 1) - atY, anchor ^ 0x3C, 3);
	}

	/**
	 * Turns the anchor bits into a top-left corner, then draws with anchor 20 (TOP|LEFT) or passes
	 * transform on. Example: a 16×8 image at (100,50) with anchor 33 (HCENTER|BOTTOM) is drawn
	 * from (92,42).
	 */
	public static final void drawAnchored(Image image, int x, int y, int anchor, int transform)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		switch (transform) {
			case 4:
			case 5:
			case 6:
			case 7:
				// Swap without a temporary for transforms 4 to 7: w takes the old h and h takes
				// the old w.
				h = w + h;
				w = h - w;
				h -= w;
				break;
		}

		if ((0x20 & anchor) > 0) {
			y -= h;
		}
		if ((8 & anchor) > 0) {
			x -= w;
		}

		if ((1 & anchor) > 0) {
			x -= w >> 1;
		}
		if ((2 & anchor) > 0) {
			y -= h >> 1;
		}

		switch (transform) {
			case 0:
				GameCanvas.graphics.drawImage(image, x, y, 20);

				break;

			case 1:
				GameCanvas.drawSpriteRotated(image, x, y, 20);

				break;

			case 2:
				GameCanvas.drawSpriteMirrored(image, x, y, 20);

				break;

			default:
				GameCanvas.drawSprite(image, x, y, transform);

				break;
		}
	}

	/**
	 * Shows only the region clip of img. The absolute clip spans give the visible size, the anchor
	 * bits turn atX and atY into a corner, and the image is shifted by the clip's minimum corner
	 * so that region lands in the window. Frames 1 and 3 draw nothing. Afterwards the clip becomes
	 * the full 240×320 screen, not its earlier value.
	 */
	public static final void drawClipped(Image img, HitBox clip, int atX, int atY, int anchor, int activeFrame)
	{
		if ((0x20 & anchor) > 0)
		{
			atY -= Math.abs(clip.spanY);
		}
		if ((8 & anchor) > 0)
		{
			atX -= Math.abs(clip.spanX);
		}
		if ((1 & anchor) > 0)
		{
			atX -= Math.abs(clip.spanX) >> 1;
		}
		if ((2 & anchor) > 0)
		{
			atY -= Math.abs(clip.spanY) >> 1;
		}

		GameCanvas.graphics.setClip(atX, atY, Math.abs(clip.spanX), Math.abs(clip.spanY));

		switch (activeFrame) {
			case 0:
				GameCanvas.graphics.drawImage(img, atX - clip.getMinX(), atY - clip.getMinY(), 20);
				break;

			case 1:
				break;

			case 2:
				GameCanvas.drawSpriteMirrored(img, atX - clip.getMinX(), atY - clip.getMinY(), 20);
				break;

			case 3:
				break;
		}

		GameCanvas.graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Treats image as a grid of frameW×frameH cells numbered row by row. Example: a 64×32 image
	 * with 16×16 frames has 4 columns; index 5 is column 1, row 1, taken from (16,16). Indices
	 * outside the grid draw nothing.
	 */
	public static final void drawFrame(Image image, int index, int frameW, int frameH, int x, int y, int anchor, int transform)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		int cols = w / frameW;

		if (index < cols * (h / frameH) && index >= 0 && frameW > 0 && frameH > 0) {
			HitBox clip = new HitBox(0, 0, 0, 0);

			clip.set((index % cols) * frameW, (index / cols) * frameH, frameW, frameH);
			drawClipped(image, clip, x, y, anchor, 0);
		}
	}

	/**
	 * Draws score right to left in 8×11 cells ending at atX, all at y 1 with anchor 24
	 * (TOP|RIGHT). It then pads with the first glyph cell until six cells are drawn. Glyphs are
	 * read along a row when the image is at least 16 px wide, otherwise down a column. Example: 42
	 * draws 2, then 4, then four pad cells. Negative scores draw nothing.
	 */
	public static final void drawNumber(Image image, int score, int x, int y, int atX, int clipScale, int anchor, int transform)
	{
		if (score < 0) {
			return;
		}

		HitBox area = new HitBox(0, 0, 0, 0);
		boolean wordPad = false;
		int digits = 0;

		if (image.getWidth() / 8 > 1) {
			wordPad = true;
		}

		int power = 1;
		// A do-while counts at least one digit, so 0 draws a single digit cell.
		do {
			digits++;
			power *= 10;
		} while (score / power > 0);

		int leadingZeros = 0;

		if (digits < 6) {
			leadingZeros = 6 - digits;
		}

		do {
			if (wordPad) {
				area.set(score % 10 << 3, 0, 8, 11); // digits laid out in a row
			} else {
				area.set(0, score % 10 * 11, 8, 11); // digits laid out in a column
			}

			drawClipped(image, area, atX, 1, 24, 0);
			atX -= 8;
		} while ((score /= 10) > 0);

		if (leadingZeros > 0) {
			area.set(0, 0, 8, 11);

			for (int i = 0; i < leadingZeros; i++) {
				drawClipped(image, area, atX, 1, 24, 0);
				atX -= 8;
			}
		}
	}

	public static final void drawSpacedItems(Image img, boolean isColumn, int blockSize, int primary, int spillRow, int spread, int anchor, int offset, int skipIndex, int transform)
	{
		// Passes a fixed 11×12 cell, a spill size of 0 and -1 for the active and disable
		// arguments, in place of the caller's blockSize, primary and spillRow.
		drawSpacedItems(img, isColumn, 11, 12, 0, spread, anchor, -1, -1, offset, skipIndex, transform);
	}

	/**
	 * Draws frames spread through anchor of img as cells in a line: along x (offset) when
	 * isColumn, otherwise along y (skipIndex). transform is the anchor for each cell and also
	 * moves the line's start so the line ends at or centres on the given point.
	 */
	public static final void drawSpacedItems(Image img, boolean isColumn, int blockSize, int primary, int spillRow, int spread, int anchor, int activeItem, int disableRange, int offset, int skipIndex, int transform)
	{
		int count = anchor - spread + 1;
		int gap = count - 1;
		int cellSize = isColumn ? blockSize : primary;
		int totalSize = cellSize * count;
		// Leftover space is shared evenly between gaps. When the cells overflow spillRow the share
		// is clamped to 0, so cells touch. Example: 4 cells of 10 in 70 give a gap of 30 / 3 = 10
		// and a span of 20; with RIGHT set, the start moves back 60.
		int step = gap > 0 ? clamp((spillRow - totalSize) / gap, 0, spillRow) : 0;
		int cellSpan = step + cellSize;
		if (!isColumn) {
			if ((0x20 & transform) > 0) {
				skipIndex -= gap * cellSpan;
			}

			if ((2 & transform) > 0) {
				skipIndex -= cellSpan * gap >> 1;
			}

		} else {
			if ((8 & transform) > 0) {
				offset -= gap * cellSpan;
			}

			if ((1 & transform) > 0) {
				offset -= cellSpan * gap >> 1;
			}

		}

		for (int l = 0; l < 1; l++) {

			int c = l == 0 ? spread : -1;
			int e = l == 0 ? anchor : -1;

			for (int m = c; m <= e; m++) {
				drawFrame(img, m, blockSize, primary, offset, skipIndex, transform, 0);

				if (isColumn) {
					offset += cellSpan;
				} else {
					skipIndex += cellSpan;
				}
			}
		}
	}

	/**
	 * Bounds given in either order are swapped in place without a temporary. Example: clamp(-3,
	 * 10, 0) returns 0 and clamp(5, 10, 0) returns 5.
	 */
	public static final int clamp(int value, int min, int max)
	{
		if (min > max) {
			max = min + max;
			min = max - min;
			max -= min;
		}

		if (value < min) {
			return min;
		}

		if (value > max) {
			return max;
		}

		return value;
	}

	/**
	 * Inclusive at both ends, with the bounds in either order.
	 */
	public static final boolean isInRange(int value, int intA, int intB)
	{
		if (intA > intB) {
			intB = intA + intB;
			intA = intB - intA;
			intB -= intA;
		}

		return value > intB || value < intA ? false : true;
	}

	/**
	 * Out-of-range input is not stepped: it jumps to max for a negative step, otherwise to min.
	 * When a step overshoots an end, wrapOnBounds carries the excess over to the other end;
	 * otherwise only the excess modulo step is kept. Example: 7 in 4..7 stepping 1 gives 4 when
	 * wrapOnBounds is false, 5 when it is true.
	 */
	public static int wrapValue(boolean wrapOnBounds, int value, int min, int max, int step)
	{
		if (min > max) {
			max = min + max;
			min = max - min;
			max -= min;
		}

		if (value < min || value > max) {
			return step < 0 ? max : min;
		}

		value += step;

		if (value > max) {
			value = min + (wrapOnBounds ? value - max : (value - max) % step);
		} else if (value < min) {
			value = max + (wrapOnBounds ? value - min : (value - min) % step);
		}

		return value;
	}

	/**
	 * The first argument is the divisor. The result rounds up for positive values. Example:
	 * ceilDiv(8, 20) gives 2 + 1 = 3.
	 */
	public static final int ceilDiv(int divisor, int dividend)
	{
		return (dividend / divisor) + (dividend % divisor == 0 ? 0 : 1);
	}

	/**
	 * Tiles of tileWidth across 240 px, plus 2 when the remainder exceeds 1 and plus 1 otherwise;
	 * any width over 240 gives 2. Example: width 50 gives 4 + 2 = 6, and width 48 gives 5 + 1 = 6.
	 */
	public static final int countColumns(int tileWidth, int b)
	{
		return tileWidth > 240 ? 2 : 240 / tileWidth + (240 % tileWidth > 1 ? 2 : 1);
	}

	public static final int wrapAngle(int angle, int wrapped, int c)
	{
		// Negates angle, then adds 252 until the result is above -252. Example: 600 gives -600,
		// -348, -96.
		for (wrapped = -angle; wrapped <= -252; wrapped += 252) {
		}

		return wrapped;
	}

	/**
	 * Each copy is shifted by step along x only; a negative step runs left, and a count of 0 or
	 * less draws nothing.
	 */
	public static final void drawRepeated(Image img, int count, int baseX, int baseY, int step, byte dir, int anchor, int transform)
	{
		for (int i = 0; i < count; i++) {
			drawAnchored(img, baseX + i * step, baseY, anchor, transform);
		}
	}

	/**
	 * Prepares slot slot (0 to 3) with maxPos positions and a cursor at 0. Modes 0 and 1 move one
	 * place per left/right or up/down press. Modes 2 and 3 treat positions as rows of pageSize.
	 * Example: maxPos 10, pageSize 4, mode 2 gives max 9 and last row 9 / 4 = 2.
	 */
	public static final void initSlot(int maxPos, byte mode, int pageSize, boolean wrap, int slot) {
		if (slotMaxima == null) {
			slotMaxima = new int[4];
			slotModes = new byte[4];
			slotWrap = new boolean[4];
			slotPositions = new int[4];
			slotLimits = new int[4];
		}
		slotMaxima[slot] = maxPos - 1;
		slotModes[slot] = mode;
		slotStep = pageSize;
		slotWrap[slot] = wrap;
		if (mode > 1) {
			slotIndex = 0;
			slotLastIndex = slotMaxima[slot] / slotStep;
		}
		slotPositions[slot] = 0;
		slotLimits[slot] = slotMaxima[slot] + 1;
	}

	/**
	 * Reads lastKey on each call. Modes 0 and 1 move one place and, when slotWrap is set, wrap to
	 * the other end; otherwise they stop at 0 or the max. The sound plays only when the move is
	 * not blocked. Modes 2 and 3 neither play sound nor read slotWrap.
	 */
	public static final void updateSlot(int slot, boolean sound) {
		switch (slotModes[slot]) {
			case 0:
			case 1:

				if (slotModes[slot] == 0) {
					if (MenuHelper.isLeftKey()) {
						if (sound && (slotWrap[slot] || slotPositions[slot] > 0)) {
							MenuHelper.playMusicLooped(2);
						}

						slotPositions[slot]--;
					} else if (MenuHelper.isRightKey()) {
						if (sound && (slotWrap[slot] || slotPositions[slot] < slotMaxima[slot])) {
							MenuHelper.playMusicLooped(2);
						}

						slotPositions[slot]++;
					}
				} else {
					if (MenuHelper.isUpKey()) {
						if (sound && (slotWrap[slot] || slotPositions[slot] > 0)) {
							MenuHelper.playMusicLooped(2);
						}

						slotPositions[slot]--;
					} else if (MenuHelper.isDownKey()) {
						if (sound && (slotWrap[slot] || slotPositions[slot] < slotMaxima[slot])) {
							MenuHelper.playMusicLooped(2);
						}

						slotPositions[slot]++;
					}
				}

				if (slotPositions[slot] < 0) {
					slotPositions[slot] = slotWrap[slot] ? slotMaxima[slot] : 0;
				}

				if (slotPositions[slot] > slotMaxima[slot]) {
					slotPositions[slot] = slotWrap[slot] ? 0 : slotMaxima[slot];
				}

				break;

			case 2:
			case 3:
				// The main axis moves within row slotIndex and wraps inside it. Example: step 4
				// and max 9, row 2 holds 8 and 9; moving right from 9 gives 10, which is past the
				// max and returns to 8.
				if (slotModes[slot] == 2 && (MenuHelper.isLeftKey() || MenuHelper.isRightKey()) || slotModes[slot] == 3 && (MenuHelper.isUpKey() || MenuHelper.isDownKey())) {
					// Left and up both mean decrease, so one test serves both modes.
					if (!MenuHelper.isLeftKey() && !MenuHelper.isUpKey()) {
						slotPositions[slot]++;
					} else {
						slotPositions[slot]--;
					}

					// Stepping left below the row start adds a row, clamped to the max for a short
					// last row. Example: row 2, position 8 left gives 7, then 11, clamped to 9.
					if (slotPositions[slot] < slotIndex * slotStep) {
						slotPositions[slot] += slotStep;
						if (slotPositions[slot] > slotMaxima[slot]) {
							slotPositions[slot] = slotMaxima[slot];
						}
					}

					if (slotPositions[slot] >= (slotIndex + 1) * slotStep) {
						slotPositions[slot] -= slotStep;
					}

					if (slotPositions[slot] > slotMaxima[slot]) {
						slotPositions[slot] = slotIndex * slotStep;
					}
				}

				// The other axis jumps a whole row; past the max, subtracting slotIndex rows
				// returns to the same column in row 0. Example: step 4, max 9, 9 down gives 13
				// with slotIndex 3, then 13 - 12 = 1 in row 0.
				if (slotModes[slot] == 2 && (MenuHelper.isUpKey() || MenuHelper.isDownKey()) || slotModes[slot] == 3 && (MenuHelper.isLeftKey() || MenuHelper.isRightKey())) {
					if (!MenuHelper.isLeftKey() && !MenuHelper.isUpKey()) {
						slotPositions[slot] += slotStep;
						slotIndex++;

						if (slotPositions[slot] > slotMaxima[slot]) {
							slotPositions[slot] -= slotIndex * slotStep;
							slotIndex = 0;
						}
					} else {
						slotPositions[slot] -= slotStep;
						slotIndex--;

						// Going up from row 0 lands in the same column of the last row, or the row
						// above when that column is past the max. Example: 3 up gives -1, then -1
						// + 12 = 11 > 9, so 7 in row 1.
						if (slotPositions[slot] < 0) {
							slotPositions[slot] += slotStep * (slotLastIndex + 1);
							slotIndex = slotLastIndex;
							if (slotPositions[slot] > slotMaxima[slot]) {
								slotPositions[slot] -= slotStep;
								slotIndex--;
							}

						}
					}

				}
		}

	}

	/**
	 * Draws the text in strokeColor shifted one pixel left, right, up and down, then in color on
	 * top, after moving the whole text down a pixel. The graphics color is left at color.
	 */
	private static void drawOutlinedText(String text, int color, int strokeColor, int anchorX, int anchorY, int anchor)
	{
		anchorY++;

		GameCanvas.graphics.setColor(strokeColor);
		GameCanvas.graphics.drawString(text, anchorX - 1, anchorY, anchor);
		GameCanvas.graphics.drawString(text, anchorX + 1, anchorY, anchor);
		GameCanvas.graphics.drawString(text, anchorX, anchorY - 1, anchor);
		GameCanvas.graphics.drawString(text, anchorX, anchorY + 1, anchor);

		GameCanvas.graphics.setColor(color);
		GameCanvas.graphics.drawString(text, anchorX, anchorY, anchor);
	}

	/**
	 * Uses the outline scheme of drawOutlinedText on a substring, always with anchor 20
	 * (TOP|LEFT).
	 */
	public static final void drawOutlinedSubstring(String text, int color, int strokeColor, int startIndex, int length, int anchorX, int anchorY, int skipFlag)
	{
		anchorY++;
		GameCanvas.graphics.setColor(strokeColor);
		GameCanvas.graphics.drawSubstring(text, startIndex, length, anchorX - 1, anchorY, 20);
		GameCanvas.graphics.drawSubstring(text, startIndex, length, anchorX + 1, anchorY, 20);
		GameCanvas.graphics.drawSubstring(text, startIndex, length, anchorX, anchorY - 1, 20);
		GameCanvas.graphics.drawSubstring(text, startIndex, length, anchorX, anchorY + 1, 20);

		GameCanvas.graphics.setColor(color);
		GameCanvas.graphics.drawSubstring(text, startIndex, length, anchorX, anchorY, 20);
	}

	/**
	 * On each axis the larger coordinate is pulled in by one, so the line stops one pixel short.
	 * Example: (0,0) to (10,0) colours x 0 to 9.
	 */
	public static final void drawLine(int color, int x1, int y1, int x2, int y2)
	{
		GameCanvas.graphics.setColor(color);

		if (x1 != x2) {
			if (x1 < x2) {
				x2--;
			} else {
				x1--;
			}
		}

		if (y1 != y2) {
			if (y1 < y2) {
				y2--;
			} else {
				y1--;
			}
		}

		GameCanvas.graphics.drawLine(x1, y1, x2, y2);
	}

	public static final void fillRectWithColor(int color, int x, int y, int w, int h)
	{
		GameCanvas.graphics.setColor(color);
		fillRectNormalized(x, y, w, h);
	}

	/**
	 * A negative size means the rectangle extends left or up from the point. Example: x 240 with w
	 * -38 fills x 202 to 239.
	 */
	public static final void fillRectNormalized(int x, int y, int w, int h)
	{
		if (w < 0) {
			x += w;
			w = -w;
		}

		if (h < 0) {
			y += h;
			h = -h;
		}

		GameCanvas.graphics.fillRect(x, y, w, h);
	}

	/**
	 * The text's top sits at y 300 - baseY, at x 1 with anchor 20 or at x 239 with anchor 24
	 * (TOP|RIGHT). When both colors are equal the outline passes are skipped.
	 */
	public static final void drawLabel(boolean left, boolean drawBg, String text, int baseY, int color, int strokeColor)
	{
		if (drawBg) {
			// A 38×20 strip at the bottom-left corner, or at the bottom-right when not left.
			fillRectWithColor(Palette.lightColor, left ? 0 : 240, 320, ((left ? 1 : -1) * 19) << 1, -20);
		}

		GameCanvas.graphics.setColor(color);

		if (left) {
			if (color == strokeColor) {
				GameCanvas.graphics.drawString(text, 1, 300 - baseY, 20);
			} else {
				drawOutlinedText(text, color, strokeColor, 1, 300 - baseY, 20);
			}

		} else if (color == strokeColor) {
			GameCanvas.graphics.drawString(text, 239, 300 - baseY, 24);
		} else {
			drawOutlinedText(text, color, strokeColor, 239, 300 - baseY, 24);
		}

	}

	/**
	 * Header mode lists headerIndices. Section mode lists the lines after header slotPositions[0]
	 * up to the next header or the table end. Without headers the whole table is listed. A new
	 * table opens only when none is open. savedTop keeps the header list's scroll while a section
	 * is shown. Example: headers at 2 and 10, position 0: listTop 3, listCount 10 - 2 - 1 = 7.
	 */
	public static final void setupList(boolean isHeaderState, int slotIndex, int side_or_bgStyle)
	{
		loadTextList(slotIndex);
		showingHeader = isHeaderState;

		if (!isHeaderState) {
			savedTop = listTop;
		}

		listTop = hasHeaders ? (showingHeader ? savedTop : headerIndices[slotPositions[0]] + 1) : 0;
		listCount = hasHeaders ? (showingHeader ? headerIndices.length : (slotPositions[0] < headerIndices.length - 1 ? headerIndices[slotPositions[0] + 1] : textList.lineCount) - headerIndices[slotPositions[0]] - 1) : textList.lineCount;
		// In header mode the rows move down by headerIndices[0] rows, leaving room for the lines
		// before the first header; other modes use side_or_bgStyle as the offset.
		listYOffset = showingHeader ? headerIndices[0] * 19 : side_or_bgStyle;
		// Rows of 19 px between the offset and y 267. Example: offset 0 gives 267 / 19 = 14 rows
		// in a 266 px area.
		listAreaHeight = (visibleRows = (268 - 1 - listYOffset) / 19) * 19;

		if (scrollable = listCount > visibleRows) {
			// The thumb length follows the visible share of the list, with a minimum of 1.
			// Example: 14 of 30 rows in 266 px gives 14 × 264 / 30 = 123, leaving a track of 266 -
			// 2 - 123 - 5 = 136.
			if ((thumbSize = visibleRows * (listAreaHeight - 2) / listCount) < 1) {
				thumbSize = 1;
			}

			thumbTrack = listAreaHeight - 2 - thumbSize - 4 - 1;
			updateThumb();
		}
	}

	/**
	 * Exceptions while opening are caught and dropped, which leaves textList null.
	 */
	private static void loadTextList(int index)
	{
		if (textList == null) {
			try {
				textList = new TextTable(rawStore.openStream(index));
			} catch (Exception _e) {
			}
		}
	}

	/**
	 * Rows are 19 px apart from y 18 plus listYOffset. Header mode first draws the lines before
	 * the first header, then the headers without their '^', highlighting the one at
	 * slotPositions[0]. Section mode skips empty lines and lines starting with a backslash but
	 * still leaves their row blank.
	 */
	public static final void drawList(Graphics g) {
		g.setColor(Palette.accentGold);

		if (hasHeaders) {
			if (showingHeader) {
				for (int i = 0; i < headerIndices[0]; ++i) {
					g.setColor(Palette.accentGold);
					g.drawString(textList.getLine(i), 10, 18 + i * 19, 20);
				}

				for (int i = 0; i < visibleRows && listTop + i < headerIndices.length; ++i) {
					// The position is capped at 7, the last index of the eight-entry
					// headerIndices.
					if (slotPositions[0] > 7) {
						slotPositions[0] = 7;
					}

					g.setColor(slotPositions[0] == listTop + i ? Palette.brightYellow : Palette.accentGold);
					g.drawString(textList.getLine(headerIndices[listTop + i]).substring(1), 10, 18 + i * 19 + listYOffset, 20);
				}
			} else {
				// listTop + i may reach the header line plus listCount, the last line of the
				// section.
				for (int i = 0; i < visibleRows && listTop + i <= headerIndices[slotPositions[0]] + listCount; ++i) {
					if (textList.getLine(listTop + i).length() != 0) {
						if (!textList.getLine(listTop + i).substring(0, 1).equals("\\")) {
							g.drawString(textList.getLine(listTop + i), 10, 18 + i * 19 + listYOffset, 20);
						}
					}
				}
			}
		} else {
			for (int i = 0; i < visibleRows; ++i) {
				g.drawString(textList.getLine(listTop + i), 10, 18 + i * 19 + listYOffset, 20);
			}
		}

		if (scrollable) {
			int barWidth = 4;
			GameCanvas.graphics.setColor(Palette.warmTan);
			// The 3 px wide frame sits at x 232; the thumb is drawn inside it, moved down by
			// thumbOffset.
			GameCanvas.graphics.drawRect(240 - barWidth - 4, 17 + listYOffset, barWidth - 1, listAreaHeight - 6);

			fillRectWithColor(Palette.sand, 240 - barWidth - 4 + 1, 18 + thumbOffset + listYOffset, barWidth - 2, thumbSize);
		}
	}

	/**
	 * Header mode tests lastKey; the other modes test currentKey. updateThumb then clamps listTop.
	 */
	public static final void handleScroll()
	{
		if (!scrollable) {
			return;
		}

		if (hasHeaders && showingHeader) {
			if (isUpKey()) {
				listTop--;
			}
			if (isDownKey()) {
				listTop++;
			}
		} else {
			if (wasUpKey()) {
				listTop--;
			}
			if (wasDownKey()) {
				listTop++;
			}
		}

		updateThumb();
	}

	/**
	 * Clamps listTop so the last page stays full, then maps it linearly onto the track. Example:
	 * 30 lines, 14 visible, track 136: listTop 8 gives 8 × 136 / 16 = 68.
	 */
	private static final void updateThumb()
	{
		if (hasHeaders && !showingHeader) {
			listTop = clamp(listTop, headerIndices[slotPositions[0]] + 1, headerIndices[slotPositions[0]] + 1 + listCount - visibleRows);
			thumbOffset = (listTop - headerIndices[slotPositions[0]] - 1) * thumbTrack / (listCount - visibleRows);
		} else {
			listTop = clamp(listTop, 0, listCount - visibleRows);
			thumbOffset = listTop * thumbTrack / (listCount - visibleRows);
		}
	}

	/**
	 * Only the right soft key closes the table, so the next setupList can open one; the return
	 * value tells whether it closed.
	 */
	public static final boolean releaseList()
	{
		if (isRightSoftKey()) {
			textList.clear();
			textList = null;

			return true;
		}

		return false;
	}

	/**
	 * Changes rawBytes in place, then decodes them, returning null when decoding fails. Entries
	 * are matched by index, so recoloredRgbs must be at least as long as originalRgbs. Only the
	 * first palette entry matching each colour is replaced.
	 */
	public static final Image createRecoloredImage(byte[] rawBytes, int[] originalRgbs, int[] recoloredRgbs)
	{
		Image result = null;
		// {paletteStart, paletteEnd, paletteSize}
		int[] paletteRegion = {0x00, 0x00, 0x00};
		int[] locateArray = paletteRegion;

		byte[] data = rawBytes;
		int pos = 8; // 跳过 PNG 签名

		// 查找 PLTE 块
		while (true) {
			if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E') {
				break;
			}
			int chunkLength = readInt32(data, pos);
			// Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC.
			pos += 8 + chunkLength + 4;
		}

		// 计算颜色数量
		int lengthPLTE = readInt32(data, pos);
		int numColors = lengthPLTE / 3;

		locateArray[0] = pos + 8; // 调色板起始位置
		locateArray[1] = pos + 8 + lengthPLTE; // 调色板结束位置
		locateArray[2] = numColors; // 颜色数量

		// 替换颜色
		for (int i = 0; i < originalRgbs.length; i++) {
			int originalRgb = originalRgbs[i];
			int recoloredRgb = recoloredRgbs[i];

			int[] pLocateArray = locateArray;
			byte[] pByteArray = rawBytes;
			byte targetR = (byte) (originalRgb >> 16);
			byte targetG = (byte) (originalRgb >> 8);
			byte targetB = (byte) originalRgb;

			for (int index = 0, j = pLocateArray[0]; index < pLocateArray[2]; index++, j += 3) {
				// Both sides are signed bytes, so colour components above 127 still compare equal.
				if (targetR == pByteArray[j] && targetG == pByteArray[j + 1] && targetB == pByteArray[j + 2]) {
					pByteArray[j] = (byte) (recoloredRgb >> 16);
					pByteArray[j + 1] = (byte) (recoloredRgb >> 8);
					pByteArray[j + 2] = (byte) recoloredRgb;
					break;
				}
			}
		}

		// 计算新的CRC
		locateArray = paletteRegion;
		byte[] bArray = rawBytes;
		// The CRC covers the 4 type bytes and the palette data, hence a start 4 bytes before the
		// data and a length 4 bytes longer.
		int offset = locateArray[0] - 4;
		int length = locateArray[2] * 3 + 4;
		int crc = 0xFFFFFFFF;
		byte[] data2 = bArray;
		int[] crcTable = new int[256];

		// 计算 CRC 表
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				if ((c & 1) == 1) {
					c = 0xEDB88320 ^ (c >>> 1);
				} else {
					c >>>= 1;
				}
			}
			crcTable[n] = c;
		}

		// 更新 CRC 值
		for (int n = offset; n < length + offset; n++) {
			crc = crcTable[(crc ^ data2[n]) & 0xFF] ^ (crc >>> 8);
		}

		// 反转 CRC
		crc = ~crc;
		// Stored big-endian right after the palette data, where the PLTE chunk's CRC sits.
		bArray[locateArray[1]] = (byte) (crc >>> 24);
		bArray[locateArray[1] + 1] = (byte) (crc >> 16);
		bArray[locateArray[1] + 2] = (byte) (crc >> 8);
		bArray[locateArray[1] + 3] = (byte) crc;

		try {
			result = Image.createImage(rawBytes, 0, rawBytes.length);
		} catch (Exception e) {
			System.out.println("getPalettedImage" + "  &&  " + e.toString());
		}

		return result;
	}

	private static final int readInt32(byte[] bytes, int pos)
	{
		// Big-endian, with each byte masked to 0..255 before shifting.
		return (bytes[pos] & 255) << 24 | (bytes[pos + 1] & 255) << 16 | (bytes[pos + 2] & 255) << 8 | bytes[pos + 3] & 255;
	}

	public static final boolean isAnyConfirmKey()
	{
		// Shares -5 and 53 with isSelectKey and adds -6, the code isLeftSoftKey tests.
		switch (GameCanvas.lastKey) {
			case -6:
			case -5:
			case 53:
				return true;
			default:
				return false;
		}
	}

	public static final void clearKeyState() {
		// This value matches no key test, and hasKeyPressed treats it as no key.
		GameCanvas.currentKey = 268435455;
		GameCanvas.lastKey = 268435455;
	}

	public static final boolean hasKeyPressed()
	{
		return GameCanvas.lastKey != 268435455;
	}

	public static final boolean isUpKey()
	{
		// Each direction takes a negative code or a number key code; number keys use their
		// character codes, 48 to 57 for 0 to 9.
		switch (GameCanvas.lastKey) {
			case -1:
			case 50:
				return true;
			default:
				return false;
		}
	}

	public static final boolean isDownKey()
	{
		switch (GameCanvas.lastKey) {
			case -2:
			case 56:
				return true;
			default:
				return false;
		}
	}

	public static final boolean isLeftKey()
	{
		switch (GameCanvas.lastKey) {
			case -3:
			case 52:
				return true;
			default:
				return false;
		}
	}

	public static final boolean isRightKey()
	{
		switch (GameCanvas.lastKey) {
			case -4:
			case 54:
				return true;
			default:
				return false;
		}
	}

	public static final boolean wasLeftKey()
	{
		// The was tests read currentKey, while the is tests read lastKey.
		switch (GameCanvas.currentKey) {
			case -3:
			case 52:
				return true;

			default:
				return false;
		}
	}

	public static final boolean wasRightKey()
	{
		switch (GameCanvas.currentKey) {
			case -4:
			case 54:
				return true;

			default:
				return false;
		}
	}

	public static final boolean wasUpKey()
	{
		switch (GameCanvas.currentKey) {
			case -1:
			case 50:
				return true;

			default:
				return false;
		}
	}

	public static final boolean wasDownKey()
	{
		switch (GameCanvas.currentKey) {
			case -2:
			case 56:
				return true;
			default:
				return false;
		}
	}

	public static final boolean isSelectKey()
	{
		switch (GameCanvas.lastKey) {
			case -5:
			case 53:
				return true;
			default:
				return false;
		}
	}

	public static final boolean isKey1()
	{
		return GameCanvas.lastKey == 49;
	}

	public static final boolean isKey3()
	{
		return GameCanvas.lastKey == 51;
	}

	public static final boolean isKey7()
	{
		return GameCanvas.lastKey == 55;
	}

	public static final boolean isKey9()
	{
		return GameCanvas.lastKey == 57;
	}

	public static final boolean isKey0()
	{
		return GameCanvas.lastKey == 48;
	}

	public static final boolean isLeftSoftKey()
	{
		return GameCanvas.lastKey == -6;
	}

	public static final boolean isRightSoftKey()
	{
		return GameCanvas.lastKey == -7;
	}

	public static final int randomInRange(int min, int max)
	{
		if (min > max) {
			max = min + max;
			min = max - min;
			max -= min;
		}

		// Inclusive at both ends. Example: 3..5 gives abs(n) % 3 + 3.
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	public static final int tryRandomStep(int value, int minBound, int maxBound)
	{
		// Steps through 4 to 7, with 7 wrapping to 4 and values outside jumping to 4, stopping
		// with odds 1/3, then 1/2. Since chance(1) is true, it returns after at most three steps.
		int i = 3;

		while (i > 0) {
			value = wrapValue(false, value, 4, 7, 1);

			if (chance(i)) {
				return value;
			}

			i--;
		}

		return -1;
	}

	public static final boolean chance(int denominator)
	{
		if (denominator <= 1) {
			return true;
		}

		// A negative nextInt still leaves remainder 0 for multiples, so the odds are about one in
		// denominator.
		return random.nextInt() % denominator == 0 ? true : false;
	}

	public static final boolean rollWithin(int threshold, int range)
	{
		if (threshold < 1) {
			return false;
		}

		if (threshold >= range) {
			return true;
		}

		// The shift clears the sign bit so the remainder is 0 to range - 1; it passes below
		// threshold, about threshold in range. Example: rollWithin(25, 100) passes about a quarter
		// of the time.
		return isInRange((random.nextInt() >>> 1) % range, 0, threshold - 1);
	}

	public static final boolean rollPercent(int percentile)
	{
		return rollWithin(percentile, 100);
	}

	public static final int computeOffset(int a, int count, int size, int gap)
	{
		// Centres count items of size size with gaps gap on 320 px. Example: 3 × 20 with gaps of 5
		// spans 70, so it starts at 125.
		return 320 / 2 - (size * count + gap * (count - 1) >> 1);
	}

	public static final int packRgb(int r, int g, int b)
	{
		// Each channel is masked to 8 bits, so out-of-range parts wrap and do not spill over.
		// Example: (255, 128, 0) gives 0xFF8000.
		return (r & 255) << 16 | (g & 255) << 8 | b & 255;
	}
}
