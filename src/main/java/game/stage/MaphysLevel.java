/*
 * Runs one stage scene by passing fixed arguments to the GameScreen lifecycle. onEnter starts the
 * stage with its resource names, tick updates it, render draws it using Palette.maxWidth and the
 * player's negated tileIndex, and onExit releases it.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;

public final class MaphysLevel extends GameScreen {
	protected final void render(final Graphics graphics) {
		super.drawStage(graphics, false, 12, Palette.maxWidth, 240, -GameScreen.player.tileIndex, false, 0, 0);
	}

	protected final void onExit() {
		// The release flag is true only when the previous scene was 10.
		super.releaseStage(GameController.previousScene == 10);
	}

	protected final void onEnter() {
		super.startStage(false, 5, 94, 3, -1, -1, false, "maphys", 13, 13, "oniu", 39, 39);
	}

	protected final void tick() {
		super.updateStage(false, false, 0, false, false, false, false);
	}
}
