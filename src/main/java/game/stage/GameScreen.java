/*
 * Runs one stage for scenes 11 to 15: the constructor loads the shared sprite sheets and actor
 * pools, and startStage then loads the scene's tile map, drill layout, wave script and per-scene
 * sheets. updateStage is the per-frame logic and drawStage the per-frame drawing. updateStage
 * passes a chain of gates (blink, intro, camera pan, game over, pause, tutorial panel, clear and
 * result) before it reads the wave script, spawns soldiers, updates every pool and applies screen
 * shake. Nearly all state is static and shared with other classes, which query the tile grid
 * through the static collision helpers; those need startStage to have filled tileData first.
 * releaseStage frees the stage, and with full set also the shared pools, so the next construction
 * rebuilds them.
 */
package game.stage;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.game.GameCanvas;
import app.game.SpriteRenderer;
import app.graphics.SpriteSheet;

public abstract class GameScreen {
    /**
     * Cleared by setupStageSprites only on the first level, where previousScene equals maxLevel.
     * While it stays true there and stateC has reached 63, updateStage calls setupStageSprites, so
     * the slot 8 and 9 guards of the first level appear once, and only after the tutorial is done.
     */
    private boolean shownIntro = true;
    /**
     * Recomputed by updateStage from slots 8 to 10 only once the camera's left edge reaches 1600
     * minus one section width; before that it keeps whatever value it last had.
     */
    public static boolean noGuardsLeft = true;
    /**
     * When set, drawStage skips the scene backdrop, both tile-map layers, the hero's background
     * draw and the npc paint pass, but still draws the depth-sorted rows, effects and overlays.
     */
    public static boolean skipBackground;
    /**
     * drawStage fills the screen with this first; scenes 11 to 15 then paint over it with their
     * own fill unless skipBackground is set.
     */
    public static int backgroundColor;
    /**
     * startStage sets it true. The wave script runs, the go arrow draws and the npc update range
     * is chosen by it, and the shake clamp uses it to pick its left and right limits.
     */
    public static boolean flipped;
    private boolean enteredFromLeft;
    private short savedMinX;
    private short savedMaxX;
    /**
     * Together with closePhase it selects the stage-start title sequence rather than the short
     * line wipe; startStage sets both, and the close phase clears both when the title ends.
     */
    private boolean startAnim;
    /**
     * True while the red-flash blink runs after the hero's last life or the boss falls. It is
     * static, so it outlives an instance; startStage clears it.
     */
    private static boolean blinking;
    /**
     * Makes drawStage return at once. Set when the result screen hands off to another scene and
     * cleared by startStage.
     */
    protected static boolean stageEnded;
    private boolean game;
    public static short counter;
    /**
     * Only mode 0 has code in the switches of startStage and updateStage; loadStageAssets and
     * drawEffects both set it to 0.
     */
    public static byte stageMode;
    public static HeroSprite player;
    /**
     * The stage's map renderer. Its image height fixes mapOffsetY and the below-map spawn height
     * in spawnY; startStage creates it and releaseStage releases and nulls it.
     */
    protected static SpriteRenderer tileMap;
    /**
     * Row-major tile codes, one byte per 8-by-8 cell: cell (col, row) sits at col + row *
     * mapWidth. The queries below treat 1, 2 and 3 as solid, 3 as spikes, 6 as solid only on
     * request, 5 as the code climbRows counts and 4 as the spawn column spawnX looks for.
     */
    protected static byte[] tileData;
    protected static short mapWidth;
    protected static short mapRows;
    /**
     * World y of tile row 0: the map image height minus the rows' pixel height minus 4, so row r
     * starts at mapOffsetY + 8r and a world y maps back to row (y - mapOffsetY) >> 3.
     */
    public static short mapOffsetY;
    /**
     * Fourteen pooled soldiers. In the shown code slots 0 to 6 are the ones condition 1 waits on,
     * slot 7 is the boss, slots 8 and 9 are the guards placed by setupStageSprites, and slots 8
     * onward are cleared by clearActorFlags.
     */
    protected static Soldier[] npcs;
    /**
     * Seventeen pooled sprites, updated every gameplay frame and drawn only through drawEffects,
     * whose loop bound repeats this length.
     */
    protected static EnemySprite[] effects;
    public static EnemySprite heroEffectSprite;
    /**
     * Twelve sprites made fresh by startStage for scenes 11 to 15 and released and nulled by
     * releaseStage; updateStage and drawEffects walk them for those scenes.
     */
    public static EnemySprite[] monsterEffectSprites;
    /**
     * Thirty-seven slots, of which only the first Drill.lastSlot are filled per stage from
     * drillTable; releaseStage nulls them again.
     */
    public static Drill[] drills;
    public static Unit[] items;
    public static Unit[] hitEffects;
    /**
     * Number of waves, read from the script's first byte when reading starts at position 0 and
     * decremented when a wave's last group has fired; the wave loop itself does not test it.
     */
    private byte waveCount;
    /**
     * Groups in the current wave and groups still to fire. While the two are equal the first group
     * waits on the wave's requirement; each later group waits for the previous one to be cleared.
     */
    private byte groupCount;
    private byte groupsLeft;
    /**
     * Spawn entries in the current group, read from the script. The per-entry arrays hold three,
     * so a script group must list no more than three entries.
     */
    private byte spawnLimit;
    /**
     * Read position in waveScript, advanced only by nextScriptByte and reset to 0 by startStage;
     * at 0 the next wave read also takes the wave count.
     */
    private short spawnIndex;
    /**
     * Actor state handed to Soldier.setState for each entry of the current group.
     */
    private byte[] spawnPoolA;
    /**
     * Actors still to spawn for each entry; while any entry is above 0 the group is not cleared.
     */
    private byte[] spawnPoolB;
    /**
     * Condition code, in the form checkCondition takes, that must pass before the entry may spawn.
     */
    private byte[] spawnNeededA;
    /**
     * Chance argument per entry: it drops by one on every frame a latched entry tries to spawn and
     * goes back to 8 after each spawn; startStage fills it with 8.
     */
    private byte[] spawnNeededB;
    /**
     * Latches each entry's condition once it has passed, so a condition that fails later no longer
     * holds the entry back; it is cleared after every spawn, so the condition must pass again
     * before the next one.
     */
    private boolean[] spawnCanMoveMonster;
    /**
     * Both start true in startStage, so the first wave pass in updateStage reads a new wave header
     * at once.
     */
    private boolean groupCleared;
    private boolean waveFinished;
    /**
     * Condition for the wave's first group; the value 6 marks a boss wave instead, which reads no
     * groups.
     */
    private byte requirement;
    /**
     * Raised when a new wave opens the next section and lowered once the hero or camera has moved
     * far enough in; group spawning and condition 3 wait for it to drop.
     */
    public static boolean showGoArrow;
    public static boolean stageCleared;
    /**
     * Overlay position and frame, computed each frame only while player.boosted; weatherFrame
     * counts 0 to 53 and then wraps to 0.
     */
    private short weatherX;
    private short weatherY;
    public static byte weatherFrame;
    /**
     * Cycles 0 to 3: frame 0 shifts the go arrow one pixel one way and frame 2 one pixel the
     * other, while 1 and 3 leave it centred, giving a small bob.
     */
    private byte arrowFrame;
    private boolean pauseMenuOpen;
    private boolean helpOpen;
    /**
     * While set, updateStage locks input and does nothing else; drawStage shows the title panel
     * or, without startAnim, the black line wipe.
     */
    private boolean closePhase;
    /**
     * Counts close-phase frames: above 16 ends the title sequence and above 4 ends the wipe, and
     * drawStage widens the wipe's random gaps by up to 60 pixels per count.
     */
    private byte arrowAnimCounter;
    private byte frameTick;
    /**
     * True while a tutorial panel is up; updateStage then stops before the clear and wave logic,
     * and the left soft key does not open the pause menu.
     */
    private boolean helpText;
    /**
     * Per-stage drill layout chosen by startStage; entry 0 is the drill count.
     */
    private static short[] drillTable;
    // Per stage: drill count, then x, y, type and layer for each drill
    private static final short[] STAGE1_DRILLS = {10, 500, 120, 15, 1, 728, 120, 14, 2, 797, 120, 2, 2, 926, 120, 9, 2, 1186, 134,
            22, 1, 1179, 134, 0, 2, 1233, 158, 17, 1, 1463, 160, 20, 2, 1496, 160, 1, 2, 1550, 206, 11, 2};
    /**
     * Traced through startStage, stage 2 places 12 drills and drill 0 is spawned with 386, 130, 15
     * and 1.
     */
    private static final short[] STAGE2_DRILLS = {12, 386, 130, 15, 1, 392, 188, 20, 1, 532, 120, 14, 1, 746, 150, 19, 2, 852, 116,
            16, 1, 840, 150, 20, 1, 1121, 118, 17, 1, 1130, 120, 21, 2, 1208, 177, 14, 1, 1424, 128, 19, 1, 1496, 120,
            20, 1, 1550, 112, 21, 2};
    private static final short[] STAGE3_DRILLS = {15, 136, 213, 14, 2, 214, 122, 21, 2, 269, 205, 16, 2, 519, 120, 21, 1, 540, 215,
            21, 1, 580, 207, 14, 1, 746, 140, 20, 2, 875, 120, 14, 2, 682, 205, 14, 2, 1145, 211, 20, 1, 1200, 206, 14,
            2, 1054, 134, 17, 1, 1380, 204, 19, 1, 1417, 193, 14, 2, 1462, 190, 14, 2};
    private static final short[] STAGE4_DRILLS = {15, 136, 213, 18, 2, 214, 122, 14, 2, 269, 205, 18, 2, 519, 120, 21, 1, 540, 215,
            14, 1, 580, 207, 19, 1, 746, 120, 16, 2, 875, 150, 21, 2, 682, 205, 14, 2, 1145, 211, 21, 1, 1200, 206, 20,
            2, 1054, 134, 21, 1, 1380, 204, 14, 2, 1417, 193, 14, 2, 1462, 190, 19, 1};
    private static final short[] STAGE5_DRILLS = {15, 171, 150, 18, 2, 181, 120, 21, 2, 300, 130, 21, 2, 386, 130, 21, 1, 392, 150,
            14, 1, 532, 170, 20, 2, 746, 170, 19, 2, 882, 150, 20, 2, 875, 120, 20, 1, 1121, 120, 19, 1, 1130, 150, 14,
            2, 1208, 130, 17, 1, 1424, 128, 21, 2, 1496, 120, 20, 1, 1550, 150, 20, 1};
    /**
     * Byte stream read by nextScriptByte: the wave count, then for each wave a requirement byte
     * and, unless it is 6, a group count; each group is an entry count followed by state, count
     * and condition for each entry. updateStage also uses entry 0 as the width of the main area in
     * sections.
     */
    private static byte[] waveScript;
    /**
     * Traced: 5 waves; wave 1 has requirement 0 and one group of two entries, each spawning one
     * actor in state 9 under condition 0; waves 2 to 4 follow the same form and the final 6 opens
     * the boss wave.
     */
    private static byte[] stage5Script = {5, 0, 1, 2, 9, 1, 0, 9, 1, 0, 0, 4, 1, 9, 2, 0, 1, 9, 2, 0, 2, 9, 1, 0, 9, 1, 0, 2, 9,
            1, 0, 9, 1, 0, 0, 3, 1, 8, 2, 0, 1, 8, 2, 0, 2, 8, 1, 0, 8, 1, 0, 0, 3, 2, 9, 1, 0, 9, 1, 0, 2, 9, 1, 0, 9,
            1, 0, 2, 9, 1, 0, 9, 1, 0, 6};
    private static byte[] stage2Script = {5, 0, 3, 1, 8, 1, 0, 1, 8, 3, 0, 1, 8, 2, 0, 0, 1, 2, 8, 1, 0, 8, 1, 0, 0, 4, 1, 8, 2,
            0, 2, 8, 1, 0, 8, 1, 0, 2, 8, 1, 0, 8, 1, 0, 1, 8, 2, 0, 0, 3, 2, 3, 1, 0, 3, 1, 0, 2, 3, 1, 0, 3, 1, 0, 2,
            3, 1, 0, 3, 1, 0, 6};
    /**
     * Used for scene 12 as the first level until stateC reaches 63. Its first wave has two groups
     * of one actor each, in states 104 and 101, which spawnX places at the screen edge and past
     * the right bound.
     */
    private static byte[] stage2IntroScript = {5, 0, 2, 1, 104, 1, 0, 1, 101, 1, 0, 0, 1, 2, 3, 1, 0, 3, 1, 0, 0, 4, 1, 3, 2, 0, 2, 3,
            1, 0, 3, 1, 0, 2, 3, 1, 0, 3, 1, 0, 1, 3, 2, 0, 0, 3, 2, 3, 1, 0, 3, 1, 0, 2, 3, 1, 0, 3, 1, 0, 2, 3, 1, 0,
            3, 1, 0, 6};
    /**
     * Animation counter shared by every tutorial step; several steps set it to -1 to hide or
     * restart their drawing.
     */
    private static byte tutorialFrame;
    /**
     * Traced: 5 waves, the first with two single-actor groups in states 104 and 106, the next
     * three with one group each, then the 6 that makes the fifth wave a boss wave.
     */
    private static byte[] stage1IntroScript = {5, 0, 2, 1, 104, 1, 0, 1, 106, 1, 0, 0, 1, 2, 20, 2, 0, 8, 1, 0, 0, 1, 2, 20, 1, 0, 8,
            2, 0, 0, 1, 2, 20, 2, 0, 8, 2, 0, 6};
    /**
     * Traced: waveCount 5; wave 1 reads requirement 0 and 3 groups, each of one entry (state 8
     * twice, state 20 three times, state 8 twice); waves 2 to 4 each have one group of two
     * entries; the closing 6 makes wave 5 the boss wave.
     */
    private static byte[] stage1Script = {5, 0, 3, 1, 8, 2, 0, 1, 20, 3, 0, 1, 8, 2, 0, 0, 1, 2, 20, 2, 0, 8, 2, 0, 0, 1, 2, 20,
            2, 0, 8, 2, 0, 0, 1, 2, 20, 2, 0, 8, 2, 0, 6};
    private static byte[] stage4Script = {5, 0, 1, 1, 2, 1, 0, 0, 4, 1, 7, 2, 0, 1, 7, 2, 0, 2, 7, 1, 0, 7, 1, 0, 2, 7, 1, 0, 7,
            1, 0, 0, 3, 1, 3, 2, 0, 1, 3, 2, 0, 2, 3, 1, 0, 3, 1, 0, 0, 3, 2, 7, 1, 0, 7, 1, 0, 2, 7, 1, 0, 7, 1, 0, 2,
            7, 1, 0, 7, 1, 0, 6};
    private static byte[] stage3Script = {5, 0, 1, 1, 7, 1, 0, 0, 4, 1, 7, 2, 0, 1, 7, 2, 0, 2, 7, 1, 0, 7, 1, 0, 2, 7, 1, 0, 7,
            1, 0, 0, 3, 1, 3, 2, 0, 1, 3, 2, 0, 2, 3, 1, 0, 3, 1, 0, 0, 3, 2, 7, 1, 0, 7, 1, 0, 2, 7, 1, 0, 7, 1, 0, 2,
            7, 1, 0, 7, 1, 0, 6};
    /**
     * True during a scripted camera pan; updateStage then locks input and skips all gameplay.
     */
    private boolean cameraActive;
    /**
     * Clip x that the pan moves toward and is clamped to on arrival.
     */
    private short cameraTarget;
    private boolean scrollForward;
    private byte scrollSpeed;
    /**
     * Set when a forward pan reaches its target; drawStage then shows the taunt and updateStage
     * counts cameraFrameCount past 32 before panning back.
     */
    private boolean cameraScrollFlag;
    public static byte stagePhase;
    private byte cameraFrameCount;
    private int groundY = 125;
    /**
     * Recomputed each updateStage: cleared once the blink allows the frame, then set again by
     * whichever gate ends the frame early; while set, the go arrow is not drawn.
     */
    public static boolean inputLocked;
    /**
     * -1 means no blink has run since the last reset, which is the only state from which a new
     * blink can start.
     */
    private byte blinkStep;
    public static boolean gameOver;
    /**
     * The clear sequence waits 5000 ms, measured with System.currentTimeMillis from clearTime,
     * before the result screen.
     */
    public static boolean clearTimerStarted;
    private long clearTime;
    /**
     * While true, updateStage runs only the result-screen input and drawStage adds the clear
     * screen.
     */
    private boolean resultShowing;
    /**
     * Score captured when the result screen opens; drawClearScreen compares it with the stored
     * best and saveProgress stores it.
     */
    private int finalScore;
    /**
     * previousScene minus maxLevel, used as the index into slotValues; with maxLevel 11, scene 13
     * gives 2.
     */
    private byte stageIndex;
    // The map part that the pushable block (tile 6) moves.
    public static byte stageId;
    public static boolean endingStarted;
    /**
     * Frames of screen shake left, counted down once per gameplay frame; shakeType picks the
     * pattern and shakeX and shakeY hold this frame's offsets, which spawnX also subtracts.
     */
    private static byte shakeTimer;
    private static byte shakeType;
    private static byte shakeX;
    private static byte shakeY;
    private boolean quitConfirm;
    private boolean bossWave;
    public static boolean bossFlag;
    /**
     * Help renderer made by loadHelpSprites while bit 4 of stateC is clear; only the tutorial step
     * with both move bits set draws it, and releaseHelpSprites frees it.
     */
    private SpriteRenderer spriteRenderer;
    /**
     * dashHintShown is set when the hero reaches the dash mark and allows the dash hint to draw;
     * dashDone stays false from the dash step's restart until slot 1 is defeated.
     */
    public static boolean dashHintShown;
    public static boolean dashDone;
    /**
     * 0 while the hero is below y 164, 1 above it, 2 right of x 200 and 3 left of it; only written
     * in this class.
     */
    public static byte hintDirection;
    /**
     * Marks that the first page of the bit-8 tutorial panel was shown, so the next close moves on
     * to the second page.
     */
    private boolean skillHintSeen;

