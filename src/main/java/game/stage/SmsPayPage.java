/*
 * Drives an order screen built around an SmsSender as a small page state machine. open stores the
 * title and body and shows page 0. Each frame, paintPage draws the current page and reacts to
 * GameCanvas.lastKey and currentKey, calling sendOrder, onRetry, resetGame or confirmSelection on
 * the owning GameController. A separate mode, set by setAction and drawn by paintMode, shows the
 * owner's shop or vote screen or a full-screen hint. lineLengths is shared by several pages and by
 * mode 2, so whichever of setPage or setAction ran last decides its layout.
 */
package game.stage;

import app.game.GameCanvas;
import app.game.TextTable;
import app.sms.SmsSender;
import javax.microedition.lcdui.Graphics;

public final class SmsPayPage {
	private String scoreUploadMsg;
	private String freeDownloadHint;
	private GameController owner;
	/**
	 * titleText split into the widths format that drawWrappedText reads.
	 */
	private byte[] pageBytes;
	/**
	 * Split of whatever body text the current page or mode shows; setPage and setAction both
	 * overwrite it.
	 */
	private byte[] lineLengths;
	private String titleText;
	private String bodyText;
	private String checkPhoneMsg;
	private String smsHintMsg;
	public String messageText;
	private int mode;
	/**
	 * Chooses the paintPage branch: 0 scrollable title and body, 1 dots animation, 2 message with
	 * one key, 3 centred message with two keys, 4 clipped hint. Other values draw nothing.
	 */
	private int pageState;
	/**
	 * Index of the first body line shown on page 0, counted in 21 pixel lines.
	 */
	private int scrollOffset;
	/**
	 * Counts page 1 frames from 0 to 10 and then wraps; every two ticks add one dot.
	 */
	private int sendingTicks;

	/**
	 * Creates a new SmsSender for the owner and attaches STA.instance, replacing any sender the
	 * owner already held.
	 */
	public SmsPayPage(final GameController owner) {
		this.scoreUploadMsg = "\u8bc4\u5206\u4e0a\u4f20\u6210\u529f\uff01";
		this.freeDownloadHint = "\u514d\u8d39\u4e0b\u8f7d\u66f4\u591a\u7cbe\u54c1\u6e38\u620f\uff0c\u8bf7\u8bbf\u95ee\u201c\u6e38\u620f\u4e2d\u5fc3\u201d\u3002";
		this.titleText = null;
		this.bodyText = "";
		this.checkPhoneMsg = "\u8bf7\u68c0\u67e5\u624b\u673a\uff0c\u8bbe\u7f6e\u672c\u7a0b\u5e8f\u5141\u8bb8\u53d1\u9001\u77ed\u4fe1\u3002";
		this.smsHintMsg = "\u60a8\u5df2\u53d1\u90011\u6761\uff0c\u8fd8\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002";
		this.messageText = "";
		this.mode = 0;
		this.pageState = 0;
		this.scrollOffset = 0;
		this.sendingTicks = 0;
		this.owner = owner;
		this.owner.smsSender = new SmsSender(this.owner);
		this.owner.smsSender.attach(STA.instance);
	}

	// widths[0] is the line count, widths[1..] the character count of each line
	private static void drawWrappedText(final Graphics graphics, final String str, final int x, final int y,
			final int anchor, final byte[] widths) {
		int start = 0;
		for (int line = 0; line < widths[0]; ++line) {
			final int drawX = x;
			if (line == 0) {
				start = 0;
			} else {
				// Each line starts where the previous one ended, and the last line runs to the end
				// of str. Example: widths {2,4,3} on "abcdefg" draw "abcd" and "efg", 21 pixels
				// apart.
				start += widths[line];
			}
			int end;
			if (line + 1 >= widths[0]) {
				end = str.length();
			} else {
				end = start + widths[line + 1];
			}
			if (end >= str.length()) {
				end = str.length();
			}
			if (start < end) {
				graphics.setFont(GameCanvas.font);
				graphics.drawString(str.substring(start, end), drawX, y + line * 21, anchor);
			}
		}
	}

	/**
	 * Resets the dots animation and the scroll, and splits both texts through setPage(0).
	 * titleText must be non-null before page 0 is painted, since paintPage reads its length.
	 */
	public final void open(final String titleText, final String bodyText) {
		this.titleText = titleText;
		this.bodyText = bodyText;
		this.sendingTicks = 0;
		this.setPage(0);
		GameController.enableAudio();
		this.scrollOffset = 0;
	}

