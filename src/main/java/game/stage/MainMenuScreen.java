/*
 * Runs a 240 by 320 front-end screen as a state machine. The state byte picks the page, and step
 * counts frames within it. Both render and tick branch first on GameController.previousScene: 2 is
 * the intro, 10 the menu pages, and render alone also handles 1, the sound prompt. The constructor
 * picks the first state and checkCondition does each state's setup, so intro states 30 to 34 chain
 * into the slide-in state 19 and then the main menu (20), from which confirm opens the settings,
 * list, text, map, continue and story pages. Pages share MenuHelper's counters, with frameCounter
 * driving the page opening and scrollStep the nested dialogs, and the static helpers keep their
 * state there and in this class's static fields, so they run without an instance.
 */
package game.stage;

import app.game.GameCanvas;
import app.game.SpriteRenderer;
import app.graphics.SpriteSheet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields cover the current page and its animation. The static fields carry values that
 * other code reads or that must outlive one instance: returnedFromGame is set by the map page
 * before it leaves, then read and cleared by the next constructor.
 */
public final class MainMenuScreen extends GameScreen {
    /**
     * Computed once at class load by MenuHelper.computeOffset for three rows of 19 px, the same
     * call the map page makes with its own row count.
     */
    private static final int menuTop;
    /**
     * Current page or intro phase. Changes go through checkCondition so that the new state's setup
     * runs. Values 30 to 34 are the intro, 19 the menu slide-in, 20 the main menu, and 21 to 26
     * and 44 the other pages.
     */
    private byte state;
    /**
     * Frame counter within the current state. checkCondition zeroes it for 19 and 31 to 34 and
     * sets it to -1 for 30. In the menu pages tick keeps cycling it from 0 to 23 through
     * wrapValue, and render feeds step - 3 to drawPic for the logo.
     */
    private byte step;
    /**
     * Horizontal offset of the background strips, moved by -8 each tick within 0 to -136. That
     * range matches the 136 px that separates strip columns in drawBackground.
     */
    private short scrollY;
    /**
     * Frame of the animated menu cursor taken from main frame 12. In state 20 a move or select key
     * restarts it at 0, and it then runs once through its cycle.
     */
    private byte choice;
    /**
     * True while that single cursor cycle plays; it is cleared when choice comes back to 0.
     */
    private boolean choiceHeld;
    /**
     * Set to false by drawBackground the first time step is above 3.
     */
    private boolean firstFrame = true;
    /**
     * Frames for intro state 32. Loaded only when the constructor flag is true, which is also the
     * only path here into the intro states.
     */
    private SpriteSheet overlayImages;
    /**
     * Frame 7 is the image shown above the sound prompt.
     */
    private SpriteSheet loadImages;
    /**
     * Frame 11 supplies the sound on and off glyphs on the settings page. The constructor creates
     * this sheet without calling load on it.
     */
    private SpriteSheet miscImages;
    /**
     * Background strip, logos, menu rows, cursor, intro pieces and settings glyphs.
     */
    private SpriteSheet mainImages;
    /**
     * Starts as the inverse of the constructor flag and becomes true once intro state 33 reaches
     * step 4.
     */
    private boolean returnable;
    /**
     * Copied from returnedFromGame at construction. When true, the main menu has four rows instead
     * of seven and sits at ScreenLayout.shortMenuTopY.
     */
    private boolean resumed;
    /**
     * Whether the nested yes/no dialog of the settings page (21) or the continue page (44) is
     * open. The dialog has its own transition in MenuHelper.scrollStep.
     */
    private boolean confirming;
    /**
     * Sound setting restored when the settings page is left with the right soft key. It is taken
     * from MenuHelper.initialized on the sound prompt and on entering state 21, and refreshed
     * after a save.
     */
    private boolean savedSound;
    /**
     * Displayed sound state. The settings page derives it from GameCanvas.volume being above 0,
     * and the sound prompt from the answer given.
     */
    public static boolean soundOn;
    /**
     * Created on the first drawEffects call and reused by later calls.
     */
    private static SpriteRenderer effects2;
    /**
     * Set when a map is entered from state 26. The next constructor reads it to reopen that page
     * with the short menu, then clears it.
     */
    public static boolean returnedFromGame;
    /**
     * Index passed to EnemySprite.drawRing. openPage resets it and leaveScreen advances it each
     * tick.
     */
    private static byte scrollIndex;
    /**
     * Y of the first scrolling line. openPage sets it to 281 and leaveScreen lowers it by 1 per
     * tick.
     */
    private static short textY;
    /**
     * Built by loadStageAssets when a section is opened and read by drawScrollText. It is null
     * when the chosen header has no expected sections.
     */
    private static short[] textJumps;

    static {
        menuTop = MenuHelper.computeOffset(160, 3, 19, 4);
    }

    /**
     * A true flag plays the intro (state 30) and loads the overlay sheet; false goes straight to
     * the menu slide-in (state 19). A pending returnedFromGame overrides both with the map page
     * (state 26). The main, load and misc sheets are set up every time.
     */
    public MainMenuScreen(final boolean value) {
        stageEnded = false;
        this.resumed = MainMenuScreen.returnedFromGame;
        this.scrollY = 0;
        // Example: after entering a map the result is 26; on a fresh start with the flag set it is
        // 30; otherwise it is 19.
        this.checkCondition(MainMenuScreen.returnedFromGame ? ((byte)26) : (value ? ((byte)30) : 19));
        // Cleared right after use, so only the first construction after a map was entered starts
        // on the map page.
        MainMenuScreen.returnedFromGame = false;
        this.returnable = !value;
        try {
            if (value) {
                this.overlayImages = new SpriteSheet("ov", 4);
                this.overlayImages.load();
            }
            this.mainImages = new SpriteSheet("mainmenu", 14);
            this.mainImages.load();
            this.loadImages = new SpriteSheet("load", 8);
            this.loadImages.load();
            this.miscImages = new SpriteSheet("misc", 64);
        } catch (Exception ex) {
        }
    }

    /**
     * Enters a state and runs its one-time setup; states without a case only get the new value.
     * Pages rely on this to reset their slot cursors and dialog flags each time they open.
     */
    private void checkCondition(final byte state) {
        this.state = state;
        switch (this.state) {
            case 19:
            case 31:
            case 32:
            case 33:
            case 34: {
                this.step = 0;
                break;
            }
            case 20:
            {
                // Slot 0 holds the main menu cursor over four rows after returning from a map,
                // seven otherwise. Here and below, the last initSlot argument matches the
                // slotPositions index that the code then adjusts.
                MenuHelper.initSlot(this.resumed ? 4 : 7, (byte)1, 0, true, 0);
                break;
            }
            case 21: {
                // Slot 0 chooses among the three settings rows. Slot 1 starts at stateA when sound
                // was on and at 0 otherwise, and slot 2 starts at stateB. Slot 3 is the yes/no of
                // the reset dialog, preset to 1 so the dialog opens on its second option.
                MenuHelper.initSlot(3, (byte)1, 0, true, 0);
                MenuHelper.initSlot(4, (byte)0, 0, false, 1);
                MenuHelper.slotPositions[1] = (MenuHelper.initialized ? MenuHelper.stateA : ((byte)0));
                // Remembered so that a cancel can put the sound setting back.
                this.savedSound = MenuHelper.initialized;
                MenuHelper.initSlot(3, (byte)0, 0, true, 2);
                MenuHelper.slotPositions[2] = MenuHelper.stateB;
                MenuHelper.initSlot(2, (byte)1, 0, true, 3);
                MenuHelper.slotPositions[3] = 1;
                this.confirming = false;
                break;
            }
            case 22: {
                setupStageSprites();
                break;
            }
            case 23: {
                MenuHelper.setupList(false, 0, 0);
                break;
            }
            case 24: {
                MenuHelper.setupList(false, 1, 33);
                break;
            }
            case 44: {
                this.confirming = false;
                break;
            }
            case 30: {
                // -1 so that the first tick's increment makes step 0 visible.
                this.step = -1;
                break;
            }
            case 26: {
                // One row per opened map, matching the names the map page draws.
                MenuHelper.initSlot(MenuHelper.openMapCount, (byte)1, 0, true, 0);
                break;
            }
            case 25: {
                // Prepares the story page: openPage(3) loads its text, and the picture sheet used
                // by drawEffects goes into SpriteRenderer.primarySheet, which onExit releases.
                openPage(3);
                try {
                    (SpriteRenderer.primarySheet = new SpriteSheet("pic", 127)).load();
                    return;
                }
                catch (Exception ex5) {
                    return;
                }
            }
        }
    }

