/*
 * Drives scene changes, the loading screen with its intro animation and progress bar, and the SMS
 * shop and vote menus. requestScene records a wanted scene id, switchScene applies it by freeing
 * the old scene's resources and building the new GameScreen, and drawScene then either animates
 * the loading screen (scene 0) or ticks and renders the current scene. While loading,
 * updateProgress starts background jobs through startLoadThread, and loadSavedData runs the job
 * chosen by loadState. Purchase flags are restored from the record store in loadSavedData, and
 * saveState writes them back after each change.
 */
package game.stage;

import app.game.GameCanvas;
import app.game.ShutdownTask;
import app.graphics.SpriteSheet;
import app.platform.PlatformBridge;
import javax.microedition.lcdui.Graphics;

public final class GameController {
    private boolean boughtItem1 = false;
    private boolean boughtItem2 = false;
    private boolean boughtItem3 = false;
    public boolean boughtItem4 = false;
    public boolean boughtItem5 = false;
    /**
     * Counts confirmed messages for item 1, which needs two. It is stored at record offset 913.
     * Only onCommand raises it and loadSavedData reloads it.
     */
    private byte purchaseCount;

    /**
     * Item id the pay menu refers to: 1 to 5 for shop items, 53 for a vote, -1 before any choice.
     * onCommand, sendOrder, markPurchased, onRetry and confirmSelection all branch on it.
     */
    public static int currentItem = -1;
    private SmsPayPage menu;
    /**
     * Three 5-character row titles, which drawShop slices at row * 5.
     */
    private static StringBuffer shopTitles = new StringBuffer("超强法宝包必杀技无限百倍掉宝 ");
    private int shopCursor;
    /**
     * Selects the SmsPayPage painter in onKeyAction: 0 paints the page and 1 paints the mode.
     * confirmSelection sets 1 for a vote.
     */
    private int pendingAction = 0;
    public PlatformBridge smsSender;
    public int voteCursor;
    /**
     * Five 2-character labels, which drawVote slices at row << 1.
     */
    private static StringBuffer voteLabels = new StringBuffer("1分2分3分4分5分");
    /**
     * After switchScene runs, this holds the scene now shown, not the one before it.
     */
    public static int previousScene;
    /**
     * A value of -1 means no change is pending.
     */
    private static int nextScene = -1;
    /**
     * Holds the id of the scene just left, so switchScene can free that scene's resources.
     */
    private static int previousSceneId = -1;
    /**
     * Frames since the last scene switch. A negative value at scene 0 delays the intro by that
     * many black frames.
     */
    public static int frameCounter;
    public static int loadPhase;
    /**
     * Job for loadSavedData: 0 loads resources, 1 builds the main menu screen and restores
     * purchases, and -1 means no job.
     */
    private static int loadState = 0;
    /**
     * updateProgress reads this without a lock, so volatile makes writes from other threads
     * visible to it.
     */
    private static volatile boolean loadIdle = true;
    private static ShutdownTask loadThread;
    /**
     * Advanced by progressStep on every other frame. loadProgress / progressStep picks the loading
     * stage in updateProgress.
     */
    private int loadProgress = 0;
    private int progressStep = 10;
    private GameScreen scene;
    private static boolean sceneChanged = true;
    private static SpriteSheet gameImages = null;
    /**
     * Each entry packs an x offset in the low 16 bits and a y offset in the high 16 bits, both
     * added to the origin (58, 82) in drawScene. The B table is used in place of this one when an
     * animFrames bit in 8..11 is set.
     */
    private int[] spriteOffsetsA = {5898289, 2293861, 1835040, 4259920};
    private int[] spriteOffsetsB = {5374004, 2424927, 2293796, 4259913};
    /**
     * One entry per 3-frame step of the intro. Bits 0..3 choose which of the four pieces to draw,
     * bits 4..7 go to prepareFrame, bits 8..11 pick offset table A or B, and bits 12..19 hold a
     * 2-bit index per piece into spriteSheetFlag.
     */
    private int[] animFrames =   {360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575};
    private int[] eventPositions = {3801145, 3932220, 5111869, 2752585, 2490440};
    /**
     * Four 4-bit fields, selected by the 2-bit index taken from animFrames.
     */
    private int spriteSheetFlag = 12816;