	public final void setPage(final int pageState) {
		// Page 1 keeps the earlier split, and page 2 picks the score text when currentItem is 53.
		this.pageState = pageState;
		switch (this.pageState) {
		case 0: {
			this.pageBytes = TextTable.splitWidths(this.titleText, 220, 11);
			this.lineLengths = TextTable.splitWidths(this.bodyText, 220, 11);
			this.scrollOffset = 0;
			return;
		}
		case 1: {
			return;
		}
		case 2: {
			if (GameController.currentItem == 53) {
				this.lineLengths = TextTable.splitWidths(this.scoreUploadMsg, 220, 11);
			} else {
				this.lineLengths = TextTable.splitWidths(this.messageText, 220, 11);
			}
			return;
		}
		case 3: {
			this.lineLengths = TextTable.splitWidths(this.checkPhoneMsg, 220, 11);
			return;
		}
		case 4: {
			this.lineLengths = TextTable.splitWidths(this.smsHintMsg, 220, 11);
			break;
		}
		default: {}
		}
	}

	/**
	 * Mode 1 sets the owner's voteCursor to 3. Mode 2 splits the hint into lineLengths and so
	 * replaces any page split.
	 */
	public final void setAction(final int mode) {
		this.mode = mode;
		switch (this.mode) {
		case 1: {
			this.owner.voteCursor = 3;
			break;
		}
		case 2: {
			this.lineLengths = TextTable.splitWidths(this.freeDownloadHint, 220, 11);
			break;
		}
		default: {}
		}
		GameController.enableAudio();
	}

	/**
	 * Modes 0 and 1 hand drawing to the owner, and unknown modes draw nothing.
	 */
	public final void paintMode() {
		switch (this.mode) {
		case 0: {
			this.owner.drawShop(GameCanvas.graphics);
			return;
		}
		case 1: {
			this.owner.drawVote(GameCanvas.graphics);
			return;
		}
		case 2: {
			final Graphics graphics = GameCanvas.graphics;
			SmsPayPage smsPayPage = this;
			graphics.setFont(GameCanvas.font);
			graphics.setColor(39, 39, 39);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			drawWrappedText(graphics, smsPayPage.freeDownloadHint, 120, 29, 17, smsPayPage.lineLengths);
			// Keys are handled while painting, so each frame both draws and acts on lastKey.
			switch (GameCanvas.lastKey) {
			case -6: {
				smsPayPage.owner.openWebsite(0);
				break;
			}
			case -7: {
				GameCanvas.stopClip();
				GameCanvas.requestQuit();
				break;
			}
			default: {}
			}
			GameController.drawFooterLeftColored("\u8bbf\u95ee\uff08\u514d\u8d39\uff09", 16777215, 0);
			GameController.drawFooterRightColored("\u9000\u51fa", 16777215, 0);
			break;
		}
		default: {}
		}
	}