    /**
     * Starts a scrolling text page: setupList supplies the lines, the ring index resets, and the
     * first line is placed at y 281, near the bottom of the 160 to 300 window that drawEffects
     * clips to.
     */
    public static final void openPage(final int value) {
        MainMenuScreen.scrollIndex = 0;
        MenuHelper.setupList(false, value, 0);
        MainMenuScreen.textY = 281;
    }

    @Override
    protected final void render(final Graphics graphics) {
        if (stageEnded) {
            return;
        }
        switch (GameController.previousScene) {
            case 1: {
                GameCanvas.fillScreen(0);
                // Image anchor 33 is HCENTER|BOTTOM and text anchor 17 is HCENTER|TOP, so the
                // question sits just under the image, both centred on x 120.
                graphics.drawImage(this.loadImages.getImage(7), 120, 160, 33);
                graphics.setColor(16777215);
                graphics.drawString("\u5f00\u542f\u58f0\u97f3\uff1f", 120, 165, 17);
                MenuHelper.drawLabel(true, false, "\u662f", 0, 16777215, 16777215);
                MenuHelper.drawLabel(false, false, "\u5426", 0, 16777215, 16777215);
                // Confirm chooses sound on and the right soft key chooses off; either one requests
                // scene 2, the intro.
                if (MenuHelper.isAnyConfirmKey() || MenuHelper.isRightSoftKey()) {
                    MenuHelper.initialized = !MenuHelper.isRightSoftKey();
                    GameController.requestScene(2);
                }
                // Copied on every frame, so the settings page later starts from the answer given
                // here.
                MainMenuScreen.soundOn = MenuHelper.initialized;
                this.savedSound = MenuHelper.initialized;
                break;
            }
            case 2: {
                // Only states 31 to 34 draw over the background; state 30 shows just the
                // background.
                this.drawBackground(graphics);
                int x = 0;
                int y = 0;
                int i = 0;
                switch (this.state) {
                    case 31: {
                        if (this.step > 5) {
                            break;
                        }
                        this.drawPic(graphics, this.step);
                        break;
                    }
                    case 32: {
                        // Steps 0 to 3 show overlay frames 0 to 3, step 4 flashes the screen
                        // white, and steps 5 and 6 go back through frames 1 and 0 via 6 - step.
                        if (this.step <= 6) {
                            if (this.step == 4) {
                                GameCanvas.fillScreen(16777215);
                            }
                            else {
                                MenuHelper.drawAnchored(this.overlayImages.getImage(0 + ((this.step < 4) ? this.step : (6 - this.step))), 120, 160, 3, 0);
                            }
                        }
                        // Steps 6 to 9 add an image anchored LEFT|BOTTOM: frame 7 for steps 6 and
                        // 7 and frame 8 for steps 8 and 9, each at the position listed for its
                        // step.
                        if (MenuHelper.isInRange(this.step, 6, 9)) {
                            switch (this.step) {
                                case 6: {
                                    x = 133;
                                    y = 178;
                                    break;
                                }
                                case 7: {
                                    x = 155;
                                    y = 183;
                                    break;
                                }
                                case 8: {
                                    x = 181;
                                    y = 190;
                                    break;
                                }
                                case 9: {
                                    x = 208;
                                    y = 193;
                                    break;
                                }
                            }
                            graphics.drawImage(this.mainImages.getImage(7 + ((this.step < 8) ? 0 : 1)), x, y, 36);
                        }
                        break;
                    }
                    case 33: {
                        // Frame 6 is nudged a pixel or two per step. Step 0 puts it at x 153, y
                        // 246; step 8 uses y 254; steps 2, 6 and 10 use y 252; every other step
                        // uses y 253, with x 43 at step 1 and 46 elsewhere.
                        int imageX = 46;
                        switch (this.step) {
                            case 0: {
                                i = 246;
                                imageX = 153;
                                break;
                            }
                            case 8: {
                                i = 254;
                                break;
                            }
                            case 2:
                            case 6:
                            case 10: {
                                i = 252;
                                break;
                            }
                            default: {
                                i = 253;
                                if (this.step == 1) {
                                    imageX = 43;
                                    break;
                                }
                                break;
                            }
                        }
                        graphics.drawImage(this.mainImages.getImage(6), imageX, i, 36);
                        // Steps 6 to 9 also draw frame 5 along y 41, moving right from x 59 by 0,
                        // 37, 78 and 114.
                        if (MenuHelper.isInRange(this.step, 6, 9)) {
                            int offsetX = 0;
                            switch (this.step) {
                                case 7: {
                                    offsetX = 37;
                                    break;
                                }
                                case 8: {
                                    offsetX = 78;
                                    break;
                                }
                                case 9: {
                                    offsetX = 114;
                                    break;
                                }
                            }
                            graphics.drawImage(this.mainImages.getImage(5), 59 + offsetX, 41, 36);
                            break;
                        }
                        break;
                    }
                    case 34: {
                        // Steps 0 to 3 repeat in tick until a key is pressed, and each shifts
                        // frame 6 or the two side frames by one pixel. Steps 4 to 7 then place
                        // frame 6 at x 79, 107, -25 and -135.
                        if (this.step < 4) {
                            x = 46;
                            y = 253;
                            int sideY = 178;
                            switch (this.step) {
                                case 0: {
                                    ++y;
                                    break;
                                }
                                case 1: {
                                    ++sideY;
                                    break;
                                }
                                case 2: {
                                    --y;
                                    break;
                                }
                                case 3: {
                                    --sideY;
                                    break;
                                }
                            }
                            graphics.drawImage(this.mainImages.getImage(0), 26, sideY, 36);
                            graphics.drawImage(this.mainImages.getImage(0), 176, sideY, 36);
                        }
                        else {
                            switch (this.step) {
                                case 4: {
                                    x = 79;
                                    y = 248;
                                    break;
                                }
                                case 5: {
                                    x = 107;
                                    y = 242;
                                    break;
                                }
                                case 6: {
                                    x = -25;
                                    y = 252;
                                    break;
                                }
                                case 7: {
                                    x = -135;
                                    y = 252;
                                    break;
                                }
                            }
                        }
                        graphics.drawImage(this.mainImages.getImage(6), x, y, 36);
                        if (this.step < 4) {
                            // The splash from MenuHelper is drawn only while the intro waits for
                            // the key.
                            MenuHelper.showSplash();
                        }
                        break;
                    }
                }
                break;
            }
            // Scene 3 draws nothing here.
            case 3: {
                break;
            }
            case 10: {
                // Each menu page first draws the background, the logo through drawPic(step - 3)
                // and main frame 2 centred at the bottom. With step cycling 0 to 23, the logo
                // appears only at steps 4 to 8: step 5 gives drawPic(2), which is frame 4, and
                // steps 6 to 8 give frame 3.
                this.drawBackground(graphics);
                this.drawPic(graphics, this.step - 3);
                graphics.drawImage(this.mainImages.getImage(2), 120, 318, 33);
                switch (this.state) {
                    case 19: {
                        // During the slide-in all seven rows use the odd frame 2i + 1. The per-row
                        // factor slideStep is 29 for row 0, 22 for row 1 and 14 for the rest.
                        for (int i = 0; i < 7; ++i) {
                            int slideStep;
                            switch (i) {
                                case 0: {
                                    slideStep = 29;
                                    break;
                                }
                                case 1: {
                                    slideStep = 22;
                                    break;
                                }
                                default: {
                                    slideStep = 14;
                                    break;
                                }
                            }
                            Image image = this.mainImages.getImage(10);
                            int frameIndex = (i << 1) + 1;
                            int frameWidth = 86;
                            int rowX = 120;
                            int slideOffset = 0;
                            // Menu rows slide in from the right one after another
                            if (this.step < 8) {
                                if (this.step <= 2) {
                                    // For steps 0 to 2, every row is offset by its index times
                                    // slideStep (row 0 always by 0).
                                    slideOffset = i * slideStep;
                                }
                                else if (i >= this.step - 2) {
                                    // Rows slide in staggered. At step s, rows from s - 2 onward
                                    // are offset by their distance from that row times slideStep,
                                    // and earlier rows are already in place. Example: at step 4,
                                    // row 5 is offset (5 - 2) * 14 = 42 px. From step 8 every
                                    // offset is 0.
                                    slideOffset = (i - this.step + 2) * slideStep;
                                }
                            }
                            MenuHelper.drawFrame(image, frameIndex, frameWidth, 20, rowX + slideOffset, ScreenLayout.menuTopY + i * 20, 17, 0);
                        }
                        // From step 5 the cursor slides in from the left with x = 63 - (9 - step)
                        // * 20, so step 5 gives -17 and step 9 reaches 63, where it stays. choice
                        // is 0 at step 5 and again from step 10; in between it is advanced by
                        // wrapValue.
                        if (this.step >= 5) {
                            this.choice = (this.step < 10) ? ((this.step > 5) ? ((byte)MenuHelper.wrapValue(false, this.choice, 0, 3, -1)) : 0) : 0;
                            MenuHelper.drawFrame(this.mainImages.getImage(12), this.choice, 20, 20, 63 - ((this.step < 10) ? (9 - this.step) : 0) * 20, ScreenLayout.menuCursorY, 3, 0);
                            break;
                        }
                        break;
                    }
                    case 20: {
                        for (int i = 0; i < MenuHelper.slotLimits[0]; ++i) {
                            // Frame 2i is the plain row and 2i + 1 the selected one. Rows are 20
                            // px apart, and a resumed menu starts at shortMenuTopY.
                            MenuHelper.drawFrame(this.mainImages.getImage(10), (i << 1) + ((i == MenuHelper.slotPositions[0]) ? 1 : 0), 86, 20, 120, (this.resumed ? ScreenLayout.shortMenuTopY : ScreenLayout.menuTopY) + i * 20, 17, 0);
                        }
                        // The cursor sits at x 63, 6 px below the top of the selected row.
                        MenuHelper.drawFrame(this.mainImages.getImage(12), this.choice, 20, 20, 63, (this.resumed ? ScreenLayout.shortMenuTopY : ScreenLayout.menuTopY) + 6 + 20 * MenuHelper.slotPositions[0], 3, 0);
                        break;
                    }
                    case 21: {
                        // The page content appears only after the opening transition has finished,
                        // when frameCounter is negative.
                        drawMenuBackground(false, false, true);
                        if (MenuHelper.frameCounter < 0) {
                            // The reset dialog runs its own transition on top of the page, and its
                            // title and two options are drawn only once scrollStep is negative.
                            // The option frames are 14 and 15, with 16 added to the one that
                            // matches slot 3.
                            if (this.confirming) {
                                drawMenuBackground(true, false, true);
                                if (MenuHelper.scrollStep < 0) {
                                    MenuHelper.bounds.set(0, 62, 75, 12);
                                    MenuHelper.drawClipped(this.mainImages.getImage(1), MenuHelper.bounds, 120, 119, 17, 0);
                                    int k = 1;
                                    while (k <= 2) {
                                        int optionFrame = k + 13;
                                        if (MenuHelper.slotPositions[3] == k - 1) {
                                            optionFrame += 16;
                                        }
                                        MenuHelper.drawSpacedItems(this.mainImages.getImage(1), true, 11, 12, 0, optionFrame, optionFrame, 120, 119 + k * 35, 17);
                                        ++k;
                                    }
                                }
                            }
                            else {
                                MenuHelper.drawLabel(true, false, "\u786e\u5b9a", 16, Palette.goldColor, Palette.goldColor);
                                MenuHelper.drawLabel(false, false, "\u8fd4\u56de", 16, Palette.goldColor, Palette.goldColor);
                                // Three rows at y 132, 160 and 188, using frame 2i, plus 16 for
                                // the selected row.
                                for (int i = 0; i < 3; ++i) {
                                    int rowFrame = i << 1;
                                    if (i == MenuHelper.slotPositions[0]) {
                                        rowFrame += 16;
                                    }
                                    // Row 2 ends with frame rowFrame + 3 instead of rowFrame + 1.
                                    MenuHelper.drawSpacedItems(this.mainImages.getImage(1), true, 11, 12, 0, rowFrame, rowFrame + ((i == 2) ? 3 : 1), 76, 132 + i * 28, 6);
                                    if (i < 2) {
                                        switch (i) {
                                            case 0: {
                                                // Row 0 holds the sound switch: two frame 33 parts
                                                // at x 120 and 153 (35 when selected), a light fill,
                                                // then the misc glyph. The glyph is frame 27 for on
                                                // and 37 for off, 5 lower when the row is not
                                                // selected. Example: sound off on an unselected row
                                                // gives frame 32.
                                                for (int j = 0; j < 2; ++j) {
                                                    int frame = 33 + ((i == MenuHelper.slotPositions[0]) ? 2 : 0);
                                                    MenuHelper.drawSpacedItems(this.mainImages.getImage(1), true, 11, 12, 0, frame, frame, 120 + ((j == 1) ? 33 : 0), 126, 20);
                                                }
                                                MenuHelper.fillRectWithColor(Palette.lightColor, 126, 126, 33, 12);
                                                MenuHelper.drawSpacedItems(this.miscImages.getImage(11), false, 11, 12, 0, MainMenuScreen.soundOn ? (27 + ((MenuHelper.slotPositions[0] == 0) ? 0 : -5)) : (37 + ((MenuHelper.slotPositions[0] == 0) ? 0 : -5)), MainMenuScreen.soundOn ? (27 + ((MenuHelper.slotPositions[0] == 0) ? 0 : -5)) : (37 + ((MenuHelper.slotPositions[0] == 0) ? 0 : -5)), 137, 132, 6);
                                                break;
                                            }
                                            case 1: {
                                                // Row 1 shows the value of slot 2 in the same frame,
                                                // with the value's pair of frames drawn at x 131.
                                                for (int j = 0; j < 2; ++j) {
                                                    int frame = 33 + ((i == MenuHelper.slotPositions[0]) ? 2 : 0);
                                                    MenuHelper.drawSpacedItems(this.mainImages.getImage(1), true, 11, 12, 0, frame, frame, 120 + ((j == 1) ? 33 : 0), 154, 20);
                                                }
                                                MenuHelper.fillRectWithColor(Palette.lightColor, 126, 154, 33, 12);
                                                int valueFrame = 8 + (MenuHelper.slotPositions[2] << 1) + ((MenuHelper.slotPositions[0] == 1) ? 16 : 0);
                                                // Java evaluates arguments left to right, so the
                                                // two frames are valueFrame and valueFrame + 1.
                                                // Example: value 1 on the selected row gives frames
                                                // 26 and 27.
                                                MenuHelper.drawSpacedItems(this.mainImages.getImage(1), true, 11, 12, 0, valueFrame++, valueFrame, 131, 132 + i * 28, 6);
                                                break;
                                            }
                                        }
                                        // Rows 0 and 1 also get frame 32 at x 98, or 34 when
                                        // selected.
                                        int leftFrame = 32 + ((i == MenuHelper.slotPositions[0]) ? 2 : 0);
                                        MenuHelper.drawSpacedItems(this.mainImages.getImage(1), true, 11, 12, 0, leftFrame, leftFrame, 98, 132 + i * 28, 6);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 23: {
                        drawMenuBackground(false, false, true);
                        if (MenuHelper.frameCounter < 0) {
                            MenuHelper.drawLabel(false, false, "\u8fd4\u56de", 16, Palette.goldColor, Palette.goldColor);
                            MenuHelper.drawList(graphics);
                        }
                        break;
                    }
                    case 24: {
                        drawMenuBackground(false, false, true);
                        if (MenuHelper.frameCounter < 0) {
                            // The title is cut from main frame 1 through the rectangle set in
                            // MenuHelper.bounds.
                            MenuHelper.bounds.set(47, 48, 41, 14);
                            MenuHelper.drawClipped(this.mainImages.getImage(1), MenuHelper.bounds, 120, 17, 17, 0);
                            MenuHelper.drawLabel(false, false, "\u8fd4\u56de", 16, Palette.goldColor, Palette.goldColor);
                            MenuHelper.drawList(graphics);
                            graphics.setColor(16777215);
                            // Values belong to the odd list rows. i starts at the first odd row at
                            // or below listTop and steps by 2 up to row 7, and slotValues[i >> 1]
                            // maps rows 1, 3, 5, 7 to entries 0 to 3. Anchor 24 is RIGHT|TOP,
                            // so the numbers end at x 231.
                            int i = MenuHelper.listTop + (((MenuHelper.listTop & 0x1) == 0x0) ? 1 : 0);
                            for (int end = MenuHelper.listTop + MenuHelper.visibleRows; i <= 7 && i < end; i += 2) {
                                graphics.drawString(String.valueOf(MenuHelper.slotValues[i >> 1]), 231, 18 + (i - MenuHelper.listTop) * 19 + MenuHelper.listYOffset, 24);
                            }
                        }
                        break;
                    }
                    case 22: {
                        drawScrollText(graphics);
                        break;
                    }
                    case 26: {
                        drawMenuBackground(false, false, true);
                        if (MenuHelper.frameCounter < 0) {
                            String text = "";
                            // Names are picked by index 0 to 4. Rows are 23 px apart, starting at
                            // the computeOffset value for openMapCount rows, and the row matching
                            // slot 0 uses highlightColor.
                            for (int i = 0; i < MenuHelper.openMapCount; ++i) {
                                switch (i) {
                                    case 0: {
                                        text = "\u5e73\u9876\u5c71\u83b2\u82b1\u6d1e";
                                        break;
                                    }
                                    case 1: {
                                        text = "\u67af\u677e\u6da7\u706b\u4e91\u6d1e";
                                        break;
                                    }
                                    case 2: {
                                        text = "\u901a\u5929\u6cb3\u6c34\u9c7c\u6d1e";
                                        break;
                                    }
                                    case 3: {
                                        text = "\u901a\u5929\u6cb3\u5206\u6c34\u5cad";
                                        break;
                                    }
                                    case 4: {
                                        text = "\u8f66\u8fdf\u56fd\u9759\u5fc3\u89c2";
                                        break;
                                    }
                                }
                                graphics.setColor((MenuHelper.slotPositions[0] == i) ? Palette.highlightColor : Palette.goldColor);
                                graphics.drawString(text, 120, MenuHelper.computeOffset(160, MenuHelper.openMapCount, 19, 4) + i * 23, 17);
                            }
                            MenuHelper.drawLabel(true, false, "\u8fdb\u5165", 16, Palette.goldColor, Palette.goldColor);
                            MenuHelper.drawLabel(false, false, "\u8fd4\u56de", 16, Palette.goldColor, Palette.goldColor);
                            break;
                        }
                        break;
                    }
                    case 44: {
                        drawMenuBackground(false, false, true);
                        if (MenuHelper.frameCounter < 0) {
                            // The dialog's two question lines are centred at x 120, and its two
                            // answers are coloured brightYellow when slot 0 selects them, 0 for
                            // the first and 1 for the second.
                            if (this.confirming) {
                                drawMenuBackground(true, true, true);
                                if (MenuHelper.scrollStep < 0) {
                                    graphics.setColor(Palette.goldColor);
                                    graphics.drawString("\u5f00\u59cb\u65b0\u6e38\u620f\uff1f", 120, 133, 33);
                                    graphics.drawString("\u4ee5\u5f80\u8bb0\u5f55\u5c06\u88ab\u6e05\u9664\uff01", 120, 152, 33);
                                    graphics.setColor((MenuHelper.slotPositions[0] == 0) ? Palette.brightYellow : Palette.goldColor);
                                    graphics.drawString("\u662f", 120, 168, 17);
                                    graphics.setColor((MenuHelper.slotPositions[0] == 1) ? Palette.brightYellow : Palette.goldColor);
                                    graphics.drawString("\u5426", 120, 187, 17);
                                }
                            }
                            else {
                                // Without the dialog, a single question is drawn. In tick, confirm
                                // continues the game and the right soft key opens the dialog.
                                graphics.setColor(Palette.goldColor);
                                graphics.drawString("\u7ee7\u7eed\u6e38\u620f\uff1f", 120, 160, 33);
                                MenuHelper.drawLabel(true, false, "\u662f", 16, Palette.goldColor, Palette.goldColor);
                                MenuHelper.drawLabel(false, false, "\u5426", 16, Palette.goldColor, Palette.goldColor);
                            }
                        }
                        break;
                    }
                    case 25: {
                        drawEffects(graphics, false);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Draws the scrolling text page with a ring and effect sprite above it. ending selects which of
     * two labels is shown.
     */
    public static final void drawEffects(final Graphics graphics, final boolean ending) {
        // The text is clipped to y 160 to 300 and drawn in brightYellow at textY + 19 * i + 1. The
        // ring and the effect are clipped to the top half and centred on x 120, y 100.
        GameCanvas.fillScreen(0);
        MenuHelper.drawLabel(false, false, ending ? "\u5267\u7ec8" : "\u5ffd\u7565", 0, 16777215, 16777215);
        graphics.setClip(0, 160, 240, 140);
        for (int i = 0; i < MenuHelper.listCount; ++i) {
            graphics.setColor(Palette.brightYellow);
            graphics.drawString(MenuHelper.textList.getLine(i), 10, MainMenuScreen.textY + i * 19 + 1, 20);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 160);
        EnemySprite.drawRing(graphics, 120, 100, MainMenuScreen.scrollIndex);
        // effects2 is built on the first call only and then draws frame 0 at the ring's centre.
        if (MainMenuScreen.effects2 == null) {
            MainMenuScreen.effects2 = new SpriteRenderer(127, 0);
            new SpriteRenderer(172, 1);
        }
        MainMenuScreen.effects2.drawFrame(false, 0, 120, 100, 33, 0, (byte)0, true, (byte)127, (byte)127);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Writes 0 to record position 1, saves the record, reloads MenuHelper's state through
     * loadState and enters the given state. The settings reset (to 20) and the new-game choice (to
     * 25) both use it. The write and the save come before loadState and the state change.
     */
    private void resetState(final byte state) {
        GameCanvas.setRecordByte((byte)0, 1);
        GameCanvas.saveRecord();
        MenuHelper.loadState(false);
        this.checkCondition(state);
    }

    /**
     * Ticks the sectioned text page (state 22). It returns true only when the header list is
     * closed, which tells the caller to go back to the main menu. Nothing else happens until the
     * opening transition ends. In the header view, confirm opens the chosen section and scans it
     * for marked blocks; in the text view, the right soft key returns to the headers.
     */
    public static final boolean loadStageAssets() {
        tickTransition(false);
        if (MenuHelper.frameCounter < 0) {
            MenuHelper.handleScroll();
            if (MenuHelper.showingHeader) {
                MenuHelper.updateSlot(0, false);
                if (MenuHelper.releaseList()) {
                    MenuHelper.playMusicLooped(3);
                    MenuHelper.hasHeaders = false;
                    return true;
                }
                if (MenuHelper.isAnyConfirmKey()) {
                    MenuHelper.setupList(false, 2, 0);
                    int sectionCount;
                    // Expected number of marked blocks under headers 1, 2, 8 and 9: 13, 9, 6 and
                    // 4. Any other header gives 0, leaving textJumps null, so drawScrollText shows
                    // those lines only as plain list text. The array holds exactly sectionCount
                    // pairs.
                    switch (MenuHelper.slotPositions[0]) {
                        case 1: {
                            sectionCount = 13;
                            break;
                        }
                        case 2: {
                            sectionCount = 9;
                            break;
                        }
                        case 8: {
                            sectionCount = 6;
                            break;
                        }
                        case 9: {
                            sectionCount = 4;
                            break;
                        }
                        default: {
                            sectionCount = 0;
                            break;
                        }
                    }
                    MainMenuScreen.textJumps = null;
                    if (sectionCount == 0) {
                        return false;
                    }
                    // Pairs of first and last line index of each section marked with a leading backslash
                    MainMenuScreen.textJumps = new short[sectionCount << 1];
                    // The scan starts on the line after the selected header. While jumpCount is
                    // even it waits for a line whose first character is a backslash and stores that
                    // index as a section start. While jumpCount is odd it waits for the first line
                    // that is empty or lacks the backslash, and stores the index before it as the
                    // end. Example: lines 5 and 6 marked and line 7 plain give the pair 5, 6.
                    int i = MenuHelper.headerIndices[MenuHelper.slotPositions[0]] + 1;
                    int jumpCount = 0;
                    // The scan covers listCount + 1 lines after the header line.
                    while (i < MenuHelper.headerIndices[MenuHelper.slotPositions[0]] + 2 + MenuHelper.listCount) {
                        if ((jumpCount & 0x1) == 0x0) {
                            if (MenuHelper.textList.getLine(i).length() > 0 && MenuHelper.textList.getLine(i).substring(0, 1).equals("\\")) {
                                MainMenuScreen.textJumps[jumpCount++] = (short)i;
                            }
                        }
                        else if (MenuHelper.textList.getLine(i).length() == 0 || !MenuHelper.textList.getLine(i).substring(0, 1).equals("\\")) {
                            MainMenuScreen.textJumps[jumpCount++] = (short)(i - 1);
                        }
                        ++i;
                    }
                }
            }
            else if (MenuHelper.isRightSoftKey()) {
                // Returns to the header list: setupList is called with true here, as in
                // setupStageSprites, and with false when a section opens.
                MenuHelper.setupList(true, 2, 0);
                MenuHelper.playMusicLooped(3);
            }
        }
        return false;
    }

    /**
     * Runs when state 22 is entered. It restarts the opening transition at frameCounter 0, marks
     * the list as having headers, resets the saved top row, and shows the header list with an
     * eight-entry cursor in slot 0.
     */
    public static final void setupStageSprites() {
        MenuHelper.frameCounter = 0;
        MenuHelper.hasHeaders = true;
        MenuHelper.savedTop = 0;
        MenuHelper.setupList(true, 2, 0);
        MenuHelper.initSlot(8, (byte)1, 0, false, 0);
    }

    /**
     * Draws state 22. In a section view, each visible marked block is redrawn without its leading
     * backslash and indented by its icon's width. Unless header 9 is open, an icon is drawn
     * against the line just below the block. For header 1 the icon frame is 7 plus the block
     * number, so the third block uses frame 9; other headers use frame 0.
     */
    public static final void drawScrollText(final Graphics graphics) {
        drawMenuBackground(false, false, true);
        if (MenuHelper.frameCounter < 0) {
            if (MenuHelper.showingHeader) {
                MenuHelper.drawLabel(true, false, "\u786e\u5b9a", 16, Palette.goldColor, Palette.goldColor);
            }
            MenuHelper.drawLabel(false, false, "\u8fd4\u56de", 16, Palette.goldColor, Palette.goldColor);
            MenuHelper.drawList(graphics);
            if (!MenuHelper.showingHeader && MainMenuScreen.textJumps != null) {
                // The clip keeps the top 17 px clear. Lines are 19 px apart, starting at y 18 plus
                // listYOffset.
                graphics.setClip(0, 17, 240, 303);
                int i = MenuHelper.listTop;
                int jump = 0;
                int iconFrame = 0;
                for (; i < MenuHelper.listTop + MenuHelper.visibleRows; ++i) {
                    if (MenuHelper.textList.getLine(i).length() > 0 && MenuHelper.textList.getLine(i).substring(0, 1).equals("\\")) {
                        // jump is not reset for each visible row. Pairs are stored in ascending
                        // line order, so the search resumes after the last section matched and each
                        // section is drawn at most once per frame.
                        for (; jump < MainMenuScreen.textJumps.length; jump += 2) {
                            // The first block that starts below the visible rows ends the walk by
                            // moving i past the last visible row.
                            if (MainMenuScreen.textJumps[jump] >= MenuHelper.listTop + MenuHelper.visibleRows) {
                                i = MenuHelper.listTop + MenuHelper.visibleRows;
                                break;
                            }
                            if (MenuHelper.isInRange(i, MainMenuScreen.textJumps[jump], MainMenuScreen.textJumps[jump + 1])) {
                                switch (MenuHelper.slotPositions[0]) {
                                    case 1: {
                                        iconFrame = 7 + (jump >> 1);
                                        break;
                                    }
                                }
                                if (MenuHelper.slotPositions[0] != 9) {
                                    MenuHelper.drawAnchored(getFontImages(MenuHelper.slotPositions[0] <= 2).getImage(iconFrame), 10, 17 + (MainMenuScreen.textJumps[jump + 1] + 1 - MenuHelper.listTop) * 19, 36, 0);
                                }
                                int k = MainMenuScreen.textJumps[jump];
                                while (k <= MainMenuScreen.textJumps[jump + 1]) {
                                    // A line that holds only the backslash draws nothing.
                                    if (MenuHelper.textList.getLine(k).length() > 1) {
                                        // The text is shifted right by the width of the icon frame
                                        // iconFrame. For selections other than 1, iconFrame stays
                                        // 0, so frame 0's width is still used as the indent, even
                                        // for selection 9, where no icon is drawn.
                                        graphics.drawString(MenuHelper.textList.getLine(k).substring(1), 10 + getFontImages(MenuHelper.slotPositions[0] <= 2).width(iconFrame), 18 + (k - MenuHelper.listTop) * 19 + MenuHelper.listYOffset, 20);
                                    }
                                    ++k;
                                }
                                // The outer loop's increment then resumes on the line after the
                                // block.
                                i = MainMenuScreen.textJumps[jump + 1];
                                break;
                            }
                        }
                    }
                }
                graphics.setClip(0, 0, 240, 320);
            }
        }
    }

    /**
     * Headers 0 to 2 take their icons from menuStore and later headers from ohStore.
     */
    private static final SpriteSheet getFontImages(final boolean useMenuStore) {
        return useMenuStore ? MenuHelper.menuStore : MenuHelper.ohStore;
    }

    @Override
    protected final void onEnter() {
    }

    @Override
    protected final void onExit() {
        // Releases and drops the sheets this screen loaded, plus the picture sheet that state 25
        // placed in SpriteRenderer.primarySheet. overlayImages exists only when the intro was
        // enabled, hence its null check.
        this.mainImages.release();
        this.mainImages = null;
        this.loadImages.release();
        this.loadImages = null;
        if (this.overlayImages != null) {
            this.overlayImages.release();
            this.overlayImages = null;
        }
        if (SpriteRenderer.primarySheet != null) {
            SpriteRenderer.primarySheet.release();
            SpriteRenderer.primarySheet = null;
        }
    }

    @Override
    protected final void tick() {
        this.scrollY = (short)MenuHelper.wrapValue(true, this.scrollY, 0, -136, -8);
        switch (GameController.previousScene) {
            case 2: {
                switch (this.state) {
                    case 34: {
                        // State 34 repeats steps 0 to 3 until any key is pressed, then jumps to
                        // step 4. After step 7 it requests scene 10 and starts the menu slide-in.
                        if (this.step < 4) {
                            this.step = (byte)MenuHelper.wrapValue(false, this.step, 0, 3, 1);
                            if (MenuHelper.hasKeyPressed()) {
                                this.step = 4;
                            }
                            break;
                        }
                        if (++this.step > 7) {
                            GameController.requestScene(10);
                            this.checkCondition((byte)19);
                        }
                        break;
                    }
                    default: {
                        int lastStep = 0;
                        switch (this.state) {
                            // Case 33 has no break, so after setting returnable from step 4 it
                            // shares lastStep 11 with state 32.
                            case 33: {
                                if (this.step >= 4) {
                                    this.returnable = true;
                                }
                            }
                            case 32: {
                                lastStep = 11;
                                break;
                            }
                            case 31: {
                                lastStep = 7;
                                break;
                            }
                            // Example: state 30 starts at -1, so steps 0 to 6 take seven ticks and
                            // the eighth tick moves on to state 31.
                            case 30: {
                                lastStep = 6;
                                break;
                            }
                        }
                        if (++this.step <= lastStep) {
                            break;
                        }
                        // ++state chains the intro states 30, 31, 32, 33, 34 in order. Each runs
                        // until step exceeds its limit lastStep.
                        this.checkCondition(++this.state);
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (this.state) {
                    case 19: {
                        // Twelve ticks of slide-in show steps 0 to 11; step 12 enters the main
                        // menu.
                        if (++this.step <= 11) {
                            break;
                        }
                        this.checkCondition((byte)20);
                        break;
                    }
                    default: {
                        switch (this.state) {
                            case 26: {
                                tickTransition(false);
                                if (MenuHelper.frameCounter < 0) {
                                    // The selection moves only when more than one map is open.
                                    if (MenuHelper.openMapCount > 1) {
                                        MenuHelper.updateSlot(0, false);
                                    }
                                    if (MenuHelper.isRightSoftKey()) {
                                        MenuHelper.playMusicLooped(3);
                                        this.checkCondition((byte)20);
                                    }
                                    if (MenuHelper.isAnyConfirmKey()) {
                                        // returnedFromGame makes the next MainMenuScreen open on
                                        // this page again. The scene is GameConfig.maxLevel plus
                                        // the row, minus 1 from row 3 on: row 1 gives maxLevel + 1
                                        // and row 4 gives maxLevel + 3.
                                        MainMenuScreen.returnedFromGame = true;
                                        MenuHelper.stateC = 127;
                                        GameController.requestScene(GameConfig.maxLevel + MenuHelper.slotPositions[0] + ((MenuHelper.slotPositions[0] >= 3) ? -1 : 0));
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                            case 25: {
                                // The story scroll runs every tick without an opening transition
                                // and ends by requesting scene GameConfig.maxLevel.
                                leaveScreen(GameConfig.maxLevel);
                                break;
                            }
                            case 24:
                            case 23: {
                                tickTransition(false);
                                // Scrolling is handled during the transition too; only the exit
                                // check waits for the transition to finish.
                                MenuHelper.handleScroll();
                                if (MenuHelper.frameCounter < 0 && MenuHelper.releaseList()) {
                                    MenuHelper.playMusicLooped(3);
                                    this.checkCondition((byte)20);
                                    break;
                                }
                                break;
                            }
                            case 22: {
                                if (loadStageAssets()) {
                                    this.checkCondition((byte)20);
                                    break;
                                }
                                break;
                            }
                            case 20: {
                                MenuHelper.updateSlot(0, true);
                                // A move or select key restarts the cursor animation at 0. Once
                                // keys are released it plays through wrapValue until choice
                                // returns to 0.
                                if (MenuHelper.isUpKey() || MenuHelper.isDownKey() || MenuHelper.isSelectKey()) {
                                    this.choiceHeld = true;
                                    this.choice = 0;
                                }
                                else if (this.choiceHeld) {
                                    this.choice = (byte)MenuHelper.wrapValue(false, this.choice, 0, 3, 1);
                                    if (this.choice == 0) {
                                        this.choiceHeld = false;
                                    }
                                }
                                // Confirm restarts the opening transition for the next page and
                                // dispatches on the row. Row 0 goes to the story (25) when
                                // MenuHelper.currentLevel is 0 and to the continue prompt (44)
                                // otherwise. Row 1 opens list page 24 and row 5 list page 23. Row
                                // 2 calls GameCanvas.engine.openWebsite, 3 opens settings, 4 the
                                // sectioned text, and 6 stops audio and quits.
                                if (MenuHelper.isAnyConfirmKey()) {
                                    MenuHelper.frameCounter = 0;
                                    switch (MenuHelper.slotPositions[0]) {
                                        case 1: {
                                            this.checkCondition((byte)24);
                                            break;
                                        }
                                        case 5: {
                                            this.checkCondition((byte)23);
                                            break;
                                        }
                                        case 2: {
                                            GameCanvas.engine.openWebsite(0);
                                            break;
                                        }
                                        case 3: {
                                            this.checkCondition((byte)21);
                                            break;
                                        }
                                        case 4: {
                                            this.checkCondition((byte)22);
                                            break;
                                        }
                                        case 6: {
                                            GameCanvas.stopClip();
                                            GameCanvas.requestQuit();
                                            break;
                                        }
                                        case 0: {
                                            MenuHelper.playMusicLooped(3);
                                            switch (MenuHelper.currentLevel) {
                                                case 0: {
                                                    this.checkCondition((byte)25);
                                                    break;
                                                }
                                                default: {
                                                    this.checkCondition((byte)44);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            case 21: {
                                tickTransition(false);
                                // While the reset dialog is open only the dialog is handled, and
                                // the break skips the page's own keys. Either answer closes the
                                // dialog; option 0 also resets through resetState and returns to
                                // the main menu.
                                if (this.confirming) {
                                    tickTransition(true);
                                    if (MenuHelper.scrollStep < 0) {
                                        MenuHelper.updateSlot(3, true);
                                        if (MenuHelper.isAnyConfirmKey()) {
                                            MenuHelper.playMusicLooped(3);
                                            this.confirming = false;
                                            switch (MenuHelper.slotPositions[3]) {
                                                case 0: {
                                                    this.resetState((byte)20);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                                if (MenuHelper.frameCounter < 0) {
                                    MenuHelper.updateSlot(0, true);
                                    switch (MenuHelper.slotPositions[0]) {
                                        case 0: {
                                            // On row 0, any of the key codes 52, 54, -3 or -4
                                            // plays a sound and switches GameCanvas.volume between
                                            // 100 and 0.
                                            switch (GameCanvas.lastKey) {
                                                case 52:
                                                case -3:
                                                case 54:
                                                case -4: {
                                                    MenuHelper.playMusicLooped(2);
                                                    if (GameCanvas.volume == 100) {
                                                        GameCanvas.volume = 0;
                                                    }
                                                    else {
                                                        GameCanvas.volume = 100;
                                                    }
                                                    MainMenuScreen.soundOn = (GameCanvas.volume > 0);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        case 1: {
                                            MenuHelper.updateSlot(2, true);
                                            break;
                                        }
                                    }
                                    // The right soft key drops the changes: sound goes back to
                                    // savedSound, volume to the matching 100 or 0, and the page
                                    // returns to the menu.
                                    if (MenuHelper.isRightSoftKey()) {
                                        MainMenuScreen.soundOn = (MenuHelper.initialized = this.savedSound);
                                        GameCanvas.volume = (MenuHelper.initialized ? 100 : 0);
                                        MenuHelper.playMusicLooped(3);
                                        this.checkCondition((byte)20);
                                    }
                                    // Confirm on row 2 opens the reset dialog with its transition
                                    // at step 0. On the other rows it copies slot 1 into stateA
                                    // (only when above 0) and slot 2 into stateB, writes them to
                                    // record positions 17 and 33, saves, and returns to the menu.
                                    if (MenuHelper.isAnyConfirmKey()) {
                                        switch (MenuHelper.slotPositions[0]) {
                                            case 2: {
                                                this.confirming = true;
                                                MenuHelper.scrollStep = 0;
                                                MenuHelper.playMusicLooped(3);
                                                break;
                                            }
                                            default: {
                                                if (MenuHelper.initialized = (MenuHelper.slotPositions[1] > 0)) {
                                                    MenuHelper.stateA = (byte)MenuHelper.slotPositions[1];
                                                }
                                                MenuHelper.stateB = (byte)MenuHelper.slotPositions[2];
                                                GameCanvas.setRecordByte(MenuHelper.stateA, 17);
                                                GameCanvas.setRecordByte(MenuHelper.stateB, 33);
                                                GameCanvas.saveRecord();
                                                MenuHelper.playMusicLooped(3);
                                                this.checkCondition((byte)20);
                                                this.savedSound = (GameCanvas.volume > 0);
                                                break;
                                            }
                                        }
                                    }
                                    // Runs last on every tick after the opening, so
                                    // MenuHelper.initialized ends each such tick equal to soundOn,
                                    // whatever the branches above assigned.
                                    MenuHelper.initialized = MainMenuScreen.soundOn;
                                }
                                break;
                            }
                            // Continue prompt: confirm requests scene maxLevel + currentLevel, and
                            // the right soft key opens a two-option dialog preset to option 1.
                            // Inside the dialog, the select key on option 0 starts over through
                            // resetState(25), and on option 1 it continues like confirm.
                            case 44: {
                                tickTransition(false);
                                if (MenuHelper.frameCounter < 0) {
                                    if (this.confirming) {
                                        tickTransition(true);
                                        if (MenuHelper.scrollStep < 0) {
                                            MenuHelper.updateSlot(0, true);
                                            if (MenuHelper.isSelectKey()) {
                                                switch (MenuHelper.slotPositions[0]) {
                                                    case 0: {
                                                        this.resetState((byte)25);
                                                        break;
                                                    }
                                                    case 1: {
                                                        GameController.requestScene(GameConfig.maxLevel + MenuHelper.currentLevel);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    if (MenuHelper.isAnyConfirmKey()) {
                                        GameController.requestScene(GameConfig.maxLevel + MenuHelper.currentLevel);
                                        break;
                                    }
                                    if (MenuHelper.isRightSoftKey()) {
                                        this.confirming = true;
                                        MenuHelper.scrollStep = 0;
                                        MenuHelper.initSlot(2, (byte)1, 0, true, 0);
                                        MenuHelper.slotPositions[0] = 1;
                                    }
                                }
                                break;
                            }
                        }
                        // After any menu page's handling, step keeps cycling through wrapValue
                        // between 0 and 23 to drive the logo animation.
                        this.step = (byte)MenuHelper.wrapValue(false, this.step, 0, 23, 1);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Scrolls the text up one pixel per tick and requests nextScene once the text is gone or the
     * right soft key is pressed.
     */
    public static final void leaveScreen(final int nextScene) {
        // The ring index is advanced through wrapValue between 0 and 41.
        MainMenuScreen.scrollIndex = (byte)MenuHelper.wrapValue(false, MainMenuScreen.scrollIndex, 0, 41, 1);
        // The right soft key is tested first, so pressing it skips the decrement and ends the page
        // at once. Example: with 10 lines, textY starts at 281 and the page ends on the 311th
        // tick, when 281 - 311 + 190 reaches 160, the top of the text window.
        if (MenuHelper.isRightSoftKey() || --MainMenuScreen.textY + 19 * MenuHelper.listCount <= 160) {
            // stageEnded stops render from drawing, and the text list is cleared and dropped
            // before the scene request.
            MainMenuScreen.stageEnded = true;
            if (MenuHelper.textList != null) {
                MenuHelper.textList.clear();
                MenuHelper.textList = null;
            }
            GameController.requestScene(nextScene);
        }
    }

    /**
     * Moves MenuHelper.scrollStep from 0 up to 3 and then parks it at -2, returning true on that
     * call only. At -2 or below it does nothing, while -1 still counts on to 0. With playSound
     * set, it plays MenuHelper.playMusicLooped(1) on the call that finds scrollStep at 1. Example:
     * starting from 0, the fourth call returns true.
     */
    public static final boolean scrollCamera(final boolean playSound) {
        if (MenuHelper.scrollStep >= -1) {
            if (playSound && MenuHelper.scrollStep == 1) {
                MenuHelper.playMusicLooped(1);
            }
            if (++MenuHelper.scrollStep > 3) {
                MenuHelper.scrollStep = -2;
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a bordered panel centred on x 120 and centerY that opens sideways as
     * MenuHelper.scrollStep advances.
     */
    public static final void drawPanel(final Graphics graphics, final int centerY, final int height) {
        // The panel is vertically centred on centerY: top is centerY minus half the height.
        final int top = centerY - (height >> 1);
        int left;
        int width;
        // The panel opens horizontally from the centre during the first steps
        if (MenuHelper.isInRange(MenuHelper.scrollStep, 0, 2)) {
            // Example: step 1 gives left 83 and width 74, and step 2 gives left 46 and width 148,
            // since 37 * step is doubled by the shift. Step 0 gives width 0. Any other value,
            // including the negative finished ones, gives the full panel from x 8, 224 px wide.
            left = 120 - 37 * MenuHelper.scrollStep;
            width = 37 * MenuHelper.scrollStep << 1;
        }
        else {
            left = 8;
            width = 224;
        }
        graphics.setClip(left, top, width, height);
        MenuHelper.fillRectWithColor(Palette.lightColor, left, top, width, height);
        MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(17), Palette.panelBorderTiles, left, top, 18, (byte)0, 20, 0);
        MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(16), Palette.panelBorderTiles, left, top + height, 18, (byte)0, 36, 0);
        // The inner clip is inset 6 px on each side. At width 0 the inset is skipped so the clip
        // width does not become negative.
        graphics.setClip(left + 6, top, width - ((width > 0) ? 12 : 0), height);
        for (int i = 0; i < 2; ++i) {
            // Ornament frame 23 is drawn through drawMirrored at x 119 and 46, with 120 and
            // centerY passed along.
            MenuHelper.drawMirrored(MenuHelper.menuStore.getImage(23), 119 - i * 73, top + 6, 24, 120, centerY);
        }
        graphics.setClip(0, 0, 240, 320);
        // Frame 39 is drawn after the full clip is restored, so the panel's clip does not limit
        // it.
        MenuHelper.drawMirrored(MenuHelper.menuStore.getImage(39), left, top + 31, 40, 120, centerY);
    }

    /**
     * With dialog it steps the dialog transition in scrollStep; otherwise it steps the open
     * transition in frameCounter.
     */
    public static final void tickTransition(final boolean dialog) {
        if (dialog) {
            // A negative value means the transition has finished, so later calls do nothing.
            if (MenuHelper.scrollStep < 0) {
                return;
            }
            // The dialog transition runs scrollStep 0 to 2 and then sets -1. playMusicLooped(1) is
            // called once, at step 1.
            if (++MenuHelper.scrollStep > 2) {
                MenuHelper.scrollStep = -1;
            }
            if (MenuHelper.scrollStep == 1) {
                MenuHelper.playMusicLooped(1);
            }
        }
        else {
            if (MenuHelper.frameCounter < 0) {
                return;
            }
            // The open transition runs frameCounter from 0 to 4 and then parks it at -1. After a
            // confirm sets it to 0, five ticks reach -1, and the sound plays on the first.
            if (++MenuHelper.frameCounter > 4) {
                MenuHelper.frameCounter = -1;
            }
            if (MenuHelper.frameCounter == 1) {
                MenuHelper.playMusicLooped(1);
            }
        }
    }

    /**
     * Draws the expanding page frame for the step in MenuHelper.frameCounter, or in scrollStep for
     * dialogs. screenCentered fixes the centre at y 160, and together with tall it chooses among
     * ScreenLayout's box bounds and growth sizes.
     */
    public static final void drawMenuBackground(final boolean dialog, final boolean tall, final boolean screenCentered) {
        final int step = dialog ? MenuHelper.scrollStep : MenuHelper.frameCounter;
        switch (step) {
            case 0: {
                // At step 0 only a line across the centre is drawn: a 6 px darkBrown band with a 2
                // px deepRed core.
                MenuHelper.fillRectWithColor(Palette.darkBrown, 0, (screenCentered ? 160 : ScreenLayout.centerY) - 3, 240, 6);
                MenuHelper.fillRectWithColor(Palette.deepRed, 0, (screenCentered ? 160 : ScreenLayout.centerY) - 1, 240, 2);
                break;
            }
            default: {
                final int boxTop = tall ? ScreenLayout.tallBoxTop : (screenCentered ? 80 : ScreenLayout.shortBoxTop);
                final int boxBottom = tall ? ScreenLayout.tallBoxBottom : (screenCentered ? 240 : ScreenLayout.shortBoxBottom);
                final int growth = tall ? ScreenLayout.smallGap : (screenCentered ? 40 : ScreenLayout.tinyGap);
                // While growing, the panel spans the centre plus or minus growth * step. With
                // screenCentered that is 160 +/- 40 * step, e.g. step 1 gives top 120 and height 80,
                // and step 4 fills 0..320. A negative step means the transition has finished: the
                // full screen is drawn, or with dialog a box from boxTop of height 4 * growth.
                MenuHelper.fillRectWithColor(Palette.lightColor, 0, (step > 0) ? ((screenCentered ? 160 : ScreenLayout.centerY) - growth * step) : (dialog ? boxTop : 0), 240, (step > 0) ? (growth * step << 1) : (dialog ? (growth << 2) : 320));
                MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(17), Palette.screenBorderTiles, 0, (step > 0) ? ((screenCentered ? 160 : ScreenLayout.centerY) - growth * step) : (dialog ? boxTop : 0), 18, (byte)0, 20, 0);
                MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(16), Palette.screenBorderTiles, 0, (step > 0) ? ((screenCentered ? 160 : ScreenLayout.centerY) + growth * step) : (dialog ? boxBottom : 320), 18, (byte)0, 36, 0);
                // Trim frames 25 and 24 sit 6 px inside the top and bottom edges of the current
                // box.
                MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(25), Palette.screenTrimTiles, 0, (step > 0) ? ((screenCentered ? 160 : ScreenLayout.centerY) - growth * step + 6) : (dialog ? (boxTop + 6) : 6), 25, (byte)0, 20, 0);
                MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(24), Palette.screenTrimTiles, 0, (step > 0) ? ((screenCentered ? 160 : ScreenLayout.centerY) + growth * step - 6) : (dialog ? (boxBottom - 6) : 314), 25, (byte)0, 36, 0);
            }
        }
    }

    /**
     * Draws the same full-screen frame that drawMenuBackground shows once a non-dialog transition
     * has finished: a light fill, borders at y 0 and 320, and trim at y 6 and 314.
     */
    public static final void drawFullBackground(final boolean b, final boolean b2, final boolean b3) {
        MenuHelper.fillRectWithColor(Palette.lightColor, 0, 0, 240, 320);
        MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(17), Palette.screenBorderTiles, 0, 0, 18, (byte)0, 20, 0);
        MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(16), Palette.screenBorderTiles, 0, 320, 18, (byte)0, 36, 0);
        MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(25), Palette.screenTrimTiles, 0, 6, 25, (byte)0, 20, 0);
        MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(24), Palette.screenTrimTiles, 0, 314, 25, (byte)0, 36, 0);
    }

    private void drawPic(final Graphics graphics, final int step) {
        // Only steps 0 to 5 are drawn. Step 0 draws nothing, 1 and 2 use frame 4, and 3 to 5 use
        // frame 3.
        if (!MenuHelper.isInRange(step, 0, 5)) {
            return;
        }
        switch (step) {
            case 1:
            case 2: {
                graphics.drawImage(this.mainImages.getImage(4), 120, 96, 17);
                break;
            }
            case 3:
            case 4:
            case 5: {
                graphics.drawImage(this.mainImages.getImage(3), 120, 96, 17);
                break;
            }
        }
    }

    /**
     * Fills the screen with nearBlack, then on each pass over the background columns lays strip
     * image 9 along the bottom and the top edge. Each column starts 136 px further right, shifted
     * by scrollY. The logo frames 13 and 11 are drawn centred on x 120 at y 0 and y 72.
     */
    private void drawBackground(final Graphics graphics) {
        GameCanvas.fillScreen(Palette.nearBlack);
        for (int i = 0; i < Palette.backgroundColumns; ++i) {
            MenuHelper.drawRepeated(this.mainImages.getImage(9), Palette.backgroundColumns, this.scrollY + i * 136, 320, 136, (byte)0, 36, 0);
            MenuHelper.drawRepeated(this.mainImages.getImage(9), Palette.backgroundColumns, this.scrollY + i * 136, 0, 136, (byte)0, 20, 3);
            graphics.drawImage(this.mainImages.getImage(13), 120, 0, 17);
            graphics.drawImage(this.mainImages.getImage(11), 120, 72, 17);
            if (this.firstFrame && this.step > 3) {
                this.firstFrame = false;
            }
        }
    }
}