    /**
     * Command -1 switches the menu to page 3. Command 1 confirms one sent message: item 1 goes to
     * page 4 after the first confirmation and unlocks after the second, while the other items, and
     * vote id 53, unlock at once.
     */
    public final void onCommand(int command) {
        switch (command) {
            case -1:
                menu.setPage(3);
                return;
            case 1:
                switch (currentItem) {
                    case 1:
                        // Item 1 needs two messages before it is unlocked
                        this.purchaseCount++;
                        // A count above 2 matches no case, so further confirmations change
                        // nothing.
                        switch (this.purchaseCount) {
                            case 1:
                                this.menu.setPage(4);
                                break;
                            case 2:
                                markPurchased();
                                this.menu.setPage(2);
                                break;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 53:
                        markPurchased();
                        this.menu.setPage(2);
                        break;
                }
                // Runs after every confirmation, including item 1's first one, so the partial
                // count survives a restart.
                saveState();
                break;
        }
    }

    /**
     * Draws the full background and leaves the gold colour set for the text that follows.
     */
    public static void drawFrame(Graphics graphics) {
        MainMenuScreen.drawFullBackground(false, false, true);
        graphics.setColor(Palette.goldColor);
    }

    /**
     * Sets currentItem even when nothing opens. An item that is not yet bought gets its price and
     * result texts shown in the menu and returns true. An owned item or an unknown id returns
     * false. Items 4 and 5 leave messageText unchanged, so drawShop sets it before calling.
     */
    public final boolean tryPurchase(int itemId) {
        int index = 0;
        pendingAction = 0;
        int selected = itemId;
        currentItem = itemId;
        String primaryText = "";
        String secondaryText = "";
        int purchasable = 0;
        switch (itemId) {
            case 1:
                if (!this.boughtItem1) {
                    primaryText = "只需支付信息费4元，即可开启全部关卡畅玩。客服电话：000-00000000";
                    StringBuffer buffer = new StringBuffer();
                    String prefix;
                    // With purchaseCount 0 the text says 2 messages with no prefix. With 1 it says
                    // "还" followed by 2 - 1 = 1 remaining.
                    switch (this.purchaseCount) {
                        case 1:
                            prefix = "还";
                            break;
                        default:
                            prefix = "";
                    }
                    secondaryText = buffer.append(prefix).append("需发送").append(2 - this.purchaseCount)
                            .append("条短信，2元/条（不含通信费）。").toString();
                    this.menu.messageText = "购买成功！";
                    purchasable = 1;
                }
                break;
            case 2:
                if (!this.boughtItem2) {
                    primaryText = "只需支付信息费2元，即可开启原地复活。客服电话：000-00000000";
                    secondaryText = "需发送1条短信，2元/条（不含通信费）。";
                    this.menu.messageText = "购买成功！";
                    purchasable = 1;
                }
                break;
            case 3:
                if (!this.boughtItem3) {
                    primaryText = "只需支付信息费2元，即可获得28个史上最强法宝法术，助你杀个痛快！（请注意已拥有法宝会被覆盖）。客服电话：000-00000000";
                    secondaryText = "需发送1条短信，2元/条（不含通信费）。";
                    this.menu.messageText = "购买成功！";
                    purchasable = 1;
                }
                break;
            case 4:
                if (!this.boughtItem4) {
                    primaryText = "只需支付信息费2元，本关必杀槽将永远为满，即可随时按7或9键无限次发出满屏大必杀，秒杀全屏敌人！客服电话：000-00000000";
                    secondaryText = "需发送1条短信，2元/条（不含通信费）。";
                    purchasable = 1;
                }
                break;
            case 5:
                if (!this.boughtItem5) {
                    primaryText = "只需支付信息费2元，小怪掉落宝物几率将提高一百倍，宝物从此自给自足！客服电话：000-00000000";
                    secondaryText = "需发送1条短信，2元/条（不含通信费）。";
                    purchasable = 1;
                }
                break;
        }
        if (purchasable != 0) {
            this.menu.open(primaryText, secondaryText);
            return true;
        }
        return false;
    }

    /**
     * Handles the last key first and then draws, so a cursor move shows in the same frame. Key -7
     * calls disableAudio, and -6 buys the item under the cursor: row 0 is item 3, row 1 is item 4
     * and row 2 is item 5. Keys -2/56 and -1/50 move down and up, wrapping over 3 rows.
     */
    public final void drawShop(Graphics graphics) {
        switch (GameCanvas.lastKey) {
            case -7:
                disableAudio();
                break;
            case -6:
                switch (this.shopCursor) {
                    case 0:
                        tryPurchase(3);
                        break;
                    case 1:
                        // An already-owned item goes straight to result page 2 with a notice and
                        // sends no new order.
                        if (boughtItem4) {
                            int index = 0;
                            pendingAction = 0;
                            this.menu.messageText = "您在本关已经购买此项功能！";
                            this.menu.setPage(2);
                        } else {
                            this.menu.messageText = "购买成功！";
                            tryPurchase(4);
                        }
                        break;
                    case 2:
                        if (boughtItem5) {
                            int index = 0;
                            pendingAction = 0;
                            this.menu.messageText = "您已经购买此项功能！";
                            this.menu.setPage(2);
                        } else {
                            this.menu.messageText = "购买成功！";
                            tryPurchase(5);
                        }
                        break;
                }
                break;
            case -2:
            case 56:
                this.shopCursor = GameCanvas.nextIndex(this.shopCursor, 3, true);
                break;
            case -1:
            case 50:
                this.shopCursor = GameCanvas.prevIndex(this.shopCursor, 3, true);
                break;
        }
        drawFrame(graphics);
        graphics.drawString("法宝商店", 120, 5, 17);
        int rowY = 84;
        String titles = shopTitles.toString();
        // Rows start at y = 84 and step by 24, with anchor 17 (TOP | HCENTER) at x = 120. Row 1,
        // for example, draws characters 5 to 9 at y = 108.
        for (int row = 0; row < 3; row++) {
            if (shopCursor == row) {
                graphics.setColor(16776960);
                graphics.drawString(">>", 63, rowY, 17);
                GameCanvas.font.stringWidth("游戏积分");
            }
            if (shopCursor == row) {
                graphics.setColor(16776960);
            } else {
                graphics.setColor(16764006);
            }
            graphics.drawSubstring(titles, row * 5, 5, 120, rowY, 17);
            rowY += 24;
        }
        drawFooterLeft("购买", 16777215, 0);
        drawFooterRight("返回", 16777215, 0);
    }

    // Writes the purchase flags to the record store
    private void saveState() {
        // Each flag is one byte. The offsets must match the ones loadSavedData reads.
        GameCanvas.setRecordByte((byte) (this.boughtItem1 ? 1 : 0), 833);
        GameCanvas.setRecordByte((byte) (this.boughtItem2 ? 1 : 0), 849);
        GameCanvas.setRecordByte((byte) (this.boughtItem3 ? 1 : 0), 865);
        GameCanvas.setRecordByte((byte) (this.boughtItem4 ? 1 : 0), 881);
        GameCanvas.setRecordByte((byte) (this.boughtItem5 ? 1 : 0), 897);
        GameCanvas.setRecordByte(this.purchaseCount, 913);
        GameCanvas.saveRecord();
    }

    /**
     * Sends the same SMS order for every shop item and for vote id 53. Any other id sends nothing.
     */
    public final void sendOrder() {
        switch (currentItem) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 53:
                smsSender.sendSms("YOUR_SMS_NUMBER", "YOUR_ORDER_CODE");
                break;
        }
    }

