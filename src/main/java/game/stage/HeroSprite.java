/*
 * Runs the player hero as a tick-driven state machine built on poseState and pauseTimer. The
 * constructor and respawn set up health, lives and the item slots. update reads keys, changes pose
 * through setPose, and at fixed ticks calls handleStep and strikeTargets for melee hits or attack
 * for item attacks; these damage GameScreen.npcs, queue GameScreen.effects and add score.
 * nextFrame moves the camera, maps pose and tick to actionDataId and advances pauseTimer;
 * updateFrame turns actionDataId into speed and direction, and drawBody picks the drawn action
 * from it. The static lives, bonus, cursor and queued fields are shared with MenuHelper's slot
 * arrays, and render draws the health bar and score.
 */
package game.stage;

import app.game.GameCanvas;
import app.game.SpriteRenderer;
import javax.microedition.lcdui.Graphics;

public final class HeroSprite extends Actor {

    /**
     * Set on tick 5 of the spawn pose 28 and counted by attackTimer in update. While it is true,
     * entering pose 0 or 2 does not clear isGrounded. update clears it once attackTimer passes 16,
     * which is 17 update ticks.
     */
    private boolean attacking;
    private byte attackTimer;

    /**
     * Static, so it lives across HeroSprite instances. Each entry into pose 28 spends one. Tick 10
     * of pose 12 respawns while more than 1 remain and ends the game otherwise.
     */
    public static byte lives;
    /**
     * Set to 100 by item kind 22 in useItem and reset to 0 only on a fresh game in the
     * constructor.
     */
    public static byte bonus;
    /**
     * Rebuilt on each attack or strikeTargets call as 10 times a pose- or kind-dependent
     * multiplier, then randomised by a fifth either way.
     */
    public byte hitDamage;
    /**
     * Set during a kind 0 strike once any actor reports inMeleeRange, and cleared by every
     * setPose. In poses 3 to 7 it lets Select chain into the next step and stretches the pose from
     * 2 to 6 ticks.
     */
    private boolean foundTarget;
    /**
     * leftLocked and rightLocked only matter in strikeTargets' target choice for kinds 1 and 2,
     * where they keep the earlier target unless it is already in reaction pose 6 or 7. setPose
     * clears both, along with stuck.
     */
    public boolean leftLocked;
    public boolean rightLocked;
    /**
     * Read by pose 9: when it is false, ticks 2 and 13 jump ahead; when it is true, tick 2 turns
     * on the screen flash. drawBody also uses it to pick action 23 or 24 for actionDataId 103.
     */
    public boolean stuck;
    /**
     * Cleared on tick 6 of pose 25 and set when that pose ends, so it is true only once pose 25
     * has run to completion.
     */
    public boolean finished;
    /**
     * The absolute horizontal distance to the target chosen by the kind 3 strike, or 0 when
     * nothing was struck. drawBody uses it as the grappling line length on frame 2 of pose 9.
     */
    private byte distanceToTarget;
    /**
     * Counts combo steps: entering pose 3 resets it to 0 and each entry into poses 4 to 7 adds
     * one. Up to 4 the chain continues with another light step, past that it jumps to pose 8 or 9.
     * A kind 0 strike plays the hit sound outside pose 3 only when it equals 3.
     */
    private byte stepCount;
    /**
     * A short window opened in poses 0 and 1 by a left or right key. If the same key is reported
     * again within 10 ticks, pose 10 starts. guardLeft records whether that key was right, and any
     * other key press closes the window.
     */
    public boolean guarding;
    private byte guardTimer;
    private boolean guardLeft;
    /**
     * Written during ticks 5 to 15 of pose 10 as originX plus or minus speed and originY plus
     * direction, both taken from updateFrame.
     */
    private short targetX;
    private short targetY;
    /**
     * Set to 7, 8, 9 or 10 in step with actionDataId 109 to 112 during pose 10.
     */
    private int animFrame;
    /**
     * Holds the index of the effect configured at EnemySprite.slot when a targeted special starts.
     * attack passes it to canAttackIndex for poses 16, 20, 23 and 24, so only actors reached by
     * that effect are hit.
     */
    public byte lockedTarget;
    /**
     * While true, updateCamera eases toward the hero instead of snapping. It turns itself off once
     * the view has caught up.
     */
    public boolean slidingBack;
    /**
     * The target camera x from the previous updateCamera call. The eased step adds the target's
     * movement since then, so the view keeps pace with a moving hero.
     */
    private int lastX;
    /**
     * Index into MenuHelper.slotFlagsB for the selected item slot. It moves only to slots whose
     * slotFlagsB entry is not -1, and it stays put when no such slot is found within 6 tries.
     */
    public static byte cursor;
    /**
     * Makes Select use the item at cursor instead of starting pose 3. It is set by key 1 or 3 and
     * cleared by the left soft key, by a boost, by running out of queued items, and by setPose
     * when leaving pose 0 or 1 for a pose other than 0 or 1.
     */
    public boolean armed;
    /**
     * The number of item entries still held. Using up an entry's count lowers it, and at zero
     * Select while armed only disarms.
     */
    public static byte queued;
    /**
     * While boosted, strikeTargets doubles the multiplier (kind 2 goes from 2 to 4). boostTimer
     * counts update ticks toward the limit in update.
     */
    public boolean boosted;
    private short boostTimer;
    /**
     * hitCount counts strikeTargets calls that landed on anything. The sixth sets alert, which
     * changes MenuHelper.bounds in render. alertTimer restarts on each landing: after 4 quiet
     * ticks alert clears, and after 22 the count does too. Entering any pose that leaves
     * isGrounded true also resets both.
     */
    private boolean alert;
    private short hitCount;
    private byte alertTimer;
    public int score;
    /**
     * XORed with facingRight in the canMove checks for knockback. It picks push direction 3
     * instead of 2 in handleLanding and pose 26.
     */
    public boolean facingLeft;
    /**
     * Set on tick 4 of pose 12 when health is at or below zero. draw then skips the overlay and
     * drawBody blinks the body. Pose 28 clears it.
     */
    public boolean dead;
    /**
     * Cleared when pose 0 is entered. For actionDataId 104, drawBody adds 2 to the drawn action
     * while it is set.
     */
    public boolean flipped;

    /**
     * health comes from MenuHelper.savedHealth unless returnedFromGame is set. In that case
     * health resets to 100, lives to 3, bonus and queued to 0, and every item slot is emptied.
     */
    public HeroSprite() {
        this.actionState = 0;
        this.slidingBack = false;
        this.health = MenuHelper.savedHealth;
        // update and moveStep both do nothing while isDucking is false, so setting it here lets
        // the hero act from the first tick.
        this.isDucking = true;
        // Reset to 1 for a continued game. The fresh-game branch below raises it to 3.
        lives = (byte) 1;
        if (MainMenuScreen.returnedFromGame) {
            this.health = (short) 100;
            bonus = (byte) 0;
            lives = (byte) 3;
            queued = (byte) 0;
            // slotFlagsA holds pairs of kind and count: update reads the kind at an even index and
            // the count right after it. Even entries become -1 (empty kind) and odd entries 0 (no
            // count).
            for (int idx = 0; idx < MenuHelper.slotFlagsA.length; idx++) {
                MenuHelper.slotFlagsA[idx] = (byte) ((idx & 1) == 0 ? -1 : 0);
            }
            // With every slotFlagsB entry at -1, no cursor slot points at an item pair until slots
            // are filled.
            for (int idx = 0; idx < MenuHelper.slotFlagsB.length; idx++) {
                MenuHelper.slotFlagsB[idx] = (byte) -1;
            }
            cursor = (byte) 0;
        }
    }

    /**
     * Movement requests are ignored while isDucking is false. Every other caller in this class
     * reaches it through update, which forces isDucking true first.
     */
    protected final void moveStep(byte dir) {
        if (!this.isDucking) {
            return;
        }
        super.moveStep(dir);
    }

    /**
     * Sets lives to 1 before respawning at start. Pose 28 then spends one, so after restart lives
     * is 0 and the next death at tick 10 of pose 12 ends the game.
     */
    public final void restart() {
        lives = (byte) 1;
        this.score = 0;
        respawn(true, 0);
    }

    /**
     * With atStart the hero enters the spawn pose 28 and keeps its position. Otherwise it is
     * placed in idle pose 0 at x 104, facing right, with originY set to spawnX minus 60, so spawnX
     * 200 puts it at y 140.
     */
    public final void respawn(boolean atStart, int spawnX) {
        this.attacking = false;
        this.guarding = false;
        setPose(atStart ? (byte) 28 : (byte) 0);
        // Action 146 is the first idle frame: nextFrame builds pose 0 frames as 146 plus
        // pauseTimer / 4.
        this.actionDataId = (short) 146;
        this.pauseTimer = (byte) 0;
        if (!atStart) {
            this.facingRight = true;
            this.originX = (short) 104;
            this.originY = (short) (spawnX - 60);
            this.anchorOffsetY = 0;
            super.computeTileIndex();
            this.animStep = -1;
            // Score is kept across respawns except while GameScreen.stageMode is 0.
            if (GameScreen.stageMode == 0) {
                this.score = 0;
            }
        }
        this.boosted = false;
        this.alert = false;
        this.hitCount = 0;
        // The camera and speed are refreshed right away, so the first frame after a respawn is
        // drawn at the new position with the new pose's speed.
        updateCamera();
        updateFrame();
    }

    /**
     * Draws one image from the secondary sheet at the hero's screen position with anchor 3, which
     * in Graphics is HCENTER | VCENTER. Frame 59 is the default. Frame 58 is used when
     * anchorOffsetY is above 3, or in pose 19 when pauseTimer − 1 falls in 5..7 by isInRange. Pose
     * 18 shifts the image 12 pixels against the facing direction.
     */
    public final void draw(Graphics graphics) {
        if (this.dead) {
            return;
        }
        int frameIndex = 59;
        int offsetX = 0;
        switch (this.poseState) {
            case 18:
                offsetX = this.facingRight ? -12 : 12;
                break;
            case 19:
                if (MenuHelper.isInRange(this.pauseTimer - 1, 5, 7)) {
                    frameIndex = 58;
                }
                break;
            default:
                if (this.anchorOffsetY > 3) {
                    frameIndex = 58;
                }
                break;
        }
        graphics.drawImage(SpriteRenderer.secondarySheet.getImage(frameIndex), (this.originX + offsetX) - MenuHelper.clipBounds.getMinX(), (this.originY - MenuHelper.clipBounds.getMinY()) + 41, 3);
    }