    /**
     * Calls onEnter from the base constructor, so a subclass's onEnter runs before that subclass's
     * field initialisers and constructor body.
     */
    public GameScreen() {
        try {
            loadStageAssets();
            onEnter();
        } catch (Exception e) {
            GameCanvas.requestQuit();
        }
    }

    /**
     * When isInRange rejects previousScene for the range maxLevel to 15, only a full-screen clip
     * is set and the pools and sheets are left as they were.
     */
    private void loadStageAssets() throws IOException {
        if (!MenuHelper.isInRange(GameController.previousScene, GameConfig.maxLevel, 15)) {
            MenuHelper.clipBounds.set(0, 0, 240, 320);
            return;
        }
        // The two shared sheets load once and stay until releaseStage(true) nulls them, which
        // makes the next call here load them again.
        if (SpriteRenderer.secondarySheet == null) {
            SpriteRenderer.secondarySheet = new SpriteSheet("misc", 64);
            SpriteRenderer.secondarySheet.load();

            SpriteRenderer.primarySheet = new SpriteSheet("pic", 127);
            SpriteRenderer.primarySheet.load();
        }

        // During a stage the clip height is ScreenLayout.viewHeight rather than the full 320.
        MenuHelper.clipBounds.set(0, 0, 240, ScreenLayout.viewHeight);
        // Shared pools are built once and kept across stages; releaseStage(false) leaves them. The
        // sizes 17 and 21 are repeated as literals in drawEffects and countActiveItems.
        if (player == null) {
            player = new HeroSprite();
            player.initFrames(55, 95, false, -1, -1);
            npcs = new Soldier[14];
            for (int i = 0; i < npcs.length; i++) {
                npcs[i] = new Soldier();
            }
            effects = new EnemySprite[17];
            for (int i = 0; i < effects.length; i++) {
                effects[i] = new EnemySprite();
            }
            drills = new Drill[37];
            items = new Unit[21];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Unit();
            }

            hitEffects = new Unit[25];
            for (int i = 0; i < hitEffects.length; i++) {
                hitEffects[i] = new Unit();
            }
        }

        stageMode = 0;
        // The spawn arrays are made once per instance and nulled only by releaseStage(true).
        if (spawnPoolA == null) {
            spawnPoolA = new byte[3];
            spawnPoolB = new byte[3];
            spawnNeededA = new byte[3];
            spawnNeededB = new byte[3];
            spawnCanMoveMonster = new boolean[3];
        }