    /**
     * Sets the canvas busy and hides it. disableAudio undoes both.
     */
    public static void enableAudio() {
        GameCanvas.setBusy(true);
        GameCanvas.setVisible(false);
    }

    private static void disableAudio() {
        GameCanvas.setBusy(false);
        GameCanvas.setVisible(true);
    }

    /**
     * Sets the flag for currentItem and persists it. Ids outside 1..5, such as vote 53, change no
     * flag but are still saved.
     */
    private void markPurchased() {
        switch (currentItem) {
            case 1:
                this.boughtItem1 = true;
                break;
            case 2:
                this.boughtItem2 = true;
                break;
            case 3:
                this.boughtItem3 = true;
                // Item 3 fills 14 entries of MenuHelper.slotFlagsA and 7 of slotFlagsB. An even
                // index i sets slotFlagsB[i / 2] = i and maps slotFlagsA[i] through the switch. An
                // odd index gets slot 4. For example, i = 4 sets slotFlagsB[2] = 4 and
                // slotFlagsA[4] = 3, then i = 5 sets slotFlagsA[5] = 4.
                int slot = 0;
                byte bit = 0;
                while (bit < 14) {
                    if ((bit & 1) == 0) {
                        switch (bit) {
                            case 0:
                                slot = 0;
                                break;
                            case 2:
                                slot = 1;
                                break;
                            case 4:
                                slot = 3;
                                break;
                            case 6:
                                slot = 4;
                                break;
                            case 8:
                                slot = 7;
                                break;
                            case 10:
                                slot = 8;
                                break;
                            case 12:
                                slot = 11;
                                break;
                        }
                        MenuHelper.slotFlagsB[bit >> 1] = bit;
                    } else {
                        slot = 4;
                    }
                    MenuHelper.slotFlagsA[bit] = (byte)slot;
                    bit = (byte)(bit + 1);
                }
                // Resets the hero's queue and cursor, then persists MenuHelper's slot tables
                // alongside the purchase flags.
                HeroSprite.queued = 7;
                HeroSprite.cursor = 0;
                MenuHelper.saveState();
                break;
            case 4:
                this.boughtItem4 = true;
                break;
            case 5:
                this.boughtItem5 = true;
                break;
        }
        saveState();
    }