    /**
     * Returns false whenever isGrounded is set. Otherwise only a monster effect in state 16 can be
     * hit, and only within 48 pixels across and 24 down or up: an effect 40 left and 20 above
     * returns true, one 50 away returns false.
     */
    public final boolean canAttack(int index) {
        if (this.isGrounded) {
            return false;
        }
        int dx = GameScreen.monsterEffectSprites[index].originX - this.originX;
        int dy = GameScreen.monsterEffectSprites[index].originY - this.originY;
        switch (GameScreen.monsterEffectSprites[index].state) {
            case 16:
                if (Math.abs(dx) <= 48 && Math.abs(dy) <= 24) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Kinds 19, 20 and 21 add 72, 24 and 12 to health, capped at 100, so 40 + 72 gives 100.
     * Kind 22 sets bonus to 100 and adds nothing. Every kind is accepted and true is returned.
     */
    public final boolean useItem(byte item) {
        int amount = 0;
        switch (item) {
            case 19:
                amount = 72;
                break;
            case 20:
                amount = 24;
                break;
            case 21:
                amount = 12;
                break;
            case 22:
                bonus = (byte) 100;
                break;
        }
        // Kind 22 and any unlisted kind add 0 here, but the cap still runs.
        this.health = (short) (this.health + amount);
        if (this.health > 100) {
            this.health = (short) 100;
        }
        return true;
    }

    /**
     * Sound 12 plays when chance(10) succeeds. Otherwise chance(2) picks 10 or 11.
     */
    private static void playHitSound() {
        MenuHelper.playMusicLooped(MenuHelper.chance(10) ? 12 : MenuHelper.chance(2) ? 10 : 11);
    }

    /**
     * Leaving idle pose 0 or 1 for anything but 0 or 1 clears armed. The rest of the method reacts
     * to the new pose after super.setPose has applied it, and the flag resets below happen on
     * every call.
     */
    protected final void setPose(byte pose) {
        switch (this.poseState) {
            case 0:
            case 1:
                switch (pose) {
                    case 0:
                    case 1:
                        break;
                    default:
                        this.armed = false;
                        break;
                }
                break;
        }
        super.setPose(pose);
        this.foundTarget = false;
        this.leftLocked = false;
        this.rightLocked = false;
        this.stuck = false;
        // Per-pose entry work, mostly setting isGrounded, screen flashes and the first effect.
        // Several cases fall through on purpose: 3 to 7 into the facing check of 8 and 9, 15 into
        // 16 and 17, and 27 into 26.
        switch (this.poseState) {
            case 0:
                this.anchorOffsetY = 0;
                this.flipped = false;
                if (!this.attacking) {
                    this.isGrounded = false;
                }
                break;
            case 2:
                if (!this.attacking) {
                    this.isGrounded = false;
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // Pose 3 starts a combo, so stepCount restarts. Poses 4 to 7 are later steps and
                // add one each.
                if (this.poseState == 3) {
                    this.stepCount = (byte) 0;
                } else {
                    this.stepCount = (byte) (this.stepCount + 1);
                }
            case 8:
            case 9:
                // Turn around only when no actor is reachable ahead but one is behind
                int idx = 0;
                while (idx < GameScreen.npcs.length) {
                    if (GameScreen.npcs[idx].inAttackZone(true)) {
                        break;
                    } else {
                        idx++;
                    }
                }
                if (idx >= GameScreen.npcs.length) {
                    for (int j = 0; j < GameScreen.npcs.length; j++) {
                        if (GameScreen.npcs[j].inAttackZone(false)) {
                            this.facingRight = !this.facingRight;
                            break;
                        }
                    }
                    break;
                }
                break;
            case 10:
                MenuHelper.setScreenFlash(true, 0);
                break;
            case 11:
                this.isGrounded = true;
                break;
            case 12:
                this.anchorOffsetY = 0;
                break;
            case 13:
                MenuHelper.setScreenFlash(true, 16777215);
                this.isGrounded = true;
                break;
            case 14:
            case 21:
                this.isGrounded = true;
                MenuHelper.setScreenFlash(true, 0);
                break;
            case 15:
                // Pose 15 queues its opening effect, then shares the isGrounded setting of 16 and
                // 17.
                GameScreen.effects[EnemySprite.slot].configure(true, (byte) -1, (byte) -128, 0);
            case 16:
            case 17:
                this.isGrounded = true;
                break;
            case 18:
                this.anchorOffsetY = 18;
                MenuHelper.setScreenFlash(true, 0);
                this.isGrounded = true;
                break;
            case 19:
                MenuHelper.setScreenFlash(true, 0);
                this.isGrounded = true;
                break;
            case 20:
            case 22:
                this.lockedTarget = EnemySprite.slot;
                // lockedTarget is taken from EnemySprite.slot before configure is called on that
                // same slot's effect, so attack's canAttackIndex follows that effect. Pose 20 uses
                // effect 24 and pose 22 uses 26.
                GameScreen.effects[EnemySprite.slot].configure(true, this.poseState == 20 ? (byte) 24 : (byte) 26, (byte) -128, 0);
                MenuHelper.setScreenFlash(true, 0);
                this.isGrounded = true;
                break;
            case 23:
                this.lockedTarget = EnemySprite.slot;
                GameScreen.effects[EnemySprite.slot].configure(true, (byte) 28, (byte) -128, 0);
                // Pose 23 hits on entry as well as in update's first ticks.
                attack(true);
                this.isGrounded = true;
                break;
            case 24:
                this.isGrounded = true;
                break;
            case 25:
                this.lockedTarget = EnemySprite.slot;
                GameScreen.effects[EnemySprite.slot].configure(true, (byte) 31, (byte) -128, 0);
                this.isGrounded = true;
                break;
            case 27:
                // Pose 27 pushes the hero and sets its landing height at once through
                // handleLanding, then shares pose 26's isGrounded setting.
                handleLanding();
            case 26:
                this.isGrounded = true;
                break;
            case 28:
                // Pose 28 is the spawn entry: it spends one life, clears dead and restores
                // health to 100.
                this.anchorOffsetY = 56;
                lives = (byte) (lives - 1);
                this.dead = false;
                this.health = (short) 100;
                break;
            case 29:
                this.isGrounded = true;
                break;
        }
        // Any pose that leaves isGrounded true ends the combo run: alert and hitCount are reset.
        if (this.isGrounded) {
            this.alert = false;
            this.hitCount = 0;
        }
        // Poses 8 and 9 set isGrounded only after the check above, so entering them does not by
        // itself reset hitCount.
        switch (this.poseState) {
            case 8:
            case 9:
                this.isGrounded = true;
                break;
        }
    }

    /**
     * Resets direction to 0 and speed to 27, applies the pose 1 and pose 2 speeds, then lets
     * actionDataId override. Unlisted ids keep the pose-based values, so pose 2 on action 142
     * moves at 34. Cases 112 and 115 set a direction and fall through to the shared speed: 112
     * gives speed 38 with direction −1. Pose 10 in update reads both values to place targetX and
     * targetY.
     */
    private void updateFrame() {
        this.direction = 0;
        this.speed = 27;
        switch (this.poseState) {
            case 1:
                this.speed = 29;
                break;
            case 2:
                this.speed = 34;
                break;
        }
        switch (this.actionDataId) {
            case 95:
                this.speed = 53;
                return;
            case 96:
                this.speed = 81;
                return;
            case 97:
            case 103:
                this.speed = 42;
                return;
            case 98:
                this.speed = 31;
                return;
            case 99:
                this.speed = 44;
                return;
            case 100:
            case 116:
            case 126:
                this.speed = 41;
                return;
            case 101:
            case 125:
            case 127:
            case 131:
            case 132:
                this.speed = 36;
                return;
            case 102:
                this.speed = 48;
                return;
            case 104:
                this.speed = 31;
                return;
            // Action 105 changes only the direction, so the speed chosen from the pose stays.
            case 105:
                this.direction = (byte) 6;
                return;
            case 106:
                this.speed = 47;
                return;
            case 107:
            case 111:
                this.speed = 43;
                return;
            case 112:
                this.direction = (byte) -1;
            case 108:
            case 113:
            case 134:
            case 136:
                this.speed = 38;
                return;
            case 109:
                this.speed = 47;
                this.direction = (byte) -1;
                return;
            case 110:
                this.speed = 45;
                return;
            case 114:
                this.speed = 67;
                this.direction = (byte) 18;
                return;
            case 115:
                this.direction = (byte) 12;
            case 135:
                this.speed = 37;
                return;
            case 117:
            case 124:
                this.speed = 34;
                return;
            case 122:
                this.speed = 10;
                return;
            case 123:
                this.speed = 50;
                return;
            case 128:
                this.speed = 40;
                return;
            case 129:
                this.speed = 35;
                return;
            case 130:
                this.speed = 13;
                return;
            case 133:
                this.direction = (byte) -1;
                this.speed = 43;
                return;
            case 137:
            case 139:
                this.speed = 37;
                return;
            case 138:
                this.speed = 39;
                return;
            default:
                return;
        }
    }

    /**
     * Turns when the key opposite the facing is pressed or held and movement is allowed by stateC
     * bit 8, a clear bit 4, or dashDone. Returns true only when the facing changed.
     */
    private boolean tryTurn() {
        // facingRight decides which key counts as opposite: left when facing right, right when
        // facing left. Either the edge test (wasLeftKey) or the held test (isLeftKey) is enough.
        if ((this.facingRight ? !(!MenuHelper.wasLeftKey() && !MenuHelper.isLeftKey()) : !(!MenuHelper.wasRightKey() && !MenuHelper.isRightKey())) && ((MenuHelper.stateC & 8) > 0 || ((MenuHelper.stateC & 4) == 0 || GameScreen.dashDone))) {
            this.facingRight = !this.facingRight;
            return true;
        }
        return false;
    }

    /**
     * Keeps the view 120 pixels left of the hero and halfViewHeight above it, clamped to the stage
     * bounds.
     */
    public final void updateCamera() {
        // While sliding back the camera eases toward the hero instead of snapping
        if (this.slidingBack) {
            // Easing stops as soon as the view's left edge is at or past the target, and posX is
            // then left as it is for this frame.
            if (MenuHelper.clipBounds.getMinX() >= this.originX - 120) {
                this.slidingBack = false;
            } else {
                // Each eased step moves 8 pixels toward the target plus however far the target
                // moved since last frame. Target 300, posX 200 and lastX 296 give 200 + 8 + 4 =
                // 212.
                MenuHelper.clipBounds.posX += ((this.originX - 120) > MenuHelper.clipBounds.getMinX() ? 8 : -8) + (this.originX - 120) - this.lastX;
            }
        } else {
            MenuHelper.clipBounds.posX = this.originX - 120;
        }
        this.lastX = this.originX - 120;
        // Clamping comes after the slide, so an eased posX still stays between cameraMinX and
        // cameraMaxX.
        MenuHelper.clipBounds.posX = MenuHelper.clamp(MenuHelper.clipBounds.posX, cameraMinX, cameraMaxX);
        MenuHelper.clipBounds.posY = this.originY - ScreenLayout.halfViewHeight;
        MenuHelper.clipBounds.posY = MenuHelper.clamp(MenuHelper.clipBounds.posY, 0, ScreenLayout.maxViewY);
    }

    /**
     * Applies the current pose's hit to every actor it reaches and adds score. strong picks the
     * stronger variant: most poses scale hitDamage only when it is true, and it also decides the
     * actor's reaction pose.
     */
    private void attack(boolean strong) {
        HeroSprite self = this;
        self.hitDamage = (byte) 10;
        // Multiplier table: pose 13 strong gives 10; poses 14 and 17 strong give 3; poses 15, 18,
        // 19 and 22 strong give 2; poses 16, 20, 21, 23 and 24 give 5 either way; pose 25 gives 0;
        // all other cases, including weak hits, keep 1.
        int multiplier = 1;
        switch (self.poseState) {
            case 13:
                if (strong) {
                    multiplier = 10;
                    break;
                }
                break;
            case 14:
            case 17:
                if (strong) {
                    multiplier = 3;
                    break;
                }
                break;
            case 15:
            case 18:
            case 19:
            case 22:
                if (strong) {
                    multiplier = 2;
                    break;
                }
                break;
            case 16:
            case 20:
            case 21:
            case 23:
            case 24:
                multiplier = 5;
                break;
            case 25:
                multiplier = 0;
                break;
        }
        // hitDamage is 10 × multiplier, then randomised by a fifth either way. Pose 16 gives 50,
        // which becomes a value between 40 and 60. Pose 25 gives 0.
        self.hitDamage = (byte) (self.hitDamage * multiplier);
        self.hitDamage = (byte) MenuHelper.randomInRange(self.hitDamage - (self.hitDamage / 5), self.hitDamage + (self.hitDamage / 5));
        byte[] targets = null;
        byte count = 0;
        switch (this.poseState) {
            // Pose 13 hits every actor that canAttackBlock accepts with applyHit step 0. The
            // reaction pose is 7 when strong; when weak it is 3 if the actor still has health and
            // 10 if not. Each hit adds scaleIndex(30).
            case 13:
                for (int idx = 0; idx < GameScreen.npcs.length; idx++) {
                    if (GameScreen.npcs[idx].canAttackBlock(strong)) {
                        GameScreen.npcs[idx].applyHit((byte) 0);
                        GameScreen.npcs[idx].setPose(strong ? (byte) 7 : GameScreen.npcs[idx].health > 0 ? (byte) 3 : (byte) 10);
                        this.score += MenuHelper.scaleIndex(30);
                    }
                }
                return;
            case 14:
            case 15:
            case 17:
            case 18:
            case 21: {
                // Step is 2 for poses 14 and 15, 3 for 17 and 18, and 4 for 21. A strong hit sends
                // the actor to 6 when applyHit returns true and to 10 otherwise, adding
                // scaleIndex(30) or (20). A weak hit picks 3 or 10 by remaining health.
                int step = this.poseState == 21 ? 4 : this.poseState != 14 && this.poseState != 15 ? 3 : 2;
                for (int j = 0; j < GameScreen.npcs.length; j++) {
                    if (GameScreen.npcs[j].canAttackBlock(strong)) {
                        boolean hit = GameScreen.npcs[j].applyHit((byte) step);
                        GameScreen.npcs[j].setPose(strong ? (hit ? (byte) 6 : (byte) 10) : GameScreen.npcs[j].health > 0 ? (byte) 3 : (byte) 10);
                        this.score += MenuHelper.scaleIndex(hit ? 30 : 20);
                    }
                }
                return;
            }
            case 16:
            case 20:
            case 23:
            case 24: {
                // These poses use canAttackIndex(lockedTarget) instead of canAttackBlock, so only
                // actors reached by the locked effect take the hit. Steps are 2, 3, 1 and 4 for
                // poses 16, 20, 23 and 24. Pose 20 always sends the actor to 11, pose 24 to 7, and
                // the others to 6 or 10. Each hit adds scaleIndex(120) or (80).
                int step = this.poseState == 16 ? 2 : this.poseState == 20 ? 3 : this.poseState == 23 ? 1 : 4;
                for (int j = 0; j < GameScreen.npcs.length; j++) {
                    if (GameScreen.npcs[j].canAttackIndex(this.lockedTarget)) {
                        boolean hit = GameScreen.npcs[j].applyHit((byte) step);
                        GameScreen.npcs[j].setPose(this.poseState == 20 ? (byte) 11 : this.poseState == 24 ? (byte) 7 : hit ? (byte) 6 : (byte) 10);
                        this.score += MenuHelper.scaleIndex(hit ? 120 : 80);
                    }
                }
                return;
            }
            case 19:
                // Each struck actor goes to pose 6 with step 3. Its index is stored only when no
                // earlier stored actor shares its exact originX and originY, so one effect -16 is
                // queued per distinct position, with the actor index passed along.
                byte[] hitList = new byte[8];
                for (byte j = 0; j < GameScreen.npcs.length; j++) {
                    if (GameScreen.npcs[j].canAttackBlock(strong)) {
                        boolean killed = GameScreen.npcs[j].applyHit((byte) 3);
                        GameScreen.npcs[j].setPose((byte) 6);
                        this.score += MenuHelper.scaleIndex(killed ? 120 : 80);
                        byte k = 0;
                        while (k < count && (GameScreen.npcs[j].originX != GameScreen.npcs[hitList[k]].originX || GameScreen.npcs[j].originY != GameScreen.npcs[hitList[k]].originY)) {
                            k = (byte) (k + 1);
                        }
                        if (k >= count) {
                            hitList[count] = j;
                            count = (byte) (count + 1);
                        }
                    }
                }
                for (int idx = 0; idx < count; idx++) {
                    GameScreen.effects[EnemySprite.slot].configure(true, (byte) -16, (byte) -128, hitList[idx]);
                }
                return;
            case 22:
                // On tick 8, the first tick pose 22 attacks, every reachable actor is hit and
                // distinct positions are recorded as in pose 19. On later ticks an actor is hit
                // only when some entry of GameScreen.effects has the same originX and tileIndex as
                // that actor.
                if (this.pauseTimer == 8) {
                    targets = new byte[8];
                }
                for (byte j = 0; j < GameScreen.npcs.length; j++) {
                    if (GameScreen.npcs[j].canAttackBlock(strong)) {
                        boolean hit;
                        if (this.pauseTimer != 8) {
                            byte k = j;
                            int m = 0;
                            int matched;
                            while (true) {
                                if (m >= GameScreen.effects.length) {
                                    matched = 0;
                                    break;
                                } else if (GameScreen.effects[m].originX == GameScreen.npcs[k].originX && GameScreen.effects[m].tileIndex == GameScreen.npcs[k].tileIndex) {
                                    matched = 1;
                                    break;
                                } else {
                                    m++;
                                }
                            }
                            if (matched != 0) {
                                hit = GameScreen.npcs[j].applyHit((byte) 1);
                                GameScreen.npcs[j].setPose(strong ? (hit ? (byte) 6 : (byte) 10) : GameScreen.npcs[j].health > 0 ? (byte) 3 : (byte) 10);
                                this.score += MenuHelper.scaleIndex(hit ? 30 : 20);
                            }
                        } else {
                            hit = GameScreen.npcs[j].applyHit((byte) 1);
                            GameScreen.npcs[j].setPose(strong ? (hit ? (byte) 6 : (byte) 10) : GameScreen.npcs[j].health > 0 ? (byte) 3 : (byte) 10);
                            this.score += MenuHelper.scaleIndex(hit ? 30 : 20);
                        }
                        if (this.pauseTimer == 8) {
                            byte k = 0;
                            while (k < count && (GameScreen.npcs[j].originX != GameScreen.npcs[targets[k]].originX || GameScreen.npcs[j].originY != GameScreen.npcs[targets[k]].originY)) {
                                k = (byte) (k + 1);
                            }
                            if (k >= count) {
                                targets[count] = j;
                                count = (byte) (count + 1);
                            }
                        }
                    }
                }
                // Tick 8 then places one effect 27 per recorded position. When nothing was
                // reachable the special is cancelled back to idle.
                if (this.pauseTimer == 8) {
                    for (int idx = 0; idx < count; idx++) {
                        GameScreen.effects[EnemySprite.slot].configure(true, (byte) 27, (byte) -128, targets[idx]);
                    }
                    if (count == 0) {
                        setPose((byte) 0);
                        return;
                    }
                    return;
                }
                return;
            case 25:
                // Pose 25 deals no damage here. It queues effect 32 for each reachable actor
                // index, and canAdvance holds the pose until those effects finish.
                for (int idx = 0; idx < GameScreen.npcs.length; idx++) {
                    if (GameScreen.npcs[idx].canAttackBlock(strong)) {
                        GameScreen.effects[EnemySprite.slot].configure(true, (byte) 32, (byte) -128, idx);
                    }
                }
                return;
            case 28:
                // The spawn pose knocks every reachable actor into pose 10 with applyHit step 0,
                // adding scaleIndex(10) each.
                for (int idx = 0; idx < GameScreen.npcs.length; idx++) {
                    if (GameScreen.npcs[idx].canAttackBlock(strong)) {
                        GameScreen.npcs[idx].applyHit((byte) 0);
                        GameScreen.npcs[idx].setPose((byte) 10);
                        this.score += MenuHelper.scaleIndex(10);
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Maps the current pose and tick to a strike kind. Pose 8 strikes with kinds 1 and 2 on ticks
     * 1 and 8. Pose 9 uses kind 3 on tick 2, 4 on ticks 6 and 10, 5 on 8 and 12, and 6 on 13. Pose
     * 10 uses 7 on ticks 6, 9 and 12 and 8 on tick 15. The light steps 3 to 7 strike with kind 0
     * on tick 1 only.
     */
    private void handleStep() {
        switch (this.poseState) {
            case 8:
                switch (this.pauseTimer) {
                    case 1:
                        strikeTargets((byte) 1);
                        return;
                    case 8:
                        strikeTargets((byte) 2);
                        return;
                    default:
                        return;
                }
            case 9:
                switch (this.pauseTimer) {
                    case 2:
                        strikeTargets((byte) 3);
                        return;
                    case 6:
                    case 10:
                        strikeTargets((byte) 4);
                        return;
                    case 8:
                    case 12:
                        strikeTargets((byte) 5);
                        return;
                    case 13:
                        strikeTargets((byte) 6);
                        return;
                    default:
                        return;
                }
            case 10:
                switch (this.pauseTimer) {
                    case 6:
                    case 9:
                    case 12:
                        strikeTargets((byte) 7);
                        return;
                    case 15:
                        strikeTargets((byte) 8);
                        return;
                    default:
                        return;
                }
            default:
                if (this.pauseTimer == 1) {
                    strikeTargets((byte) 0);
                    return;
                }
                return;
        }
    }

    /**
     * Builds hitDamage, lets each actor react through tickState(kind), and picks one primary
     * target among those that report a hit. Multipliers: kind 2 gives 4 when boosted and 2
     * otherwise; kind 3 gives 0; kinds 7 and 8 give 2; every other kind gives 2 when boosted and 1
     * otherwise. Kind 3 lands at 0 damage and only measures distance.
     */
    private void strikeTargets(byte kind) {
        HeroSprite self = this;
        self.hitDamage = (byte) 10;
        int multiplier = 1;
        switch (kind) {
            case 2:
                multiplier = self.boosted ? 4 : 2;
                break;
            default:
                if (self.boosted) {
                    multiplier = 2;
                    break;
                }
                break;
            case 3:
                multiplier = 0;
                break;
            case 7:
            case 8:
                multiplier = 2;
                break;
        }
        self.hitDamage = (byte) (self.hitDamage * multiplier);
        self.hitDamage = (byte) MenuHelper.randomInRange(self.hitDamage - (self.hitDamage / 5), self.hitDamage + (self.hitDamage / 5));
        int found = 0;
        int firstIdx = -1;
        for (int idx = 0; idx < GameScreen.npcs.length; idx++) {
            // Only kind 0 checks melee range, and it stops checking once one actor has set
            // foundTarget.
            if (kind == 0 && !this.foundTarget) {
                this.foundTarget = GameScreen.npcs[idx].inMeleeRange();
            }
            if (GameScreen.npcs[idx].tickState(kind)) {
                boolean keepPrevious = false;
                // The first struck actor becomes firstIdx. A later one replaces it unless
                // keepPrevious is set. Kind 1 with leftLocked, or kind 2 with rightLocked, keeps
                // the earlier target unless that one is already in reaction pose 6 or 7
                // respectively.
                if (found != 0) {
                    int previous = firstIdx;
                    int current = idx;
                    byte strikeKind = kind;
                    HeroSprite other = this;
                    switch (strikeKind) {
                        case 1:
                            if (other.leftLocked && GameScreen.npcs[previous].poseState != 6) {
                                keepPrevious = true;
                                break;
                            } else {
                                // Facing right, isBefore(true, ...) keeps the earlier target when
                                // the new one's x is at or below it. The target kept is therefore
                                // the furthest ahead in x, and ties go to the lower index. Kind 5
                                // passes false and keeps the nearest instead. Facing left mirrors
                                // both.
                                keepPrevious = other.isBefore(true, current, previous);
                                break;
                            }
                        case 2:
                            if (other.rightLocked && GameScreen.npcs[previous].poseState != 7) {
                                keepPrevious = true;
                                break;
                            } else {
                                keepPrevious = other.isBefore(true, current, previous);
                                break;
                            }
                        case 5:
                            keepPrevious = other.isBefore(false, current, previous);
                            break;
                        default:
                            keepPrevious = other.isBefore(true, current, previous);
                            break;
                    }
                }
                if (!keepPrevious) {
                    firstIdx = idx;
                }
                found = 1;
            }
            // Kind 3 resolves on the last actor. With actors at x 200 and 240 both struck while
            // the hero at 160 faces right, 240 wins and distanceToTarget becomes 80. It returns
            // before the sound, score and hit count below.
            if (kind == 3 && idx == GameScreen.npcs.length - 1) {
                this.distanceToTarget = (byte) 0;
                if (found != 0) {
                    this.distanceToTarget = (byte) Math.abs(this.originX - GameScreen.npcs[firstIdx].originX);
                    return;
                }
                return;
            }
        }
        // Runs only when at least one actor reported a hit. Pose 3 always plays the sound for kind
        // 0, other light steps only on their third step. Kinds 2, 6 and 8 always play it, and kind
        // 7 only on tick 6.
        if (firstIdx >= 0) {
            switch (kind) {
                case 0:
                    switch (this.poseState) {
                        case 3:
                            playHitSound();
                            break;
                        default:
                            if (this.stepCount == 3) {
                                playHitSound();
                                break;
                            }
                            break;
                    }
                    break;
                case 2:
                case 6:
                case 8:
                    playHitSound();
                    break;
                case 7:
                    if (this.pauseTimer == 6) {
                        playHitSound();
                        break;
                    }
                    break;
            }
            // Pose 10 strikes are worth scaleIndex(40) and all others (20). Each call that lands
            // counts once toward hitCount, however many actors it struck.
            this.score += MenuHelper.scaleIndex(this.poseState == 10 ? 40 : 20);
            hitCount = (short) (hitCount + 1);
            if (this.hitCount >= 6) {
                this.alert = true;
            }
            this.alertTimer = 0;
        }
    }

    /**
     * Returns true when first's x is at or beyond second's in the direction set by facingRight XOR
     * reversed: with the XOR true, first.x ≥ second.x; otherwise first.x ≤ second.x.
     */
    private boolean isBefore(boolean reversed, int first, int second) {
        if (this.facingRight ^ reversed) {
            if (GameScreen.npcs[first].originX >= GameScreen.npcs[second].originX) {
                return true;
            }
            return false;
        } else if (GameScreen.npcs[first].originX <= GameScreen.npcs[second].originX) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the first 17 effects. Pose 14 is blocked while any active state-10 effect is below
     * frame 7 (wide) or 5. Pose 21 is blocked while any state-25 effect is active, and pose 25
     * while any state -18 or 32 effect is. Other poses always return true. update uses the result
     * both as attack's strong flag and as the condition that ends these poses.
     */
    private boolean canAdvance(boolean wide) {
        switch (this.poseState) {
            case 14:
                for (int idx = 0; idx < 17; idx++) {
                    if (GameScreen.effects[idx].active && GameScreen.effects[idx].state == 10 && GameScreen.effects[idx].frame < (wide ? 7 : 5)) {
                        return false;
                    }
                }
                break;
            case 21:
                for (int idx = 0; idx < 17; idx++) {
                    if (GameScreen.effects[idx].active && GameScreen.effects[idx].state == 25) {
                        return false;
                    }
                }
                break;
            case 25:
                for (int idx = 0; idx < 17; idx++) {
                    if (GameScreen.effects[idx].active) {
                        switch (GameScreen.effects[idx].state) {
                            case -18:
                            case 32:
                                return false;
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Only a fresh left or right press counts, and only when the hero is not already at the limit
     * it faces. The tile at computeTileIndex(0) plus mapWidth must be in range and hold value 6
     * for pose 30 to begin.
     */
    private boolean isOnSpecialTile() {
        if (MenuHelper.wasLeftKey() || MenuHelper.wasRightKey()) {
            if (!(this.facingRight ? this.originX >= getRightLimit() : this.originX <= getLeftLimit())) {
                int tileIndex = super.computeTileIndex((byte) 0) + GameScreen.mapWidth;
                if (MenuHelper.isInRange(tileIndex, 0, GameScreen.tileData.length - 1) && GameScreen.tileData[tileIndex] == 6) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks left, right, up and down in that order and acts only on the first one pressed.
     * Returns true for any of them even when the step is refused, and false only when no direction
     * was pressed. Left and right step only when canMove(false, true) returns false; up and down
     * depend on hasGroundRight and hasGroundLeft.
     */
    private boolean handleInput() {
        if (MenuHelper.wasLeftKey()) {
            if (!canMove(false, true)) {
                moveStep((byte) 2);
            }
        } else if (MenuHelper.wasRightKey()) {
            if (!canMove(false, true)) {
                moveStep((byte) 3);
            }
        } else if (MenuHelper.wasUpKey()) {
            if (!hasGroundRight()) {
                moveStep((byte) 0);
            }
        } else if (MenuHelper.wasDownKey()) {
            if (!hasGroundLeft()) {
                moveStep((byte) 1);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Pushes the hero one step back with code 3 or 2 chosen by facingLeft, unless canMove refuses
     * it. Then it sets a landing height of 6, 9 and 6 on ticks 0 to 2 and hands over to pose 12 on
     * tick 3. setPose runs it once on entry and update runs it every tick of pose 27.
     */
    private void handleLanding() {
        if (!canMove(this.facingRight ^ this.facingLeft, true)) {
            moveStep(this.facingLeft ? (byte) 3 : (byte) 2);
        }
        switch (this.pauseTimer) {
            case 0:
            case 2:
                this.anchorOffsetY = 6;
                return;
            case 1:
                this.anchorOffsetY = 9;
                return;
            case 3:
                setPose((byte) 12);
                return;
            default:
                return;
        }
    }

    protected final void update() {
        HeroSprite self = this;
        // Nothing runs until isDucking is set or health has dropped to zero or below. Either
        // way isDucking is forced true, which is also what lets moveStep act.
        if (self.isDucking || self.health <= 0) {
            self.isDucking = true;
            // The grace started by pose 28 runs 17 ticks. When it ends the hero stays grounded
            // only if it is in a special pose (13 to 25) or in pose 8 or 9.
            if (self.attacking && (self.attackTimer = (byte) (self.attackTimer + 1)) > 16) {
                self.attacking = false;
                if (!MenuHelper.isInRange(self.poseState, 13, 25) && !MenuHelper.isInRange(self.poseState, 8, 9)) {
                    self.isGrounded = false;
                }
            }
            // Decay of the combo alert: only counted while some hits have landed, and restarted by
            // strikeTargets on each new landing.
            if (self.hitCount > 0) {
                self.alertTimer = (byte) (self.alertTimer + 1);
                if (self.alertTimer > 4) {
                    self.alert = false;
                }
                if (self.alertTimer > 22) {
                    self.hitCount = 0;
                }
            }
            // The boost ends once boostTimer passes 55 when GameScreen.flipped holds together with
            // showGoArrow or the stageMode test, and 444 otherwise. That is 56 or 445 ticks.
            if (self.boosted && (self.boostTimer = (short) (self.boostTimer + 1)) > (GameScreen.flipped && (GameScreen.showGoArrow || (GameScreen.stageMode == 0 ? GameScreen.stageCleared : !GameScreen.npcs[7].active)) ? 55 : 444)) {
                self.boosted = false;
            }
            switch (self.poseState) {
                case 0:
                case 1:
                    // Once guarding, the window closes after 10 ticks. Pressing the same direction
                    // again starts the dash pose 10 and ends the tick, and any other key press
                    // cancels it.
                    if (self.guarding) {
                        self.guardTimer = (byte) (self.guardTimer + 1);
                        if (self.guardTimer > 10) {
                            self.guarding = false;
                        } else if (!(self.guardLeft ? !MenuHelper.isRightKey() : !MenuHelper.isLeftKey())) {
                            self.guarding = false;
                            self.setPose((byte) 10);
                            return;
                        } else if (MenuHelper.hasKeyPressed()) {
                            self.guarding = false;
                        }
                    } else if ((MenuHelper.isLeftKey() || MenuHelper.isRightKey()) && ((MenuHelper.stateC & 8) > 0 || ((MenuHelper.stateC & 4) > 0 && GameScreen.dashHintShown && MenuHelper.isRightKey()))) {
                        self.guardLeft = MenuHelper.isRightKey();
                        self.guarding = true;
                        self.guardTimer = (byte) 0;
                    }
                    // A turn from pose 0 ends the tick. From pose 1 it drops to the idle switch at
                    // the end of this case, skipping Select and movement.
                    if (self.tryTurn()) {
                        if (self.poseState == 1) {
                            break;
                        }
                        return;
                    }
                    if (MenuHelper.isSelectKey()) {
                        // Select works with stateC bit 8, or with bit 4 once the dash lesson is
                        // done. Armed, it uses the item at cursor or disarms when queued is 0.
                        // Unarmed, it starts the light combo at pose 3.
                        if ((MenuHelper.stateC & 8) > 0 || ((MenuHelper.stateC & 4) > 0 && GameScreen.dashDone)) {
                            if (self.armed) {
                                HeroSprite other = self;
                                if (queued > 0) {
                                    // An item that cannot be used right now is not consumed
                                    consume: {
                                        byte weapon;
                                        // The item kind sits at slotFlagsA[slotFlagsB[cursor]] and
                                        // its remaining count right after it. Kind 11 fires pose
                                        // 25 only when no active actor in pose 12 passes
                                        // canPlaceAttack. Kind 12 starts a boost unless one is
                                        // running. Every other kind starts pose kind + 14, so kind
                                        // 3 starts pose 17.
                                        switch (weapon = MenuHelper.slotFlagsA[MenuHelper.slotFlagsB[cursor]]) {
                                            case 11: {
                                                boolean done;
                                                int idx = 0;
                                                while (true) {
                                                    if (idx >= GameScreen.npcs.length) {
                                                        done = true;
                                                        break;
                                                    } else if (GameScreen.npcs[idx].active && GameScreen.npcs[idx].poseState == 12 && GameScreen.npcs[idx].canPlaceAttack()) {
                                                        done = false;
                                                        break;
                                                    } else {
                                                        idx++;
                                                    }
                                                }
                                                if (done) {
                                                    other.setPose((byte) 25);
                                                    break;
                                                }
                                                break consume;
                                            }
                                            case 12:
                                                if (!other.boosted) {
                                                    other.boosted = true;
                                                    other.boostTimer = (short) 0;
                                                    GameScreen.weatherFrame = -1;
                                                    other.armed = false;
                                                    break;
                                                }
                                                break consume;
                                            default:
                                                other.setPose((byte) (weapon + 14));
                                                break;
                                        }
                                        // One use is taken from the count. When the count reaches
                                        // 0 the pair and the cursor slot are marked empty, queued
                                        // drops, and up to 6 following slots are tried through
                                        // wrapValue for one still filled. If none is found, cursor
                                        // keeps pointing at the emptied slot.
                                        if (--MenuHelper.slotFlagsA[MenuHelper.slotFlagsB[cursor] + 1] <= 0) {
                                            queued = (byte) (queued - 1);
                                            MenuHelper.slotFlagsA[MenuHelper.slotFlagsB[cursor]] = (byte) -1;
                                            int nextSlot = MenuHelper.wrapValue(false, cursor, 0, 6, 1);
                                            MenuHelper.slotFlagsB[cursor] = (byte) -1;
                                            int tries = 0;
                                            while (tries < 6) {
                                                if (MenuHelper.slotFlagsB[nextSlot] != -1) {
                                                    cursor = (byte) nextSlot;
                                                    break;
                                                }
                                                tries++;
                                                nextSlot = MenuHelper.wrapValue(false, nextSlot, 0, 6, 1);
                                            }
                                        }
                                    }
                                } else {
                                    other.armed = false;
                                }
                            } else {
                                self.setPose((byte) 3);
                            }
                        }
                    } else if (!MenuHelper.isKey0() && !MenuHelper.isKey7() && !MenuHelper.isKey9()) {
                        if (MenuHelper.wasLeftKey() || MenuHelper.wasRightKey() || MenuHelper.wasUpKey() || MenuHelper.wasDownKey()) {
                            if ((MenuHelper.stateC & 8) > 0 || (MenuHelper.stateC & 4) == 0 || GameScreen.dashDone) {
                                if (self.handleInput() && self.isOnSpecialTile()) {
                                    self.setPose((byte) 30);
                                    return;
                                }
                                self.setPose((byte) 2);
                            }
                        } else if (MenuHelper.isLeftSoftKey()) {
                            self.armed = false;
                        }
                    }
                    switch (self.poseState) {
                        case 0:
                        case 1:
                            // Key 1 or 3 with stateC bit 16 arms the item menu on the first press.
                            // Later presses play sound 4 and step cursor forward (key 1) or
                            // backward (key 3) to the next filled slot, within 6 tries.
                            if ((MenuHelper.isKey1() || MenuHelper.isKey3()) && (MenuHelper.stateC & 16) > 0) {
                                if (self.armed) {
                                    MenuHelper.playMusicLooped(4);
                                    int tries = 0;
                                    int nextSlot = MenuHelper.wrapValue(false, cursor, 0, 6, MenuHelper.isKey1() ? 1 : -1);
                                    while (true) {
                                        if (tries >= 6) {
                                            break;
                                        } else if (MenuHelper.slotFlagsB[nextSlot] != -1) {
                                            cursor = (byte) nextSlot;
                                            break;
                                        } else {
                                            tries++;
                                            nextSlot = MenuHelper.wrapValue(false, nextSlot, 0, 6, MenuHelper.isKey1() ? 1 : -1);
                                        }
                                    }
                                } else {
                                    self.armed = true;
                                }
                            }
                            switch (self.poseState) {
                                case 0:
                                    // Idle variation: pose 0 tests chance(16) on every fourth tick
                                    // to switch to pose 1. Pose 1 goes back to 0 when nextFrame
                                    // wraps pauseTimer to 0, after its 16-tick cycle.
                                    if ((self.pauseTimer & 3) == 0 && MenuHelper.chance(16)) {
                                        self.setPose((byte) 1);
                                        return;
                                    }
                                    return;
                                default:
                                    if (self.pauseTimer == 0) {
                                        self.setPose((byte) 0);
                                    }
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                case 2:
                    // While stateC blocks movement, pose 2 walks the hero one tile toward the
                    // dash lesson's mark in hintDirection.
                    if ((MenuHelper.stateC & 8) == 0 && (MenuHelper.stateC & 4) != 0 && !GameScreen.dashDone) {
                        self.moveStep(GameScreen.hintDirection);
                        return;
                    } else if (!self.tryTurn()) {
                        if (self.handleInput()) {
                            if (self.isOnSpecialTile()) {
                                self.setPose((byte) 30);
                                return;
                            }
                            return;
                        }
                        self.setPose((byte) 0);
                        return;
                    } else {
                        return;
                    }
                case 6:
                case 7:
                    // The later steps 6 and 7 drift the hero forward during their first 3 ticks,
                    // then share the code of pose 3 and of poses 4 and 5.
                    if (self.pauseTimer < 3 && !self.canMove(false, true)) {
                        self.moveStep(self.facingRight ? (byte) 3 : (byte) 2);
                    }
                case 3:
                    // Only on the first tick of pose 3 does each drill up to Drill.lastSlot try to
                    // break blocks.
                    if (self.poseState == 3 && self.pauseTimer == 1) {
                        for (int idx = 0; idx < Drill.lastSlot; idx++) {
                            GameScreen.drills[idx].tryBreakBlocks();
                        }
                    }
                case 4:
                case 5:
                    self.handleStep();
                    // Select after tick 2 with a target in melee range chains the combo. Up to
                    // stepCount 4 tryRandomStep picks among poses 4 to 7, and past that one of the
                    // heavy poses 8 or 9 follows. Without a chain the step ends after tick 2, or
                    // after tick 6 when a target was found.
                    if (self.foundTarget && MenuHelper.isSelectKey() && self.pauseTimer > 2) {
                        self.setPose((byte) (self.stepCount <= 4 ? MenuHelper.tryRandomStep(self.poseState, 4, 7) : MenuHelper.randomInRange(8, 9)));
                        return;
                    } else if (self.pauseTimer > (self.foundTarget ? 6 : 2)) {
                        break;
                    } else {
                        return;
                    }
                case 8:
                    // Pose 8 lifts the body through heights 48, 64 and 56 to 40 and back to 0,
                    // flashing the screen from tick 3 to 9. It ends after tick 11.
                    switch (self.pauseTimer) {
                        case 1:
                            self.isGrounded = true;
                            self.anchorOffsetY = 48;
                            break;
                        case 2:
                            self.anchorOffsetY = 64;
                            break;
                        case 3:
                            MenuHelper.setScreenFlash(true, 0);
                            break;
                        case 8:
                            self.anchorOffsetY = 56;
                            break;
                        case 9:
                            MenuHelper.setScreenFlash(false, 0);
                            self.anchorOffsetY = 40;
                            break;
                        case 10:
                            self.anchorOffsetY = 0;
                            break;
                    }
                    self.handleStep();
                    if (self.pauseTimer > 11) {
                        break;
                    } else {
                        return;
                    }
                case 9:
                    // handleStep runs before the tick skip below, so the kind 3 distance probe on
                    // tick 2 and the kind 6 strike on tick 13 still fire before pauseTimer jumps.
                    self.handleStep();
                    switch (self.pauseTimer) {
                        case 1:
                            self.isGrounded = true;
                            break;
                        case 2:
                            if (self.stuck) {
                                MenuHelper.setScreenFlash(true, 0);
                            }
                        case 13:
                            if (!self.stuck) {
                                // Unless stuck, pose 9 skips ahead: tick 2 jumps to 4 and tick 13
                                // to 16. When stuck, tick 2 instead sets the screen flash and the
                                // timer runs on normally.
                                self.pauseTimer = (byte) (self.pauseTimer + (self.pauseTimer == 2 ? 2 : 3));
                                break;
                            }
                            break;
                        case 14:
                            MenuHelper.setScreenFlash(false, 0);
                            break;
                    }
                    if (self.pauseTimer > 16) {
                        break;
                    } else {
                        return;
                    }
                // The dash: from tick 5 to 17 the hero steps forward when canMove allows, and
                // targetX and targetY follow speed and direction through tick 15. Effect 3 is
                // placed on ticks 6 and 12, and the pose ends after tick 18.
                case 10:
                    self.handleStep();
                    if (self.pauseTimer > 4 && self.pauseTimer < 18) {
                        if (self.pauseTimer >= 5 && self.pauseTimer <= 15) {
                            self.targetX = (short) (self.originX + (self.facingRight ? (int) self.speed : -self.speed));
                            self.targetY = (short) (self.originY + self.direction);
                        }
                        if (self.pauseTimer > 5) {
                            MenuHelper.setScreenFlash(false, 0);
                        }
                        if (!self.canMove(false, true)) {
                            self.moveStep(self.facingRight ? (byte) 3 : (byte) 2);
                        }
                    }
                    switch (self.pauseTimer) {
                        case 6:
                        case 12:
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 3, (byte) -128, 0);
                            break;
                    }
                    if (self.pauseTimer > 18) {
                        break;
                    } else {
                        return;
                    }
                case 11:
                    // A short recovery pose: after tick 2 the hero walks if a direction key moves
                    // it, and idles otherwise.
                    if (self.pauseTimer > 2) {
                        if (self.handleInput()) {
                            self.setPose((byte) 2);
                            return;
                        } else {
                            self.setPose((byte) 0);
                            return;
                        }
                    } else {
                        return;
                    }
                case 12:
                    // The body settles at heights 3, 2 and 0 on ticks 1 to 3. A survivor goes back
                    // to idle on tick 6; a dead hero stays until tick 10.
                    switch (self.pauseTimer) {
                        case 1:
                            self.anchorOffsetY = 3;
                            break;
                        case 2:
                            self.anchorOffsetY = 2;
                            break;
                        case 3:
                            self.anchorOffsetY = 0;
                            break;
                        case 4:
                            // With health at or below zero the hurt pose becomes a death. dead
                            // hides the body, and tick 10 then respawns or ends the game.
                            if (self.health <= 0) {
                                self.dead = true;
                                break;
                            } else {
                                return;
                            }
                        case 6:
                            if (!self.dead) {
                                self.setPose((byte) 0);
                                return;
                            }
                            break;
                        case 10:
                            // With lives 2, tick 10 respawns and pose 28 brings lives to 1. A
                            // later death with lives at 1 sets gameOver and opens slot 2 through
                            // initSlot.
                            if (lives > 1) {
                                self.respawn(true, 0);
                                return;
                            } else {
                                GameCanvas.engine.tryPurchase(2);
                                GameScreen.gameOver = true;
                                MenuHelper.scrollStep = 0;
                                MenuHelper.initSlot(2, (byte) 1, 0, true, 0);
                                break;
                            }
                        default:
                            return;
                    }
                    return;
                case 13:
                    // update does nothing for pose 13; it has no tick logic or exit here.
                    return;
                case 14: {
                    // Flashes on ticks 1 to 3. Tick 4 plays sound 12 and places an opening effect
                    // -13, then five waves of state-10 effects.
                    switch (self.pauseTimer) {
                        case 1:
                            MenuHelper.setScreenFlash(true, 16771584);
                            break;
                        case 2:
                            MenuHelper.setScreenFlash(true, 0);
                            break;
                        case 3:
                            MenuHelper.setScreenFlash(false, 0);
                            break;
                        case 4:
                            MenuHelper.playMusicLooped(12);
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) -13, (byte) -128, 0);
                            // Rows alternate between three and two falling effects
                            for (int wave = 0; wave < 5; wave++) {
                                int perWave = (wave & 1) == 0 ? 3 : 2;
                                for (int slot = 0; slot < perWave; slot++) {
                                    EnemySprite effect = GameScreen.effects[EnemySprite.slot];
                                    int topRow;
                                    // topRow is the view bottom in 8-pixel rows minus 4 rows per
                                    // wave. When the bottom is 160 above mapOffsetY, wave 2 gives
                                    // topRow 20 − 8 = 12, so the row is random in 10..12.
                                    byte row = (byte) MenuHelper.randomInRange((topRow = ((MenuHelper.clipBounds.getMaxY() - GameScreen.mapOffsetY) >> 3) - (wave << 2)) - 2, topRow);
                                    int column = slot;
                                    int threeWide = perWave == 3 ? 1 : 0;
                                    // Three-effect waves centre at 25, 120 and 215 pixels from the
                                    // view's left edge, two-effect waves at 80 and 160. Each
                                    // effect is then moved randomly up to 25 pixels either side.
                                    int centerX = 0;
                                    if (threeWide != 0) {
                                        switch (column) {
                                            case 0:
                                                centerX = 25;
                                                break;
                                            case 1:
                                                centerX = 120;
                                                break;
                                            case 2:
                                                centerX = 215;
                                                break;
                                        }
                                    } else {
                                        switch (column) {
                                            case 0:
                                                centerX = 80;
                                                break;
                                            case 1:
                                                centerX = 160;
                                                break;
                                        }
                                    }
                                    effect.configure(true, (byte) 10, row, MenuHelper.clipBounds.getMinX() + MenuHelper.randomInRange(centerX - 25, centerX + 25));
                                }
                            }
                            break;
                        case 7:
                            GameScreen.shake((byte) 0);
                            break;
                    }
                    int effectRunning;
                    // While any state-10 effect is between frames 2 and 7 it attacks every tick.
                    // The hit counts as strong once no state-10 effect is still below frame 5. The
                    // pose ends after tick 3 once none is below frame 7.
                    switch (self.poseState) {
                        case 14:
                            int idx = 0;
                            while (true) {
                                if (idx >= 17) {
                                    effectRunning = 0;
                                    break;
                                } else if (GameScreen.effects[idx].active && GameScreen.effects[idx].state == 10 && GameScreen.effects[idx].frame > 1 && GameScreen.effects[idx].frame < 8) {
                                    effectRunning = 1;
                                    break;
                                } else {
                                    idx++;
                                }
                            }
                            break;
                        default:
                            effectRunning = 0;
                            break;
                    }
                    if (effectRunning != 0) {
                        self.attack(self.canAdvance(false));
                    }
                    if (self.pauseTimer > 3 && self.canAdvance(true)) {
                        break;
                    } else {
                        return;
                    }
                }
                case 15:
                    switch (self.pauseTimer) {
                        case 5:
                            // Tick 5 configures effect 11 and falls through to the screen flash of
                            // tick 7. The tick 11 block does not run on that path.
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 11, (byte) -128, 0);
                        case 11:
                            if (self.pauseTimer == 11) {
                                MenuHelper.playMusicLooped(12);
                                GameScreen.effects[EnemySprite.slot].configure(true, (byte) -14, (byte) -128, 0);
                                GameScreen.effects[EnemySprite.slot].configure(true, (byte) 9, (byte) -128, 0);
                            }
                        case 7:
                            MenuHelper.setScreenFlash(true, 0);
                            break;
                        case 6:
                        case 8:
                            MenuHelper.setScreenFlash(true, 16771584);
                            break;
                        case 10:
                        case 12:
                            MenuHelper.setScreenFlash(false, 0);
                            break;
                        case 13:
                            GameScreen.shake((byte) 0);
                            break;
                        case 14:
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 12, (byte) -128, 0);
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 13, (byte) -128, 0);
                            break;
                        case 20:
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 14, (byte) -128, 0);
                            break;
                    }
                    // From tick 15 it attacks every tick, strongly from tick 33, and ends after
                    // tick 35.
                    if (self.pauseTimer > 14) {
                        self.attack(self.pauseTimer >= 33);
                        if (self.pauseTimer > 35) {
                            break;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 16:
                    switch (self.pauseTimer) {
                        case 1:
                            MenuHelper.playMusicLooped(12);
                            // lockedTarget is taken before effect 15 is configured at the same
                            // slot, so the hits on ticks 5 to 7 go to actors that effect reaches.
                            self.lockedTarget = EnemySprite.slot;
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 15, (byte) -128, 0);
                            break;
                        case 5:
                        case 6:
                        case 7:
                            self.attack(true);
                            break;
                    }
                    if (self.pauseTimer > 11) {
                        break;
                    } else {
                        return;
                    }
                case 17:
                    switch (self.pauseTimer) {
                        case 1:
                            self.anchorOffsetY = 17;
                            break;
                        case 2:
                            self.anchorOffsetY = 26;
                            break;
                        case 3:
                            MenuHelper.playMusicLooped(12);
                            self.anchorOffsetY = 24;
                            GameScreen.shake((byte) 1);
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 17, (byte) -128, 0);
                            break;
                        case 4:
                            MenuHelper.setScreenFlash(true, 0);
                            break;
                        case 5:
                            MenuHelper.setScreenFlash(false, 0);
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 18, (byte) -128, 0);
                            break;
                        case 13:
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 19, (byte) -128, 0);
                            break;
                        case 15:
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 20, (byte) -128, 0);
                            break;
                    }
                    if (self.pauseTimer > 5) {
                        // After tick 5 the height alternates between 24 and 23 every two ticks:
                        // pauseTimer 6 and 7 give 23, 8 and 9 give 24. Attacks run from tick 15,
                        // strong after 40, and the pose ends after 45.
                        self.anchorOffsetY = (byte) (self.pauseTimer % 4 > 1 ? 23 : 24);
                    }
                    if (self.pauseTimer >= 15) {
                        self.attack(self.pauseTimer > 40);
                        if (self.pauseTimer > 45) {
                            break;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 18:
                    switch (self.pauseTimer) {
                        case 1:
                            MenuHelper.setScreenFlash(true, 16777215);
                            break;
                        case 2:
                            MenuHelper.setScreenFlash(true, 0);
                            break;
                        case 4:
                            MenuHelper.playMusicLooped(12);
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) -15, (byte) -128, 0);
                            break;
                        case 5:
                            MenuHelper.setScreenFlash(false, 0);
                            break;
                        case 9:
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 21, (byte) -128, 0);
                            break;
                    }
                    if (self.pauseTimer >= 7) {
                        // Height alternates between 17 and 18 every two ticks from tick 7. Attacks
                        // run from tick 9, strong from 30, and the pose ends after 31.
                        self.anchorOffsetY = (byte) ((self.pauseTimer - 7) % 4 < 2 ? 17 : 18);
                        if (self.pauseTimer >= 9) {
                            self.attack(self.pauseTimer >= 30);
                            if (self.pauseTimer > 31) {
                                break;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 19:
                    switch (self.pauseTimer) {
                        case 1:
                        case 3:
                            MenuHelper.setScreenFlash(false, 0);
                            break;
                        case 2:
                            MenuHelper.setScreenFlash(true, 0);
                            break;
                        case 4:
                            self.anchorOffsetY = 37;
                            break;
                        case 5:
                            self.anchorOffsetY = 0;
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 22, (byte) -128, 0);
                            break;
                        case 8:
                            MenuHelper.playMusicLooped(12);
                            GameScreen.shake((byte) 2);
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 23, (byte) -128, 0);
                            break;
                        case 9:
                            self.anchorOffsetY = 3;
                            break;
                        case 10:
                            // The single strong hit on tick 10 falls through to tick 12's reset of
                            // anchorOffsetY to 0. The pose ends after tick 17.
                            self.attack(true);
                        case 12:
                            self.anchorOffsetY = 0;
                            break;
                        case 11:
                            self.anchorOffsetY = 1;
                            break;
                    }
                    if (self.pauseTimer > 17) {
                        break;
                    } else {
                        return;
                    }
                case 20:
                case 22:
                    switch (self.pauseTimer) {
                        case 1:
                        case 3:
                            MenuHelper.setScreenFlash(false, 0);
                            break;
                        case 2:
                            MenuHelper.setScreenFlash(true, 0);
                            break;
                        case 6:
                            MenuHelper.playMusicLooped(12);
                            break;
                        case 11:
                            // Pose 20 hits once, strongly, on tick 11 with a shake, and ends after
                            // 19. Pose 22 attacks every tick from 8, which is when attack records
                            // its targets. It is strong after 19 and ends after 20.
                            if (self.poseState == 20) {
                                self.attack(true);
                                GameScreen.shake((byte) 2);
                                break;
                            }
                            break;
                    }
                    if (self.poseState == 22 && self.pauseTimer >= 8) {
                        self.attack(self.pauseTimer > 19);
                    }
                    if (self.pauseTimer > (self.poseState == 20 ? 19 : 20)) {
                        break;
                    } else {
                        return;
                    }
                case 21:
                    switch (self.pauseTimer) {
                        case 1:
                            MenuHelper.setScreenFlash(true, 16771584);
                            break;
                        case 2:
                            MenuHelper.setScreenFlash(true, 0);
                            break;
                        case 3:
                            MenuHelper.setScreenFlash(false, 0);
                            break;
                        case 4:
                            MenuHelper.playMusicLooped(12);
                            for (byte col = 0; col < 5; col = (byte) (col + 1)) {
                                // Rows per column are 4 − |col − 2|, with 2 more for column 4: 2,
                                // 3, 4, 3 and 4 for columns 0 to 4. That places 16 effect-25
                                // entries before the closing -17.
                                byte rowCount = (byte) (4 - Math.abs(col - 2) + (col == 4 ? 2 : 0));
                                for (byte row = 0; row < rowCount; row = (byte) (row + 1)) {
                                    GameScreen.effects[EnemySprite.slot].configure(true, (byte) 25, col, row);
                                }
                            }
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) -17, (byte) -128, 0);
                            break;
                    }
                    // From tick 5 the hero attacks every tick. The flag passed is whether every
                    // state-25 effect is gone, and the same result ends the pose. Until then the
                    // screen flash shows on odd ticks.
                    if (self.pauseTimer > 4) {
                        boolean done2 = self.canAdvance(true);
                        self.attack(done2);
                        if (done2) {
                            MenuHelper.setScreenFlash(false, 0);
                            self.setPose((byte) 0);
                            return;
                        }
                        MenuHelper.setScreenFlash((self.pauseTimer & 1) == 1, 16711680);
                        return;
                    }
                    return;
                case 23:
                    // Attacks strongly on every tick while pauseTimer is below 5, with the sound
                    // on tick 1, and ends after tick 8.
                    if (self.pauseTimer < 5) {
                        if (self.pauseTimer == 1) {
                            MenuHelper.playMusicLooped(12);
                        }
                        self.attack(true);
                    }
                    if (self.pauseTimer > 8) {
                        break;
                    } else {
                        return;
                    }
                case 24:
                    switch (self.pauseTimer) {
                        case 2:
                            // Effects 29 and 30 are configured in one order or the other depending
                            // on whether EnemySprite.slot is 16. In both orders, lockedTarget is
                            // taken right before the call for 30.
                            boolean atLastSlot = EnemySprite.slot == 16;
                            if (atLastSlot) {
                                GameScreen.effects[EnemySprite.slot].configure(true, (byte) 29, (byte) -128, 0);
                            }
                            self.lockedTarget = EnemySprite.slot;
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) 30, (byte) -128, 0);
                            if (!atLastSlot) {
                                GameScreen.effects[EnemySprite.slot].configure(true, (byte) 29, (byte) -128, 0);
                                break;
                            }
                            break;
                    }
                    // From tick 4 it attacks strongly every tick, playing the sound on 4, and ends
                    // after tick 16.
                    if (self.pauseTimer >= 4) {
                        if (self.pauseTimer == 4) {
                            MenuHelper.playMusicLooped(12);
                        }
                        self.attack(true);
                        if (self.pauseTimer > 16) {
                            break;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 25:
                    // Tick 6 plays the sound and queues the effect-32 markers through attack. The
                    // pose ends on the first later tick that canAdvance reports all of them gone.
                    switch (self.pauseTimer) {
                        case 6:
                            MenuHelper.playMusicLooped(12);
                            self.finished = false;
                            self.attack(true);
                            break;
                    }
                    if (self.pauseTimer > 6 && self.canAdvance(true)) {
                        self.finished = true;
                        break;
                    } else {
                        return;
                    }
                case 26: {
                    HeroSprite other2 = self;
                    int steps = 0;
                    // Knockback from actor 7: on tick 1 the step count depends on that actor's
                    // state. actionState 10 with pose 14 gives 2 plus the x gap over 8, so a gap
                    // of 40 gives 7. With pose 15 it gives 9, plus 5 when the gap over 8 is below
                    // 5. actionStates 12 to 17 and 19 give 7. Later ticks use 6, 5 and 3, and tick
                    // 4 hands over to pose 12.
                    switch (other2.pauseTimer - 1) {
                        case 0:
                            other2.anchorOffsetY = 64;
                            switch (GameScreen.npcs[7].actionState) {
                                case 10:
                                    switch (GameScreen.npcs[7].poseState) {
                                        case 14:
                                            steps = 2;
                                            steps += Math.abs(other2.originX - GameScreen.npcs[7].originX) >> 3;
                                            break;
                                        case 15:
                                            steps = 9;
                                            steps += Math.abs(other2.originX - GameScreen.npcs[7].originX) >> 3 < 5 ? 5 : 0;
                                            break;
                                    }
                                    break;
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                case 17:
                                case 19:
                                    steps = 7;
                                    break;
                            }
                            break;
                        case 1:
                            steps = 6;
                            other2.anchorOffsetY = 72;
                            break;
                        case 2:
                            steps = 5;
                            other2.anchorOffsetY = 48;
                            break;
                        case 3:
                            steps = 3;
                            other2.setPose((byte) 12);
                            break;
                    }
                    // Each step calls moveStep only when canMove refuses nothing, so a blocked
                    // hero stops short of the count.
                    for (int idx = 0; idx < steps; idx++) {
                        if (!other2.canMove(other2.facingRight ^ other2.facingLeft, true)) {
                            other2.moveStep(other2.facingLeft ? (byte) 3 : (byte) 2);
                        }
                    }
                    return;
                }
                case 27:
                    self.handleLanding();
                    return;
                case 28:
                    // Tick 1 raises the body. Tick 2 places the spawn effect and clears monster
                    // effects before attack(false) pushes nearby actors away. Tick 5 starts the
                    // attacking grace and goes idle.
                    switch (self.pauseTimer) {
                        case 1:
                            self.anchorOffsetY = 48;
                            return;
                        case 2:
                            GameScreen.effects[EnemySprite.slot].configure(true, (byte) -12, (byte) -128, 0);
                            self.anchorOffsetY = 0;
                            // monsterEffectSprites may be null. When it is present, every entry is
                            // deactivated at spawn.
                            if (GameScreen.monsterEffectSprites != null) {
                                for (int idx = 0; idx < GameScreen.monsterEffectSprites.length; idx++) {
                                    GameScreen.monsterEffectSprites[idx].active = false;
                                }
                            }
                            self.attack(false);
                            return;
                        case 5:
                            self.attacking = true;
                            self.attackTimer = (byte) 0;
                            self.setPose((byte) 0);
                            break;
                        default:
                            return;
                    }
                    return;
                case 29:
                    switch (self.pauseTimer) {
                        case 1:
                        case 2:
                            // Moves toward the point 56 pixels beyond actor 7 on its facing side,
                            // up to 8 pixels twice per tick on ticks 1 and 2. With actor 7 at x
                            // 200 facing right and the hero at 224, the hero goes 232, 240, then
                            // 248, 256. Tick 3 snaps to that point exactly and tick 4 to 16
                            // pixels.
                            for (int idx = 0; idx < 2 && self.originX != GameScreen.npcs[7].originX + (GameScreen.npcs[7].facingRight ? 56 : -56); idx++) {
                                self.originX += self.originX < GameScreen.npcs[7].originX + (GameScreen.npcs[7].facingRight ? 56 : -56) ? 8 : -8;
                            }
                            return;
                        case 3:
                            self.originX = (short) (GameScreen.npcs[7].originX + (GameScreen.npcs[7].facingRight ? 56 : -56));
                            return;
                        case 4:
                            self.originX = (short) (GameScreen.npcs[7].originX + (GameScreen.npcs[7].facingRight ? 16 : -16));
                            return;
                        case 5:
                            self.setPose((byte) 0);
                            return;
                        default:
                            return;
                    }
                case 30:
                    // Pushing continues only while the facing direction key is freshly pressed,
                    // and the block can move on ticks 6 and 9. Releasing the key breaks out to
                    // idle.
                    if (self.facingRight ? MenuHelper.wasRightKey() : MenuHelper.wasLeftKey()) {
                        switch (self.pauseTimer) {
                            case 6:
                            case 9: {
                                // Push the block one tile ahead when the tile behind it is free
                                HeroSprite other4 = self;
                                int tile = super.computeTileIndex((byte) 0) + GameScreen.mapWidth;
                                boolean occupied = GameScreen.tileData[tile + (other4.facingRight ? 9 : -9)] != 0;
                                if (!occupied) {
                                    GameScreen.tileData[tile] = 0;
                                    GameScreen.tileData[tile + (other4.facingRight ? 9 : -9)] = 6;
                                    // The block's tile value moves with it and the matching
                                    // spriteData entry for stageId shifts 8 pixels, so the drawn
                                    // block follows the map change.
                                    GameScreen.tileMap.spriteData.xs[GameScreen.stageId] += other4.facingRight ? 8 : -8;
                                }
                                if (!occupied) {
                                    self.moveStep(self.facingRight ? (byte) 3 : (byte) 2);
                                    return;
                                }
                                return;
                            }
                            default:
                                return;
                        }
                    }
                    break;
                default:
                    return;
            }
            // Every case that breaks out of the switch, instead of returning, ends its pose here
            // and goes back to idle.
            self.setPose((byte) 0);
        }
    }

    /**
     * Moves the camera first, then chooses actionDataId from pose and tick, advances pauseTimer,
     * refreshes speed and direction through updateFrame and runs the animation. Poses 0, 1 and 2
     * wrap pauseTimer (0..15 and 0..5) instead of counting up, so idle on tick 9 shows 146 + 2 =
     * 148 and walking cycles through 140 to 145.
     */
    public final void nextFrame() {
        updateCamera();
        HeroSprite self = this;
        advance: {
            switch (self.poseState) {
                case 0:
                case 1:
                    self.actionDataId = (short) ((self.pauseTimer >> 2) + (self.poseState == 0 ? 146 : 118));
                    self.pauseTimer = MenuHelper.wrapValue(false, self.pauseTimer, 0, 15, 1);
                    break advance;
                case 2:
                    self.actionDataId = (short) (self.pauseTimer + 140);
                    self.pauseTimer = MenuHelper.wrapValue(false, self.pauseTimer, 0, 5, 1);
                    break advance;
                case 30:
                    // Pose 30 counts up normally until tick 4 and then loops through 4 to 9 while
                    // the push goes on, showing frames 137, 138 and 139.
                    self.actionDataId = (short) (137 + (self.pauseTimer <= 3 ? 0 : self.pauseTimer <= 6 ? 1 : 2));
                    if (self.pauseTimer >= 4) {
                        self.pauseTimer = MenuHelper.wrapValue(false, self.pauseTimer, 4, 9, 1);
                        break advance;
                    }
                    break;
                default:
                    switch (self.poseState) {
                        case 3:
                            self.actionDataId = (short) (self.pauseTimer > 0 && self.pauseTimer < 4 ? 96 : 105);
                            break;
                        case 4:
                            self.actionDataId = (short) (self.pauseTimer == 0 ? 106 : self.pauseTimer <= 3 ? 107 : 97);
                            break;
                        case 5:
                            self.actionDataId = (short) (self.pauseTimer > 0 && self.pauseTimer < 4 ? 108 : 97);
                            break;
                        case 6:
                            self.actionDataId = (short) (self.pauseTimer == 0 ? 109 : self.pauseTimer <= 3 ? 110 : 111);
                            break;
                        case 7:
                            self.actionDataId = (short) (self.pauseTimer == 0 ? 111 : self.pauseTimer <= 3 ? 112 : 97);
                            break;
                        case 8:
                            self.actionDataId = (short) (self.pauseTimer != 0 && self.pauseTimer < 10 ? self.pauseTimer < 8 ? 113 : 114 : 105);
                            break;
                        case 9:
                            // Pose 9 frames: ticks 0 and 4 show 97, 1 to 3 show 95, 5 to 12 show
                            // 103, 13 to 15 show 108 and later ticks 105.
                            self.actionDataId = (short) (self.pauseTimer != 0 && self.pauseTimer != 4 ? self.pauseTimer < 4 ? 95 : self.pauseTimer < 13 ? 103 : self.pauseTimer < 16 ? 108 : 105 : 97);
                            break;
                        case 10:
                            switch (self.pauseTimer) {
                                case 5:
                                case 11:
                                    self.actionDataId = (short) 109;
                                    self.animFrame = 7;
                                    break;
                                case 6:
                                case 7:
                                case 12:
                                case 13:
                                    self.actionDataId = (short) 110;
                                    self.animFrame = 8;
                                    break;
                                case 8:
                                case 14:
                                    self.actionDataId = (short) 111;
                                    self.animFrame = 9;
                                    break;
                                case 9:
                                case 10:
                                case 15:
                                    self.actionDataId = (short) 112;
                                    self.animFrame = 10;
                                    break;
                                case 18:
                                    self.actionDataId = (short) 146;
                                    break;
                                default:
                                    self.actionDataId = (short) 105;
                                    break;
                            }
                            break;
                        case 11:
                        case 29:
                            self.actionDataId = (short) 104;
                            break;
                        case 12:
                            self.actionDataId = (short) 115;
                            break;
                        case 13:
                            self.actionDataId = (short) (self.pauseTimer < 5 ? 116 : self.pauseTimer < 20 ? 99 : 117);
                            break;
                        case 14:
                        case 21:
                            self.actionDataId = (short) (self.pauseTimer <= 3 ? 122 : 123);
                            break;
                        case 15:
                            self.actionDataId = (short) (self.pauseTimer > 4 && self.pauseTimer < 33 ? self.pauseTimer <= 10 ? 100 : 124 : 146);
                            break;
                        case 16:
                            self.actionDataId = (short) (self.pauseTimer == 3 ? 126 : self.pauseTimer < 3 ? 125 : 146);
                            break;
                        case 17:
                            self.actionDataId = (short) (self.pauseTimer == 0 ? 116 : self.pauseTimer <= 2 ? 101 : 127);
                            break;
                        case 18:
                            self.actionDataId = 128;
                            break;
                        case 19:
                            self.actionDataId = (short) (self.pauseTimer <= 3 ? 129 : self.pauseTimer < 8 ? 130 : self.pauseTimer < 12 ? 131 : 146);
                            break;
                        case 20:
                        case 22:
                            self.actionDataId = (short) (self.pauseTimer < 5 ? 125 : self.pauseTimer == 5 ? 132 : self.pauseTimer <= 7 ? 133 : 146);
                            break;
                        case 23:
                            self.actionDataId = (short) 102;
                            break;
                        case 24:
                            self.actionDataId = (short) (self.pauseTimer < 7 ? 102 : 146);
                            break;
                        case 25:
                            self.actionDataId = (short) (self.pauseTimer < 5 ? 134 : self.pauseTimer == 5 ? 135 : self.pauseTimer <= 10 ? 136 : 146);
                            break;
                        case 26:
                        case 27:
                            self.actionDataId = (short) 98;
                            break;
                        case 28:
                            // The spawn pose steps through the idle frames: tick 3 shows 146 + 2 =
                            // 148, and ticks 0 and 1 show 146.
                            self.actionDataId = (short) (146 + (self.pauseTimer > 1 ? self.pauseTimer - 1 : 0));
                            break;
                    }
                    break;
            }
            self.pauseTimer = (byte) (self.pauseTimer + 1);
        }
        updateFrame();
        super.updateAnimation();
        HeroSprite other = this;
        // Only while originY is 160 or less: the tile one row above the feet cell is computed,
        // with originX 100, originY 120, mapOffsetY 0 and mapWidth 30 giving 12 + 14 × 30 = 432.
        // An index outside tileData skips the check, and a blocking tile pushes the hero down 8
        // pixels.
        if (other.originY <= 160) {
            int column = other.originX >> 3;
            int row = (other.originY - GameScreen.mapOffsetY) >> 3;
            if (column + ((row - 1) * GameScreen.mapWidth) >= GameScreen.tileData.length || column + ((row - 1) * GameScreen.mapWidth) < 0) {
                return;
            }
            // Drop down one tile when the tile above the feet is solid
            if (GameScreen.isBlocking(column + ((row - 1) * GameScreen.mapWidth))) {
                other.originY = (short) (other.originY + 8);
                super.computeTileIndex();
            }
        }
    }

    protected final void drawBody(Graphics graphics) {
        HeroSprite self = this;
        // frame is pauseTimer − 1, which matches the tick that update saw before nextFrame counted
        // up. The drawn action depends on actionDataId, with pose checks for 97, 102 and 103.
        int frame = pauseTimer - 1;
        switch (self.actionDataId) {
            case 95:
                super.drawAction(true, frame == 1 ? (byte) 21 : (byte) 127, (byte) 127);
                break;
            case 96:
            case 101:
                super.drawAction(true, frame == 1 ? (byte) 21 : (byte) 22, (byte) 127);
                break;
            case 97:
                super.drawAction(true, self.poseState == 9 && frame == 4 ? (byte) 22 : (byte) 21, (byte) 127);
                break;
            case 98:
                if (frame < 2) {
                    super.drawAction(true, (byte) (frame + 21), (byte) 127);
                    break;
                } else {
                    super.updateAction((byte) 0);
                    break;
                }
            case 99:
            case 100:
            case 103:
                super.drawAction(true, (frame & 1) == 1 ? (byte) 21 : (byte) 22, self.actionDataId == 103 ? self.stuck ? (byte) 23 : (byte) 24 : (byte) 127);
                break;
            case 102:
                super.drawAction(true, self.poseState == 23 ? (byte) 21 : (byte) 22, (byte) 127);
                break;
            case 104:
                super.drawAction(true, (byte) (frame >= 2 ? 127 : frame + 21 + (self.flipped ? 2 : 0)), (byte) 127);
                break;
            case 115:
                // While dead, action 115 is drawn only on odd frames up to 9, so the body blinks
                // and then stays hidden.
                if (self.dead && ((frame & 1) == 0 || frame > 9)) {
                    break;
                } else {
                    super.updateAction((byte) 0);
                    break;
                }
            case 130:
                if (frame <= 4) {
                    super.updateAction((byte) 0);
                    break;
                }
                break;
            default:
                super.updateAction((byte) 0);
                break;
        }
        HeroSprite other = this;
        int step = pauseTimer - 1;
        switch (other.poseState) {
            case 4:
            case 6:
                return;
            case 5:
            case 7:
            case 8:
                return;
            case 9:
                // Only pose 9 draws extra here, on frames 2 and 3. Frame 2 uses the distance
                // measured by the kind 3 probe and frame 3 a fixed reach of 48. An end piece is
                // drawn at each end, and two lines are drawn one and two pixels above.
                switch (step) {
                    case 2:
                    case 3: {
                        // Draw the grappling line from the hero to its reach
                        int startX = other.originX - MenuHelper.clipBounds.getMinX();
                        byte reach = step == 2 ? other.distanceToTarget : (byte) 48;
                        int endX = startX + (other.facingRight ? (int) reach : -reach);
                        int lineY = other.originY - 29 - MenuHelper.clipBounds.getMinY() + 41;
                        imageClip.set(46, 0, -8, 12);
                        MenuHelper.drawClipped(SpriteRenderer.primarySheet.getImage(122), imageClip, startX, lineY, other.facingRight ? 40 : 36, other.facingRight ? 2 : 0);
                        imageClip.set(0, 0, 18, 12);
                        MenuHelper.drawClipped(SpriteRenderer.primarySheet.getImage(122), imageClip, endX, lineY, other.facingRight ? 36 : 40, other.facingRight ? 2 : 0);
                        lineY--;
                        MenuHelper.drawLine(8665882, startX, lineY, endX, lineY);
                        lineY--;
                        MenuHelper.drawLine(11359527, startX, lineY, endX, lineY);
                        return;
                    }
                    default:
                        return;
                }
            case 10:
                return;
            default:
                break;
        }
    }

    /**
     * Releases the animation frames through the superclass; it draws nothing.
     */
    protected final void finish() {
        super.releaseFrames();
    }

    /**
     * Draws the HUD, with anchor 20 as TOP | LEFT. shownHealth and health go to the bar
     * helpers with 100 as maximum and 150 as width, followed by the score.
     */
    public final void render(Graphics graphics) {
        // The alert flag set by the sixth landed strike changes MenuHelper.bounds before the HUD
        // is drawn.
        if (this.alert) {
            MenuHelper.bounds.set(281, 0, -41, 26);
        }
        graphics.drawImage(SpriteRenderer.secondarySheet.getImage(55), 0, 0, 20);
        imageClip.set(36, 0, 10, 12);
        drawBox(36, 13, 150, 5060140, 2359303);
        drawBar(36, 13, 150, 4458501);
        // The shownHealth bar switches between the two palette colours each time animStep changes
        // parity, so it flashes. The slider draws the current health over it.
        drawProgressBar(36, 13, this.shownHealth, 100, 150, (this.animStep & 1) == 1 ? Palette.deepRed : Palette.darkBrown);
        drawSlider(true, this.health, 100, 150, 36, 13);
        graphics.drawImage(SpriteRenderer.secondarySheet.getImage(56), 45, 0, 20);
        MenuHelper.drawNumber(SpriteRenderer.secondarySheet.getImage(57), this.score, 8, 11, 239, 1, 24, 6);
        switch (GameController.previousScene) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // In scenes 11 to 15, actor 7's effects are drawn only once clipBounds.posX
                // reaches sectionWidth × 4.
                if (MenuHelper.clipBounds.posX >= ScreenLayout.sectionWidth << 2) {
                    GameScreen.npcs[7].drawEffects(graphics);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