        player.guarding = false;
    }

    /**
     * Needs the pools and spawn arrays that loadStageAssets built, so it runs after construction;
     * it resets the per-stage state, then loads the map, drills, script and sheets for
     * previousScene.
     */
    protected final void startStage(boolean flag, int arg1, int mapId, int arg3, int arg4, int arg5, boolean flag2,
            String effectName, int effectCount, int arg7, String monsterName, int monsterCount, int arg9) {
        endingStarted = false;
        blinking = false;
        this.blinkStep = -1;
        Soldier.rowCount = 0;
        // Input stays locked until the first updateStage frame that the blink does not hold.
        inputLocked = true;
        stageEnded = false;
        shakeX = 0;
        shakeY = 0;
        this.skillHintSeen = false;

        try {
            flipped = true;
            MenuHelper.ohStore.reset();
            clearHitEffects();
            MenuHelper.setScreenFlash(false, 0);
            MenuHelper.clearKeyState();
            this.pauseMenuOpen = false;
            this.closePhase = true;
            this.arrowAnimCounter = 0;
            this.frameTick = 0;
            this.startAnim = true;
            stageCleared = false;
            clearTimerStarted = false;
            this.resultShowing = false;
            gameOver = false;
            this.arrowFrame = 0;
            this.groupCleared = true;
            this.waveFinished = true;
            this.spawnIndex = 0;
            this.spawnLimit = 0;

            // Every entry's chance countdown starts at 8 for the new stage.
            for (int i = 0; i < this.spawnNeededB.length; i++) {
                this.spawnNeededB[i] = 8;
            }
            tileMap = new SpriteRenderer(false, mapId, 3, -1, -1, false);
            SpriteRenderer.effectSheet = new SpriteSheet(effectName, effectCount);
            SpriteRenderer.effectSheet.load();

            SpriteSheet mapSheet = new SpriteSheet("mapblock", 6);
            // Stream 5 of the mapblock sheet starts with two unsigned bytes, width then rows,
            // followed by width times rows tile bytes read straight into tileData.
            DataInputStream dis = mapSheet.openStream(5);
            mapWidth = (short) dis.readUnsignedByte();
            mapRows = (short) dis.readUnsignedByte();
            // Example: a map image 200 high with 20 rows gives 200 - 160 - 4 = 36.
            mapOffsetY = (short) (tileMap.spriteData.height - (mapRows << 3) - 4);
            tileData = new byte[mapWidth * mapRows];
            dis.readFully(tileData);
            dis.close();

            switch (GameController.previousScene) {
                case 11:
                case 12:
                case 15:
                    this.game = true;
                    break;
                default:
                    this.game = false;
                    break;
            }

            waveScript = null;
            drillTable = null;
            // Scenes 11 to 15 each get twelve fresh monster effect sprites and the monster sheet
            // named by the caller; the three branches do the same work.
            switch (stageMode) {
                case 0:
                    this.helpText = false;

                    switch (GameController.previousScene) {
                        case 11:
                            dashHintShown = false;
                            dashDone = true;
                            monsterEffectSprites = new EnemySprite[12];
                            for (int i = 0; i < monsterEffectSprites.length; i++) {
                                monsterEffectSprites[i] = new EnemySprite();
                            }
                            SpriteRenderer.monsterSheet = new SpriteSheet(monsterName, monsterCount);
                            SpriteRenderer.monsterSheet.load();
                            break;
                        case 12:
                            dashHintShown = false;
                            dashDone = true;
                            monsterEffectSprites = new EnemySprite[12];
                            for (int i = 0; i < monsterEffectSprites.length; i++) {
                                monsterEffectSprites[i] = new EnemySprite();
                            }
                            SpriteRenderer.monsterSheet = new SpriteSheet(monsterName, monsterCount);
                            SpriteRenderer.monsterSheet.load();
                            break;
                        case 13:
                        case 14:
                        case 15:
                            dashHintShown = false;
                            dashDone = true;
                            monsterEffectSprites = new EnemySprite[12];
                            for (int i = 0; i < monsterEffectSprites.length; i++) {
                                monsterEffectSprites[i] = new EnemySprite();
                            }
                            SpriteRenderer.monsterSheet = new SpriteSheet(monsterName, monsterCount);
                            SpriteRenderer.monsterSheet.load();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            switch (GameController.previousScene) {
                case 11:
                    drillTable = STAGE1_DRILLS;
                    break;
                case 12:
                    drillTable = STAGE2_DRILLS;
                    break;
                case 13:
                    drillTable = STAGE3_DRILLS;
                    break;
                case 14:
                    drillTable = STAGE4_DRILLS;
                    break;
                case 15:
                    drillTable = STAGE5_DRILLS;
                    break;
                default:
                    drillTable = new short[0];
                    for (int i = 0; i < drillTable.length; i++) {
                        drillTable[i] = ((DataInputStream) null).readShort();
                    }
                    break;
            }

            DataInputStream scriptStream = mapSheet.openStream(5);
            // Scene 11 plays the intro script until stateC reaches 63, 0x3f, which is every
            // tutorial bit set; scene 12 does the same only when it is the first level and
            // otherwise always plays its full script.
            switch (GameController.previousScene) {
                case 11:
                    waveScript = MenuHelper.stateC >= 63 ? stage1Script : stage1IntroScript;
                    break;
                case 12:
                    if (GameConfig.maxLevel != 12) {
                        waveScript = stage2Script;
                        break;
                    }
                    waveScript = MenuHelper.stateC >= 63 ? stage2Script : stage2IntroScript;
                    break;
                case 13:
                    waveScript = stage3Script;
                    break;
                case 14:
                    waveScript = stage4Script;
                    break;
                case 15:
                    waveScript = stage5Script;
                    break;
                default:
                    waveScript = new byte[0];
                    scriptStream.read(waveScript);
                    break;
            }
            scriptStream.close();
            mapSheet.load();
            mapSheet.release();
            MenuHelper.scrollStep = -1;

            // Per-scene sheets and the boss: each scene puts slot 7 into its own attack state at x
            // 1528, y 144. Help sprites load only on a first level, that is scene 11 or scene 12
            // when it is maxLevel.
            switch (GameController.previousScene) {
                case 11:
                    this.loadHelpSprites();
                    heroEffectSprite = new EnemySprite();
                    npcs[7].enterAttack((byte) 15, 1528, 144);
                    break;
                case 12:
                    heroEffectSprite = new EnemySprite();
                    if (GameConfig.maxLevel == 12) {
                        this.loadHelpSprites();
                    }

                    SpriteRenderer.itemSheet = new SpriteSheet("okulou", 17);
                    SpriteRenderer.itemSheet.load();
                    SpriteRenderer.objectSheet = new SpriteSheet("oc", 20);
                    SpriteRenderer.objectSheet.load();
                    npcs[7].enterAttack((byte) 16, 1528, 144);
                    break;
                case 13:
                    heroEffectSprite = new EnemySprite();
                    SpriteRenderer.itemSheet = new SpriteSheet("odt", 27);
                    SpriteRenderer.itemSheet.load();
                    SpriteRenderer.objectSheet = new SpriteSheet("oc", 20);
                    SpriteRenderer.objectSheet.load();
                    npcs[7].enterAttack((byte) 14, 1528, 144);
                    break;
                case 14:
                    SpriteRenderer.itemSheet = new SpriteSheet("odt", 27);
                    SpriteRenderer.itemSheet.load();
                    SpriteRenderer.npcSheet = new SpriteSheet("ob", 22);
                    SpriteRenderer.npcSheet.load();
                    SpriteRenderer.objectSheet = new SpriteSheet("oc", 20);
                    SpriteRenderer.objectSheet.load();
                    npcs[7].enterAttack((byte) 19, 1528, 144);
                    break;
                case 15:
                    heroEffectSprite = new EnemySprite();
                    SpriteRenderer.itemSheet = new SpriteSheet("okulou", 17);
                    SpriteRenderer.itemSheet.load();
                    SpriteRenderer.npcSheet = new SpriteSheet("oniuyao", 21);
                    SpriteRenderer.npcSheet.load();
                    SpriteRenderer.objectSheet = new SpriteSheet("oc", 20);
                    SpriteRenderer.objectSheet.load();
                    npcs[7].enterAttack((byte) 17, 1528, 144);
                    break;
                default:
                    break;
            }

            // On the first level the guards in slots 8 and 9 wait for the tutorial to finish;
            // updateStage places them then.
            if (GameController.previousScene != GameConfig.maxLevel) {
                this.setupStageSprites();
            }

            // Bounds start collapsed at 0 to 0; the first wave opens the first section through
            // advanceSection(true).
            Actor.setBounds(0, 0);
            player.respawn(false, tileMap.spriteData.height);
            // Drill i takes entries 4i+1 to 4i+4 through the pre-increments. The count must not
            // exceed 37, the length of drills.
            Drill.lastSlot = (byte) drillTable[0];
            int index = 0;
            for (int i = 0; i < Drill.lastSlot; i++) {
                drills[i] = new Drill();
                drills[i].spawn(drillTable[++index], drillTable[++index], drillTable[++index], drillTable[++index]);
            }

            shakeTimer = 0;
            this.cameraActive = false;
            stagePhase = 0;
            // With maxLevel 11 and scene 14 this gives 3.
            this.stageIndex = (byte) (GameController.previousScene - GameConfig.maxLevel);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Clears slots 8 to 13, then places two guards in slots 8 and 9 with a per-scene state and
     * position; on the first level it also marks the guards as placed.
     */
    private void setupStageSprites() {
        clearActorFlags();
        if (GameController.previousScene == GameConfig.maxLevel) {
            this.shownIntro = false;
        }

        switch (GameController.previousScene) {
            case 11:
                npcs[8].spawnGroup((byte) 20, false, 1432, 150, (byte) 5, 254, 8);
                npcs[9].spawnGroup((byte) 20, false, 1482, 130, (byte) 5, 63, 9);
                break;
            case 12:
                npcs[8].spawnGroup((byte) 3, false, 1432, 150, (byte) 5, 246, 8);
                npcs[9].spawnGroup((byte) 3, false, 1482, 130, (byte) 5, 246, 9);
                break;
            case 13:
                npcs[8].spawnGroup((byte) 7, false, 1432, 150, (byte) 5, 39, 8);
                npcs[9].spawnGroup((byte) 7, false, 1482, 130, (byte) 5, 39, 9);
                break;
            case 14:
                npcs[8].spawnGroup((byte) 7, false, 1400, 150, (byte) 5, 39, 8);
                npcs[9].spawnGroup((byte) 7, false, 1350, 176, (byte) 5, 39, 9);
                break;
            case 15:
                npcs[8].spawnGroup((byte) 9, false, 1400, 150, (byte) 5, 216, 8);
                npcs[9].spawnGroup((byte) 9, false, 1450, 130, (byte) 5, 216, 9);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up a camera pan: updateStage moves clipBounds.posX by speed each frame and clamps it to
     * target on arrival. A forward pan then holds for the taunt, and a backward pan hands control
     * back to the boss.
     */
    private void startScrollAnim(boolean forward, int speed, int target) {
        this.cameraActive = true;
        this.cameraScrollFlag = false;
        this.scrollForward = forward;
        this.scrollSpeed = (byte) speed;
        this.cameraTarget = (short) target;
        this.cameraFrameCount = 0;
    }

    /**
     * Draws a 238-by-50 bottom panel at y 269 with its border tiles and two gold lines of text at
     * y 276 and 295.
     */
    private void drawTaunt(Graphics graphics, String line1, String line2) {
        graphics.setClip(1, 269, 238, 50);
        MenuHelper.fillRectWithColor(Palette.lightColor, 1, 269, 238, 50);
        MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(17), Palette.bottomPanelBorderTiles, 1, 269, 18, (byte) 0, 20, 0);
        MenuHelper.drawRepeated(MenuHelper.menuStore.getImage(16), Palette.bottomPanelBorderTiles, 1, 319, 18, (byte) 0, 36, 0);
        graphics.setColor(Palette.accentGold);
        graphics.drawString(line1, 9, 276, 20);
        graphics.drawString(line2, 9, 295, 20);
    }

    /**
     * Draws a frame back to front: backdrop, background effects, map back layer, hero and npcs,
     * depth-sorted rows, map front layer, front effects, bars and HUD, then overlays for the title
     * or wipe, go arrow, tutorial, pause menu, taunt, game over and result.
     */
    protected final void drawStage(Graphics graphics, boolean flag, int arg1, int arg2, int arg3, int arg4,
            boolean flag2, int arg5, int arg6) {
        if (stageEnded) {
            return;
        }
        GameCanvas.fillScreen(backgroundColor);
        if (!skipBackground) {
            switch (GameController.previousScene) {
                case 11:
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.graphics.fillRect(0, 0, 240, 320);
                    break;
                case 12:
                    GameCanvas.graphics.setColor(7134147);
                    GameCanvas.graphics.fillRect(0, 0, 240, 320);
                    break;
                case 13:
                case 14:
                    GameCanvas.graphics.setColor(5318927);
                    GameCanvas.graphics.fillRect(0, 0, 240, 320);
                    break;
                case 15:
                    GameCanvas.graphics.setColor(14197333);
                    GameCanvas.graphics.fillRect(0, 0, 240, 320);
                    break;
                default:
                    break;
            }
            // Background-pass effects go under the map so the map covers them.
            drawEffects(graphics, true);
            // While boosted, the scene ground fill and the map back layer are replaced by two flat
            // fills.
            if (!player.boosted) {
                switch (GameController.previousScene) {
                    case 12:
                        graphics.setColor(13740887);
                        graphics.fillRect(0, 125, 240, 320);
                        break;
                    case 13:
                        graphics.setColor(7093032);
                        graphics.fillRect(0, 125, 240, 320);
                        break;
                    case 14:
                        graphics.setColor(7093032);
                        graphics.fillRect(0, 125, 240, 320);
                        graphics.setColor(8914952);
                        graphics.fillRect(0, 155, 240, 70);
                        graphics.setColor(11810566);
                        graphics.drawLine(0, 160, 240, 160);
                        graphics.drawLine(0, 220, 240, 220);
                        break;
                    case 15:
                        graphics.setColor(11881505);
                        graphics.fillRect(0, 125, 240, 320);
                        break;
                    default:
                        break;
                }
                // This call and the one after the rows differ only in the byte 0 or 1; they
                // bracket the row loop, so what each draws lies behind or in front of the actors.
                tileMap.drawFrame(false, 0, 0, -4, 20, 0, (byte) 0, true, (byte) 127, (byte) 127);
            }
            if (player.boosted) {
                GameCanvas.fillScreen(2425376);
                MenuHelper.fillRectWithColor(4195405, 0, 125, 240, 320);
            }
            player.draw(graphics);
            for (int i = 0; i < npcs.length; i++) {
                npcs[i].paint(graphics);
            }
        }
        drawGoArrow(graphics, true, false, 0, 0);
        // Draw row by row so that objects overlap in depth order
        for (int row = 0; row <= mapRows + 1 && row != mapRows + 1; row++) {
            // Within a row: items and drills not flagged inFront, then npcs, then the hero, then
            // the inFront items and drills. Only rows 0 to mapRows are visited; drawEffects
            // handles sprites outside them.
            for (int i = 0; i < items.length; i++) {
                if (items[i].tileIndex == row && !items[i].inFront) {
                    items[i].draw(graphics);
                }
            }
            for (int i = 0; i < Drill.lastSlot; i++) {
                if (drills[i].tileIndex == row && !drills[i].inFront) {
                    drills[i].draw();
                }
            }
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i].tileIndex == row) {
                    npcs[i].updateFrames();
                    // Every npc's frames advance in this pass; only scene 15 also draws an action
                    // here.
                    switch (GameController.previousScene) {
                        case 15:
                            npcs[i].drawActionAt((byte) 17, (byte) 35);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (player.tileIndex == row) {
                player.drawBody(graphics);
            }
            for (int i = 0; i < items.length; i++) {
                if (items[i].tileIndex == row && items[i].inFront) {
                    items[i].draw(graphics);
                }
            }
            for (int i = 0; i < Drill.lastSlot; i++) {
                if (drills[i].tileIndex == row && drills[i].inFront) {
                    drills[i].draw();
                }
            }
        }
        if (!skipBackground && !player.boosted) {
            tileMap.drawFrame(false, 0, 0, -4, 20, 0, (byte) 1, true, (byte) 127, (byte) 127);
        }
        drawEffects(graphics, false);
        graphics.setColor(0);
        // Black bars over the top 41 pixels, which is why world-to-screen conversions add 41, and
        // over the footer measured up from 320 by footerHeight.
        MenuHelper.fillRectNormalized(0, 0, 240, 41);
        MenuHelper.fillRectNormalized(0, 320, 240, -ScreenLayout.footerHeight);
        player.render(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(Palette.brightYellow);
        drawHudBar(graphics, 3, 315, 5, 2);
        drawHudBar(graphics, 18, 315, 5, 2);
        graphics.setColor(16711680);
        drawHudBar(graphics, 8, 315, 10, 2);

        if (closePhase) {
            if (startAnim) {
                MainMenuScreen.drawPanel(graphics, ScreenLayout.listTopY, 44);
                // Scenes 11 to 15 give stage numbers 1 to 5 and title images 18 to 22; the title
                // draws only once scrollStep is below -1.
                int stageNumber = GameController.previousScene - 11 + 1;
                int y = ScreenLayout.centerY;
                if (MenuHelper.scrollStep < -1) {
                    int imageId = 0;
                    switch (stageNumber) {
                        case 1:
                            imageId = 18;
                            break;
                        case 2:
                            imageId = 19;
                            break;
                        case 3:
                            imageId = 20;
                            break;
                        case 4:
                            imageId = 21;
                            break;
                        case 5:
                            imageId = 22;
                            break;
                        default:
                            break;
                    }
                    GameCanvas.graphics.drawImage(MenuHelper.menuStore.getImage(imageId), 90, y - 10, 20);
                    MenuHelper.drawSpacedItems(MenuHelper.menuStore.getImage(imageId), true, 20, 68, 204, 0, 5, -1, -1, 120, y, 3);
                }
            } else {
                graphics.setColor(0);
                // The wipe covers y 41 to 261 in 2-pixel lines. Each line is 240 minus a random
                // gap of up to 60 times arrowAnimCounter long, so by count 4 a line can vanish;
                // flipped picks the left edge, or the right edge with a negative width.
                int bottom = Math.min(320, 220) + 41;
                for (int y = 41; y < bottom; y += 2) {
                    MenuHelper.fillRectNormalized(flipped ? 0 : 240, y,
                            (240 - MenuHelper.randomInRange(0, 60 * arrowAnimCounter)) * (flipped ? 1 : -1), 2);
                }
            }
        }
        drawGoArrow(graphics, false, false, 0, 0);

        // Tutorial hints, one step per bit of the saved tutorial state
        if (!closePhase && (MenuHelper.stateC & 0x20) <= 0) {
            // Checked from the highest bit down, so only the newest unfinished step draws, and bit
            // 0x20 ends them all.
            if ((MenuHelper.stateC & 0x10) > 0) {
                if (helpText) {
                    MainMenuScreen.drawMenuBackground(true, true, false);
                    if (MenuHelper.scrollStep < 0) {
                        GameCanvas.graphics.setColor(Palette.accentGold);
                        GameCanvas.graphics.drawString("\u63097\u30019\u952e\u53d1\u51fa\u5fc5\u6740", 120, ScreenLayout.centerY - 9 + 1, 17);
                    }
                }
            } else if ((MenuHelper.stateC & 8) > 0) {
                if (helpText) {
                    MainMenuScreen.drawMenuBackground(true, !skillHintSeen, false);
                    if (MenuHelper.scrollStep < 0) {
                        GameCanvas.graphics.setColor(Palette.accentGold);
                        if (skillHintSeen) {
                            GameCanvas.graphics.drawString("0\u952e\u53ef\u4ee5", 120, ScreenLayout.centerY, 33);
                            GameCanvas.graphics.drawString("\u5feb\u901f\u4f7f\u7528\u6cd5\u5b9d", 120, ScreenLayout.centerY, 17);
                        } else {
                            int top = ScreenLayout.centerY - 47 + 1;
                            GameCanvas.graphics.drawString("1\u30013\u952e\u53ef\u8c03\u51fa", 120, top, 17);
                            GameCanvas.graphics.drawString("\u6cd5\u5b9d\u4f7f\u7528\u754c\u9762", 120, top + 19, 17);
                            GameCanvas.graphics.drawString("\u6cd5\u5b9d\u5177\u6709\u4e09\u884c\u5c5e\u6027", 120, top + 38, 17);
                            GameCanvas.graphics.drawString("\u5408\u7406\u4f7f\u7528\u53ef\u4ee5", 120, top + 57, 17);
                            GameCanvas.graphics.drawString("\u5feb\u901f\u6d88\u706d\u7fa4\u4f53\u654c\u4eba", 120, top + 76, 17);
                        }
                    }
                }
            } else if ((MenuHelper.stateC & 4) > 0) {
                // Dash hint: drawn after the hero was steered to the mark and while slot 1 lives.
                // The 10-character string is drawn in four pieces at 17-pixel steps from x 35:
                // characters before frame minus 2 at y 83, that character raised to 81, the next
                // lowered to 85 and the rest at 83, so a ripple runs along it as tutorialFrame
                // counts up.
                if (dashHintShown && npcs[1].health > 0) {
                    for (int part = 0; part < 4; part++) {
                        switch (part) {
                            case 0:
                                if (tutorialFrame > 2) {
                                    MenuHelper.drawOutlinedSubstring("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 16777215, 0,
                                            tutorialFrame - 2, 35, 83, 20);
                                }
                                break;
                            case 1:
                                if (tutorialFrame > 0 && tutorialFrame <= 10) {
                                    MenuHelper.drawOutlinedSubstring("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 16777215,
                                            tutorialFrame - 1, 1, 35 + (tutorialFrame - 1) * 17, 85, 20);
                                }
                                break;
                            case 2:
                                if (tutorialFrame > 1) {
                                    MenuHelper.drawOutlinedSubstring("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 16777215,
                                            tutorialFrame - 2, 1, 35 + (tutorialFrame - 2) * 17, 81, 20);
                                }
                                break;
                            case 3:
                                if (tutorialFrame < 10) {
                                    MenuHelper.drawOutlinedSubstring("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 16777215,
                                            tutorialFrame, 10 - tutorialFrame, 35 + tutorialFrame * 17, 83, 20);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Two arrow frames at x 190 and 215; they swap every two tutorialFrame steps
                    // and always show opposite frames.
                    int frame = tutorialFrame % 4 < 2 ? 1 : 0;
                    for (int i = 0; i < 2; i++) {
                        MenuHelper.drawFrame(SpriteRenderer.tileSheet.getImage(0), frame, 25, 28, 190 + i * 25, 107, 20, 0);
                        frame ^= 1;
                    }
                }
            } else if ((MenuHelper.stateC & 3) == 3) {
                // With both move bits set, tutorialFrame 0 to 5 is halved to give frame 21, frame
                // 22, then pose 23, drawn relative to the clip origin at an offset of 120 and 40.
                if (tutorialFrame >= 0) {
                    int pose = 0;
                    int frame = 127;
                    switch (tutorialFrame >> 1) {
                        case 0:
                            frame = 21;
                            break;
                        case 1:
                            frame = 22;
                            break;
                        case 2:
                            pose = 23;
                            break;
                        default:
                            break;
                    }
                    spriteRenderer.drawFrame(false, 0, MenuHelper.clipBounds.getMinX() + 120,
                            MenuHelper.clipBounds.getMinY() + 40, 17, 0, (byte) pose, true, (byte) frame, (byte) 127);
                }
            } else {
                // Movement step: four arrows around the hero, up-left, up-right, above and below,
                // placed in world coordinates and converted to screen by subtracting the clip
                // origin and adding 41. The left/right pair and the up/down pair take the frame 4
                // further on in opposite halves of the 0 to 3 cycle.
                int frame = 0;
                for (int dir = 0; dir < 4; dir++) {
                    int x = player.originX;
                    int y = player.originY;
                    switch (dir) {
                        case 0:
                            x -= 41;
                            y -= 31;
                            frame = 1;
                            break;
                        case 1:
                            x += 41;
                            y -= 31;
                            frame = 2;
                            break;
                        case 2:
                            y -= 72;
                            frame = 0;
                            break;
                        case 3:
                            y += 10;
                            frame = 3;
                            break;
                        default:
                            break;
                    }
                    MenuHelper.drawFrame(SpriteRenderer.tileSheet.getImage(10),
                            frame + (((dir < 2 ? 1 : 0) ^ (tutorialFrame > 1 ? 1 : 0)) != 0 ? 4 : 0), 20, 20,
                            x - MenuHelper.clipBounds.getMinX(), y - MenuHelper.clipBounds.getMinY() + 41, 3, 0);
                }
            }
        }

        // Pause menu: five icons 37 pixels apart from x 41, the selected one using the frame five
        // further on. Icon 2 is drawn as two 11-pixel-wide clips, the lower one's source row
        // shifting by 12 with MenuHelper.initialized, which the sound option sets.
        if (pauseMenuOpen) {
            if (helpOpen) {
                MainMenuScreen.drawScrollText(graphics);
            } else {
                MainMenuScreen.drawPanel(graphics, ScreenLayout.centerY, 62);
                if (MenuHelper.scrollStep < 0) {
                    if (quitConfirm) {
                        MainMenuScreen.drawMenuBackground(true, true, false);
                        graphics.setColor(Palette.accentGold);
                        graphics.drawString("\u662f\u5426\u5b8c\u5168\u9000\u51fa\u6e38\u620f", 120, 122, 17);
                        graphics.setColor(MenuHelper.slotPositions[1] == 0 ? Palette.brightYellow : Palette.accentGold);
                        graphics.drawString("\u662f", 120, 160, 17);
                        graphics.setColor(MenuHelper.slotPositions[1] == 1 ? Palette.brightYellow : Palette.accentGold);
                        graphics.drawString("\u5426", 120, 179, 17);
                    } else {
                        for (int i = 0; i < 5; i++) {
                            switch (i) {
                                case 2:
                                    // Example: with slot 2 selected the upper clip starts at
                                    // column (2 + 5) * 11 = 77 of the image.
                                    MenuHelper.bounds.set((i + (MenuHelper.slotPositions[0] == i ? 5 : 0)) * 11, 0, 11, 24);
                                    MenuHelper.drawClipped(SpriteRenderer.secondarySheet.getImage(11), MenuHelper.bounds,
                                            41 + i * 37, ScreenLayout.centerY, 36, 0);
                                    MenuHelper.bounds.set((i + (MenuHelper.slotPositions[0] == i ? 5 : 0)) * 11,
                                            48 + (MenuHelper.initialized ? -12 : 0), 11, -12);
                                    MenuHelper.drawClipped(SpriteRenderer.secondarySheet.getImage(11), MenuHelper.bounds,
                                            41 + i * 37, ScreenLayout.centerY + 12, 20, 0);
                                    break;
                                default:
                                    MenuHelper.drawFrame(SpriteRenderer.secondarySheet.getImage(11),
                                            i + (MenuHelper.slotPositions[0] == i ? 5 : 0), 11, 48, 41 + i * 37,
                                            ScreenLayout.centerY, 6, 0);
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Music 1 starts on the frame the taunt hold reaches 32, the last held frame before the
        // pan back.
        if (cameraFrameCount == 32) {
            MenuHelper.playMusicLooped(1);
        }
        if (cameraActive && cameraScrollFlag && cameraFrameCount > 0) {
            switch (GameController.previousScene) {
                case 11:
                    drawTaunt(graphics, "\u597d\u5927\u7684\u80c6\u5b50\uff0c", "\u6765\u8fd9\u91cc\u6492\u91ce\uff01 ");
                    break;
                case 12:
                    drawTaunt(graphics, "\u4eca\u5929\u5c31\u53eb\u4f60\u660e\u767d\uff0c",
                            "\u82b1\u513f\u4e3a\u4ec0\u4e48\u8fd9\u6837\u7ea2!");
                    break;
                case 13:
                    drawTaunt(graphics, "\u672c\u4ed9\u5343\u5e74\u9053\u884c\uff0c\u6cd5\u529b\u65e0\u8fb9",
                            "\u901f\u901f\u9000\u53bb\uff0c\u9976\u4f60\u4e0d\u6b7b\uff01");
                    break;
                case 14:
                    drawTaunt(graphics, "\u543c~\u5c71\u4e2d\u65e0\u8001\u864e", "\u7334\u5b50\u6562\u79f0\u738b\uff01 ");
                    break;
                case 15:
                    drawTaunt(graphics, "\u4e0d\u77e5\u6b7b\u6d3b\u7684\u91ce\u7334\u5b50\uff0c",
                            "\u8fd8\u6211\u5b69\u513f\uff01");
                    break;
                default:
                    break;
            }
        }

        if (gameOver) {
            MainMenuScreen.drawMenuBackground(true, true, false);
            if (MenuHelper.scrollStep < 0) {
                for (int line = 0; line < 4; line++) {
                    graphics.setColor(Palette.accentGold);
                    String text;
                    switch (line) {
                        case 0:
                            text = "\u6e38\u620f\u5931\u8d25";
                            break;
                        case 1:
                            text = "\u662f\u5426\u7ee7\u7eed\u6e38\u620f\uff1f";
                            break;
                        case 2:
                            if (MenuHelper.slotPositions[0] == 0) {
                                graphics.setColor(Palette.highlightColor);
                            }
                            text = "\u662f";
                            break;
                        default:
                            if (MenuHelper.slotPositions[0] == 1) {
                                graphics.setColor(Palette.highlightColor);
                            }
                            text = "\u5426";
                            break;
                    }
                    graphics.drawString(text, 120, ScreenLayout.shortMenuTopY + line * 20, 17);
                }
            }
        }

        // Scene 15 shows a single confirm label until the ending starts; then MainMenuScreen
        // draws, and its right soft key sets scene 7 directly. Other scenes show two labels,
        // matching the left and right soft keys handled in updateStage.
        if (resultShowing) {
            switch (GameController.previousScene) {
                case 15:
                    if (endingStarted) {
                        MainMenuScreen.drawEffects(graphics, true);
                        if (MenuHelper.isRightSoftKey()) {
                            GameController.previousScene = 7;
                            return;
                        }
                        break;
                    }
                    drawClearScreen(graphics, false, "\u786e\u5b9a", "");
                    return;
                default:
                    drawClearScreen(graphics, true, "\u7ee7\u7eed", "\u8fd4\u56de");
                    break;
            }
        }
    }

    /**
     * Draws only while input is free and flipped is set. The world arrow also needs stageCleared
     * and the HUD arrow at (120, 81) needs showGoArrow; the bob frame advances only on a call that
     * draws, so once or twice per drawStage.
     */
    private void drawGoArrow(Graphics graphics, boolean inWorld, boolean horizontal, int x, int y) {
        if (!inputLocked && flipped) {
            int offset = arrowFrame == 0 ? -1 : arrowFrame == 2 ? 1 : 0;
            if (inWorld) {
                if (!stageCleared) {
                    return;
                }
                MenuHelper.drawAnchored(SpriteRenderer.secondarySheet.getImage(19),
                        x - MenuHelper.clipBounds.getMinX() + (horizontal ? offset : 0),
                        y - MenuHelper.clipBounds.getMinY() + (horizontal ? 0 : offset) + 41, horizontal ? 10 : 33,
                        horizontal ? 0 : 5);
            } else {
                if (!showGoArrow) {
                    return;
                }
                graphics.drawImage(SpriteRenderer.secondarySheet.getImage(19), offset + 120, 81, 17);
            }
            arrowFrame = (byte) MenuHelper.wrapValue(false, arrowFrame, 0, 3, 1);
        }
    }

    /**
     * Per-frame logic in priority order. The blink, close phase, camera pan, game over, pause
     * menu, tutorial panel and result screen each end the frame early when active; only a frame
     * that passes them all runs the waves, actor updates and shake.
     */
    protected final void updateStage(boolean flag, boolean flag2, int value, boolean flag3, boolean flag4,
            boolean flag5, boolean flag6) {
        frameTick++;
        if (GameCanvas.engine.boughtItem4) {
            HeroSprite.bonus = 100;
        }

        switch (GameController.previousScene) {
            case 11:
                if (frameTick > 5) {
                    frameTick = 0;
                }
                break;
            default:
                break;
        }

        // Blinking sequence after the hero or the boss has fallen
        boolean blocked;
        // Blink sequence: blinkStep steps toward 23, and the screen flash toggles every two steps.
        // The frame only goes on at 7, 15 and 23, so play runs at an eighth of normal speed. Once
        // at 23 it stays there, which keeps it from restarting until startStage or a continue sets
        // it back to -1.
        if (blinking) {
            if (blinkStep != 23) {
                blinkStep = (byte) MenuHelper.wrapValue(false, blinkStep, 0, 23, 1);
                switch (1 & blinkStep >> 1) {
                    case 0:
                        MenuHelper.setScreenFlash(true, 16711680);
                        break;
                    case 1:
                        MenuHelper.setScreenFlash(false, 0);
                        break;
                    default:
                        break;
                }

                switch (blinkStep) {
                    case 7:
                    case 15:
                    case 23:
                        blocked = false;
                        break;
                    default:
                        blocked = true;
                        break;
                }
            } else {
                blinking = false;
                MenuHelper.setScreenFlash(false, 0);
                blocked = false;
            }
        } else if (blinkStep < 0 && (HeroSprite.lives == 1 && player.health <= 0 || bossWave && npcs[7].health <= 0)) {
            blinking = true;
            blocked = true;
        } else {
            blocked = false;
        }

        if (blocked) {
            return;
        }

        // Input is unlocked here and locked again by whichever gate below ends the frame.
        inputLocked = false;
        if (closePhase) {
            inputLocked = true;
            if (startAnim) {
                MainMenuScreen.scrollCamera(true);
                // Ends after 16 frames, or earlier on a key once scrollStep is below -1, which is
                // also when drawStage shows the stage title.
                if (++arrowAnimCounter > 16 || MenuHelper.scrollStep < -1 && MenuHelper.hasKeyPressed()) {
                    MenuHelper.menuStore.reset();
                    closePhase = false;
                    startAnim = false;
                    // Scenes 13, 14 and 15 then pan forward to 1360 at 64 per frame, and scene 12
                    // does too unless it is the first level; scene 11 does not pan here.
                    switch (GameController.previousScene) {
                        case 12:
                            if (GameConfig.maxLevel != 12) {
                                break;
                            }
                            return;
                        case 13:
                        case 14:
                            this.startScrollAnim(true, 64, 1360);
                            return;
                        case 15:
                            break;
                        default:
                            return;
                    }
                    this.startScrollAnim(true, 64, 1360);
                    return;
                }
            } else if (++arrowAnimCounter > 4) {
                closePhase = false;
            }
            return;
        }

        if (cameraActive) {
            // Holding on target: after 32 frames the camera pans back, to 120 left of the hero in
            // scenes 11 and 12 or to 0 in scenes 13 to 15.
            if (cameraScrollFlag) {
                switch (GameController.previousScene) {
                    case 11:
                    case 12:
                        if (++cameraFrameCount > 32) {
                            this.startScrollAnim(false, -64, player.originX - 120);
                        }
                        break;
                    case 13:
                    case 14:
                    case 15:
                        if (++cameraFrameCount > 32) {
                            this.startScrollAnim(false, -64, 0);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // A step is taken only while the camera is not yet past the target, and the
                // position is then clamped onto it, so a large speed never leaves the camera
                // beyond the target.
                if (scrollForward ? MenuHelper.clipBounds.getMinX() <= cameraTarget
                        : MenuHelper.clipBounds.getMinX() >= cameraTarget) {
                    MenuHelper.clipBounds.posX += scrollSpeed;
                }
                if (scrollForward ? MenuHelper.clipBounds.getMinX() >= cameraTarget
                        : MenuHelper.clipBounds.getMinX() <= cameraTarget) {
                    MenuHelper.clipBounds.posX = cameraTarget;
                    if (scrollForward) {
                        cameraScrollFlag = true;
                    } else {
                        // Back pan done: guards cleared, the boss started on its scene's action,
                        // the sheets reset, and the pan ends.
                        switch (GameController.previousScene) {
                            case 11:
                                clearActorFlags();
                                npcs[7].startAction((byte) 5, 265);
                                break;
                            case 12:
                                clearActorFlags();
                                npcs[7].startAction((byte) 5, 30);
                                break;
                            case 13:
                                clearActorFlags();
                                npcs[7].startAction((byte) 1, 78);
                                break;
                            case 14:
                                clearActorFlags();
                                npcs[7].startAction((byte) 5, 50);
                                break;
                            case 15:
                                clearActorFlags();
                                npcs[7].startAction((byte) 5, 202);
                                break;
                            default:
                                break;
                        }
                        resetSheets();
                        cameraActive = false;
                    }
                }
            }

            // In scene 12 the slot 8 guard keeps moving during the later part of the hold; the
            // loop runs once.
            if (cameraFrameCount > 18 && GameController.previousScene == 12) {
                for (int i = 1; i > 0; i--) {
                    npcs[8].update();
                }
            }
        }
        if (cameraActive) {
            inputLocked = true;
            return;
        }

        // Option 0 continues with a restarted hero and a reset blink, option 1 returns to scene
        // 10; either one restarts looped music 3.
        if (gameOver) {
            MainMenuScreen.tickTransition(true);
            if (MenuHelper.scrollStep == 2) {
                MenuHelper.playMusic(9);
            }
            if (MenuHelper.scrollStep < 0) {
                MenuHelper.updateSlot(0, true);
                if (MenuHelper.isAnyConfirmKey()) {
                    // Continue restarts the hero and sets blinkStep back to -1 so the blink can run
                    // again; declining returns to scene 10.
                    switch (MenuHelper.slotPositions[0]) {
                        case 0:
                            gameOver = false;
                            player.restart();
                            blinkStep = -1;
                            MenuHelper.playMusic(2);
                            break;
                        case 1:
                            GameController.requestScene(10);
                            MenuHelper.playMusic(2);
                            break;
                        default:
                            break;
                    }
                    MenuHelper.playMusicLooped(3);
                }
            }
        }
        if (gameOver) {
            inputLocked = true;
            return;
        }

        // The pause menu handles input only outside the blink and the result screen; the left soft
        // key opens it unless a tutorial panel is up.
        if (!blinking && !resultShowing) {
            if (pauseMenuOpen) {
                if (helpOpen) {
                    if (MainMenuScreen.loadStageAssets()) {
                        MenuHelper.initSlot(5, (byte) 0, 0, true, 0);
                        helpOpen = false;
                    }
                } else {
                    if (MainMenuScreen.scrollCamera(false)) {
                        MenuHelper.initSlot(5, (byte) 0, 0, true, 0);
                    }
                    if (MenuHelper.scrollStep < 0) {
                        // Quit prompt: choice 0 stops the clip and quits, choice 1 returns to the
                        // main list with its cursor on the first entry.
                        if (quitConfirm) {
                            MenuHelper.updateSlot(1, true);
                            if (MenuHelper.isSelectKey()) {
                                switch (MenuHelper.slotPositions[1]) {
                                    case 0:
                                        GameCanvas.stopClip();
                                        GameCanvas.requestQuit();
                                        break;
                                    case 1:
                                        quitConfirm = false;
                                        MenuHelper.slotPositions[0] = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            MenuHelper.updateSlot(0, true);
                            if (MenuHelper.isRightSoftKey()) {
                                MenuHelper.clearKeyState();
                                pauseMenuOpen = false;
                            } else if (MenuHelper.isAnyConfirmKey()) {
                                // Options: 0 resumes, 1 goes to scene 10, 2 toggles sound, copies
                                // the new state into MenuHelper.initialized and sets volume 100
                                // when turning it on, 3 opens the help text and 4 opens the quit
                                // prompt.
                                switch (MenuHelper.slotPositions[0]) {
                                    case 0:
                                        MenuHelper.clearKeyState();
                                        pauseMenuOpen = false;
                                        break;
                                    case 1:
                                        GameController.requestScene(10);
                                        break;
                                    case 2: {
                                        boolean soundOn = !MainMenuScreen.soundOn;
                                        MainMenuScreen.soundOn = soundOn;
                                        MenuHelper.initialized = soundOn;
                                        if (soundOn) {
                                            GameCanvas.volume = 100;
                                        }
                                        MenuHelper.playMusicLooped(3);
                                        break;
                                    }
                                    case 3:
                                        helpOpen = true;
                                        MainMenuScreen.setupStageSprites();
                                        break;
                                    case 4:
                                        quitConfirm = true;
                                        MenuHelper.initSlot(2, (byte) 1, 0, true, 1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            } else if (MenuHelper.isLeftSoftKey() && !helpText) {
                quitConfirm = false;
                if (resultShowing) {
                    GameCanvas.stopClip();
                }
                pauseMenuOpen = true;
                helpOpen = false;
                MenuHelper.scrollStep = 0;
            }
        }
        if (pauseMenuOpen) {
            inputLocked = true;
            return;
        }

        // Each tutorial step ends by setting its bit in stateC and saving: bits 1 and 2 by
        // pressing a horizontal and a vertical key, bit 4 by select near an airborne slot 0
        // soldier, the dash step by defeating slot 1, and bits 0x10 and 0x20 by closing the two
        // panels.
        if ((MenuHelper.stateC & 0x20) <= 0) {
            if ((MenuHelper.stateC & 0x10) > 0) {
                if (helpText) {
                    MainMenuScreen.tickTransition(true);
                    // A panel closes after 64 frames, or on a key once 16 have passed.
                    if (++tutorialFrame > 64 || MenuHelper.hasKeyPressed() && tutorialFrame > 16) {
                        helpText = false;
                        GameCanvas.setRecordByte(MenuHelper.stateC |= 0x20, 49);
                        GameCanvas.saveRecord();
                    }
                } else {
                    helpText = true;
                    MenuHelper.scrollStep = 0;
                    tutorialFrame = 0;
                }
            } else if ((MenuHelper.stateC & 8) > 0) {
                if (helpText) {
                    MainMenuScreen.tickTransition(true);
                    if (++tutorialFrame > 64 || MenuHelper.hasKeyPressed() && tutorialFrame > 16) {
                        // Two pages: closing the first sets skillHintSeen and restarts the count;
                        // closing the second sets bit 0x10 and frees the help sprites.
                        if (skillHintSeen) {
                            helpText = false;
                            MenuHelper.stateC |= 0x10;
                            MenuHelper.saveState();
                            this.releaseHelpSprites();
                        } else {
                            MenuHelper.scrollStep = 0;
                            tutorialFrame = 0;
                            skillHintSeen = true;
                        }
                    }
                } else if (countActiveItems() == 0) {
                    helpText = true;
                    MenuHelper.scrollStep = 0;
                    tutorialFrame = 0;
                }
            } else if ((MenuHelper.stateC & 4) > 0) {
                // Slot 1 standing at x 368 restarts the dash step: the hero faces toward x 200 and
                // takes pose 2.
                if (npcs[1].active && npcs[1].originX == 368) {
                    tutorialFrame = -1;
                    dashDone = false;
                    player.facingRight = player.originX <= 200;
                    player.setPose((byte) 2);
                }

                // Steering: hintDirection points the hero to (200, 164); reaching it in pose 2
                // resets the pose, shows the dash hint and restarts its frame count.
                if (!dashDone) {
                    if (player.originX == 200) {
                        if (!player.facingRight) {
                            player.facingRight = true;
                        }
                        if (player.originY == 164 && player.poseState == 2) {
                            player.setPose((byte) 0);
                            dashHintShown = true;
                            tutorialFrame = -1;
                        } else {
                            hintDirection = player.originY > 164 ? (byte) 0 : (byte) 1;
                        }
                    } else {
                        hintDirection = player.originX < 200 ? (byte) 3 : (byte) 2;
                    }

                    if (npcs[1].health <= 0) {
                        dashDone = true;
                        // 0x3f sets all six bits at once, 0x20 included, so the later panels for
                        // bits 8 and 0x10 are skipped and stateC reaches at least 63, the value
                        // the script choice and guard placement wait for.
                        MenuHelper.stateC = (byte) ((MenuHelper.stateC |= 0x3f) | 0x10);
                        MenuHelper.saveState();
                        this.releaseHelpSprites();
                    } else if (dashHintShown) {
                        tutorialFrame = (byte) MenuHelper.wrapValue(false, tutorialFrame, 0, 11, 1);
                    }
                }
            } else if ((MenuHelper.stateC & 3) == 3) {
                // Within one tile row and 96 pixels of an active, airborne slot 0 soldier the hint
                // animates over 0 to 5 and select completes the step; otherwise the hint hides.
                if (npcs[0].active
                        && !npcs[0].isGrounded
                        && Math.abs(npcs[0].tileIndex - player.tileIndex) <= 1
                        && Math.abs(npcs[0].originX - player.originX) <= 96) {
                    tutorialFrame = (byte) MenuHelper.wrapValue(false, tutorialFrame, 0, 5, 1);
                    if (MenuHelper.isSelectKey()) {
                        GameCanvas.setRecordByte(MenuHelper.stateC |= 4, 49);
                        GameCanvas.saveRecord();
                    }
                } else {
                    tutorialFrame = -1;
                }
            } else {
                if ((MenuHelper.wasLeftKey() || MenuHelper.wasRightKey()) && (MenuHelper.stateC & 1) == 0) {
                    GameCanvas.setRecordByte(MenuHelper.stateC |= 1, 49);
                    GameCanvas.saveRecord();
                }
                if ((MenuHelper.wasUpKey() || MenuHelper.wasDownKey()) && (MenuHelper.stateC & 2) == 0) {
                    GameCanvas.setRecordByte(MenuHelper.stateC |= 2, 49);
                    GameCanvas.saveRecord();
                }
                // Once both move bits are set the movement hint hides.
                if ((MenuHelper.stateC & 3) == 3) {
                    tutorialFrame = -1;
                } else {
                    tutorialFrame = (byte) MenuHelper.wrapValue(false, tutorialFrame, 0, 3, 1);
                }
            }
        }

        // Places the first level's guards once the tutorial is done; setupStageSprites clears
        // shownIntro, so this runs once.
        if (GameController.previousScene == GameConfig.maxLevel && shownIntro && MenuHelper.stateC >= 63) {
            setupStageSprites();
        }

        if (helpText) {
            return;
        }

        // Clear sequence: the first frame starts music 8 and a 5-second timer; after it either
        // scene 10 is requested, when returnedFromGame is set, or the result screen opens with the
        // score captured into finalScore.
        if (stageCleared) {
            if (resultShowing) {
                MainMenuScreen.tickTransition(true);
                if (MenuHelper.scrollStep < 0) {
                    switch (GameController.previousScene) {
                        case 15:
                            if (endingStarted) {
                                MainMenuScreen.leaveScreen(10);
                                break;
                            }
                            // The assignment records whether the left soft key is pressed; when it
                            // is, progress is saved and page 4 opens, and a later frame with
                            // endingStarted leaves for scene 10.
                            if (endingStarted = MenuHelper.isLeftSoftKey()) {
                                this.saveProgress();
                                MainMenuScreen.openPage(4);
                                MenuHelper.clipBounds.set(0, 0, 240, 320);
                            }
                            break;
                        default:
                            // Other scenes: the left soft key requests the next scene and the
                            // right one scene 10; stageEnded stops drawing until the switch.
                            if (!MenuHelper.isLeftSoftKey() && !MenuHelper.isRightSoftKey()) {
                                break;
                            }
                            stageEnded = true;
                            this.saveProgress();
                            GameController.requestScene(MenuHelper.isLeftSoftKey() && GameController.previousScene < 15
                                    ? GameController.previousScene + 1 : 10);
                            break;
                    }
                }
            } else if (clearTimerStarted) {
                if (System.currentTimeMillis() - clearTime > 5000L) {
                    if (MainMenuScreen.returnedFromGame) {
                        GameController.requestScene(10);
                    } else {
                        resultShowing = true;
                        finalScore = player.score;
                        cameraFrameCount = 0;
                        MenuHelper.scrollStep = 0;
                        clearTimerStarted = false;
                    }
                }
            } else {
                clearTimerStarted = true;
                MenuHelper.playMusicLooped(8);
                clearTime = System.currentTimeMillis();
            }
        }
        if (resultShowing) {
            return;
        }

        switch (GameController.previousScene) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // Monster effect sprites exist only for scenes 11 to 15, matching the scenes for
                // which startStage creates them.
                for (byte i = 0; i < monsterEffectSprites.length; i++) {
                    monsterEffectSprites[i].updateState();
                }
                break;
            default:
                break;
        }

        int exitLeft = 0;
        int enterRight = 0;
        int exitRight = 0;
        boolean enterLeft = false;
        if (player.poseState == 2) {
            if (flipped) {
                if (enterLeft || enterRight != 0) {
                    MenuHelper.clearKeyState();
                    clearHitEffects();
                    flipped = false;
                    enteredFromLeft = enterLeft;
                    savedMinX = Actor.boundLeft;
                    savedMaxX = Actor.boundRight;
                    Actor.setBounds((waveScript[0] + (enteredFromLeft ? 0 : 1)) * ScreenLayout.sectionWidth,
                            (waveScript[0] + (enteredFromLeft ? 1 : 2)) * ScreenLayout.sectionWidth);
                    player.updateCamera();
                    closePhase = true;
                    arrowAnimCounter = 0;
                }
            } else if (enteredFromLeft ? exitRight != 0 : exitLeft != 0) {
                MenuHelper.clearKeyState();
                clearHitEffects();
                flipped = true;
                switch (GameController.previousScene) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        player.originX = (short) (enteredFromLeft ? 240 : 816);
                        player.originY = 60;
                        player.computeTileIndex();
                        break;
                    default:
                        break;
                }
                Actor.setBounds(savedMinX, savedMaxX);
                player.updateCamera();
                closePhase = true;
                arrowAnimCounter = 0;
            }
        }

        for (int i = 0; i < effects.length; i++) {
            effects[i].updateState();
        }

        // Counts active guards in slots 8, 9 and 10; noGuardsLeft ends true only when all three
        // are inactive.
        if (MenuHelper.clipBounds.getMinX() >= 1600 - ScreenLayout.sectionWidth) {
            int alive = 0;
            for (int i = 1; i < 4; i++) {
                if (npcs[i + 7].active) {
                    alive++;
                }
                if (alive > 0) {
                    noGuardsLeft = false;
                } else {
                    noGuardsLeft = true;
                }
            }
        }

        // Enemy waves are read from the stage's wave script
        if (flipped) {
            boolean cleared;
            // Once cleared, the hero is kept grounded and no more waves are read.
            if (stageCleared) {
                player.isGrounded = true;
                cleared = true;
            } else {
                switch (stageMode) {
                    case 0:
                        // Cleared needs a boss wave, the hero's health above 0 and the boss
                        // slot inactive.
                        stageCleared = bossWave && player.health > 0 ? !npcs[7].active : false;
                        break;
                    default:
                        break;
                }
                if (stageCleared) {
                    player.boosted = false;
                }
                cleared = stageCleared;
            }
            // A new wave starts when the previous one finished and its last group cleared: the
            // header is read, the right bound grows by a section and the go arrow rises.
            if (!cleared) {
                if (waveFinished && groupCleared) {
                    if (spawnIndex == 0) {
                        bossWave = false;
                        waveCount = nextScriptByte();
                    }
                    resetSheets();
                    waveFinished = false;
                    player.boosted = false;
                    showGoArrow = true;
                    advanceSection(true);
                    bossFlag = false;
                    requirement = nextScriptByte();
                    // A boss wave reads no groups and never sets waveFinished, so the script's
                    // final 6 is the last byte ever read.
                    bossWave = requirement == 6;
                    if (!bossWave) {
                        groupCount = nextScriptByte();
                        groupsLeft = groupCount;
                    }
                }
                // The arrow drops once the hero has gone far enough: with bounds only one section
                // wide, at hero x 120; in a boss wave, when the hero is a section plus 24 past the
                // left bound; otherwise when the camera's left edge is a full section past it. The
                // left bound then follows.
                if (showGoArrow && (Actor.boundRight - Actor.boundLeft > ScreenLayout.sectionWidth
                        ? bossWave ? player.originX - Actor.boundLeft >= ScreenLayout.sectionWidth + 24
                                : MenuHelper.clipBounds.getMinX() - Actor.boundLeft >= ScreenLayout.sectionWidth
                        : player.originX >= 120)) {
                    showGoArrow = false;
                    if (Actor.boundRight - Actor.boundLeft > ScreenLayout.sectionWidth) {
                        advanceSection(false);
                    }
                }
                if (!bossWave) {
                    // With stage1Script's first wave: groupCount 3; group 1 fires as soon as the
                    // arrow drops, since requirement 0 always passes, and spawns two of state 8;
                    // groups 2 and 3 each wait for groupCleared, and firing the third sets
                    // waveFinished.
                    if (!showGoArrow && (groupsLeft == groupCount ? checkCondition(requirement) : groupCleared)) {
                        if (--groupsLeft == 0) {
                            waveFinished = true;
                            waveCount--;
                        }
                        spawnLimit = nextScriptByte();
                        for (int i = 0; i < spawnLimit; i++) {
                            spawnPoolA[i] = nextScriptByte();
                            spawnPoolB[i] = nextScriptByte();
                            spawnNeededA[i] = nextScriptByte();
                            spawnCanMoveMonster[i] = false;
                        }
                    }
                    // A group counts as cleared only when slots 0 to 6 are empty and no entry has
                    // actors left to spawn.
                    groupCleared = checkCondition((byte) 1);
                    for (int i = 0; i < spawnLimit; i++) {
                        if (spawnPoolB[i] > 0) {
                            groupCleared = false;
                            if (!spawnCanMoveMonster[i]) {
                                spawnCanMoveMonster[i] = checkCondition(spawnNeededA[i]);
                            }
                            // The spawned soldier goes into slot Soldier.rowCount with the entry's
                            // state and a flag from chance(2), forced false for state 106, and is
                            // placed by spawnX and then spawnY, which uses the x just chosen.
                            if (spawnCanMoveMonster[i] && MenuHelper.chance(spawnNeededB[i]--)) {
                                spawnPoolB[i]--;
                                spawnNeededB[i] = 8;
                                spawnCanMoveMonster[i] = false;
                                npcs[Soldier.rowCount].setState(spawnPoolA[i], spawnPoolA[i] == 106 ? false : MenuHelper.chance(2));
                                int x = spawnX(Soldier.rowCount);
                                int y = spawnY(Soldier.rowCount, x);
                                npcs[Soldier.rowCount].enter(true, x, y, -1);
                            }
                        }
                    }
                }
            }
        }

        player.update();
        // In the main area slots 0 to 7 update normally and slots 7 to 13 in a boss wave, the
        // latter held until the go arrow drops; outside the main area slots 8 to 13 update.
        if (!flipped || !bossWave || !showGoArrow) {
            for (int i = flipped ? bossWave ? 7 : 0 : 8; i < (flipped && !bossWave ? 8 : npcs.length); i++) {
                npcs[i].update();
            }
        }
        player.nextFrame();
        for (int i = 0; i < Drill.lastSlot; i++) {
            drills[i].update();
        }
        // Each pool's changed flag is cleared just before that pool's update pass.
        Unit.itemsChanged = false;
        for (int i = 0; i < items.length; i++) {
            items[i].update();
        }
        Unit.effectsChanged = false;
        for (int i = 0; i < hitEffects.length; i++) {
            hitEffects[i].updateEffect();
        }
        // Example: a right bound of 1600 and clip right edge 1480 give (120 % 36) + 1480 - 18 =
        // 1474.
        if (player.boosted) {
            weatherY = (short) (Actor.boundRight - MenuHelper.clipBounds.getMaxX());
            weatherY %= 36;
            weatherY += MenuHelper.clipBounds.getMaxX() - 18;
            if (++weatherFrame > 53) {
                weatherFrame = 0;
            }
            weatherX = (short) MenuHelper.wrapAngle(MenuHelper.clipBounds.getMinX(), 1, 252);
        }
        // Caps the score at six digits.
        if (player.score > 999999) {
            player.score = 999999;
        }

        // Screen shake
        shakeX = 0;
        shakeY = 0;
        // Offsets apply on chosen frames of the countdown: type 0 lifts y by 4 on frames 7, 5, 3
        // and 1 with x alternating -1 and +1; type 1 moves x by -2 then +2; type 2 lifts y by 4 on
        // frames 3 and 1.
        if (shakeTimer > 0) {
            shakeTimer--;
            switch (shakeType) {
                case 0:
                    switch (shakeTimer) {
                        case 1:
                        case 5:
                            shakeX = 1;
                            shakeY = -4;
                            break;
                        case 3:
                        case 7:
                            shakeX = -1;
                            shakeY = -4;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (shakeTimer) {
                        case 1:
                            shakeX = 2;
                            break;
                        case 3:
                            shakeX = -2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (shakeTimer) {
                        case 1:
                            shakeY = -4;
                            break;
                        case 3:
                            shakeY = -4;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            MenuHelper.clipBounds.posY += shakeY;
            // The x offset is dropped, and the rest of the frame skipped, when it would push the
            // camera past the left limit (0 in the main area) or the right limit (waveScript[0]
            // sections in the main area) less the view width.
            if (shakeX < 0 && MenuHelper.clipBounds.posX <= (flipped ? 0 : Actor.boundLeft)
                    || shakeX > 0 && MenuHelper.clipBounds.posX >= (flipped ? waveScript[0] * ScreenLayout.sectionWidth : Actor.boundRight)
                            - Math.abs(MenuHelper.clipBounds.spanX)) {
                shakeX = 0;
                return;
            }
            MenuHelper.clipBounds.posX += shakeX;
        }
    }

    /**
     * The monster sheet is always reset; the item, npc and object sheets only when this scene
     * loaded them.
     */
    private static void resetSheets() {
        SpriteRenderer.monsterSheet.reset();
        if (SpriteRenderer.itemSheet != null) {
            SpriteRenderer.itemSheet.reset();
        }
        if (SpriteRenderer.npcSheet != null) {
            SpriteRenderer.npcSheet.reset();
        }
        if (SpriteRenderer.objectSheet != null) {
            SpriteRenderer.objectSheet.reset();
        }
    }

    /**
     * Runs on leaving the result screen, after drawClearScreen has compared finalScore with the
     * old best; it zeroes the live score, keeps the hero's health and stores the higher of the old
     * best and finalScore.
     */
    private void saveProgress() {
        MenuHelper.playMusic(4);
        player.score = 0;
        MenuHelper.savedHealth = (byte) player.health;
        MenuHelper.slotValues[stageIndex] = Math.max(MenuHelper.slotValues[stageIndex], finalScore);
        if (GameController.previousScene != 15) {
            // lastCleared is 1-based: with maxLevel 11, scene 13 stores 3 and unlocks at least 4.
            // Scene 15 stores 15 - maxLevel, so continue starts it again; unlockedStages stops at 5.
            MenuHelper.currentLevel = (byte) (GameController.previousScene - GameConfig.maxLevel + 1);
            MenuHelper.openMapCount = (byte) Math.max(MenuHelper.openMapCount, MenuHelper.currentLevel + 1);
        } else {
            MenuHelper.currentLevel = (byte) (15 - GameConfig.maxLevel);
            MenuHelper.openMapCount = (byte) Math.max(MenuHelper.openMapCount, 5);
        }
        MenuHelper.saveState();
    }

    /**
     * The new-record line shows while finalScore beats the stored best, which saveProgress raises
     * only on leaving, so the line stays up for the whole result screen.
     */
    private void drawClearScreen(Graphics graphics, boolean showRight, String leftLabel, String rightLabel) {
        MainMenuScreen.drawMenuBackground(true, false, false);
        if (MenuHelper.scrollStep < 0) {
            graphics.setColor(Palette.accentGold);
            graphics.drawString("\u6210\u529f\u8fc7\u5173", 120, ScreenLayout.centerY + 1, 33);
            if (finalScore > MenuHelper.slotValues[stageIndex]) {
                graphics.drawString("\u65b0\u9ad8\u5206\u8bb0\u5f55\uff01", 120, ScreenLayout.centerY + 1, 17);
            }
        }
        MenuHelper.drawLabel(true, true, leftLabel, 0, Palette.accentGold, Palette.accentGold);
        if (showRight) {
            MenuHelper.drawLabel(false, true, rightLabel, 0, Palette.accentGold, Palette.accentGold);
        }
    }

    /**
     * Type 0 runs 8 frames and types 1 and 2 run 4; any other type only changes shakeType, so a
     * running countdown continues with no offsets.
     */
    public static final void shake(byte type) {
        shakeType = type;
        switch (type) {
            case 0:
                shakeTimer = 8;
                return;
            case 1:
            case 2:
                shakeTimer = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Forward grows the right bound by one section and backward moves the left bound up by one;
     * with section width W, [0, W] becomes [0, 2W] at a new wave and [W, 2W] when the arrow drops.
     * In scenes 11 and 12, a left bound of 3W starts a pan to 1280.
     */
    private void advanceSection(boolean forward) {
        player.slidingBack = forward && Actor.cameraMaxX > 0 && player.originX > Actor.cameraMaxX;
        Actor.setBounds(Actor.boundLeft + (forward ? 0 : ScreenLayout.sectionWidth), Actor.boundRight + (forward ? ScreenLayout.sectionWidth : 0));
        if (!forward) {
            switch (GameController.previousScene) {
                case 11:
                case 12:
                    if (Actor.boundLeft == ScreenLayout.sectionWidth * 3) {
                        startScrollAnim(true, 64, 1280);
                    }
                    break;
                default:
                    break;
            }
            clearHitEffects();
            for (int i = 0; i < items.length; i++) {
                if (items[i].active && items[i].originX < Actor.boundLeft) {
                    items[i].active = false;
                }
            }
        }
    }

    /**
     * Clears every slot from 8 up, which covers the guards and the rest of the pool past the boss.
     */
    private static void clearActorFlags() {
        for (int i = 8; i < npcs.length; i++) {
            npcs[i].active = false;
            npcs[i].reachedTarget = false;
        }
    }

    /**
     * Resets the effect counters as well as every slot, so the next effect starts from an empty
     * pool.
     */
    private static void clearHitEffects() {
        Unit.effectCount = 0;
        Unit.effectTimer = 0;
        for (int i = 0; i < hitEffects.length; i++) {
            hitEffects[i].active = false;
        }
    }

    private static void drawHudBar(Graphics graphics, int x, int y, int width, int height) {
        graphics.fillRect(x, 315, width, 2);
    }

    /**
     * Start conditions: 0 passes at once, and 1 when slots 0–6 are empty. 3 passes when the go
     * arrow is gone, and 4 when no kind-2 actor stands at pose 0 with actionTimer under 100. 5
     * passes when no items are active, and 7 when the boss slot is past x 1600. Any other value, 6
     * included, never passes.
     */
    private boolean checkCondition(byte condition) {
        switch (condition) {
            case 0:
                return true;
            case 1: {
                int alive = 0;
                for (int i = 0; i < 7; i++) {
                    if (npcs[i].active) {
                        alive++;
                    }
                }
                if (alive == 0) {
                    return true;
                }
                return false;
            }
            case 3:
                if (!showGoArrow) {
                    return true;
                }
                return false;
            case 4:
                for (int i = 0; i < npcs.length; i++) {
                    if (npcs[i].active && npcs[i].actionState == 2 && npcs[i].poseState == 0 && npcs[i].pauseTimer < 100) {
                        return false;
                    }
                }
                return true;
            case 5:
                if (countActiveItems() == 0) {
                    return true;
                }
                return false;
            case 7:
                if (npcs[7].originX > 1600) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Picks a spawn x from the soldier's state, so setState must have run first. Several cases use
     * shakeX to undo this frame's shake offset from the clip edges.
     */
    public static final int spawnX(int index) {
        int x;
        search:
        switch (npcs[index].actionState) {
            // Enters from the screen edge behind its facing direction: the left edge when facing
            // right, otherwise the right edge.
            case 1:
            case 8:
            case 9:
            case 20:
            case 104:
                x = npcs[index].facingRight ? MenuHelper.clipBounds.getMinX() : MenuHelper.clipBounds.getMaxX() - shakeX;
                break;
            // Looks for tile 4 along the bottom row between the bounds and spawns there facing
            // left; example: boundLeft 480 gives first column 60, and a 4 in column 65 gives x =
            // 65 << 3 = 520. With none, it spawns 24 pixels outside the bound behind its facing.
            case 2:
            case 100: {
                int firstCol = Actor.boundLeft >> 3;
                int lastCol = Actor.boundRight >> 3;
                int bottomRow = (mapRows - 1) * mapWidth;
                int from = firstCol + bottomRow;
                int to = lastCol + bottomRow;
                for (int i = from; i < to; i++) {
                    if (tileData[i] == 4) {
                        npcs[index].facingRight = false;
                        x = i - bottomRow << 3;
                        break search;
                    }
                }
                x = npcs[index].facingRight ? Actor.boundLeft - 24 : Actor.boundRight + 24;
                break;
            }
            case 3:
            case 7:
                x = npcs[index].facingRight ? MenuHelper.clipBounds.getMinX() : MenuHelper.clipBounds.getMaxX();
                break;
            // A random column within the screen, kept in by the soldier's extents and then scaled
            // back to pixels with << 3.
            case 4:
            case 5:
                x = MenuHelper.randomInRange(
                        (MenuHelper.clipBounds.getMinX() - shakeX >> 3)
                                + (npcs[index].facingRight ? npcs[index].getRightExtent() : npcs[index].getLeftExtent()),
                        (MenuHelper.clipBounds.getMaxX() - shakeX >> 3)
                                - (npcs[index].facingRight ? npcs[index].getLeftExtent() : npcs[index].getRightExtent())) << 3;
                break;
            // States 101 to 103 enter at fixed distances outside the bounds: 101 at 64 right of
            // the right bound, 102 at 24 left of the left bound, 103 at 56 right of the right
            // bound.
            case 101:
                x = Actor.boundRight + 48 + 16;
                break;
            case 102:
            case 103:
                x = npcs[index].actionState == 102 ? Actor.boundLeft - 24 : Actor.boundRight + 56;
                break;
            // In scene 13's last section these always enter from the left facing right; elsewhere
            // 56 pixels outside the bound behind their facing.
            case 105:
            case 106:
                if (GameController.previousScene == 13 && Actor.boundLeft >= 1600 - ScreenLayout.sectionWidth) {
                    npcs[index].facingRight = true;
                    x = Actor.boundLeft - 56;
                    break;
                }
                x = npcs[index].facingRight ? Actor.boundLeft - 56 : Actor.boundRight + 56;
                break;
            default:
                x = 0;
                break;
        }
        // State 1 keeps x when chance(3) passes, otherwise shifts it one tile left or right.
        switch (npcs[index].actionState) {
            case 1:
                if (MenuHelper.chance(3)) {
                    return x;
                }
                return x + (MenuHelper.chance(2) ? 8 : -8);
            default:
                return x;
        }
    }

    /**
     * Picks a spawn y from the soldier's state and the x from spawnX; states without a case, 105
     * among them, give 0.
     */
    public static final int spawnY(int index, int x) {
        switch (npcs[index].actionState) {
            // Ground is searched 40 pixels ahead of the facing direction.
            case 1:
            case 7:
            case 8:
            case 9:
            case 20:
            case 104:
                return findGroundY(index, x + (npcs[index].facingRight ? 40 : -40));
            // Inside the bounds the soldier starts 48 pixels below the map image; outside them it
            // falls through to the ground search at its left or right limit.
            case 2:
            case 100:
                if (MenuHelper.isInRange(x, Actor.boundLeft, Actor.boundRight)) {
                    return tileMap.spriteData.height + 48;
                }
                break;
            case 3:
                break;
            // Fixed heights: 164 for 101, 103 and 106, 204 for 102.
            case 101:
            case 103:
            case 106:
                return 164;
            case 102:
                return 204;
            default:
                return 0;
        }
        return findGroundY(index, npcs[index].facingRight ? npcs[index].getLeftLimit() : npcs[index].getRightLimit());
    }

    // Picks a random free row between the first open floor and the next obstacle below it
    private static int findGroundY(int index, int x) {
        int col = x >> 3;
        int topRow = 0;
        // Step 1: the first row from the top where column col-1 or col is solid; topRow is the row
        // below it, or 0 when none is. Setting row to mapRows - 1 ends the outer loop after the
        // break.
        for (int row = 0; row < mapRows; row++) {
            for (int c = col - 1; c <= col; c++) {
                if (MenuHelper.isInRange(c, 0, mapWidth - 1) && isBlockingNoFlag(c + row * mapWidth)) {
                    topRow = row + 1;
                    row = mapRows - 1;
                    break;
                }
            }
        }
        // Step 2: from topRow down, the first row where every column the soldier's width covers is
        // open or off the map; mapRows when there is none.
        int row = topRow;
        int freeRow;
        while (true) {
            if (row >= mapRows) {
                freeRow = mapRows;
                break;
            }
            int checked = 0;
            int c = col - (npcs[index].facingRight ? npcs[index].getRightExtent() : npcs[index].getLeftExtent());
            int width = npcs[index].getTotalWidth();
            for (; checked < width && (!MenuHelper.isInRange(c, 0, mapWidth - 1) || !isBlockingNoFlag(c + row * mapWidth)); checked++, c++) {
            }
            if (checked == width) {
                freeRow = row;
                break;
            }
            row++;
        }
        // Step 3: below that row, the first row where any covered column is solid, or mapRows.
        int lowestRow = freeRow + 2;
        int nextRow = freeRow + 1;
        int solidRow;
        scan:
        while (true) {
            if (nextRow >= mapRows) {
                solidRow = mapRows;
                break;
            }
            int c = col - (npcs[index].facingRight ? npcs[index].getRightExtent() : npcs[index].getLeftExtent());
            int width = npcs[index].getTotalWidth();
            for (int checked = 0; checked < width; checked++, c++) {
                if (MenuHelper.isInRange(c, 0, mapWidth - 1) && isBlockingNoFlag(c + nextRow * mapWidth)) {
                    solidRow = nextRow;
                    break scan;
                }
            }
            nextRow++;
        }
        // Example: a free row 4 and a solid row 12 choose among rows 6 to 10, and row 8 gives
        // mapOffsetY + 64.
        int chosenRow = MenuHelper.randomInRange(lowestRow, solidRow - 2);
        return mapOffsetY + (chosenRow << 3);
    }

    /**
     * Limits a horizontal move to stop two columns short of the first solid tile between fromX and
     * toX, scanning the row above slot 7's row whatever actor calls it. Example: fromX 400, toX
     * 480 and a solid tile in column 55 return 53 * 8 = 424.
     */
    public static int limitMove(int fromX, int toX) {
        int col = fromX >> 3;
        int row = npcs[7].originY - mapOffsetY >> 3;
        short width = mapWidth;
        int span = Math.abs(fromX - toX) >> 3;
        int i = 0;
        while (i <= 0) {
            // If the scanned row's first cell lies outside tileData the move is returned
            // unchanged.
            if (col + (row - 1) * width < tileData.length && col + (row - 1) * width >= 0) {
                i++;
                continue;
            }
            return toX;
        }
        if (fromX == toX) {
            return toX;
        }
        // Moving right, an obstacle within the first two columns keeps the caller at fromX.
        if (fromX < toX) {
            for (int dy = 0; dy <= 0; dy++) {
                for (int dx = 0; dx <= span; dx++) {
                    if (isBlockingNoFlag(col + dx + (row + dy - 1) * width)) {
                        if (dx - 2 >= 0) {
                            return col + dx - 2 << 3;
                        }
                        return fromX;
                    }
                }
            }
            return toX;
        }
        // Moving left is the mirror: columns scan down from col and the stop is two columns to the
        // right of the obstacle.
        for (int dy = 0; dy <= 0; dy++) {
            for (int dx = 0; dx >= -span; dx--) {
                if (isBlockingNoFlag(col + dx + (row + dy - 1) * width)) {
                    if (dx + 2 <= 0) {
                        return col + dx + 2 << 3;
                    }
                    return fromX;
                }
            }
        }
        return toX;
    }

    /**
     * Solid test without tiles 5 and 6; the index must lie inside tileData, as callers check
     * columns and rows first.
     */
    public static final boolean isBlockingNoFlag(int index) {
        switch (tileData[index]) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Tiles 1, 2, 3 and 5 always block, and 6 only when includePlatform is set.
     */
    public static final boolean isBlockingTile(boolean includePlatform, int index) {
        switch (tileData[index]) {
            case 1:
            case 2:
            case 3:
            case 5:
                return true;
            case 6:
                if (includePlatform) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Same as isBlockingTile with tile 6 counted as open.
     */
    public static final boolean isBlocking(int index) {
        return isBlockingTile(false, index);
    }

    /**
     * Tests a pixel rectangle for spike tiles (code 3), using width >> 3 columns from x and height
     * >> 3 rows from y; rows and columns off the map are skipped. A width or height under 8 covers
     * no tiles and gives false.
     */
    public static final boolean hitsSpikes(int x, int y, int width, int height) {
        int col = x >> 3;
        int row = y - mapOffsetY >> 3;
        int cols = width >> 3;
        int rows = height >> 3;
        int i = 0;
        while (i < rows) {
            if (MenuHelper.isInRange(row, 0, mapRows - 1)) {
                for (int c = col; c < col + cols; c++) {
                    if (MenuHelper.isInRange(c, 0, mapWidth - 1) && tileData[c + row * mapWidth] == 3) {
                        return true;
                    }
                }
            }
            i++;
            row++;
        }
        return false;
    }

    /**
     * Returns the first row, from 0 or from startRow, where columns col-1 and col are both solid
     * or off the map, plus one when fromTop; mapRows when no row qualifies.
     */
    public static int findFloorRow(boolean fromTop, int x, int startRow) {
        int col = x >> 3;
        for (int row = fromTop ? 0 : startRow; row < mapRows; row++) {
            int c;
            // Stops at the first open in-range column, so c reaches col + 1 only when both columns
            // are solid or off the map.
            for (c = col - 1; c <= col && (!MenuHelper.isInRange(c, 0, mapWidth - 1) || isBlockingNoFlag(c + row * mapWidth)); c++) {
            }
            if (c == col + 1) {
                return row + (fromTop ? 1 : 0);
            }
        }
        return mapRows;
    }

    /**
     * Width is in tiles, centred on x: width 4 covers columns col-2 to col+1. With no tile 5 in
     * the row above, row is returned unchanged. Otherwise the result adds one row for each
     * consecutive row from row down that still holds a 5, up to the map's last row.
     */
    public static final int climbRows(int x, int row, int width) {
        // Example: with width 4 at x 100 the columns are 10 to 13; if the row above holds a 5
        // there and rows row to row+2 also hold one, the result is row + 3.
        int found = 0;
        int half = width >> 1;
        int col = x >> 3;
        int above = row - 1;
        if (!MenuHelper.isInRange(above, 0, mapRows - 1)) {
            return row;
        }
        int aboveOffset = above * mapWidth;
        for (int c = col - half; c < col + half; c++) {
            if (MenuHelper.isInRange(c, 0, mapWidth - 1) && tileData[c + aboveOffset] == 5) {
                found = 1;
                break;
            }
        }
        if (found == 0) {
            return row;
        }
        int rowOffset = aboveOffset + mapWidth;
        int count = 0;
        while (count + row < mapRows) {
            int c;
            for (c = col - half; c < col + half && (!MenuHelper.isInRange(c, 0, mapWidth - 1) || tileData[c + rowOffset] != 5); c++) {
            }
            if (c == col + half) {
                break;
            }
            count++;
            rowOffset += mapWidth;
        }
        return count + row;
    }

    /**
     * Checks the row just above y's row for spike tiles in width columns centred on x; example
     * width 4 at x 100 scans columns 10 to 13. A row off the map gives false.
     */
    public static final boolean standsOnSpike(int x, int y, int width) {
        int half = width >> 1;
        int col = x >> 3;
        int row;
        if (!MenuHelper.isInRange(row = (y - mapOffsetY >> 3) - 1, 0, mapRows - 1)) {
            return false;
        }
        int rowOffset = row * mapWidth;
        for (int c = col - half; c < col + half; c++) {
            if (MenuHelper.isInRange(c, 0, mapWidth - 1) && tileData[c + rowOffset] == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads with no length check, so the script's layout must match the reads in updateStage
     * exactly; the boss wave's 6 ends reading.
     */
    private byte nextScriptByte() {
        return waveScript[spawnIndex++];
    }

    /**
     * 21 is the length of items.
     */
    private static int countActiveItems() {
        int count = 0;
        for (int i = 0; i < 21; i++) {
            if (items[i].active) {
                count++;
            }
        }
        return count;
    }

    /**
     * Objects outside rows 0..mapRows are drawn here instead. The background pass takes those
     * above row 0 or with edgeReached; the foreground pass takes those past mapRows or hit. The
     * bounds 17 and 12 must match the sizes of effects and monsterEffectSprites.
     */
    private static void drawEffects(Graphics graphics, boolean background) {
        stageMode = 0;
        for (int i = 0; i < 17; i++) {
            if (background ? effects[i].tileIndex < 0 || effects[i].edgeReached
                    : effects[i].tileIndex > mapRows || effects[i].blocked) {
                effects[i].render(graphics);
            }
        }
        for (int i = 0; i < 12; i++) {
            if (background ? monsterEffectSprites[i].tileIndex < 0 || monsterEffectSprites[i].edgeReached
                    : monsterEffectSprites[i].tileIndex > mapRows || monsterEffectSprites[i].blocked) {
                monsterEffectSprites[i].render(graphics);
            }
        }
    }

    protected abstract void render(Graphics graphics);

    protected abstract void tick();

    protected abstract void onExit();

    /**
     * Called by the base constructor after loadStageAssets.
     */
    protected abstract void onEnter();

    /**
     * Per-stage sheets, the tile map and the effect sprites are released and nulled, while pooled
     * actors are only deactivated, so the next loadStageAssets reuses them. Frame table entries 14
     * to 17 survive unless full is set; full also drops the shared sheets, pools and spawn arrays
     * so that the next construction rebuilds them.
     */
    protected final void releaseStage(boolean full) {
        if (SpriteRenderer.effectSheet != null) {
            SpriteRenderer.effectSheet.release();
            SpriteRenderer.effectSheet = null;
        }

        if (SpriteRenderer.itemSheet != null) {
            SpriteRenderer.itemSheet.release();
            SpriteRenderer.itemSheet = null;
        }

        if (SpriteRenderer.npcSheet != null) {
            SpriteRenderer.npcSheet.release();
            SpriteRenderer.npcSheet = null;
        }

        if (SpriteRenderer.objectSheet != null) {
            SpriteRenderer.objectSheet.release();
            SpriteRenderer.objectSheet = null;
        }

        if (SpriteRenderer.monsterSheet != null) {
            SpriteRenderer.monsterSheet.release();
            SpriteRenderer.monsterSheet = null;
        }

        tileMap.release();
        tileMap = null;
        if (heroEffectSprite != null) {
            heroEffectSprite.releaseGraphic();
            heroEffectSprite = null;
        }

        if (monsterEffectSprites != null) {
            for (int i = 0; i < monsterEffectSprites.length; i++) {
                monsterEffectSprites[i].releaseGraphic();
                monsterEffectSprites[i] = null;
            }
            monsterEffectSprites = null;
        }

        // Npcs, effects and items are only deactivated here; their objects are kept unless full is
        // set.
        for (int i = 0; i < npcs.length; i++) {
            npcs[i].active = false;
        }

        for (int i = 0; i < effects.length; i++) {
            effects[i].active = false;
        }

        tileData = null;
        for (int i = 0; i < MenuHelper.sprites.length; i++) {
            if (MenuHelper.sprites[i] != null) {
                MenuHelper.sprites[i].release();
                MenuHelper.sprites[i] = null;
            }
        }

        for (int i = 0; i < MenuHelper.frameTable.length; i++) {
            if (full || !MenuHelper.isInRange(i, 14, 17)) {
                MenuHelper.frameTable[i] = null;
            }
        }

        // Drill.releaseSprite is called once for each drill slot that startStage filled.
        for (int i = 0; i < drills.length; i++) {
            if (drills[i] != null) {
                Drill.releaseSprite();
                drills[i] = null;
            }
        }

        for (int i = 0; i < items.length; i++) {
            items[i].active = false;
        }

        this.releaseHelpSprites();

        if (full) {
            SpriteRenderer.secondarySheet.release();
            SpriteRenderer.secondarySheet = null;
            SpriteRenderer.primarySheet.release();
            SpriteRenderer.primarySheet = null;
            player.finish();
            player = null;
            for (int i = 0; i < npcs.length; i++) {
                npcs[i].release();
                npcs[i] = null;
            }
            npcs = null;
            for (int i = 0; i < effects.length; i++) {
                effects[i].releaseGraphic();
                effects[i] = null;
            }
            effects = null;
            drills = null;
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
            items = null;
            for (int i = 0; i < hitEffects.length; i++) {
                hitEffects[i] = null;
            }
            hitEffects = null;
            this.spawnPoolA = null;
            this.spawnPoolB = null;
            this.spawnNeededA = null;
            this.spawnNeededB = null;
            this.spawnCanMoveMonster = null;
        }
    }

    /**
     * Does nothing for sprites that were not loaded; a failure releasing the renderer is swallowed
     * and leaves the field as it was.
     */
    private void releaseHelpSprites() {
        if (SpriteRenderer.tileSheet != null) {
            SpriteRenderer.tileSheet.release();
            SpriteRenderer.tileSheet = null;
        }

        try {
            if (this.spriteRenderer != null) {
                this.spriteRenderer.release();
                this.spriteRenderer = null;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The help sheet loads only while bit 0x10 is clear and the help renderer only while bit 4 is
     * clear, that is only while a tutorial step that draws them is still ahead.
     */
    private void loadHelpSprites() throws IOException {
        tutorialFrame = -1;
        if ((MenuHelper.stateC & 0x10) == 0) {
            SpriteRenderer.tileSheet = new SpriteSheet("help", 11);
            SpriteRenderer.tileSheet.load();
        }

        if ((MenuHelper.stateC & 4) == 0) {
            this.spriteRenderer = new SpriteRenderer(8, 1);
        }
    }
}