    /**
     * Clears one purchase flag and persists the change. Clearing item 4 also zeroes
     * HeroSprite.bonus.
     */
    public final void clearPurchase(int command) {
        switch (command) {
            case 1:
                this.boughtItem1 = false;
                break;
            case 2:
                this.boughtItem2 = false;
                break;
            case 3:
                this.boughtItem3 = false;
                break;
            case 4:
                HeroSprite.bonus = 0;
                this.boughtItem4 = false;
                break;
            case 5:
                this.boughtItem5 = false;
                break;
        }
        saveState();
    }

    public final void resetGame() {
        disableAudio();
        saveState();
    }

    /**
     * For item 1 this returns to scene 10. For item 2 it resets the level to 0, stores 0 at record
     * offset 163, ends and restarts the player, and enters scene 12.
     */
    public final void onRetry() {
        disableAudio();
        switch (currentItem) {
            case 1:
                requestScene(10);
                return;
            case 2:
                MenuHelper.currentLevel = 0;
                GameCanvas.setRecordByte((byte) 0, 163);
                GameCanvas.saveRecord();
                GameScreen.gameOver = true;
                GameScreen.player.restart();
                requestScene(12);
                break;
        }
    }

    /**
     * Items 1 to 5 reopen their purchase dialog through tryPurchase. A vote switches onKeyAction
     * to the mode painter.
     */
    public final void confirmSelection() {
        switch (currentItem) {
            case 1:
                tryPurchase(1);
                return;
            case 2:
                tryPurchase(2);
                return;
            case 3:
                tryPurchase(3);
                return;
            case 4:
                tryPurchase(4);
                return;
            case 5:
                tryPurchase(5);
                return;
            case 53:
                int flagA = 1;
                int flagB = 1;
                this.pendingAction = 1;
                this.menu.setAction(1);
                return;
        }
    }

    /**
     * Ignores index and always opens the same address.
     */
    public final void openWebsite(int index) {
        PlatformBridge.openUrl(STA.instance, "http://wap.example");
    }