	public final void paintPage() {
		switch (this.pageState) {
		case 0: {
			final Graphics graphics = GameCanvas.graphics;
			SmsPayPage smsPayPage = this;
			graphics.setFont(GameCanvas.font);
			GameController.drawFrame(graphics);
			int top = 29;
			graphics.drawString("\u8d44\u8d39\u9875\u9762", 120, 5, 17);
			if (smsPayPage.titleText.length() > 0) {
				drawWrappedText(graphics, smsPayPage.titleText, 120, 29, 17, smsPayPage.pageBytes);
				// The body starts 10 pixels below the title's last line; a 2 line title gives top
				// = 29 + 52 = 81.
				top = 29 + (smsPayPage.pageBytes[0] * 21 + 10);
			}
			// The body area runs from top down to y 291; with top 81 that is 210 pixels, or 10
			// lines.
			final int visibleHeight = 291 - top;
			// a scroll bar is needed when the body has more lines than fit
			final boolean needsScrollBar = visibleHeight / 21 < smsPayPage.lineLengths[0];
			// The clip height is rounded down to whole 21 pixel lines so no partial line shows.
			graphics.setClip(0, top, 240, visibleHeight / 21 * 21);
			// With a scroll bar, the text is left-aligned at x 5 (LEFT|TOP) and raised by
			// scrollOffset lines. Otherwise it is centred at x 120 (HCENTER|TOP).
			drawWrappedText(graphics, smsPayPage.bodyText, needsScrollBar ? 5 : 120,
					top - smsPayPage.scrollOffset * 21, needsScrollBar ? 20 : 17, smsPayPage.lineLengths);
			graphics.setClip(0, 0, 240, 320);
			if (needsScrollBar) {
				final int visibleLines = visibleHeight / 21;
				final byte totalLines = smsPayPage.lineLengths[0];
				graphics.setColor(16764006);
				graphics.drawRect(230, top, 6, visibleHeight);
				graphics.setColor(16764006);
				// The thumb's position and length scale by visibleHeight / totalLines. Example: 10
				// of 20 lines visible, visibleHeight 210 and offset 5 put the thumb at top + 52,
				// 105 pixels long.
				graphics.fillRect(232, top + smsPayPage.scrollOffset * visibleHeight / totalLines, 3,
						((visibleLines > totalLines) ? totalLines : visibleLines) * visibleHeight / totalLines);
			}
			switch (GameCanvas.lastKey) {
			case -7: {
				smsPayPage.owner.onRetry();
				break;
			}
			case -6: {
				smsPayPage.setPage(1);
				smsPayPage.owner.sendOrder();
				break;
			}
			default: {}
			}
			switch (GameCanvas.currentKey) {
			case -2:
			case 56: {
				// Scrolling down stops once the last line is in view, since offset plus visible
				// lines may not pass the line count.
				if (smsPayPage.scrollOffset + visibleHeight / 21 < smsPayPage.lineLengths[0]) {
					++smsPayPage.scrollOffset;
				}
				break;
			}
			case -1:
			case 50: {
				if (smsPayPage.scrollOffset > 0) {
					--smsPayPage.scrollOffset;
				}
				break;
			}
			default: {}
			}
			GameController.drawFooterLeft("\u786e\u5b9a", 16777215, 0);
			GameController.drawFooterRight("\u53d6\u6d88", 16777215, 0);
			return;
		}
		case 1: {
			final Graphics graphics = GameCanvas.graphics;
			SmsPayPage smsPayPage = this;
			graphics.setFont(GameCanvas.font);
			GameController.drawFrame(graphics);
			String text = "\u53d1\u9001\u4e2d";
			// One dot is added per two ticks, so ticks 0 to 10 show up to 5 dots before the reset.
			for (int i = 0; i < smsPayPage.sendingTicks / 2; ++i) {
				text = new StringBuffer().append(text).append(".").toString();
			}
			graphics.drawString(text, 82, 141, 20);
			++smsPayPage.sendingTicks;
			if (smsPayPage.sendingTicks > 10) {
				smsPayPage.sendingTicks = 0;
			}
			return;
		}
		case 2: {
			final Graphics graphics = GameCanvas.graphics;
			SmsPayPage smsPayPage = this;
			graphics.setFont(GameCanvas.font);
			GameController.drawFrame(graphics);
			// When currentItem is 53 the heading is skipped and the score text is drawn instead of
			// messageText, matching the split made in setPage(2).
			if (GameController.currentItem != 53) {
				graphics.drawString("\u8d44\u8d39\u6210\u529f", 120, 5, 17);
			}
			if (GameController.currentItem == 53) {
				drawWrappedText(graphics, smsPayPage.scoreUploadMsg, 120, 42, 17, smsPayPage.lineLengths);
			} else {
				drawWrappedText(graphics, smsPayPage.messageText, 120, 42, 17, smsPayPage.lineLengths);
			}
			GameController.drawFooterLeft("\u7ee7\u7eed\u6e38\u620f", 16777215, 0);
			switch (GameCanvas.lastKey) {
			case -6: {
				smsPayPage.owner.resetGame();
				break;
			}
			default: {}
			}
			return;
		}
		case 3: {
			final Graphics graphics = GameCanvas.graphics;
			SmsPayPage smsPayPage = this;
			graphics.setFont(GameCanvas.font);
			GameController.drawFrame(graphics);
			// Centres the heading and body lines vertically; a 3 line body gives (320 - 84) / 2 =
			// 118.
			final int top = (320 - (smsPayPage.lineLengths[0] + 1) * 21) / 2;
			graphics.drawString("\u53d1\u9001\u5931\u8d25\uff01", 120, top, 17);
			drawWrappedText(graphics, smsPayPage.checkPhoneMsg, 120, top + 21, 17, smsPayPage.lineLengths);
			GameController.drawFooterLeft("\u91cd\u8bd5", 16777215, 0);
			GameController.drawFooterRight("\u8fd4\u56de", 16777215, 0);
			switch (GameCanvas.lastKey) {
			case -6: {
				smsPayPage.owner.confirmSelection();
				return;
			}
			case -7: {
				smsPayPage.owner.onRetry();
				break;
			}
			default: {}
			}
			return;
		}
		case 4: {
			final Graphics graphics = GameCanvas.graphics;
			SmsPayPage smsPayPage = this;
			graphics.setFont(GameCanvas.font);
			GameController.drawFrame(graphics);
			graphics.drawString("\u8d44\u8d39\u9875\u9762", 120, 5, 17);
			// The hint is clipped to 252 pixels from y 29, which is 12 whole lines, and it cannot
			// scroll.
			graphics.setClip(0, 29, 240, 252);
			drawWrappedText(graphics, smsPayPage.smsHintMsg, 120, 29, 17, smsPayPage.lineLengths);
			graphics.setClip(0, 0, 240, 320);
			switch (GameCanvas.lastKey) {
			case -6: {
				smsPayPage.setPage(1);
				smsPayPage.owner.sendOrder();
				break;
			}
			case -7: {
				smsPayPage.owner.onRetry();
				break;
			}
			default: {}
			}
			GameController.drawFooterLeft("\u786e\u5b9a", 16777215, 0);
			GameController.drawFooterRight("\u8fd4\u56de", 16777215, 0);
			break;
		}
		default: {}
		}
	}
}