    /**
     * Works like drawShop but over five rows. Confirming any row makes the vote the current item
     * (53), shows page 1 and sends the order at once.
     */
    public final void drawVote(Graphics graphics) {
        switch (GameCanvas.lastKey) {
            case -7:
                disableAudio();
                break;
            case -6:
                switch (this.voteCursor) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        int index = 0;
                        this.pendingAction = 0;
                        int selected = 53;
                        currentItem = 53;
                        this.menu.setPage(1);
                        this.sendOrder();
                        break;
                }
                break;
            case -2:
            case 56:
                this.voteCursor = GameCanvas.nextIndex(this.voteCursor, 5, true);
                break;
            case -1:
            case 50:
                this.voteCursor = GameCanvas.prevIndex(this.voteCursor, 5, true);
                break;
        }
        drawFrame(graphics);
        graphics.drawString("玩家投票", 120, 5, 17);
        int rowY = 84;
        String labels = voteLabels.toString();
        for (int row = 0; row < 5; row++) {
            if (this.voteCursor == row) {
                graphics.setColor(16776960);
                graphics.drawString(">>", 82, rowY, 17);
                GameCanvas.font.stringWidth("游戏积分");
            }
            if (this.voteCursor == row) {
                graphics.setColor(16776960);
            } else {
                graphics.setColor(16764006);
            }
            graphics.drawSubstring(labels, row << 1, 2, 120, rowY, 17);
            rowY += 24;
        }
        drawFooterLeft("上传", 16777215, 0);
        drawFooterRight("返回", 16777215, 0);
    }

    /**
     * Draws the outline colour at four one-pixel offsets and then the fill on top. Reversing the
     * order would cover the fill.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int fillColor, int outlineColor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Ignores color and extra and always uses the gold fill. Anchor 20 is TOP | LEFT at the
     * bottom-left corner (1, 300).
     */
    public static void drawFooterLeft(String text, int color, int extra) {
        int fillColor = Palette.goldColor;
        GameCanvas.graphics.setColor(fillColor);
        drawOutlinedText(GameCanvas.graphics, text, 1, 300, 20, fillColor, 147813);
    }

    /**
     * Uses anchor 24, TOP | RIGHT, so the text ends at x = 239.
     */
    public static void drawFooterRight(String text, int color, int extra) {
        int fillColor = Palette.goldColor;
        GameCanvas.graphics.setColor(fillColor);
        drawOutlinedText(GameCanvas.graphics, text, 239, 300, 24, fillColor, 147813);
    }

    /**
     * Same as drawFooterLeft, except that the caller's color is used as the fill.
     */
    public static void drawFooterLeftColored(String text, int color, int extra) {
        GameCanvas.graphics.setColor(color);
        drawOutlinedText(GameCanvas.graphics, text, 1, 300, 20, color, 147813);
    }

    public static void drawFooterRightColored(String text, int color, int extra) {
        GameCanvas.graphics.setColor(color);
        drawOutlinedText(GameCanvas.graphics, text, 239, 300, 24, color, 147813);
    }
    public  GameController(GameCanvas game)
    {
    	// Starts from -1, so the first switchScene records -1 as the scene left and takes the
    	// default branches.
    	previousScene=-1;
    }

    /**
     * Sets the job id and clears loadIdle before the thread starts, so updateProgress waits at its
     * next wait stage until resetLoadState marks loading idle again.
     */
    private synchronized void startLoadThread(int kind) {
        loadState = kind;
        loadIdle = false;
        loadThread = new ShutdownTask(this);
        new Thread(loadThread).start();
    }

    public final void onKeyAction() {
        switch (this.pendingAction) {
            case 0:
                this.menu.paintPage();
                break;
            case 1:
                this.menu.paintMode();
                break;
        }
    }

    /**
     * Marks loading idle with no job, which releases updateProgress at stages 4 and 7.
     */
    public static synchronized void resetLoadState() {
        loadIdle = true;
        loadState = -1;
        loadThread = null;
    }

    /**
     * Job 0 loads resources and swallows errors. Job 1 builds the main menu screen, and on its
     * first run creates the pay menu and reads the purchase flags back from the record store.
     * Later runs keep the flags held in memory.
     */
    public final synchronized void loadSavedData() {
        switch (loadState) {
            case 0:
                try {
                    MenuHelper.loadResources();
                    break;
                } catch (Exception exception1) {
                    break;
                }
            case 1:
                try {
                    GameController self = this;
                    self.scene = new MainMenuScreen(true);
                    GameController target = self;
                    if (self.menu == null) {
                        target.menu = new SmsPayPage(target);
                        target.boughtItem1 = GameCanvas.readRecordByte(833) == 1;
                        target.boughtItem2 = GameCanvas.readRecordByte(849) == 1;
                        target.boughtItem3 = GameCanvas.readRecordByte(865) == 1;
                        target.boughtItem4 = GameCanvas.readRecordByte(881) == 1;
                        target.boughtItem5 = GameCanvas.readRecordByte(897) == 1;
                        target.purchaseCount = GameCanvas.readRecordByte(913);
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }

    private void updateProgress() {
        // Stages are checked only on even frames, the same frames that advance progress, so each
        // stage value is seen once. With step 10 and a start at -1: 39 starts job 0, 49 waits for
        // idle, 69 starts job 1, 79 waits again, and 159 is at least 150, which requests scene 1.
        if (frameCounter % 2 == 0) {
            try {
                switch (loadProgress / progressStep) {
                    case 3:
                        startLoadThread(0);
                        break;
                    case 4:
                    case 7:
                        if (!loadIdle) {
                            // Returning here skips the increment, so progress holds at this stage
                            // until the job finishes.
                            return;
                        }
                        break;
                    case 6:
                        startLoadThread(1);
                        break;
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        if (this.loadProgress >= 100 + progressStep * 5) {
            requestScene(1);
        }
        if (frameCounter % 2 == 0) {
            this.loadProgress += progressStep;
        }
    }

    /**
     * Applies the last requested scene. It first records the scene being left, then tears down
     * that scene's resources and builds the new one.
     */
    public final void switchScene() {
        if (nextScene < 0) {
            return;
        }
        previousSceneId = previousScene;
        previousScene = nextScene;
        nextScene = -1;
        // When sceneChanged is false, the ids are still swapped but none of the setup below runs.
        if (!sceneChanged) {
            sceneChanged = true;
            return;
        }
        frameCounter = 0;
        loadPhase = 0;
        switch (previousSceneId) {
            case 10:
                break;
            default:
                // The audio clip keeps playing only when leaving scene 10.
                GameCanvas.stopClip();
        }
        switch (previousSceneId) {
            case 0:
                // Leaving the loading scene frees its sprite sheet before the next scene allocates
                // memory.
                gameImages.release();
                gameImages = null;
                System.gc();
        }
        switch (previousScene) {
            case 0:
                try {
                    gameImages = new SpriteSheet("load", 8);
                    gameImages.load();
                } catch (Exception e) {}
                // Two black frames come before the intro, and progress starts at -1 so the first
                // stage checks begin from stage 0.
                frameCounter = -2;
                this.loadProgress = -1;
                break;
            case 2:
                MenuHelper.playMusic(0);
        }
        switch (previousSceneId) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // Scenes 10 to 15 own a GameScreen that must be released through onExit before it
                // is replaced.
                this.scene.onExit();
                this.scene = null;
                System.gc();
        }
        switch (previousScene) {
            case 2:
                MenuHelper.frameCounter = 0;
                break;
            case 10:
                // Reuses a screen that load job 1 already built. Only when none exists does it
                // load state and build one.
                if (this.scene == null) {
                    MenuHelper.loadState(false);
                    this.scene = new MainMenuScreen(false);
                    break;
                }
                break;
            case 11:
                this.scene = new LoadingScene();
                break;
            case 12:
                this.scene = new LevelScene();
                break;
            case 13:
                this.scene = new MapScene();
                break;
            case 14:
                this.scene = new ExtraScene();
                break;
            case 15:
                this.scene = new MaphysLevel();
        }
    }

    // The switch itself happens in switchScene
    public static void requestScene(int requested) {
        sceneChanged = true;
        // A later request before switchScene overwrites this one, so only the last request wins.
        nextScene = requested;
    }

    /**
     * Scene 0 shows black frames while frameCounter is negative. It then plays the intro for
     * frames 0 to 36 and after that shows the progress bar. Any other scene is ticked and
     * rendered.
     */
    public final void drawScene(Graphics graphics) {
        switch (previousScene) {
            case 0:
                if (frameCounter < 0) {
                    GameCanvas.fillScreen(0);
                    frameCounter++;
                    break;
                }
                if (loadPhase == 0) {
                    GameCanvas.fillScreen(0);
                    if (frameCounter < 22) {
                        for (int bit = 0; bit < 4; bit++) {
                            // Frames 0 to 21 index animFrames by frameCounter / 3, so the highest
                            // index is 21 / 3 = 7, the last of the 8 entries.
                            if ((this.animFrames[frameCounter / 3] >> bit & 1) != 0) {
                                // Builds MenuHelper.frameTable lazily as 4 rows of 2, copying
                                // levelOffsets in row order.
                                if (MenuHelper.frameTable == null || MenuHelper.frameTable.length != 4) {
                                    MenuHelper.frameTable = new int[4][2];
                                    int tableIndex = 0;
                                    for (int row = 0; row < MenuHelper.frameTable.length; row++) {
                                        for (int col = 0; col < MenuHelper.frameTable[row].length; col++) {
                                            MenuHelper.frameTable[row][col] = MenuHelper.levelOffsets[tableIndex++];
                                        }
                                    }
                                }
                                gameImages.prepareFrame(this.animFrames[frameCounter / 3] >> bit + 4 & 1, (byte) 0,
                                        (byte) (this.spriteSheetFlag >> ((this.animFrames[frameCounter / 3] >> 12 + (bit << 1) & 3) << 2) & 0xf));
                                int offset = (this.animFrames[frameCounter / 3] >> bit + 8 & 1) == 0 ?
                                        this.spriteOffsetsA[bit] : this.spriteOffsetsB[bit];
                                // The low half of offset is x and the high half is y, both taken
                                // from the origin (58, 82) with anchor 3 (HCENTER | VCENTER).
                                graphics.drawImage(gameImages.image, 58 + (offset & 0xffff), 82 + (offset >> 16) & 0xffff, 3);
                            }
                        }
                    } else {
                        // Frame 22 draws the first event piece and then fills the screen white.
                        // Later frames alternate piece 5 or 6 every 3 frames: frame 24 gives 24 /
                        // 3 = 8, which is even, so piece 5, and frame 27 gives 9, so piece 6.
                        // Pieces 3 and 4 are drawn as well. Piece n uses eventPositions[n - 2].
                        gameImages.selectFrame(2);
                        graphics.drawImage(gameImages.image, 58 + (this.eventPositions[2 - 2] & 0xffff), 82 + (this.eventPositions[2 - 2] >> 16 & 0xffff), 3);
                        if (frameCounter <= 22) {
                            GameCanvas.fillScreen(16777215);
                        }
                        if (frameCounter > 22) {
                            int slot = frameCounter / 3 % 2 == 0 ? 5 : 6;
                            gameImages.selectFrame(slot);
                            graphics.drawImage(gameImages.image, 58 + (this.eventPositions[slot - 2] & 0xffff), 82 + (this.eventPositions[slot - 2] >> 16 & 0xffff), 3);
                            gameImages.selectFrame(3);
                            graphics.drawImage(gameImages.image, 58 + (this.eventPositions[3 - 2] & 0xffff), 82 + (this.eventPositions[3 - 2] >> 16 & 0xffff), 3);
                            gameImages.selectFrame(4);
                            graphics.drawImage(gameImages.image, 58 + (this.eventPositions[4 - 2] & 0xffff), 82 + (this.eventPositions[4 - 2] >> 16 & 0xffff), 3);
                        }
                    }
                    frameCounter++;
                    // After frame 36 the counter restarts at 0 for the progress phase.
                    if (frameCounter > 36) {
                        frameCounter = 0;
                        loadPhase = 1;
                    }
                } else {
                    GameCanvas.graphics.setColor(598825);
                    GameCanvas.graphics.fillRect(70, 216, 100, 4);
                    GameCanvas.graphics.setColor(281460);
                    GameCanvas.graphics.drawRect(69, 215, 102, 6);
                    GameCanvas.graphics.setColor(3066306);
                    // Clamps the width to 1..100 pixels, so the bar is visible from the start
                    // (progress -1) and never overflows its frame.
                    int barWidth = this.loadProgress;
                    if (barWidth <= 0) {
                        barWidth = 1;
                    }
                    if (barWidth > 100) {
                        barWidth = 100;
                    }
                    GameCanvas.graphics.fillRect(70, 216, barWidth * 100 / 100, 5);
                    GameCanvas.graphics.setColor(1278093);
                    GameCanvas.graphics.fillRect(70, 219, barWidth * 100 / 100, 2);
                    // Runs after the bar is drawn, so any scene change it requests takes effect on
                    // a later switchScene.
                    this.updateProgress();
                }
                return;
            default:
                this.scene.tick();
                this.scene.render(graphics);
        }
    }

    /**
     * Clears the whole 240x320 screen, centres the pause text and draws the resume label at the
     * left footer position.
     */
    public static void drawPauseScreen() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.drawString("游戏暂停中...", 120, 151, 17);
        int color = 1048575;
        String label = "继续游戏";
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(label, 1, 300, 20);
    }

}
