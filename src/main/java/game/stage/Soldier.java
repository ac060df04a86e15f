/*
 * Runs one enemy soldier on the stage: how it enters, a per-tick pose machine, drawing, its
 * attacks on GameScreen.player and the player's hits on it. actionState selects the kind of
 * soldier. States 10 to 17 and 19 form a group with a shared static energy meter, a three-segment
 * health bar and item scattering on death, while 100 to 106 are short walk-in variants. enter,
 * enterAttack or spawnGroup must activate a soldier first, since paint and updateFrames return at
 * once while active is false. Each update runs updateBehavior, updateAction and updateFrameOffsets
 * in that order, and moveToTarget and tickState carry damage between soldier and player.
 */
package game.stage;

import app.game.GameCanvas;
import app.game.SpriteRenderer;
import javax.microedition.lcdui.Graphics;

/**
 * originX, originY, anchorOffsetY, poseState, pauseTimer, health and the frames array are
 * inherited through Actor. This class decides how they change each tick and which frame id,
 * actionDataId, is shown.
 */
public final class Soldier extends Actor {



	/**
	 * A new soldier is inactive, so nothing is drawn or run for it until enter, enterAttack or
	 * spawnGroup activates it.
	 */
	public Soldier() {
		this.active = false;
	}

	/**
	 * Lane counter shared by all soldiers. enter gives its value to a soldier arriving from spawn,
	 * then advances it through MenuHelper.wrapValue with bounds 0 and 6, so consecutive spawns get
	 * consecutive lanes.
	 */
	protected static byte rowCount;

	/**
	 * X before this tick's moves, used by limitMove in states 14 to 19.
	 */
	private short savedX;

	/**
	 * Ticks spent in the walking pose; setPose resets it to 0 on entering pose 1. Even values gate
	 * moveStep, so walkers step every second tick, and a count above 32 sends the soldier back to
	 * pose 5.
	 */
	private byte stepCounter;

	/**
	 * Together with maxX, the X span over which a dying soldier of state 10 or 14 to 19 scatters
	 * its items. Both are recomputed at the end of pose 4 before use.
	 */
	private int minX = 0;

	private int maxX = 0;

	/**
	 * Direction handed to moveStep. The choices in updateBehavior use 2 toward smaller X and 3
	 * toward larger X, in line with facing (facingRight gives 3), and 0 and 1 to change rows, 0
	 * when the soldier's tileIndex is the larger.
	 */
	private byte moveMode;

	/**
	 * Set once the soldier has engaged; only enter and enterAttack clear it. Until it is set,
	 * group soldiers return from update right after the check, and drawBars draws no bars.
	 */
	boolean reachedTarget;

	/**
	 * Direction of the pose 7 knockback, read every tick by updateBehavior; setPose sets it from
	 * the player's pose when pose 7 or 10 starts.
	 */
	private boolean turnRight;

	/**
	 * Index into GameScreen.npcs and the lane passed to effects. It is 7 for soldiers from
	 * enterAttack, and above 7 the soldier respawns.
	 */
	private byte lane;

	/**
	 * canPlaceAttack shifts currentActionId into prevTestId and stores the frame id it is testing,
	 * so the two hold the last two frames probed.
	 */
	private int prevTestId;
	private int currentActionId;
	/**
	 * Shared by every Soldier. enterAttack sets it to energyCost() << 2, which is 4 for the group;
	 * update adds 1 per tick while it is at most 4, and entering pose 5 zeroes it. An attack pose
	 * is picked only when energy exceeds 4, so after pose 5 starts the group needs five ticks of
	 * refill before the next attack.
	 */
	private static byte energy;
	/**
	 * Shared index of the live health segment, 3 down to 1. enterAttack sets 3, applyHit lowers it
	 * one step when health reaches the next segment, and drawBars highlights row energyLevel - 1.
	 */
	private static byte energyLevel;
	public boolean active;
	/**
	 * True for soldiers entered by enter with fromSpawn false. Once GameScreen.flipped is set and
	 * npcs[7] has no health, such soldiers leave through pose 16 from pose 5 and canAct refuses
	 * their hits.
	 */
	public boolean attacking;
	/**
	 * Ticks an inactive soldier above lane 7 has waited; update re-enters it once the count passes
	 * 32, and the end of pose 4 resets it.
	 */
	private byte waitCounter;
	/**
	 * Pose and timer saved by setPose when pose 12 starts; updateFrames draws with them for the
	 * length of the pause.
	 */
	private byte prevRole;
	private int prevAction;

	// Bullet kinds spawned on death: first entry is the count, the rest are the kinds.
	private static final byte[] idleFrames = {5, 21, 17, 15, 18, 14};
	/**
	 * Each item list here starts with its length: 6 kinds follow in this one and 7 in each of the
	 * next two. updateBehavior spawns every listed kind at a random X in the soldier's span when
	 * pose 4 ends, state 11 using this list, state 12 the next and state 13 the one after.
	 */
	private static final byte[] walkFrames = {6, 18, 21, 17, 17, 15, 21};
	private static final byte[] strikeFrames = {7, 18, 14, 17, 16, 21, 21, 21};
	private static final byte[] attackFrames = {7, 18, 19, 17, 16, 21, 6, 6};
	private static final byte[] spareWeights = {4, 7, 9, 6, 7, 9, 9, 3, 9, 9, 9, 9, 10};
	// Percent weights for the dropped item kinds (kind = index + 14).
	private static final byte[] soldierSpawns = {11, 10, 8, 6, 5, 3, 7, 10, 40};

	/**
	 * Activates the soldier at (spawnX, spawnY) for the actionState already set, usually through
	 * setState. It refills health from initEnergy, resets the timer and anchor offset, recomputes
	 * tileIndex from the position, assigns the lane, loads the state's frames and start pose, and
	 * finally runs one behavior, action and offset pass so the first frame and its offsets are
	 * ready before the first update.
	 */
	protected final void enter(boolean fromSpawn, int spawnX, int spawnY, int rowVal) {
		this.health = this.initEnergy();
		this.pauseTimer = 0;
		this.active = true;

		this.originX = (short) spawnX;
		this.originY = (short) spawnY;
		this.anchorOffsetY = 0;
		super.computeTileIndex();

		this.lane = (byte) (fromSpawn ? rowCount : rowVal);
		// rowCount advances for every spawned soldier, and for any entry at all while
		// previousScene is 11.
		if (fromSpawn || GameController.previousScene == 11) {
			rowCount = (byte) MenuHelper.wrapValue(false, rowCount, 0, 6, 1);
		}
		// Soldiers placed directly, not from spawn, are marked attacking, which ties their fate to
		// npcs[7] in pose 5 and canAct.
		this.attacking = !fromSpawn;

		this.reachedTarget = false;
		switch (this.actionState) {
			case 2:
			case 100:
				super.initFrames((byte) 13, 223, true, (byte) 21, (byte) 23);
				// States 2 and 100 start climbing in pose 0 on frame 224 when tileIndex is past
				// mapRows, and tileIndex is then clamped to mapRows; otherwise they start walking
				// in pose 1 on frame 229.
				this.setPose(tileIndex > GameScreen.mapRows ? (byte) 0 : (byte) 1);
				this.actionDataId = (short) (tileIndex > GameScreen.mapRows ? 224 : 229);
				if (tileIndex > GameScreen.mapRows)
					tileIndex = (byte) GameScreen.mapRows;
				break;
			case 3:
			case 101:
				super.initFrames((byte) 11, 236, false, (byte) 24, (byte) 25);
				this.setPose((byte) 1);
				this.actionDataId = 240;
				break;
			case 7:
				super.initFrames((byte) 10, 33, false, (byte) -1, (byte) -1);
				this.setPose((byte) 0);
				this.actionDataId = 39;
				break;
			case 8:
			case 104:
				super.initFrames((byte) 12, 56, false, (byte) -1, (byte) -1);
				this.setPose((byte) 0);
				this.actionDataId = 56;
				break;
			case 9:
				super.initFrames((byte) 14, 209, false, (byte) -1, (byte) -1);
				this.setPose((byte) 0);
				this.actionDataId = 210;
				break;
			case 20:
			case 106:
				super.initFrames((byte) 9, 250, false, (byte) -1, (byte) -1);
				this.setPose((byte) 0);
				this.actionDataId = 255;
				break;
			default:
				break;
		}
		// This pass mirrors one update tick, so pauseTimer has already advanced and speed and
		// direction match the chosen start frame.
		this.updateBehavior();
		this.updateAction();
		this.updateFrameOffsets();
	}

	/**
	 * Stores kind and facing only; enter or enterAttack must follow, since they read actionState
	 * to choose health, frames and start pose.
	 */
	protected final void setState(byte type, boolean facing) {
		this.actionState = type;
		this.facingRight = facing;
	}

	/**
	 * State 11 enters through enterAttack and starts with moveMode 2; every other type goes
	 * through enter with fromSpawn false, so it is marked attacking and keeps row as its lane.
	 * Either way the soldier faces left and is then forced into pose 5 on frame actionId, which
	 * also zeroes the shared energy for the group.
	 */
	protected final void spawnGroup(byte type, boolean facing, int x, int y, byte variant, int actionId, int row) {
		switch (type) {
			case 11:
				this.enterAttack(type, x, y);
				this.moveMode = 2;
				break;
			default:
				this.setState(type, false);
				this.enter(false, x, y, row);
				break;
		}
		this.startAction((byte) 5, actionId);
	}

	/**
	 * setPose runs first so its side effects happen, then actionDataId is overwritten and speed
	 * and direction are recomputed for that frame.
	 */
	protected final void startAction(byte pose, int actionId) {
		this.setPose(pose);
		this.actionDataId = (short) actionId;
		this.updateFrameOffsets();
	}

	/**
	 * Entry for the group: like enter, but facing left on lane 7, not attacking, with the shared
	 * energy set to energyCost() << 2 and energyLevel reset to 3. Only updateFrameOffsets runs
	 * here, not updateBehavior or updateAction. Pose 16 of state 11 calls it again to re-enter the
	 * soldier at (2464, 132).
	 */
	protected final void enterAttack(byte type, int x, int y) {
		this.attacking = false;
		this.actionState = type;
		this.facingRight = false;
		this.health = this.initEnergy();
		this.pauseTimer = 0;
		this.active = true;
		this.originX = (short) x;
		this.originY = (short) y;
		this.anchorOffsetY = 0;
		super.computeTileIndex();
		this.lane = 7;

		this.reachedTarget = false;
		// energy starts exactly at the attack threshold of 4, so the first update that passes the
		// reachedTarget check lifts it to 5 and arms an attack.
		energy = (byte) (energyCost() << 2);
		energyLevel = 3;
		this.animStep = -1;

		switch (this.actionState) {
			case 14:
				super.initFrames((byte) 23, 68, false, (byte) -1, (byte) -1);
				this.setPose((byte) 5);
				this.actionDataId = 78;
				break;
			case 15:
				super.initFrames((byte) 12, 259, false, (byte) -1, (byte) -1);
				this.setPose((byte) 5);
				this.actionDataId = 265;
				break;
			case 16:
				super.initFrames((byte) 40, 9, false, (byte) -1, (byte) -1);
				this.setPose((byte) 5);
				this.actionDataId = 30;
				break;
			case 17:
				super.initFrames((byte) 23, 188, false, (byte) -1, (byte) -1);
				this.setPose((byte) 5);
				this.actionDataId = 202;
				break;
			case 19:
				super.initFrames((byte) 13, 43, false, (byte) -1, (byte) -1);
				this.setPose((byte) 5);
				this.actionDataId = 50;
				break;
			default:
				break;
		}
		this.updateFrameOffsets();
	}

	/**
	 * Draws one image from SpriteRenderer.secondarySheet under the soldier: image 58 or 59, plus 1
	 * on the state's standing frame. Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, and the
	 * image is placed 41 px below originY, shifted by the clipBounds origin into screen
	 * coordinates.
	 */
	public final void paint(Graphics g) {
		if (!this.active)
			return;
		boolean largeShadow = true;
		switch (this.actionState) {
			case 2:
			case 4:
			case 5:
			case 8:
			case 100:
			case 104:
				// For these states nothing is drawn at all while the soldier is in pose 0.
				if (this.poseState == 0)
					return;
				break;
			case 10:
			case 14:
			case 17:
			case 19:
				largeShadow = false;
				break;
			default:
				break;
		}
		// Example: state 14 sets largeShadow false, so the base is 59, and on frame 76 standing is
		// true, giving image 60.
		int baseImage = largeShadow ? 58 : 59;
		int shiftX = 0;
		boolean standing = false;
		switch (this.actionState) {
			case 2:
			case 100:
				shiftX = 2;
				standing = this.actionDataId == 223;
				break;
			case 3:
			case 101:
				shiftX = 6;
				standing = this.actionDataId == 236;
				break;
			case 7:
				standing = this.actionDataId == 36;
				break;
			case 8:
			case 104:
				shiftX = 0;
				standing = this.actionDataId == 60;
				break;
			case 9:
				shiftX = 0;
				standing = this.actionDataId == 213;
				break;
			case 14:
				standing = this.actionDataId == 76;
				break;
			case 16:
				shiftX = 5;
				standing = this.actionDataId == 10;
				break;
			case 20:
			case 106:
				shiftX = 0;
				break;
			default:
				break;
		}

		// shiftX values are given for a left-facing soldier and mirrored for a right-facing one,
		// e.g. state 3 draws 6 px right of originX when facing left and 6 px left when facing
		// right.
		if (this.facingRight)
			shiftX = -shiftX;

		// The 108 by 28 box is centred on (originX + shiftX, originY); when it misses clipBounds
		// the draw is skipped.
		MenuHelper.bounds.set(this.originX + shiftX - 54, this.originY - 14, 108, 28);
		if (!MenuHelper.bounds.intersects(MenuHelper.clipBounds)) {
			return;
		}
		int image = baseImage + (standing ? 1 : 0);

		// Only state 16 in pose 13 shifts the image by the current speed, by 54 - speed against
		// the facing: speed 54 leaves it in place and speed 38 moves it 16 px.
		switch (this.actionState) {
			case 16:
				switch (this.poseState) {
					case 13:
						g.drawImage(SpriteRenderer.secondarySheet.getImage(image),
								this.originX + shiftX - MenuHelper.clipBounds.getMinX()
										+ (this.facingRight ? this.speed - 54 : 54 - this.speed),
								this.originY - MenuHelper.clipBounds.getMinY() + 41, 3);
						return;
					default:
						g.drawImage(SpriteRenderer.secondarySheet.getImage(image), this.originX + shiftX - MenuHelper.clipBounds.getMinX(),
								this.originY - MenuHelper.clipBounds.getMinY() + 41, 3);
						return;
				}
			default:
				g.drawImage(SpriteRenderer.secondarySheet.getImage(image), this.originX + shiftX - MenuHelper.clipBounds.getMinX(),
						this.originY - MenuHelper.clipBounds.getMinY() + 41, 3);
				return;
		}
	}

	/**
	 * Calls Actor.setPose, applies per-pose side effects, then may roll an item drop. The labelled
	 * blocks set the flags: poses 0 and 4 only set isGrounded, poses 6, 10 and 11 set it and clear
	 * isFalling, and every other pose leaves through done with its own settings. canAttackIndex,
	 * canAttackBlock and inMeleeRange all refuse a soldier whose isGrounded is true.
	 */
	protected final void setPose(byte pose) {
		// Pose 12 is a pause: the pose and timer in effect before it are kept in prevRole and
		// prevAction, so updateFrames can keep showing that frame.
		if (pose == 12) {
			this.prevRole = this.poseState;
			this.prevAction = this.pauseTimer;
		}
		super.setPose(pose);
		done: {
			grounded: {
				switch (this.poseState) {
					case 0:
					case 4:
						break grounded;
					// Pose 1 picks moveMode. Variants 100, 102 and 104 go along their facing; 101,
					// 103 and 106 turn left and take mode 2 while originX is beyond 240, else mode
					// 0. Other states outside their walk limits head back in, and until
					// reachedTarget they take a random mode from randomInRange(0, 3).
					case 1:
						switch (this.actionState) {
							case 100:
							case 102:
							case 104:
								this.moveMode = this.facingRight ? (byte) 3 : (byte) 2;
								break;
							case 101:
							case 103:
							case 106:
								this.facingRight = false;
								this.moveMode = this.originX > 240 ? (byte) 2 : (byte) 0;
								break;
							default:
								if (this.isInWalkZone()) {
									this.moveMode = this.facingRight ? (byte) 3 : (byte) 2;
									break;
								}
								if (!this.reachedTarget) {
									this.moveMode = (byte) MenuHelper.randomInRange(0, 3);
								}
								break;
						}
						// stepCounter restarts for the new walk, and clearing isGrounded makes the
						// walking soldier hittable.
						this.stepCounter = 0;
						this.isGrounded = false;
						break done;
					// Pose 3 sets isFalling, which updateFrameOffsets reads for frames 225 and
					// 237. For most player poses it is true when the two facings differ; for poses
					// 13, 15, 17 and 18 it is true when the soldier faces the player, e.g. a
					// soldier at x 200 facing left with the player at x 150 gives true.
					case 3:
						switch (GameScreen.player.poseState) {
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 10:
							case 14:
								this.isFalling = this.facingRight ^ GameScreen.player.facingRight;
								break;
							case 9:
								switch (GameScreen.player.pauseTimer) {
									case 8:
									case 12:
										this.isFalling = !(this.facingRight ^ GameScreen.player.facingRight);
										break;
									default:
										this.isFalling = this.facingRight ^ GameScreen.player.facingRight;
										break;
								}
								break;
							case 13:
							case 15:
							case 17:
							case 18:
								this.isFalling = this.originX == GameScreen.player.originX ? false
										: this.facingRight ^ (this.originX > GameScreen.player.originX);
								break;
							case 21:
								this.isFalling = !this.facingRight;
								break;
							case 22:
								this.isFalling = false;
								break;
							default:
								break;
						}
						break done;
					// Pose 5 is the idle hub. Group soldiers empty the shared energy here, so
					// update must refill it before the next attack. A state 11 soldier at 30
					// health or less returns before isGrounded is cleared and before the drop
					// roll.
					case 5:
						switch (this.actionState) {
							case 10:
							case 11:
							case 12:
							case 13:
							case 14:
							case 15:
							case 16:
							case 17:
							case 19:
								energy = 0;
								if (this.actionState == 11 && this.health <= 30)
									return;
								break;
							default:
								break;
						}
						this.isGrounded = false;
						break done;
					case 6:
					case 11:
						break;
					// Pose 7 is a knockback: turnRight follows the player's pose, group soldiers
					// switch straight to pose 10 by writing poseState without another setPose
					// call, and any other soldier loses all its health.
					case 7:
						this.isGrounded = true;
						switch (GameScreen.player.poseState) {
							case 8:
							case 9:
							case 10:
							case 24:
								this.turnRight = GameScreen.player.facingRight;
								break;
							case 13:
								this.turnRight = this.originX == GameScreen.player.originX ? !this.facingRight
										: this.originX > GameScreen.player.originX;
								break;
							default:
								break;
						}
						switch (this.actionState) {
							case 10:
							case 11:
							case 12:
							case 13:
							case 14:
							case 15:
							case 16:
							case 17:
							case 19:
								this.poseState = 10;
								break;
							default:
								this.health = 0;
								break;
						}
						break done;
					// Pose 8 puts the soldier on the player's row, copying originY and tileIndex
					// when they differ.
					case 8:
						this.isFalling = true;
						if (this.originY != GameScreen.player.originY) {
							this.originY = GameScreen.player.originY;
							this.tileIndex = GameScreen.player.tileIndex;
						}
						break done;
					// Pose 10 sets turnRight from the player's pose. Player pose 16 compares
					// against the effect at player.lockedTarget, and an equal X takes the opposite
					// of the current facing.
					case 10:
						switch (GameScreen.player.poseState) {
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 10:
							case 14:
							case 23:
								this.turnRight = GameScreen.player.facingRight;
								break;
							case 9:
								this.turnRight = GameScreen.player.facingRight ^ (GameScreen.player.facingRight
										? this.originX < GameScreen.player.originX
										: this.originX > GameScreen.player.originX);
								break;
							case 13:
							case 15:
							case 17:
							case 18:
							case 22:
							case 28:
								this.turnRight = this.originX == GameScreen.player.originX ? !this.facingRight
										: this.originX > GameScreen.player.originX;
								break;
							case 16:
								this.turnRight = this.originX == GameScreen.effects[GameScreen.player.lockedTarget].originX
										? !this.facingRight
										: this.originX > GameScreen.effects[GameScreen.player.lockedTarget].originX;
								break;
							case 21:
								this.turnRight = true;
								break;
							default:
								break;
						}
						break;
					// Pose 16 turns state 11 to face right and every other state to face left with
					// moveMode 2; when the facing changes, originX moves by getCenterShift() << 3
					// in the new direction.
					case 16:
						this.isGrounded = true;
						switch (this.actionState) {
							case 11:
								if (!this.facingRight) {
									this.facingRight = true;
									this.originX += super.getCenterShift() << 3;
								}
								break;
							default:
								if (this.facingRight) {
									this.facingRight = false;
									this.originX -= super.getCenterShift() << 3;
								}
								this.moveMode = 2;
								break;
						}
						break done;
					default:
						break done;
				}
				this.isFalling = false;
			}
			this.isGrounded = true;
		}
		// Drops happen only while GameScreen.bossFlag is clear and this soldier has no health.
		// States 10 to 15, 19 and 100 to 106 never drop. For the rest, only poses 6, 7, 10 and 11
		// roll.
		if (!GameScreen.bossFlag && this.health <= 0) {
			switch (this.actionState) {
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 19:
				case 100:
				case 101:
				case 102:
				case 103:
				case 104:
				case 106:
					return;
				default:
					switch (this.poseState) {
						case 6:
						case 7:
						case 10:
						case 11: {
							int dropChance;
							switch (this.actionState) {
								case 1:
									dropChance = 14;
									break;
								case 2:
									dropChance = 12;
									break;
								case 3:
									dropChance = 10;
									break;
								default:
									dropChance = 0;
									break;
							}
							// dropChance is 14, 12 or 10 for states 1 to 3 and 0 for the rest,
							// checked with rollWithin against 1000, or against 10 when
							// GameCanvas.engine.boughtItem5 is set. A successful roll sets
							// GameScreen.bossFlag, which closes this check for every later death
							// while it stays set.
							if (MenuHelper.rollWithin(dropChance, GameCanvas.engine.boughtItem5 ? 10 : 1000)) {
								GameScreen.bossFlag = true;
								Unit drop = GameScreen.items[Unit.spawnSlot];
								byte kind = 0;
								int remaining = 100;
								// The kind comes from soldierSpawns by sequential rolls: entry i
								// is tried with rollWithin(weight, remaining), and remaining drops
								// by each failed weight. The weights add up to 100, so the last
								// entry is tried as rollWithin(40, 40). The first success gives
								// kind index + 14, and kind 22 is used if no roll succeeds.
								for (int index = 0; index < soldierSpawns.length; ++index) {
									if (MenuHelper.rollWithin(soldierSpawns[index], remaining)) {
										kind = (byte) (index + 14);
										break;
									}
									remaining -= soldierSpawns[index];
								}

								if (kind <= 0) {
									kind = 22;
								}

								drop.spawn(kind, this.originX, this.originY, false);
							}
							break;
						}
						default:
							break;
					}
					return;
			}
		}
	}

	/**
	 * Returns 1 for the group and 2 for every other state. Callers use it as a shift: energyCost()
	 * << 2 is the energy threshold (4 or 8) and chance(1 << energyCost()) is chance(2) or
	 * chance(4).
	 */
	private int energyCost() {
		switch (this.actionState) {
			default:
				return 2;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
				return 1;
		}
	}

	/**
	 * Turns the soldier around when it faces away from the player: with the player to the right
	 * and facingRight false, the XOR is true. The turn happens only when chance(1 << energyCost())
	 * passes, and originX moves by getCenterShift() << 3 toward the new facing. Returns whether it
	 * turned; at equal X it never turns.
	 */
	private boolean tryRetreat(boolean unused) {
		if (this.originX != GameScreen.player.originX) {
			if (this.facingRight ^ this.originX < GameScreen.player.originX) {
				if (MenuHelper.chance(1 << this.energyCost())) {
					this.facingRight = !this.facingRight;
					this.originX = (short) (this.originX
							+ (this.facingRight ? super.getCenterShift() << 3 : -(super.getCenterShift() << 3)));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Horizontal reach in pixels used by canStrike, canHitTarget and canAct, chosen by state, pose
	 * and pauseTimer. forward asks for the reach toward the facing side, and only states 12 and 16
	 * return different values for it. States not listed return 0, so their distance test passes
	 * only at exactly the player's X.
	 */
	private int attackRange(boolean forward) {
		switch (this.actionState) {
			case 1:
			case 20:
				return 32;
			case 2:
			case 8:
				return 40;
			case 3:
			case 4:
				return 48;
			case 5:
				// State 5 in pose 2 grows its reach with the timer: 8 + 20 * (pauseTimer - 5)
				// gives 28 at 6, 48 at 7 and 68 at 8.
				if (this.poseState == 2 && MenuHelper.isInRange(this.pauseTimer, 6, 8))
					return 8 + 20 * (this.pauseTimer - 5);
				return 88;
			case 7:
			case 9:
				return 40;
			case 11:
				switch (this.poseState) {
					case 13:
						return 80;
					case 14:
						switch (this.pauseTimer) {
							case 3:
								return 48;
							case 4:
							case 7:
								return 72;
							case 5:
							case 6:
								return 96;
							default:
								return 88;
						}
					case 15:
						switch (this.pauseTimer) {
							case 3:
							case 4:
							case 5:
							case 6:
							case 10:
								return 56;
							case 7:
								return 80;
							case 8:
								return 104;
							case 9:
								return 120;
							default:
								return 88;
						}
					default:
						return 88;
				}
			case 12:
				switch (this.poseState) {
					case 13:
						switch (this.pauseTimer % 4) {
							case 0:
								return forward ? 56 : 48;
							case 2:
								return forward ? 48 : 56;
							default:
								return 40;
						}
					case 14:
						return forward ? 40 : 32;
					case 15:
						switch (this.pauseTimer) {
							case 8:
							case 9:
							case 10:
								return 64;
							case 11:
								return 96;
							case 12:
								return 120;
							case 13:
								return 144;
							case 14:
								return 168;
							case 15:
								return 240;
							default:
								return 32;
						}
					default:
						return 88;
				}
			case 13:
				switch (this.poseState) {
					case 13:
						switch (this.pauseTimer) {
							case 5:
							case 12:
								return 128;
							case 6:
							case 8:
							case 13:
							case 15:
							case 19:
								return 160;
							case 7:
							case 9:
							case 14:
							case 16:
							case 20:
								return 200;
							case 18:
								return 120;
							case 21:
							case 23:
								return 264;
							case 22:
								return 216;
							default:
								return 96;
						}
					case 15:
						return 104;
					default:
						return 96;
				}
			case 14:
				switch (this.poseState) {
					case 13:
						switch (this.pauseTimer) {
							case 7:
							case 8:
							case 9:
								return 56;
							default:
								return 88;
						}
					case 14:
						if (this.pauseTimer >= 9 && this.pauseTimer <= 19)
							return 80;
						return 88;
					case 15:
						switch (this.pauseTimer) {
							case 14:
							case 15:
							case 16:
							case 17:
							case 20:
							case 21:
							case 22:
							case 23:
								return 80;
							default:
								return 88;
						}
					default:
						return 88;
				}
			case 15:
				switch (this.poseState) {
					case 13:
					case 14:
						return 68;
					case 15:
						return 110;
					default:
						return 88;
				}
			case 16:
				switch (this.poseState) {
					case 15:
						return forward ? 100 : 40;
					default:
						return forward ? 88 : 30;
				}
			case 17:
				switch (this.poseState) {
					case 13:
						return 200;
					case 14:
						return 100;
					default:
						return 120;
				}
			case 19:
				switch (this.poseState) {
					case 15:
						return 110;
					default:
						return 88;
				}
			default:
				return 0;
		}
	}

	/**
	 * True when the player is on the side the soldier faces; an equal X counts as facing.
	 */
	private boolean isFacingTarget() {
		return this.originX == GameScreen.player.originX ? true
				: (this.originX < GameScreen.player.originX ? this.facingRight : !this.facingRight);
	}

	/**
	 * Returns true when originX is outside the range from getLeftLimit to getRightLimit, after
	 * turning the soldier toward the inside of that range, so callers can steer by facing alone:
	 * moveMode 3 when facingRight, 2 otherwise.
	 */
	private boolean isInWalkZone() {
		if (this.originX < this.getLeftLimit()) {
			this.facingRight = true;
		}

		if (this.originX > this.getRightLimit()) {
			this.facingRight = false;
		}

		return this.originX < this.getLeftLimit() || this.originX > this.getRightLimit();
	}

	/**
	 * Hit test for the frames of a group attack pose. Most cases want the soldier facing the
	 * player, tileIndex within one of the player's and distance within attackRange(true). Some
	 * frames skip the distance test: state 10 pose 15 away from timer 3, state 15 pose 13, and
	 * states 17 and 19 in poses 13 and 14. States outside the group return false.
	 */
	private boolean canStrike() {
		switch (this.actionState) {
			default:
				return false;
			case 10:
				switch (this.poseState) {
					default:
						return false;
					case 14:
						return this.isFacingTarget() && Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1
								&& Math.abs(this.originX - GameScreen.player.originX) <= this.attackRange(true);
					case 15:
						switch (this.pauseTimer) {
							default:
								return this.isFacingTarget()
										&& Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1;
							case 3:
								return this.isFacingTarget() && Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1
										&& Math.abs(this.originX - GameScreen.player.originX) <= this.attackRange(true);
						}
				}
			case 11:
				return this.isFacingTarget() && Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1
						&& Math.abs(this.originX - GameScreen.player.originX) <= this.attackRange(true);
			// State 12 widens the row tolerance in pose 15 as the attack goes on: 5 rows at timers
			// 8 to 10, then 8, 11, 14, 17 and 30 at timers 11 to 15. It does not require facing,
			// and its distance uses the forward reach only when it does face the player.
			case 12: {
				int laneReach = 1;
				if (this.poseState == 15) {
					switch (this.pauseTimer) {
						default:
							break;
						case 11:
							laneReach = 8;
							break;
						case 12:
							laneReach = 11;
							break;
						case 13:
							laneReach = 14;
							break;
						case 14:
							laneReach = 17;
							break;
						case 15:
							laneReach = 30;
							break;
						case 8:
						case 9:
						case 10:
							laneReach = 5;
							break;
					}
				}

				return Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= laneReach
						&& Math.abs(this.originX - GameScreen.player.originX) <= this.attackRange(this.isFacingTarget());
			}
			case 13:
				switch (this.poseState) {
					default:
						return false;
					case 15:
						return Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 3
								&& Math.abs(this.originX - GameScreen.player.originX) <= this.attackRange(true);
					case 13:
					case 14:
						return this.isFacingTarget() && Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1
								&& Math.abs(this.originX - GameScreen.player.originX) <= this.attackRange(true);
				}
			case 14:
				switch (this.poseState) {
					default:
						return false;
					case 15:
					case 14:
					case 13:
						return this.isFacingTarget() && Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1
								&& Math.abs(this.originX - GameScreen.player.originX) <= this.attackRange(true);
				}
			case 15:
				switch (this.poseState) {
					default:
						return false;
					case 14:
					case 15:
						return this.isFacingTarget() && Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1
								&& Math.abs(this.originX - GameScreen.player.originX) <= this.attackRange(true);
					case 13:
						return this.isFacingTarget() && Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1;
				}
			case 16:
				return this.isFacingTarget() && Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1
						&& Math.abs(this.originX - GameScreen.player.originX) <= this.attackRange(true);
			case 17:
			case 19:
				switch (this.poseState) {
					default:
						return false;
					case 14:
					case 13:
						return this.isFacingTarget() && Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1;
					case 15:
						return this.isFacingTarget() && Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1
								&& Math.abs(this.originX - GameScreen.player.originX) <= this.attackRange(true);
				}
		}
	}

	/**
	 * Test for starting an attack: player alive, on exactly the same tileIndex, faced by the
	 * soldier and within attackRange(true).
	 */
	private boolean canHitTarget() {
		return !GameScreen.player.dead && this.tileIndex == GameScreen.player.tileIndex
				&& Math.abs(this.originX - GameScreen.player.originX) <= this.attackRange(true) && this.isFacingTarget();
	}

	/**
	 * Runs the current pose for one tick before updateAction picks the frame and increments
	 * pauseTimer, so the timer seen here is the value from before this tick's increment. Most
	 * poses end with setPose(5) after a timer limit, and pose 5 sends the soldier walking in pose
	 * 1 or attacking in pose 2, or 13 to 15 for the group.
	 */
	private void updateBehavior() {
		switch (this.poseState) {
			case 0:
				switch (this.actionState) {
					// State 1 in pose 0 lunges 16 px and then 24 px toward its facing while the
					// anchor drops from 24 to 16 to 0, and goes idle once the timer passes 4.
					case 1:
						switch (this.pauseTimer) {
							case 0:
								this.anchorOffsetY = 24;
								this.originX += this.facingRight ? 16 : -16;
								break;
							case 1:
								this.anchorOffsetY = 16;
								this.originX += this.facingRight ? 24 : -24;
								break;
							case 2:
								this.anchorOffsetY = 0;
								this.isGrounded = false;
								break;
							default:
								if (this.pauseTimer > 4) {
									this.setPose((byte) 5);
								}
								break;
						}
						return;
					// States 2 and 100 climb: on every even timer above 0 the soldier moves up 8
					// px, lowering tileIndex when originY is then under the map's sprite height.
					// Once hasGroundLeft is true there, the timer jumps to 100, which makes
					// updateAction show frame 226, and when it passes 103 the soldier goes idle.
					case 2:
					case 100:
						if (this.pauseTimer < 100) {
							if (this.originY < GameScreen.tileMap.spriteData.height && this.hasGroundLeft()) {
								this.pauseTimer = 100;
								return;
							}

							if (this.pauseTimer > 0 && this.pauseTimer % 2 == 0) {
								this.originY -= 8;
								if (this.originY < GameScreen.tileMap.spriteData.height) {
									--this.tileIndex;
								}
							}
						} else if (this.pauseTimer > 103) {
							this.setPose((byte) 5);
						}
						break;
					case 4:
						if (this.pauseTimer > 17) {
							this.setPose((byte) 5);
						}
						break;
					case 5:
						if (this.pauseTimer > 6) {
							this.setPose((byte) 5);
						}
						break;
					case 7:
						if (this.pauseTimer > 7) {
							this.setPose((byte) 5);
						}
						break;
					case 8:
					case 104:
						if (this.pauseTimer > 5) {
							this.setPose((byte) 5);
						}
						break;
					case 9:
						if (this.pauseTimer > 5) {
							this.setPose((byte) 5);
						}
						break;
					case 20:
					case 106:
						if (this.pauseTimer > 5) {
							this.setPose((byte) 5);
						}
						break;
					default:
						break;
				}
				return;
			// Walking. Variants 100 and 104 leave the switch for the shared step at its end; the
			// other cases return from inside it.
			case 1:
				switch (this.actionState) {
					case 100:
					case 104:
						break;
					// Variant 103 first walks back inside its limits, then behaves like 101 and
					// 106.
					case 103:
						if (this.isInWalkZone()) {
							this.moveStep(this.moveMode);
							return;
						}
						// fall through
					case 101:
					case 106:
						// A step is taken on even counts. In moveMode 2 the soldier walks until
						// originX is 240 or less. In any other mode it steps at count 0, switches
						// to mode 1 at count 2, steps again and goes idle at count 4.
						if (this.stepCounter % 2 == 0) {
							this.moveStep(this.moveMode);
						}

						if (this.moveMode == 2) {
							if (this.originX <= 240) {
								this.setPose((byte) 5);
							}
							return;
						}
						switch (++this.stepCounter) {
							case 2:
								this.moveMode = 1;
								break;
							case 4:
								this.setPose((byte) 5);
								break;
							default:
								break;
						}
						return;
					case 102:
						if (this.isInWalkZone()) {
							this.moveStep(this.moveMode);
							return;
						}
						break;
					default:
						// Default walk. Checks run in this order: return inside the walk limits,
						// maybe turn to face the player through tryRetreat, attack when
						// canHitTarget holds, steer toward the player, then step or pick a new
						// direction.
						++this.stepCounter;
						if (this.isInWalkZone()) {
							this.moveMode = this.facingRight ? (byte) 3 : (byte) 2;
							this.moveStep(this.moveMode);
						} else if (!this.tryRetreat(false)) {
							if (this.canHitTarget()) {
								switch (this.actionState) {
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 19:
										// Group soldiers attack only with the shared energy above
										// 4: chance(3), or chance(20) for state 12, picks pose 15,
										// and otherwise chance(2) picks pose 13 over 14. Without
										// energy they keep walking; other states go to pose 2 at
										// once.
										if (energy > this.energyCost() << 2) {
											this.setPose(
													MenuHelper.chance(this.actionState == 12 ? 20 : 3)
															? (byte) 15
															: (MenuHelper.chance(2) ? (byte) 13 : (byte) 14));
											return;
										}
										break;
									default:
										this.setPose((byte) 2);
										return;
								}
							}

							// Every fourth count once engaged and facing the player: being too far
							// in X sets mode 2 or 3 toward the player, else being on another row
							// sets mode 0 or 1 toward the player's tileIndex.
							if (this.reachedTarget && this.stepCounter % 4 == 0 && this.isFacingTarget()) {
								if (Math.abs(this.originX - GameScreen.player.originX) > this.attackRange(true)) {
									this.moveMode = this.originX > GameScreen.player.originX ? (byte) 2 : (byte) 3;
								} else if (this.tileIndex != GameScreen.player.tileIndex) {
									this.moveMode = this.tileIndex > GameScreen.player.tileIndex ? (byte) 0 : (byte) 1;
								}
							}

							// blocked takes the result of the check that belongs to the current
							// mode: hasGroundRight for 0, hasGroundLeft for 1 and canStep for 2
							// and 3, with the facing flipped for mode 3.
							boolean blocked = false;
							switch (this.moveMode) {
								case 0:
									blocked = this.hasGroundRight();
									break;
								case 1:
									blocked = this.hasGroundLeft();
									break;
								case 2:
									blocked = this.canStep(this.facingRight);
									break;
								case 3:
									blocked = this.canStep(!this.facingRight);
									break;
								default:
									break;
							}

							// When the check is true, the first loop sets bit d of blockedMask for
							// each direction whose check is true and counts the others. The second
							// loop tries the open directions in order with chance(openCount--), so
							// the last open one gets chance(1). Example: with 0 and 2 blocked,
							// direction 1 is tried with chance(2) and direction 3 with chance(1).
							// No step is taken in a tick that picks a new direction.
							if (blocked) {
								// Pick a random direction among the ones that are not blocked.
								byte blockedMask = 0;
								boolean dirBlocked = false;
								int openCount = 4;
								for (int dir = 0; dir <= 3; ++dir) {
									switch (dir) {
										case 0:
											dirBlocked = this.hasGroundRight();
											break;
										case 1:
											dirBlocked = this.hasGroundLeft();
											break;
										case 2:
											dirBlocked = this.canStep(this.facingRight);
											break;
										case 3:
											dirBlocked = this.canStep(!this.facingRight);
											break;
										default:
											break;
									}

									if (dirBlocked) {
										blockedMask |= 1 << dir;
										--openCount;
									}
								}

								byte chosen = -1;
								for (byte dir = 0; dir <= 3; ++dir) {
									if ((blockedMask & 1 << dir) == 0 && MenuHelper.chance(openCount--)) {
										chosen = dir;
										break;
									}
								}

								this.moveMode = chosen;
							} else if (this.stepCounter % 2 == 0) {
								super.moveStep(this.moveMode);
							}

							// A walk lasts at most 32 counts before the soldier idles again,
							// whatever the checks above chose.
							if (this.stepCounter > 32) {
								this.setPose((byte) 5);
							}
						}
						return;
				}
				// Variants 100, 102 and 104 step on even counts and go idle as soon as
				// canStep(false) is true or after 32 counts.
				if (this.stepCounter % 2 == 0) {
					if (this.canStep(false)) {
						this.setPose((byte) 5);
					} else {
						this.moveStep(this.moveMode);
					}
				}

				if (++this.stepCounter > 32) {
					this.setPose((byte) 5);
				}
				return;
			// Pose 2 is the basic attack: moveToTarget lands the hit only when canAct allows,
			// which for most states means timer 6, and the pose lasts until the timer passes 9.
			case 2:
				this.canAct();
				this.moveToTarget();
				if (this.pauseTimer > 9) {
					this.setPose((byte) 5);
				}
				return;
			// Poses 3 and 9 push the soldier one step along the player's facing while within 48 px
			// and while canStep is false; pose 3 does so only while the player is in pose 10. Both
			// end after timer 2.
			case 3:
			case 9:
				if ((this.poseState != 3 || GameScreen.player.poseState == 10)
						&& Math.abs(this.originX - GameScreen.player.originX) <= 48
						&& !this.canStep(this.facingRight ^ GameScreen.player.facingRight)) {
					this.moveStep(GameScreen.player.facingRight ? (byte) 3 : (byte) 2);
				}

				if (this.pauseTimer > 2) {
					this.setPose((byte) 5);
				}
				return;
			// Pose 4 ends the soldier's life. At timer 8 the group releases five effect sprites of
			// kind 38 on its lane, while other soldiers vanish at once. After timer 13 a group
			// soldier also vanishes and scatters its items.
			case 4:
				if (this.pauseTimer == 8) {
					switch (this.actionState) {
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 19:
							for (byte index = 0; index < 5; ++index) {
								GameScreen.monsterEffectSprites[index].configure(false, (byte) 38, index, this.lane);
							}
							break;
						default:
							this.active = false;
							this.waitCounter = 0;
							break;
					}
				}

				if (this.pauseTimer > 13) {
					this.active = false;
					this.waitCounter = 0;
					switch (this.actionState) {
						case 10:
							this.minX = this.originX - ((this.facingRight ? this.getRightExtent() : this.getLeftExtent()) << 3);
							this.maxX = this.originX + ((this.facingRight ? this.getLeftExtent() : this.getRightExtent()) << 3);
							// Swaps minX and maxX with add and subtract and no temporary: for 50
							// and 20, minX becomes 70, maxX becomes 50, then minX becomes 20.
							if (this.minX > this.maxX) {
								this.minX += this.maxX;
								this.maxX = this.minX - this.maxX;
								this.minX -= this.maxX;
							}

							// For state 10 a span that crosses a camera limit becomes a 30 px span
							// inside it, e.g. minX below cameraMinX gives the span cameraMinX to
							// cameraMinX + 30.
							if (this.minX < cameraMinX || this.maxX > cameraMaxX) {
								if (this.minX < cameraMinX) {
									this.minX = cameraMinX;
									this.maxX = this.minX + 30;
								} else if (this.maxX > cameraMaxX) {
									this.maxX = cameraMaxX;
									this.minX = this.maxX - 30;
								}
							}

							// Entry 0 of idleFrames is the count, so entries 1 to 5 are each
							// spawned at a random X within the span, at the soldier's Y.
							for (int index = 1; index <= idleFrames[0]; ++index) {
								GameScreen.items[Unit.spawnSlot].spawn(idleFrames[index],
										MenuHelper.randomInRange(this.minX, this.maxX), this.originY, true);
							}
							break;
						case 11:
							for (int index = 1; index <= walkFrames[0]; ++index) {
								GameScreen.items[Unit.spawnSlot].spawn(walkFrames[index],
										MenuHelper.randomInRange(
												this.originX - ((this.facingRight ? this.getRightExtent() : this.getLeftExtent()) << 3),
												this.originX + ((this.facingRight ? this.getLeftExtent() : this.getRightExtent()) << 3)),
										this.originY, true);
							}
							break;
						case 12:
							for (int index = 1; index <= strikeFrames[0]; ++index) {
								GameScreen.items[Unit.spawnSlot].spawn(strikeFrames[index],
										MenuHelper.randomInRange(
												this.originX - ((this.facingRight ? this.getRightExtent() : this.getLeftExtent()) << 3),
												this.originX + ((this.facingRight ? this.getLeftExtent() : this.getRightExtent()) << 3)),
										this.originY, true);
							}
							break;
						case 13:
							for (int index = 1; index <= attackFrames[0]; ++index) {
								GameScreen.items[Unit.spawnSlot].spawn(attackFrames[index],
										MenuHelper.randomInRange(
												this.originX - ((this.facingRight ? this.getRightExtent() : this.getLeftExtent()) << 3),
												this.originX + ((this.facingRight ? this.getLeftExtent() : this.getRightExtent()) << 3)),
										this.originY, true);
							}
							break;
						case 14:
						case 15:
						case 16:
						case 17:
						case 19:
							this.minX = this.originX - ((this.facingRight ? this.getRightExtent() : this.getLeftExtent()) << 3);
							this.maxX = this.originX + ((this.facingRight ? this.getLeftExtent() : this.getRightExtent()) << 3);
							if (this.minX > this.maxX) {
								this.minX += this.maxX;
								this.maxX = this.minX - this.maxX;
								this.minX -= this.maxX;
							}

							// For states 14 to 19 the test is on originX against boundLeft and
							// boundRight: left of boundLeft the pair becomes boundLeft + 20 and
							// boundLeft + 40, right of boundRight it becomes boundRight - 10 and
							// boundRight - 30.
							if (this.originX < boundLeft || this.originX > boundRight) {
								if (this.originX < boundLeft) {
									this.minX = boundLeft + 20;
									this.maxX = this.minX + 20;
								} else if (this.originX > boundRight) {
									this.minX = boundRight - 10;
									this.maxX = this.minX - 20;
								}
							}

							for (int index = 1; index <= idleFrames[0]; ++index) {
								GameScreen.items[Unit.spawnSlot].spawn(idleFrames[index],
										MenuHelper.randomInRange(this.minX, this.maxX), this.originY, true);
							}
							break;
						default:
							break;
					}
					return;
				}
				return;
			// Pose 5 idle. Group states fall out of the switch to the attack check after it; every
			// other case returns from inside it.
			case 5:
				switch (this.actionState) {
					case 10:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 19:
						break;
					case 11:
						// A state 11 soldier left of x 1600 at 30 health or less turns to pose 16
						// and leaves.
						if (this.originX < 1600 && this.health <= 30) {
							this.setPose((byte) 16);
							return;
						}
						break;
					case 100:
					case 102:
					case 104:
						// Walk-in variants 100, 102 and 104 turn at timer 8 to face x 88, turning
						// when originX < 88 disagrees with the facing, and start walking after
						// timer 16.
						if (this.pauseTimer == 8) {
							if (this.originX < 88 ^ this.facingRight) {
								this.facingRight = !this.facingRight;
								this.originX += this.facingRight ? super.getCenterShift() << 3 : -(super.getCenterShift() << 3);
							}
							return;
						}
						if (this.pauseTimer > 16) {
							this.setPose((byte) 1);
						}
						return;
					case 101:
					case 103:
					case 106:
						if (this.pauseTimer > 16) {
							this.setPose((byte) 1);
						}
						return;
					default:
						// Attacking soldiers give up once the screen is flipped and npcs[7] has no
						// health, leaving through pose 16.
						if (this.attacking && GameScreen.flipped && GameScreen.npcs[7].health <= 0) {
							this.setPose((byte) 16);
							return;
						}

						if (this.canHitTarget()) {
							this.setPose((byte) 2);
							return;
						}

						if (this.pauseTimer > 16) {
							this.setPose((byte) 1);
						}
						return;
				}
				// Same attack pick as in the walk: canHitTarget with energy above 4 chooses pose
				// 15, 13 or 14. Otherwise a group soldier idles until timer 16, and may turn
				// toward the player every tick through tryRetreat.
				if (this.canHitTarget() && energy > this.energyCost() << 2) {
					this.setPose(MenuHelper.chance(this.actionState == 12 ? 20 : 3)
							? (byte) 15
							: (MenuHelper.chance(2) ? (byte) 13 : (byte) 14));
					return;
				}

				if (this.pauseTimer > 16) {
					this.setPose((byte) 1);
					return;
				}

				this.tryRetreat(false);
				return;
			// Pose 6: anchorOffsetY rises to 40 and 56 and falls back to 0. When the player is not
			// in pose 8 or 19 at timer 1, the timer jumps to 7 and updateAction lifts it to 8,
			// skipping the hold at 56. triggerSkill fires at timer 11; a soldier without health
			// goes to pose 4 at 20, and others idle at 21.
			case 6:
				switch (this.pauseTimer) {
					case 0:
						this.anchorOffsetY = 40;
						break;
					case 1:
						this.anchorOffsetY = 56;
						if (GameScreen.player.poseState != 8 && GameScreen.player.poseState != 19) {
							this.pauseTimer = 7;
						}
						break;
					case 9:
						this.anchorOffsetY = 48;
						break;
					case 10:
						this.anchorOffsetY = 32;
						break;
					case 11:
						this.triggerSkill();
						// fall through
					case 15:
					case 17:
						this.anchorOffsetY = 0;
						break;
					case 13:
						this.anchorOffsetY = 5;
						break;
					case 14:
						this.anchorOffsetY = 4;
						break;
					case 16:
						this.anchorOffsetY = 3;
						break;
					case 20:
						if (this.health <= 0) {
							this.setPose((byte) 4);
						}
						break;
					case 21:
						this.setPose((byte) 5);
						break;
					default:
						break;
				}
				return;
			// Pose 7 moves 40 px per tick along turnRight for timers 1 to 12, 480 px in all.
			// anchorOffsetY gains 24 - 4 * timer at timers 1 to 3, that is 20 + 16 + 12 = 48, and
			// loses the same 48 at timer 12, when a soldier without health also becomes inactive.
			case 7:
				if (this.pauseTimer > 0 && this.pauseTimer < 13) {
					this.originX += this.turnRight ? 40 : -40;
				}

				switch (this.pauseTimer) {
					case 1:
					case 2:
					case 3:
						this.anchorOffsetY += 24 - (this.pauseTimer << 2);
						break;
					case 12:
						this.anchorOffsetY -= 48;
						if (this.health <= 0) {
							this.active = false;
						}
						break;
					default:
						break;
				}
				return;
			// Pose 8: at timer 1 the soldier turns to face the player and stands 48 px in front of
			// it, at timer 2 it moves 16 px toward the player, and after timer 10 it idles.
			case 8:
				switch (this.pauseTimer) {
					case 1:
						this.facingRight = !GameScreen.player.facingRight;
						this.originX = (short) (GameScreen.player.originX + (this.facingRight ? -48 : 48));
						return;
					case 2:
						this.originX += this.facingRight ? 16 : -16;
						return;
					default:
						if (this.pauseTimer > 10) {
							this.setPose((byte) 5);
						}
						return;
				}
			// Pose 10: anchor offsets 6, 9 and 6 over the first timers, triggerSkill at 3, then 3,
			// 2 and 0; at timer 7 a soldier without health moves to pose 4, and others idle at
			// timer 10.
			case 10:
				switch (this.pauseTimer) {
					case 0:
					case 2:
						this.anchorOffsetY = 6;
						break;
					case 1:
						this.anchorOffsetY = 9;
						break;
					case 3:
						this.triggerSkill();
						break;
					case 4:
						this.anchorOffsetY = 3;
						break;
					case 5:
						this.anchorOffsetY = 2;
						break;
					case 6:
						this.anchorOffsetY = 0;
						break;
					case 7:
						if (this.health <= 0) {
							this.setPose((byte) 4);
						}
						break;
					case 10:
						this.setPose((byte) 5);
						break;
					default:
						break;
				}
				return;
			// Pose 11 fires triggerSkill on its first tick, then goes to pose 4 at timer 12
			// without health, or to pose 5 after timer 16.
			case 11:
				switch (this.pauseTimer) {
					case 0:
						this.triggerSkill();
						break;
					case 12:
						if (this.health <= 0) {
							this.setPose((byte) 4);
						}
						break;
					default:
						if (this.pauseTimer > 16) {
							this.setPose((byte) 5);
						}
						break;
				}
				return;
			// Pose 12 waits until the timer passes 142; updateAction advances it only while
			// player.finished is set.
			case 12:
				if (this.pauseTimer > 142) {
					this.setPose((byte) 5);
				}
				return;
			case 13:
				switch (this.actionState) {
					case 10:
						if (this.pauseTimer >= 6) {
							// At timer 6 six effects are released. The soldier then holds and
							// keeps hitting through them until every monsterEffectSprites entry is
							// inactive.
							if (this.pauseTimer == 6) {
								this.isGrounded = true;
								for (byte index = 0; index < 6; ++index) {
									GameScreen.monsterEffectSprites[index].configure(false, (byte) 33, index, this.lane);
								}
							}

							boolean anyActive = false;
							for (int index = 0; index < GameScreen.monsterEffectSprites.length; ++index) {
								if (GameScreen.monsterEffectSprites[index].active) {
									anyActive = true;
									break;
								}
							}

							if (anyActive) {
								this.moveToTarget();
								return;
							}

							this.setPose((byte) 5);
						}
						break;
					case 11:
						if (this.pauseTimer > 2) {
							if (this.pauseTimer == 3) {
								this.isGrounded = true;
							}

							// State 11 steps forward up to 3 times at timers 4 and 5, 2 at 6 and 1
							// at 7, stopping once canStep(false) is true: 9 steps at most. It hits
							// whenever canStrike allows and idles after timer 9.
							for (int steps = this.pauseTimer == 7 ? 1
									: this.pauseTimer == 6 ? 2 : MenuHelper.isInRange(this.pauseTimer, 4, 5) ? 3 : 0;
									steps > 0 && !super.canStep(false); --steps) {
								super.moveStep(this.facingRight ? (byte) 3 : (byte) 2);
							}

							if (this.canStrike()) {
								this.moveToTarget();
							}

							if (this.pauseTimer > 9) {
								this.setPose((byte) 5);
								return;
							}
						}
						break;
					// State 12 steps forward every tick while canStep(false) is false and may land
					// a hit every tick; it idles after timer 7.
					case 12:
						if (this.pauseTimer == 1) {
							this.isGrounded = true;
						}

						if (!super.canStep(false)) {
							super.moveStep(this.facingRight ? (byte) 3 : (byte) 2);
						}

						if (this.pauseTimer > 7) {
							this.setPose((byte) 5);
							return;
						}

						if (this.canStrike()) {
							this.moveToTarget();
							return;
						}
						break;
					case 13:
						if (this.pauseTimer > 2) {
							if (this.pauseTimer == 3) {
								this.isGrounded = true;
							}

							if (this.pauseTimer > 24) {
								this.setPose((byte) 5);
								return;
							}

							if (this.canStrike()) {
								this.moveToTarget();
							}
						}
						break;
					// State 14 lunges 30 px per tick at timers 6 to 8, 90 px before limitMove in
					// update limits it, with a hit check at each, and releases a kind -20 effect
					// at timer 6.
					case 14:
						if (this.pauseTimer == 6) {
							this.isGrounded = true;
						}

						if (this.pauseTimer > 12) {
							this.setPose((byte) 5);
							return;
						}

						switch (this.pauseTimer) {
							case 6:
							case 7:
							case 8:
								this.originX += this.facingRight ? 30 : -30;
								if (this.canStrike()) {
									this.moveToTarget();
								}
								break;
							default:
								break;
						}

						if (this.pauseTimer == 6) {
							GameScreen.monsterEffectSprites[0].configure(false, (byte) -20, Byte.MIN_VALUE, this.lane);
							return;
						}
						break;
					case 15:
						if (this.pauseTimer == 2) {
							this.isGrounded = true;
						}

						if (this.pauseTimer > 5) {
							this.setPose((byte) 5);
							return;
						}

						switch (this.pauseTimer) {
							case 2:
							case 3:
								if (this.canStrike()) {
									this.moveToTarget();
								}
								break;
							default:
								break;
						}
						return;
					case 16:
						if (this.pauseTimer == 8) {
							this.isGrounded = true;
						}

						if (this.pauseTimer > 19) {
							this.setPose((byte) 5);
							return;
						}

						if (this.pauseTimer > 10 && this.canStrike()) {
							this.moveToTarget();
							return;
						}
						break;
					case 17:
						if (this.pauseTimer >= 11) {
							this.isGrounded = true;
						} else {
							this.isGrounded = false;
						}

						if (this.pauseTimer > 20) {
							this.setPose((byte) 5);
							return;
						}

						if (this.pauseTimer > 16 && this.pauseTimer <= 20 && this.canStrike()) {
							this.moveToTarget();
							return;
						}
						break;
					case 19:
						if (this.pauseTimer == 11) {
							this.isGrounded = true;
						}

						if (this.pauseTimer == 14 && this.canStrike()) {
							this.moveToTarget();
						}

						if (this.pauseTimer > 18) {
							this.setPose((byte) 5);
							return;
						}
						break;
					default:
						break;
				}
				return;
			case 14:
				switch (this.actionState) {
					case 10:
						switch (this.pauseTimer) {
							// State 10: a hit at timer 3 jumps the timer to 5, which updateAction
							// lifts to 6, skipping the stepping timers 4 and 5. Timer 4 allows up
							// to 3 steps and timer 5 up to 2, each preceded by a hit check; timer
							// 8 hits or idles.
							case 3:
								this.isGrounded = true;
								if (this.canStrike()) {
									this.pauseTimer = 5;
									this.moveToTarget();
								}

								GameScreen.monsterEffectSprites[0].configure(false, (byte) -20, Byte.MIN_VALUE, this.lane);
								break;
							case 4:
							case 5:
								for (int attempt = 0; attempt < (this.pauseTimer == 4 ? 3 : 2); ++attempt) {
									if (this.canStrike()) {
										this.pauseTimer = 5;
										this.moveToTarget();
										return;
									}

									if (super.canStep(false)) {
										break;
									}

									super.moveStep(this.facingRight ? (byte) 3 : (byte) 2);
								}
								break;
							case 8:
								if (this.canStrike()) {
									this.moveToTarget();
									break;
								}

								this.setPose((byte) 5);
								break;
							case 15:
								this.setPose((byte) 5);
								return;
							default:
								return;
						}
						break;
					case 11:
						if (this.pauseTimer > 2) {
							if (this.pauseTimer == 3) {
								this.isGrounded = true;
								GameScreen.monsterEffectSprites[0].configure(false, (byte) 36, Byte.MIN_VALUE, this.lane);
							}

							if (MenuHelper.isInRange(this.pauseTimer, 3, 7) && this.canStrike()) {
								this.moveToTarget();
							}

							if (this.pauseTimer > 9) {
								this.setPose((byte) 5);
								return;
							}
						}
						break;
					case 12:
						if (this.pauseTimer == 2) {
							this.isGrounded = true;
							return;
						}

						if (this.pauseTimer > 2) {
							if (this.pauseTimer > 10) {
								this.setPose((byte) 5);
								return;
							}

							if (MenuHelper.isInRange(this.pauseTimer, 7, 9)) {
								// Steps forward pauseTimer - 5 times at timers 7 to 9, that is 2,
								// 3 and 4 steps, stopping once canStep(false) is true.
								for (int steps = this.pauseTimer - 5; steps > 0 && !super.canStep(false); --steps) {
									super.moveStep(this.facingRight ? (byte) 3 : (byte) 2);
								}
							}

							if (this.canStrike()) {
								this.moveToTarget();
								return;
							}
						}
						break;
					case 13:
						if (this.pauseTimer > 2) {
							if (this.pauseTimer == 3) {
								this.isGrounded = true;
							}

							if (MenuHelper.isInRange(this.pauseTimer, 4, 7)) {
								// Steps 8 - pauseTimer times at timers 4 to 7, that is 4, 3, 2 and
								// 1 steps, 10 at most.
								for (int steps = 8 - this.pauseTimer; steps > 0 && !super.canStep(false); --steps) {
									super.moveStep(this.facingRight ? (byte) 3 : (byte) 2);
								}
							}

							if (this.pauseTimer > 7) {
								this.setPose((byte) 5);
								return;
							}

							if (this.canStrike()) {
								this.moveToTarget();
							}
						}
						break;
					case 14:
						if (this.pauseTimer == 6) {
							this.isGrounded = true;
						}

						if (this.pauseTimer > 28) {
							this.setPose((byte) 5);
							return;
						}

						switch (this.pauseTimer) {
							case 8:
							case 10:
								// The screen flash is on only at timer 9 and off at 8 and 10; hits
								// are tested only at timers 21 and 27.
								MenuHelper.setScreenFlash(false, 0);
								break;
							case 9:
								MenuHelper.setScreenFlash(true, 16777215);
								break;
							case 21:
							case 27:
								if (this.canStrike()) {
									this.moveToTarget();
								}
								return;
							default:
								return;
						}
						break;
					case 15:
						if (this.pauseTimer > 32) {
							this.setPose((byte) 5);
							return;
						}

						if (this.pauseTimer == 17) {
							this.isGrounded = true;
						}

						if (this.pauseTimer >= 17 && this.pauseTimer <= 30 && this.canStrike()) {
							this.moveToTarget();
							return;
						}
						break;
					case 16:
						if (this.pauseTimer == 8) {
							this.isGrounded = true;
						}

						if (this.pauseTimer > 20) {
							this.setPose((byte) 5);
							return;
						}

						switch (this.pauseTimer) {
							case 14:
							case 15:
							case 16:
								if (this.canStrike()) {
									this.moveToTarget();
								}
								break;
							default:
								break;
						}
						return;
					case 17:
						if (this.pauseTimer > 15) {
							this.setPose((byte) 5);
							return;
						}

						if (this.pauseTimer == 15) {
							GameScreen.shake((byte) 2);
						}

						if (this.pauseTimer >= 11) {
							this.isGrounded = true;
						} else {
							this.isGrounded = false;
						}

						if (this.pauseTimer == 14 && this.canStrike()) {
							this.moveToTarget();
							return;
						}
						break;
					case 19:
						if (this.pauseTimer == 11) {
							this.isGrounded = true;
						}

						if (this.pauseTimer == 17 && this.canStrike()) {
							this.moveToTarget();
						}

						if (this.pauseTimer > 25) {
							GameScreen.monsterEffectSprites[0].releaseGraphic();
							this.setPose((byte) 5);
							return;
						}
						break;
					default:
						break;
				}
				return;
			// Pose 15, the third group attack pose, with its own timed hits, effects and return to
			// pose 5 per state.
			case 15:
				switch (this.actionState) {
					case 10:
						// State 10 launches a kind 34 effect at timer 3, then kinds -21 and 35 on
						// sprites 1 and 2 at timer 7, tests hits at 7 to 10 and idles at 13.
						switch (this.pauseTimer) {
							case 3:
								this.isGrounded = true;
								GameScreen.monsterEffectSprites[0].configure(false, (byte) 34, Byte.MIN_VALUE, this.lane);
								if (this.canStrike()) {
									this.moveToTarget();
								}
								return;
							case 7:
								GameScreen.monsterEffectSprites[1].configure(false, (byte) -21, Byte.MIN_VALUE, this.lane);
								GameScreen.monsterEffectSprites[2].configure(false, (byte) 35, Byte.MIN_VALUE, this.lane);
								break;
							case 8:
							case 9:
							case 10:
								break;
							case 13:
								this.setPose((byte) 5);
								return;
							default:
								return;
						}
						if (this.canStrike()) {
							this.moveToTarget();
						}
						return;
					case 11:
						if (this.pauseTimer > 2) {
							if (this.pauseTimer == 3) {
								this.isGrounded = true;
							}

							if (MenuHelper.isInRange(this.pauseTimer, 3, 10)) {
								if (this.canStrike()) {
									this.moveToTarget();
								}

								if (this.pauseTimer == 7) {
									GameScreen.monsterEffectSprites[0].configure(false, (byte) 37, Byte.MIN_VALUE, this.lane);
								}
							}

							if (this.pauseTimer > 12) {
								this.setPose((byte) 5);
								return;
							}
						}
						break;
					case 12:
						if (this.pauseTimer == 2) {
							this.isGrounded = true;
							return;
						}

						if (this.pauseTimer > 2) {
							if (this.pauseTimer > 15) {
								this.setPose((byte) 5);
								return;
							}

							if (this.pauseTimer == 8) {
								GameScreen.monsterEffectSprites[0].configure(false, (byte) 39, Byte.MIN_VALUE, this.lane);
							}

							if (this.canStrike()) {
								this.moveToTarget();
								return;
							}
						}
						break;
					case 13:
						if (this.pauseTimer > 2) {
							switch (this.pauseTimer) {
								case 3:
									this.isGrounded = true;
									break;
								case 7:
									// Sprites 0 and 1 get kind 41 at timer 7 and sprites 2 and 3
									// at timer 11.
									for (byte index = 0; index < 2; ++index) {
										GameScreen.monsterEffectSprites[index].configure(false, (byte) 41, index, this.lane);
									}
									break;
								case 11:
									for (byte index = 2; index < 4; ++index) {
										GameScreen.monsterEffectSprites[index].configure(false, (byte) 41, index, this.lane);
									}
									break;
								default:
									break;
							}

							if (this.pauseTimer > 21) {
								this.setPose((byte) 5);
								return;
							}

							if (MenuHelper.isInRange(this.pauseTimer, 7, 19) && this.canStrike()) {
								this.moveToTarget();
							}
						}
						break;
					case 14:
						if (this.pauseTimer == 4) {
							this.isGrounded = true;
						}

						if (this.pauseTimer > 30) {
							this.setPose((byte) 5);
							return;
						}

						if (this.pauseTimer == 18) {
							GameScreen.shake((byte) 0);
							if (this.canStrike()) {
								this.moveToTarget();
							}
						}

						// anchorOffsetY is 34 at timers 4 and 5, 90 at 6 and 45 at 7; timers 19 to
						// 24 leave it unchanged and every other timer resets it to 0.
						switch (this.pauseTimer) {
							case 4:
							case 5:
								this.anchorOffsetY = 34;
								break;
							case 6:
								this.anchorOffsetY = 90;
								break;
							case 7:
								this.anchorOffsetY = 45;
								break;
							case 19:
							case 20:
							case 21:
							case 22:
							case 23:
							case 24:
								break;
							default:
								this.anchorOffsetY = 0;
								break;
						}
						return;
					case 15:
						if (this.pauseTimer == 4) {
							this.isGrounded = true;
						}

						if (this.pauseTimer > 14) {
							this.setPose((byte) 5);
							return;
						}

						switch (this.pauseTimer) {
							case 5:
							case 6:
							case 7:
								if (this.canStrike()) {
									this.moveToTarget();
								}
								break;
							default:
								break;
						}
						return;
					case 16:
						if (this.pauseTimer == 3) {
							this.isGrounded = true;
						}

						if (this.pauseTimer > 8) {
							this.setPose((byte) 5);
							return;
						}

						switch (this.pauseTimer) {
							case 5:
							case 6:
								if (this.canStrike()) {
									this.moveToTarget();
								}
								break;
							default:
								break;
						}
						return;
					case 17:
						if (this.pauseTimer >= 11) {
							this.isGrounded = true;
						} else {
							this.isGrounded = false;
						}

						if (this.pauseTimer == 17) {
							GameScreen.shake((byte) 0);
						}

						// The flash is on at timers 10, 11, 14 and 15 and off on every other tick
						// of this pose.
						switch (this.pauseTimer) {
							case 10:
							case 11:
							case 14:
							case 15:
								MenuHelper.setScreenFlash(true, 16777215);
								break;
							default:
								MenuHelper.setScreenFlash(false, 0);
								break;
						}

						if (this.pauseTimer > 20 && this.pauseTimer < 35 && this.canStrike()) {
							this.moveToTarget();
						}

						if (this.pauseTimer > 42) {
							this.setPose((byte) 5);
							return;
						}

						// After timer 10 all five effect sprites are configured with kind 35 again
						// on every tick.
						for (byte index = 0; index < 5; ++index) {
							if (this.pauseTimer > 10) {
								GameScreen.monsterEffectSprites[index].configure(false, (byte) 35, index, this.lane);
							}
						}
						return;
					case 19:
						if (this.pauseTimer == 11) {
							this.isGrounded = true;
						}

						if (this.pauseTimer == 23 && this.canStrike()) {
							this.moveToTarget();
						}

						if (this.pauseTimer > 28) {
							this.setPose((byte) 5);
							return;
						}
						break;
					default:
						break;
				}
				return;
			// Pose 16 leaves the stage.
			case 16:
				switch (this.actionState) {
					case 11: {
						byte dir;
						// State 11 heads for y 116: mode 0 while originY is greater, 1 while it is
						// smaller and 3 once there. At x 1320 or more it re-enters through
						// enterAttack at (2464, 132).
						if (this.originY == 116) {
							dir = 3;
						} else {
							dir = this.originY > 116 ? (byte) 0 : (byte) 1;
						}

						super.moveStep(dir);
						if (this.originX >= 1320) {
							this.enterAttack(this.actionState, 2464, 132);
							return;
						}
						break;
					}
					default:
						// Other states wander. In modes 0 and 1, while canStep(false) is true the
						// soldier steps unless hasGroundInDir swaps the mode, and once it is false
						// it switches to mode 2. In mode 2 it picks 0 or 1 at random when
						// canStep(false) is true and originX is right of getLeftLimit. It is
						// removed 32 px left of boundLeft.
						switch (this.moveMode) {
							case 0:
							case 1:
								if (super.canStep(false)) {
									if (super.hasGroundInDir(this.moveMode == 0)) {
										this.moveMode = this.moveMode == 0 ? (byte) 1 : (byte) 0;
										break;
									}
									super.moveStep(this.moveMode);
									break;
								}
								this.moveMode = 2;
								super.moveStep((byte) 2);
								break;
							case 2:
								if (super.canStep(false) && this.originX > super.getLeftLimit()) {
									this.moveMode = MenuHelper.chance(2) ? (byte) 0 : (byte) 1;
									break;
								}
								super.moveStep(this.moveMode);
								break;
							default:
								break;
						}

						if (this.originX <= Actor.boundLeft - 32) {
							this.active = false;
						}
						break;
				}
				return;
			// Pose 17 clears player.isDucking while it tries its hit every tick, and sets it back
			// when it idles after timer 21.
			case 17:
				GameScreen.player.isDucking = false;
				this.moveToTarget();
				if (this.pauseTimer > 21) {
					GameScreen.player.isDucking = true;
					this.setPose((byte) 5);
					return;
				}
				return;
			default:
				return;
		}
	}


	/**
	 * Group states other than 12 put effect sprite 0 into kind -22 on this soldier's lane; poses
	 * 6, 10 and 11 call it.
	 */
	private void triggerSkill() {
		switch (this.actionState) {
			case 10:
			case 11:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
				GameScreen.monsterEffectSprites[0].configure(false, (byte) -22, Byte.MIN_VALUE, this.lane);
				break;
			default:
				break;
		}
	}

	/**
	 * Decides whether moveToTarget may damage the player now. Attacking soldiers refuse once the
	 * screen is flipped and npcs[7] has no health.
	 */
	private boolean canAct() {
		if (this.attacking && GameScreen.flipped && GameScreen.npcs[7].health <= 0) {
			return false;
		}
		switch (this.actionState) {
			default:
				return false;
			case 1:
			case 20:
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
				// States 1 to 9 and 20 hit only at timer 6, with the player not isGrounded and
				// canHitTarget true.
				return this.pauseTimer == 6 && !GameScreen.player.isGrounded && this.canHitTarget();
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
				return !GameScreen.player.isGrounded;
			// In pose 15 away from timer 3, player pose 29 always counts; otherwise the player
			// must not be isGrounded and must be isInRange(distance, 40, attackRange(true)).
			case 10:
			case 5:
				switch (this.poseState) {
					default:
						return false;
					case 15:
						switch (this.pauseTimer) {
							default:
								return GameScreen.player.poseState == 29 ? true
										: (!GameScreen.player.isGrounded && MenuHelper
												.isInRange(Math.abs(GameScreen.player.originX - this.originX), 40, this.attackRange(true)));
							case 3:
								return !GameScreen.player.isGrounded;
						}
					case 14:
						return !GameScreen.player.isGrounded;
					case 13:
						// Poses 13 of states 5 and 10 hit through effects. Any of the first six
						// monsterEffectSprites that is active, in state 16 and on frames 1 to 3 counts,
						// provided player.canAttack accepts its index.
						for (int index = 0; index < 6; ++index) {
							if (GameScreen.monsterEffectSprites[index].state == 16 && GameScreen.monsterEffectSprites[index].active
									&& MenuHelper.isInRange(GameScreen.monsterEffectSprites[index].frame, 1, 3)
									&& GameScreen.player.canAttack(index)) {
								return true;
							}
						}

						return false;
				}
		}
	}

	/**
	 * Applies this soldier's hit to the player and returns at once when canAct refuses. Before
	 * subtracting, it turns every GameScreen.effects entry off, switches the screen flash off, resets
	 * the player's animStep and copies the player's health into shownHealth.
	 */
	private void moveToTarget() {
		if (!this.canAct()) {
			return;
		}
		// State 5 returns to pose 5 before its hit is applied.
		if (this.actionState == 5) {
			this.setPose((byte) 5);
		}

		GameScreen.player.armed = false;
		MenuHelper.setScreenFlash(false, 0);

		for (int index = 0; index < GameScreen.effects.length; ++index) {
			GameScreen.effects[index].active = false;
		}

		GameScreen.player.animStep = 0;
		GameScreen.player.shownHealth = GameScreen.player.health;
		HeroSprite target = GameScreen.player;
		short hp = target.health;
		// Base damage by state; states not listed, including 10 to 13, start from 0.
		int damage = 0;
		switch (this.actionState) {
			case 2:
				damage = 4;
				break;
			case 3:
				damage = 6;
				break;
			case 4:
				damage = 6;
				break;
			case 7:
				damage = 14;
				break;
			case 8:
			case 9:
			case 20:
				damage = 14;
				break;
			case 14:
				damage = 18;
				break;
			case 15:
			case 19:
				damage = 18;
				break;
			case 16:
				damage = 18;
				break;
			case 17:
				damage = 20;
				break;
			default:
				break;
		}
		switch (this.actionState) {
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 17:
			case 19: {
				// factor counts tenths added for group poses: pose 14 adds 20 percent and pose 15
				// adds 40, with integer division. Example: state 14 in pose 15 gives 18 + 18 * 4 /
				// 10 = 25.
				int factor = 1;
				switch (this.poseState) {
					case 14:
						factor = 2;
						break;
					case 15:
						factor = 4;
						break;
					default:
						break;
				}
				damage += damage * factor / 10;
				break;
			}
			default:
				break;
		}
		int scaled = MenuHelper.scaleIndex(damage);
		// The loss is drawn between scaled - scaled / 5 and scaled + scaled / 5, e.g. 20 to 30
		// when scaled is 25, and health is then clamped at 0.
		target.health = (short) (hp - MenuHelper.randomInRange(scaled - scaled / 5, scaled + scaled / 5));
		if (GameScreen.player.health < 0) {
			GameScreen.player.health = 0;
		}

		// Reaction pose for the player: 11 while it has health, 27 otherwise. Group states
		// override it and set facingLeft from the soldier's side. Cases 19 and 17 fall through, so
		// state 19 in pose 14 takes 27 from its own table and 17's, then 11 from 16's.
		int pose = GameScreen.player.health > 0 ? 11 : 27;
		GameScreen.player.facingLeft = this.facingRight;
		switch (this.actionState) {
			case 10:
				switch (this.poseState) {
					case 13:
						pose = 27;
						GameScreen.player.facingLeft = this.originX == GameScreen.player.originX ? this.facingRight
								: this.originX < GameScreen.player.originX;
						break;
					case 14:
						switch (this.pauseTimer) {
							case 5:
								GameScreen.player.flipped = true;
								break;
							case 8:
								pose = 26;
								GameScreen.player.facingLeft = !this.facingRight;
								break;
							default:
								break;
						}
						break;
					case 15:
						switch (this.pauseTimer) {
							case 3:
								if (GameScreen.player.health > 0) {
									pose = 29;
									break;
								}
								GameScreen.player.facingLeft = MenuHelper.isInRange(GameScreen.player.originX,
										this.originX - 56, this.originX + 56) ? this.facingRight : !this.facingRight;
								break;
							default:
								pose = 26;
								break;
						}
						break;
					default:
						break;
				}
				break;
			case 11:
				pose = 27;
				GameScreen.player.facingLeft = this.facingRight;
				break;
			case 12:
				switch (this.poseState) {
					case 14:
						pose = 27;
						break;
					default:
						pose = 26;
						break;
				}
				GameScreen.player.facingLeft = this.isFacingTarget() ? this.facingRight : !this.facingRight;
				break;
			case 13:
				switch (this.poseState) {
					case 13:
						pose = 27;
						GameScreen.player.facingLeft = this.facingRight;
						break;
					case 14:
						pose = 26;
						GameScreen.player.facingLeft = this.facingRight;
						break;
					case 15:
						pose = 27;
						GameScreen.player.facingLeft = GameScreen.player.originX == this.originX ? this.facingRight
								: GameScreen.player.originX > this.originX;
						break;
					default:
						break;
				}
				break;
			case 14:
				switch (this.poseState) {
					case 13:
					case 15:
						pose = 27;
						GameScreen.player.facingLeft = this.originX == GameScreen.player.originX ? this.facingRight
								: this.originX < GameScreen.player.originX;
						break;
					case 14:
						pose = 11;
						break;
					default:
						break;
				}
				break;
			case 15:
				switch (this.poseState) {
					case 13:
					case 14:
						pose = 11;
						break;
					case 15:
						pose = 27;
						GameScreen.player.facingLeft = this.originX == GameScreen.player.originX ? this.facingRight
								: this.originX < GameScreen.player.originX;
						break;
					default:
						break;
				}
				break;
			case 19:
				switch (this.poseState) {
					case 13:
					case 14:
					case 15:
						pose = 27;
						GameScreen.player.facingLeft = this.originX == GameScreen.player.originX ? this.facingRight
								: this.originX < GameScreen.player.originX;
						break;
					default:
						break;
				}
				// fall through
			case 17:
				switch (this.poseState) {
					case 13:
					case 14:
						pose = 27;
						GameScreen.player.facingLeft = this.originX == GameScreen.player.originX ? this.facingRight
								: this.originX < GameScreen.player.originX;
						break;
					case 15:
						if (this.pauseTimer > 20 && this.pauseTimer < 30) {
							pose = 11;
						} else {
							pose = 27;
						}
						GameScreen.player.facingLeft = this.originX == GameScreen.player.originX ? this.facingRight
								: this.originX < GameScreen.player.originX;
						break;
					default:
						break;
				}
				// fall through
			case 16:
				switch (this.poseState) {
					case 13:
					case 15:
						pose = 27;
						GameScreen.player.facingLeft = this.originX == GameScreen.player.originX ? this.facingRight
								: this.originX < GameScreen.player.originX;
						break;
					case 14:
						pose = 11;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		// A player without health always gets pose 27, whatever the tables chose.
		if (GameScreen.player.health <= 0) {
			pose = 27;
		}

		GameScreen.player.setPose((byte) pose);
	}

	/**
	 * Chooses actionDataId from pose, state and pauseTimer, then increments pauseTimer. Pose 12
	 * returns before both, keeping the paused frame, and advances the timer only while
	 * player.finished is set.
	 */
	private void updateAction() {
		int actionId = 0;
		int first = 0;
		int second = 0;
		int third = 0;
		switch (this.poseState) {
			case 0:
				switch (this.actionState) {
					case 2:
					case 100:
						actionId = this.pauseTimer < 100 ? 224 : 226;
						break;
					case 7:
						// Frames cycle every two timer steps over three ids: 39 + pauseTimer / 2 %
						// 3 gives 39, 39, 40, 40, 41, 41, 39 for timers 0 to 6.
						actionId = 39 + this.pauseTimer / 2 % 3;
						break;
					case 8:
					case 104:
						if (this.pauseTimer < 6) {
							actionId = 56 + this.pauseTimer / 2 % 3;
						}
						break;
					case 9:
						if (this.pauseTimer < 6) {
							actionId = 210 + this.pauseTimer / 2 % 3;
						}
						break;
					case 20:
					case 106:
						actionId = 255 + this.pauseTimer / 2 % 4;
						break;
					default:
						break;
				}
				break;
			case 1:
			case 16: {
				int limit = 11;
				switch (this.actionState) {
					case 2:
					case 100:
						actionId = 229;
						break;
					case 3:
					case 101:
						actionId = 240;
						break;
					case 7:
						actionId = 39;
						limit = 7;
						break;
					case 8:
					case 104:
						actionId = 64;
						limit = 7;
						break;
					case 9:
						actionId = 217;
						limit = 11;
						break;
					case 14:
						actionId = 85;
						limit = 11;
						break;
					case 15:
						actionId = 267;
						limit = 7;
						break;
					case 16:
						actionId = 30;
						limit = 5;
						break;
					case 17:
						actionId = 205;
						limit = 7;
						break;
					case 19:
						actionId = 52;
						limit = 7;
						break;
					case 20:
					case 106:
						actionId = 255;
						limit = 7;
						break;
					default:
						break;
				}

				// The walk timer is wrapped by wrapValue with bounds 0 and limit before the
				// increment below, and the frame advances every second step: base plus pauseTimer
				// / 2.
				this.pauseTimer = MenuHelper.wrapValue(false, this.pauseTimer, 0, limit, 1);
				actionId += this.pauseTimer >> 1;
				break;
			}
			case 2:
				switch (this.actionState) {
					case 2:
						first = 227;
						second = 228;
						break;
					case 3:
						first = 238;
						second = 239;
						break;
					case 7:
						first = 37;
						second = 38;
						break;
					case 8:
						first = 61;
						second = 62;
						break;
					case 9:
						first = 214;
						second = 215;
						break;
					case 20:
						first = 252;
						second = 253;
						break;
					default:
						break;
				}
				// Pose 2 shows the first frame for timers 0 to 5 and the second from 6, the timer
				// at which canAct lets states 1 to 9 and 20 hit.
				actionId = this.pauseTimer < 6 ? first : second;
				break;
			case 3:
				switch (this.actionState) {
					case 2:
					case 100:
						actionId = 225;
						break;
					case 3:
					case 101:
						actionId = 237;
						break;
					case 7:
						actionId = 35;
						break;
					case 8:
					case 104:
						actionId = 59;
						break;
					case 9:
						actionId = 209;
						break;
					case 14:
						actionId = 68;
						break;
					case 15:
						actionId = 259;
						break;
					case 16:
						actionId = 9;
						break;
					case 17:
						actionId = 188;
						break;
					case 19:
						actionId = 43;
						break;
					case 20:
					case 106:
						actionId = 250;
						break;
					default:
						break;
				}
				break;
			case 4:
			case 11:
				switch (this.actionState) {
					case 2:
					case 100:
						actionId = 223;
						break;
					case 3:
					case 101:
						actionId = 236;
						break;
					case 7:
						actionId = 36;
						break;
					case 8:
					case 104:
						actionId = 60;
						break;
					case 9:
						actionId = 213;
						break;
					case 14:
						actionId = 76;
						break;
					case 15:
						actionId = 260;
						break;
					case 16:
						actionId = 10;
						break;
					case 17:
						actionId = 189;
						break;
					case 19:
						actionId = 45;
						break;
					case 20:
					case 106:
						actionId = 251;
						break;
					default:
						break;
				}
				break;
			case 5:
				switch (this.actionState) {
					case 2:
					case 100:
						actionId = 235;
						break;
					case 3:
					case 101:
						actionId = 246;
						break;
					case 7:
						actionId = 39;
						break;
					case 8:
					case 104:
						actionId = 63;
						break;
					case 9:
						actionId = 216;
						break;
					case 14:
						actionId = 78 + this.pauseTimer / 3 % 2;
						break;
					case 15:
						actionId = 265 + this.pauseTimer / 3 % 2;
						break;
					case 16:
						if (this.pauseTimer < 5) {
							actionId = 30 + this.pauseTimer / 2;
							break;
						}
						actionId = 30 + this.pauseTimer / 2 % 3;
						break;
					case 17:
						if (this.pauseTimer < 5) {
							actionId = 202 + this.pauseTimer / 2;
							break;
						}
						actionId = 202 + this.pauseTimer / 2 % 3;
						break;
					case 19:
						actionId = 50 + this.pauseTimer / 3 % 2;
						break;
					case 20:
					case 106:
						actionId = 254;
						break;
					default:
						break;
				}
				break;
			case 6:
				switch (this.actionState) {
					case 2:
						first = 225;
						second = 223;
						break;
					case 3:
						first = 237;
						second = 236;
						break;
					case 7:
						first = 35;
						second = 36;
						break;
					case 8:
						first = 59;
						second = 60;
						break;
					case 9:
						first = 209;
						second = 213;
						break;
					case 14:
						first = 68;
						second = 76;
						break;
					case 15:
						first = 259;
						second = 260;
						break;
					case 16:
						first = 9;
						second = 10;
						break;
					case 19:
						first = 43;
						second = 45;
						break;
					case 20:
						first = 250;
						second = 251;
						break;
					default:
						break;
				}
				// Pose 6 shows the first frame before timer 12 and the second after it; state 17
				// always shows 189.
				actionId = this.pauseTimer < 12 ? first : second;
				if (this.actionState == 17) {
					actionId = 189;
				}
				break;
			case 7:
				switch (this.actionState) {
					case 2:
						actionId = 225;
						break;
					case 3:
						actionId = 237;
						break;
					case 7:
						actionId = 35;
						break;
					case 8:
						actionId = 59;
						break;
					case 9:
						actionId = 209;
						break;
					case 14:
						actionId = 68;
						break;
					case 15:
						actionId = 260;
						break;
					case 16:
						actionId = 9;
						break;
					case 17:
						actionId = 188;
						break;
					case 19:
						actionId = 43;
						break;
					case 20:
						actionId = 250;
						break;
					default:
						break;
				}
				break;
			case 8:
				switch (this.actionState) {
					case 2:
						first = 235;
						second = 225;
						third = 235;
						break;
					case 3:
						first = 246;
						second = 237;
						third = 246;
						break;
					case 7:
						first = 33;
						second = 35;
						third = 33;
						break;
					case 8:
						first = 63;
						second = 59;
						third = 63;
						break;
					case 9:
						first = 216;
						second = 209;
						third = 216;
						break;
					case 14:
						first = 78;
						second = 68;
						third = 78;
						break;
					case 15:
						first = 267;
						second = 259;
						third = 267;
						break;
					case 16:
						first = 30;
						second = 9;
						third = 30;
						break;
					case 17:
						first = 202;
						second = 188;
						third = 202;
						break;
					case 19:
						first = 50;
						second = 43;
						third = 50;
						break;
					case 20:
						first = 254;
						second = 250;
						third = 254;
						break;
					default:
						break;
				}
				// Timer 0 shows first; later timers use (odd XOR above 2): 1 gives second, 2
				// third, 3 third, 4 second, 5 third, 6 second.
				actionId = this.pauseTimer == 0 ? first
						: ((this.pauseTimer & 1) == 1) ^ (this.pauseTimer > 2) ? second : third;
				break;
			case 9:
				switch (this.actionState) {
					case 2:
						actionId = 235;
						break;
					case 3:
					case 101:
						actionId = 246;
						break;
					case 7:
						actionId = 35;
						break;
					case 8:
						actionId = 59;
						break;
					case 9:
						actionId = 209;
						break;
					case 14:
						actionId = 68;
						break;
					case 15:
						actionId = 259;
						break;
					case 16:
						actionId = 9;
						break;
					case 17:
						actionId = 188;
						break;
					case 19:
						actionId = 43;
						break;
					case 20:
					case 106:
						actionId = 250;
						break;
					default:
						break;
				}
				break;
			case 10:
				switch (this.actionState) {
					case 2:
					case 100:
						first = 225;
						second = 223;
						break;
					case 3:
					case 101:
						first = 237;
						second = 236;
						break;
					case 7:
						first = 35;
						second = 36;
						break;
					case 8:
					case 104:
						first = 59;
						second = 60;
						break;
					case 9:
						first = 209;
						second = 213;
						break;
					case 14:
						first = 75;
						second = 76;
						break;
					case 15:
						first = 259;
						second = 260;
						break;
					case 16:
						first = 9;
						second = 10;
						break;
					case 17:
						first = 188;
						second = 189;
						break;
					case 19:
						first = 43;
						second = 45;
						break;
					case 20:
					case 106:
						first = 250;
						second = 251;
						break;
					default:
						break;
				}
				actionId = this.pauseTimer <= 2 ? first : second;
				break;
			case 12:
				if (GameScreen.player.finished) {
					this.pauseTimer++;
				}
				return;
			case 13:
				switch (this.actionState) {
					case 14:
						switch (this.pauseTimer) {
							case 0:
							case 1:
							case 2:
								actionId = 78;
								break;
							case 3:
							case 4:
							case 5:
								actionId = 69;
								break;
							case 6:
								actionId = 70;
								break;
							case 7:
								actionId = 71;
								break;
							case 8:
								actionId = 72;
								break;
							case 9:
								actionId = 73;
								break;
							case 10:
							case 11:
							case 12:
								actionId = 74;
								break;
							default:
								break;
						}
						break;
					case 15:
						switch (this.pauseTimer) {
							case 0:
							case 1:
								actionId = 265;
								break;
							case 2:
							case 3:
								actionId = 261;
								break;
							case 4:
							case 5:
							case 6:
							case 7:
								actionId = 262;
								break;
							default:
								actionId = 265;
								break;
						}
						break;
					case 16:
						// State 16 shows frames 16 to 25 for timers 0 to 9, then 11 onward from
						// timer 10.
						if (this.pauseTimer < 10) {
							actionId = 16 + this.pauseTimer;
						} else if (this.pauseTimer >= 10) {
							actionId = 11 + this.pauseTimer - 10;
						}
						break;
					case 17:
						if (this.pauseTimer >= 11 && this.pauseTimer <= 20) {
							switch (this.pauseTimer) {
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
									actionId = 190;
									break;
								case 16:
									actionId = 191;
									break;
								default:
									break;
							}
							if (this.pauseTimer > 16 && this.pauseTimer <= 20) {
								actionId = 192 + this.pauseTimer - 17;
							}
						} else {
							actionId = 202;
						}
						break;
					case 19:
						if (this.pauseTimer < 11) {
							actionId = 50 + this.pauseTimer / 3 % 2;
						} else {
							switch (this.pauseTimer) {
								case 11:
								case 12:
									actionId = 48;
									break;
								case 13:
								case 14:
								case 15:
								case 16:
								case 17:
									actionId = 49;
									break;
								default:
									actionId = 50;
									break;
							}
						}
						break;
					default:
						break;
				}
				break;
			case 14:
				switch (this.actionState) {
					case 14:
						if (this.pauseTimer < 11) {
							actionId = 78 + this.pauseTimer / 3 % 2;
						} else {
							switch (this.pauseTimer) {
								case 11:
								case 12:
									actionId = 69;
									break;
								default:
									if (this.pauseTimer > 12) {
										actionId = 77;
									}
									break;
							}
						}
						break;
					case 15:
						actionId = 267;
						if (this.pauseTimer > 1 && this.pauseTimer < 33) {
							actionId = 263;
						}
						break;
					case 16:
						if (this.pauseTimer < 9) {
							actionId = 15 + this.pauseTimer;
						}

						if (this.pauseTimer == 9 || this.pauseTimer == 10) {
							actionId = 24;
						}

						if (this.pauseTimer >= 10 && this.pauseTimer <= 19) {
							actionId = 25;
						}

						if (this.pauseTimer >= 20) {
							actionId = 15;
						}
						break;
					case 17:
						if (this.pauseTimer < 10) {
							actionId = 202;
						} else if (this.pauseTimer >= 10 && this.pauseTimer <= 20) {
							// Timers 10 to 20 map to 196 + (timer - 10) / 2, that is 196 up to 201
							// at two timer steps per frame.
							actionId = 196 + (this.pauseTimer - 10) / 2;
						} else {
							actionId = 200;
						}
						break;
					case 19:
						if (this.pauseTimer < 11) {
							actionId = 50 + this.pauseTimer / 3 % 2;
						} else {
							switch (this.pauseTimer) {
								case 11:
								case 12:
									actionId = 46;
									break;
								default:
									if (this.pauseTimer >= 13 && this.pauseTimer <= 24) {
										actionId = 47;
									} else {
										actionId = 50 + this.pauseTimer / 3 % 2;
									}
									break;
							}
						}
						break;
					default:
						break;
				}
				break;
			case 15:
				switch (this.actionState) {
					case 14:
						switch (this.pauseTimer) {
							case 0:
							case 1:
								actionId = 78;
								break;
							case 2:
							case 3:
								actionId = 69;
								break;
							case 4:
							case 5:
								actionId = 80;
								break;
							case 6:
								actionId = 81;
								break;
							case 7:
								actionId = 82;
								break;
							case 8:
							case 9:
							case 10:
							case 11:
							case 12:
							case 13:
							case 14:
							case 15:
							case 16:
							case 17:
								actionId = 1000;
								break;
							case 18:
								actionId = 83;
								break;
							default:
								actionId = 84;
								break;
						}
						break;
					case 15:
						actionId = 267;
						if (this.pauseTimer > 3 && this.pauseTimer < 16) {
							actionId = 264;
						} else if (this.pauseTimer > 1 && this.pauseTimer < 4) {
							actionId = 261;
						}
						break;
					case 16:
						switch (this.pauseTimer) {
							case 0:
							case 1:
							case 2:
								actionId = 15 + this.pauseTimer;
								break;
							case 3:
							case 4:
								actionId = 27;
								break;
							case 5:
							case 6:
								actionId = 28;
								break;
							case 7:
								actionId = 29;
								break;
							case 8:
								actionId = 15;
								break;
							default:
								break;
						}
						break;
					case 17:
						if (this.pauseTimer >= 11 && this.pauseTimer <= 42) {
							actionId = 201;
						} else {
							actionId = 202;
						}
						break;
					case 19:
						if (this.pauseTimer >= 11 && this.pauseTimer <= 28) {
							actionId = 44;
						} else {
							actionId = 50 + this.pauseTimer / 3 % 2;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		// The timer advances after the frame is chosen, so updateFrames finds the frame's timer at
		// pauseTimer - 1.
		++this.pauseTimer;
		this.actionDataId = (short) actionId;
	}

	/**
	 * Sets speed and direction for the frame updateAction just chose, as a base per state plus a
	 * per-frame change. canPlaceAttack uses speed as an X offset mirrored by facing and direction
	 * as a Y offset, and paint reads speed for state 16. Example: state 8 on frame 56 gives speed
	 * 32 - 79 = -47 and direction -35. Some frames also move originX, which limitMove in update
	 * limits for states 14 to 19.
	 */
	private void updateFrameOffsets() {
		switch (this.actionState) {
			case 2:
			case 100:
				this.speed = 31;
				this.direction = 0;
				switch (this.actionDataId) {
					case 223:
						this.speed = 37;
						this.direction = 7;
						break;
					case 224:
						this.direction = 16;
						// fall through
					case 227:
						this.speed = 17;
						break;
					case 225:
						// This frame's offset depends on isFalling, which setPose sets when pose 3
						// starts.
						this.speed = (byte) (this.isFalling ? 23 : 38);
						break;
					case 228:
						this.speed = 77;
						break;
					default:
						break;
				}
				break;
			case 3:
			case 101:
				this.speed = 68;
				this.direction = 0;
				switch (this.actionDataId) {
					case 236:
						this.speed = 52;
						this.direction = 7;
						break;
					case 237:
						this.speed = (byte) (this.isFalling ? 6 : 31);
						break;
					case 238:
						this.speed = 49;
						break;
					case 239:
						this.speed = 81;
						break;
					default:
						break;
				}
				break;
			case 7:
				this.speed = 22;
				this.direction = 0;
				switch (this.actionDataId) {
					case 34:
						this.speed += 17;
						break;
					case 35:
						this.speed += 5;
						this.direction = -6;
						break;
					case 36:
						this.direction = 8;
						break;
					case 38:
						this.speed += 44;
						break;
					default:
						break;
				}
				break;
			case 8:
			case 104:
				this.speed = 32;
				this.direction = 0;
				switch (this.actionDataId) {
					case 56:
						this.speed -= 79;
						this.direction = -35;
						break;
					case 57:
						this.speed -= 31;
						this.direction = -25;
						break;
					case 59:
						this.speed -= 5;
						break;
					case 60:
						this.direction = 8;
						break;
					case 61:
						this.speed -= 15;
						break;
					case 62:
						this.speed += 27;
						break;
					case 65:
					case 66:
					case 67:
						this.speed += 2;
						break;
					default:
						break;
				}
				break;
			case 9:
				this.speed = 30;
				this.direction = 0;
				switch (this.actionDataId) {
					case 209:
						this.speed -= 13;
						break;
					case 210:
						this.speed -= 53;
						this.direction = -35;
						break;
					case 211:
						this.speed -= 18;
						this.direction = -21;
						break;
					case 213:
						// On frame 213 in pose 10, while npcs[lane] is at timer 3, the soldier
						// jumps 84 px against that npc's facing.
						if (GameScreen.npcs[this.lane].pauseTimer == 3 && this.poseState == 10) {
							this.originX += GameScreen.npcs[this.lane].facingRight ? -84 : 84;
						}
						this.direction = 12;
						break;
					case 214:
						this.speed -= 13;
						break;
					case 215:
						this.speed += 34;
						break;
					default:
						break;
				}
				break;
			case 14:
				this.speed = 42;
				this.direction = 0;
				switch (this.actionDataId) {
					case 68:
						++this.speed;
						break;
					case 69:
						this.speed -= 18;
						break;
					case 70:
						this.speed += 42;
						break;
					case 71:
						this.speed += 72;
						break;
					case 72:
						this.speed += 108;
						break;
					case 73:
						// Frame 73 moves the soldier 84 px in the direction npcs[7] faces.
						this.originX += GameScreen.npcs[7].facingRight ? 84 : -84;
						break;
					case 75:
						this.direction = -47;
						break;
					case 76:
						this.direction = 12;
						break;
					case 77:
						this.speed += 42;
						this.direction = 6;
						break;
					case 81:
						this.speed -= 8;
						break;
					case 82:
						this.speed -= 4;
						break;
					case 84:
						this.speed += 33;
						this.direction = 13;
						break;
					default:
						break;
				}
				break;
			case 15:
				this.speed = 46;
				this.direction = 0;
				switch (this.actionDataId) {
					case 260:
						this.direction = 23;
						break;
					case 261:
						this.speed -= 41;
						break;
					case 262:
						this.speed += 47;
						break;
					case 263:
						this.speed += 8;
						this.direction = 26;
						break;
					case 264:
						this.speed += 60;
						this.direction = 13;
						break;
					default:
						break;
				}
				break;
			case 16:
				this.speed = 54;
				this.direction = 0;
				switch (this.actionDataId) {
					case 9:
						this.speed -= 16;
						this.direction = -2;
						break;
					case 10:
						this.direction = 18;
						break;
					case 11:
						this.direction = -29;
						// Frames 11 to 14 carry the soldier forward 30, 30, 25 and 7 px, 92 px in
						// all.
						this.originX += this.facingRight ? 30 : -30;
						break;
					case 12:
						this.direction = -2;
						this.originX += this.facingRight ? 30 : -30;
						break;
					case 13:
						this.direction = 25;
						this.originX += this.facingRight ? 25 : -25;
						break;
					case 14:
						this.direction = 23;
						this.originX += this.facingRight ? 7 : -7;
						break;
					case 16:
						this.direction = 1;
						break;
					case 17:
						this.direction = 0;
						break;
					case 18:
						this.direction = -9;
						break;
					case 20:
						this.direction = -16;
						break;
					case 21:
						this.direction = -19;
						break;
					case 22:
						this.direction = -39;
						break;
					case 23:
						this.direction = -48;
						break;
					case 24:
						this.direction = -76;
						this.speed -= 27;
						break;
					case 25:
						this.direction = 26;
						this.speed += 52;
						break;
					case 26:
						this.direction = -46;
						this.speed += 25;
						break;
					case 28:
						this.direction = 21;
						this.speed += 49;
						break;
					case 29:
						this.direction = 31;
						this.speed += 49;
						break;
					default:
						break;
				}
				break;
			case 17:
				this.speed = 88;
				this.direction = 0;
				switch (this.actionDataId) {
					case 188:
						this.speed -= 31;
						break;
					case 189:
						this.speed -= 96;
						this.direction = 20;
						break;
					case 191:
						this.speed -= 15;
						break;
					case 192:
						this.speed += 30;
						break;
					case 193:
						// Frames 193, 194 and 195 each last one timer step, so together they carry
						// the soldier 90 + 60 + 60 = 210 px forward before limitMove limits it.
						this.originX += this.facingRight ? 90 : -90;
						break;
					case 194:
						this.originX += this.facingRight ? 60 : -60;
						break;
					case 195:
						this.originX += this.facingRight ? 60 : -60;
						break;
					case 196:
						this.speed -= 41;
						break;
					case 197:
						this.speed += 35;
						this.direction = 12;
						break;
					case 198:
						this.speed += 24;
						this.direction = 12;
						break;
					case 199:
						this.speed += 13;
						this.direction = 12;
						break;
					case 200:
						this.speed += 18;
						this.direction = 12;
						break;
					case 201:
						this.speed -= 32;
						break;
					default:
						break;
				}
				break;
			case 19:
				this.speed = 52;
				this.direction = 0;
				switch (this.actionDataId) {
					case 43:
						this.speed -= 23;
						break;
					case 44:
						this.speed += 106;
						this.direction = 49;
						break;
					case 45:
						this.direction = 16;
						break;
					case 46:
						this.speed += 43;
						break;
					case 47:
						this.speed += 202;
						break;
					case 48:
						this.speed -= 19;
						break;
					case 49:
						this.speed += 86;
						break;
					default:
						break;
				}
				break;
			case 20:
			case 106:
				this.speed = 25;
				this.direction = 0;
				switch (this.actionDataId) {
					case 250:
						this.speed -= 12;
						break;
					case 251:
						this.direction = 15;
						break;
					case 252:
						this.speed -= 5;
						break;
					case 253:
						this.speed += 25;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws overlays by timer alone, through drawAction with layers 24 and 21 at timers 17 and 18,
	 * 22 at 19 and 20, 24 and 23 at 21 and 22, and 24 at 25, 26, 29 and 30.
	 */
	protected final void drawActionAt(byte layer, byte variant) {
		switch (this.pauseTimer) {
			default:
				break;
			case 17:
			case 18:
				super.drawAction(false, (byte) 24, (byte) 21);
				break;
			case 19:
			case 20:
				super.drawAction(true, (byte) 22, Byte.MAX_VALUE);
				break;
			case 21:
			case 22:
				super.drawAction(true, (byte) 24, (byte) 23);
				break;
			case 25:
			case 26:
			case 29:
			case 30:
				super.drawAction(true, (byte) 24, Byte.MAX_VALUE);
				break;
		}
	}

	/**
	 * Draws the soldier for this tick. While paused it uses the pose and timer saved when pose 12
	 * began. The labelled blocks route states: some cases draw one layer and return, break recover
	 * reaches the handling of poses 3, 4 and 10, and break base jumps to the common
	 * updateAction(0) and the overlays after it.
	 */
	protected final void updateFrames() {
		if (!this.active) {
			return;
		}
		boolean paused = this.poseState == 12;
		byte pose = paused ? this.prevRole : this.poseState;
		// While paused the pose and frame saved before the pause are drawn.
		int frame = (paused ? this.prevAction : this.pauseTimer) - 1;
		base: {
			recover: {
				switch (this.actionState) {
					case 1:
					case 3:
					case 101:
					case 102:
					case 103:
						break recover;
					case 2:
					case 4:
					case 5:
					case 100:
						switch (this.actionState) {
							case 4:
								if (pose == 0) {
									if (frame < 12) {
										super.updateAction((byte) (21 + frame / 3));
										return;
									}

									super.drawAction(true, (byte) (21 + (frame < 14 ? 0 : 1)), Byte.MAX_VALUE);
									return;
								}
								break;
							case 5:
								switch (pose) {
									case 0:
										if (frame < 3) {
											super.updateAction((byte) (frame + 21));
											return;
										}

										super.drawAction(true, (byte) 24, Byte.MAX_VALUE);
										return;
									case 2:
										if (MenuHelper.isInRange(frame, 6, 9)) {
											super.drawAction(true, (byte) (21 + (frame - 6)), Byte.MAX_VALUE);
											return;
										}
										break;
									default:
										break;
								}
								break;
							case 13:
								if (pose == 0) {
									super.drawAction(true, (byte) 21, Byte.MAX_VALUE);
									return;
								}
								break;
							default:
								break;
						}
						break recover;
					// State 7 and the group fall out of the switch into the pose 2 overlays below
					// it.
					case 7:
						break;
					case 8:
					case 9:
					case 104:
						switch (this.poseState) {
							case 2:
								if (this.pauseTimer == 7) {
									super.drawAction(true, (byte) 21, Byte.MAX_VALUE);
								}
								if (this.pauseTimer == 8) {
									super.drawAction(true, (byte) 22, Byte.MAX_VALUE);
								}
								break;
							default:
								break;
						}
						break base;
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
						switch (pose) {
							case 13:
								if (this.actionState == 15) {
									switch (this.pauseTimer) {
										case 4:
										case 5:
											super.drawAction(true, (byte) 21, Byte.MAX_VALUE);
											break;
										case 6:
										case 7:
											super.drawAction(true, (byte) 22, Byte.MAX_VALUE);
											break;
										default:
											break;
									}
								}
								break;
							case 14:
								switch (this.actionState) {
									case 10:
										if (frame == 4) {
											super.updateAction((byte) 21);
											return;
										}
										break;
									case 12:
										switch (frame) {
											case 0:
											case 1:
											case 10:
												super.updateAction((byte) (21 + (frame == 0 ? 0 : 1)));
												break;
											default:
												break;
										}
										super.drawAction(true, (byte) 23,
												frame == 7 ? (byte) 24 : frame == 8 ? (byte) 25 : (byte) 127);
										return;
									case 13:
										if (frame <= 2) {
											break;
										}
										return;
									case 14:
										if (frame > 12 && frame % 2 == 1) {
											super.drawAction(true, (byte) 21, (byte) 127);
										}
										break;
									case 15:
										if (this.pauseTimer > 1) {
											// Layers 29 to 32 appear one by one: (pauseTimer - 2)
											// / 2 > index shows one layer at timers 4 and 5 and
											// all four from timer 10.
											for (int index = 0; index < 4; ++index) {
												if ((this.pauseTimer - 2) / 2 > index) {
													super.drawAction(true, (byte) (index + 29), (byte) 127);
												}
											}
										}
										switch (this.pauseTimer) {
											case 16:
												MenuHelper.setScreenFlash(true, 16777215);
												break;
											case 17:
												MenuHelper.setScreenFlash(false, 0);
												break;
											default:
												break;
										}
										if (this.pauseTimer > 16 && this.pauseTimer < 25) {
											super.drawAction(true, (byte) (24 + (this.pauseTimer - 16) / 2), Byte.MAX_VALUE);
										}
										if (this.pauseTimer > 24 && this.pauseTimer < 31) {
											super.drawAction(true, (byte) (26 + (this.pauseTimer - 25) / 2), Byte.MAX_VALUE);
										}
										break;
									case 16:
										switch (frame) {
											case 11:
												super.drawAction(true, (byte) 21, (byte) 0);
												return;
											case 12:
												super.drawAction(true, (byte) 22, (byte) 0);
												return;
											case 13:
												super.drawAction(true, (byte) 23, (byte) 0);
												return;
											case 14:
												super.drawAction(true, (byte) 24, (byte) 0);
												return;
											case 15:
												super.drawAction(true, (byte) 25, (byte) 0);
												return;
											case 16:
												super.drawAction(true, (byte) 26, (byte) 0);
												return;
											case 17:
												super.drawAction(true, (byte) 27, (byte) 0);
												return;
											case 18:
												super.drawAction(true, (byte) 28, (byte) 0);
												break;
											case 19:
												super.drawAction(true, (byte) 29, (byte) 0);
												return;
											default:
												break;
										}
										break;
									default:
										break;
								}
								break;
							case 15:
								switch (this.actionState) {
									case 10:
										switch (frame) {
											case 4:
											case 6:
												super.drawAction(true, (byte) 21, Byte.MAX_VALUE);
												return;
											default:
												break;
										}
										break;
									case 11:
										if (MenuHelper.isInRange(frame, 6, 9)) {
											super.drawAction(true, (byte) 21, Byte.MAX_VALUE);
											return;
										}
										break;
									case 12:
										switch (frame) {
											case 2:
											case 4:
											case 6:
												super.drawAction(true, (byte) 22, (byte) 23);
												return;
											case 3:
											case 5:
											case 7:
												super.drawAction(true, (byte) 24, (byte) 25);
												return;
											case 8:
											case 9:
											case 10:
												return;
											default:
												super.updateAction(frame == 1 ? (byte) 22 : (byte) 21);
												return;
										}
									case 13:
										if (frame > 2) {
											int extra = 0;
											switch (frame) {
												case 3:
												case 8:
												case 14:
												case 19:
													extra = 1;
													break;
												case 4:
												case 7:
												case 13:
												case 18:
												case 20:
													extra = 2;
													break;
												case 5:
													extra = 3;
													break;
												default:
													break;
											}
											super.drawAction(true, (byte) (21 + (frame & 1)), (byte) (extra > 0 ? extra + 22 : 127));
											return;
										}
										break;
									case 15:
										switch (frame) {
											case 6:
											case 7:
											case 14:
											case 15:
												super.drawAction(true, (byte) 22, (byte) 21);
												break;
											case 8:
											case 9:
											case 12:
											case 13:
												super.drawAction(true, (byte) 23, (byte) 21);
												break;
											case 10:
											case 11:
												super.drawAction(true, (byte) 24, (byte) 21);
												break;
											default:
												break;
										}
										break;
									case 16:
										switch (frame) {
											case 7:
												super.drawAction(true, (byte) 21, Byte.MAX_VALUE);
												return;
											default:
												break;
										}
										break;
									default:
										break;
								}
								break;
							default:
								if (this.actionState == 12) {
									switch (pose) {
										case 1:
											super.updateAction(frame < 2 ? (byte) 21 : (byte) 22);
											return;
										case 5:
										case 9:
											super.updateAction((byte) 21);
											return;
										default:
											break;
									}
								}
								break;
						}
						break;
					case 20:
					case 106:
						switch (this.poseState) {
							case 2:
								if (this.pauseTimer == 7) {
									super.drawAction(true, (byte) 21, Byte.MAX_VALUE);
								}
								if (this.pauseTimer == 8) {
									super.drawAction(true, (byte) 22, Byte.MAX_VALUE);
								}
								break;
							default:
								break;
						}
						break base;
					default:
						break base;
				}
				// Pose 2 overlays: layers 21 to 24 over timers 2 to 5, then 21 to 23 over timers 6
				// to 8.
				switch (this.poseState) {
					case 2:
						if (this.pauseTimer < 6 && this.pauseTimer > 1) {
							super.drawAction(true, (byte) (21 + (this.pauseTimer - 2)), Byte.MAX_VALUE);
							break;
						}
						if (this.pauseTimer >= 6 && this.pauseTimer < 9) {
							super.drawAction(true, (byte) (21 + (this.pauseTimer - 6)), Byte.MAX_VALUE);
						}
						break;
					default:
						break;
				}
				break base;
			}
			// Reached by break recover: in poses 3 and 10 the first three frames draw layers 21,
			// 22 and 127 alone, and in pose 4 every frame after the first returns without drawing.
			switch (pose) {
				case 3:
				case 10:
					if (frame < 3) {
						super.drawAction(true, (byte) (frame == 2 ? 127 : frame + 21), Byte.MAX_VALUE);
						return;
					}
					break;
				case 4:
					if (frame > 0) {
						return;
					}
					break;
				default:
					break;
			}
		}
		// Common path: base layer 0, then extra overlays for poses 13 to 15 of states 14, 15 and
		// 19.
		super.updateAction((byte) 0);
		switch (this.poseState) {
			case 13:
				if (this.actionState == 19 && this.pauseTimer >= 13 && this.pauseTimer <= 17) {
					super.drawAction(true, (byte) (21 + this.pauseTimer - 13), Byte.MAX_VALUE);
				}
				break;
			case 14:
				switch (this.actionState) {
					case 14:
						// Frames 17 to 21 and 22 to 26 both run through layers 22 to 26.
						if (frame >= 17 && frame <= 21) {
							super.drawAction(true, (byte) (frame + 22 - 17), Byte.MAX_VALUE);
						}
						if (frame >= 22 && frame <= 26) {
							super.drawAction(true, (byte) (frame + 22 - 22), Byte.MAX_VALUE);
						}
						break;
					case 15:
						if (this.pauseTimer > 9 && this.pauseTimer < 16) {
							super.drawAction(true, (byte) (21 + (this.pauseTimer - 10) / 2), Byte.MAX_VALUE);
						}
						break;
					case 19:
						switch (this.pauseTimer) {
							case 11:
								super.drawAction(true, (byte) 21, Byte.MAX_VALUE);
								break;
							case 12:
								super.drawAction(true, (byte) 22, Byte.MAX_VALUE);
								break;
							default:
								if (this.pauseTimer >= 13 && this.pauseTimer <= 24) {
									super.drawAction(true, (byte) (21 + (this.pauseTimer - 13) / 2), Byte.MAX_VALUE);
								}
								break;
						}
						break;
					default:
						break;
				}
				break;
			case 15:
				switch (this.actionState) {
					case 14:
						switch (this.pauseTimer) {
							case 19:
							case 20:
								super.drawAction(true, (byte) 21, Byte.MAX_VALUE);
								break;
							case 21:
							case 22:
								super.drawAction(true, (byte) 22, Byte.MAX_VALUE);
								break;
							default:
								break;
						}
						break;
					case 19:
						if (this.pauseTimer >= 11 && this.pauseTimer <= 28) {
							if (this.pauseTimer % 2 == 1) {
								super.drawAction(true, (byte) 27, Byte.MAX_VALUE);
							}
							super.drawAction(true, (byte) (21 + (this.pauseTimer - 11) / 2), Byte.MAX_VALUE);
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Frees the frames loaded by initFrames in enter or enterAttack.
	 */
	protected final void release() {
		super.releaseFrames();
	}

	/**
	 * One tick of the soldier. The order matters. updateBehavior acts on the current pose, and
	 * updateAction then picks the frame and advances pauseTimer. updateFrameOffsets must run after
	 * updateAction because it reads the actionDataId that updateAction just wrote. Wall clamping
	 * and the tile push come last, so they see the final position of the tick.
	 */
	protected final void update() {
		if (!this.active) {
			// Inactive soldiers on lane 7 or below stay inactive. Higher lanes respawn only while
			// GameScreen.noGuardsLeft is set.
			if (this.lane <= 7 || !GameScreen.noGuardsLeft) {
				return;
			}

			// A respawn also needs npcs[7] to have health and the counter to pass 32. The soldier
			// then re-enters on its own lane at GameScreen.spawnX and spawnY with a random facing,
			// and goes on with this same tick.
			if (GameScreen.npcs[7].health <= 0 || ++this.waitCounter <= 32) {
				return;
			}

			this.setState(this.actionState, MenuHelper.chance(2));
			int spawnX = GameScreen.spawnX(this.lane);
			this.enter(false, spawnX, GameScreen.spawnY(this.lane, spawnX), this.lane);
		}

		// Engagement check. Group soldiers engage when canPlaceAttack is true. Others engage once
		// damaged, in poses 1 and 5 when canHitTarget holds, and in pose 1 also on an odd walk
		// count with chance(4).
		if (!this.reachedTarget) {
			check: switch (this.actionState) {
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 19:
					this.reachedTarget = this.canPlaceAttack();
					break;
				default:
					if (this.health < this.initEnergy()) {
						this.reachedTarget = true;
						break;
					}
					switch (this.poseState) {
						case 1:
							if ((this.stepCounter & 1) == 1 && MenuHelper.chance(1 << this.energyCost())) {
								this.reachedTarget = true;
								break check;
							}
							break;
						case 5:
							break;
						default:
							break check;
					}
					if (this.canHitTarget()) {
						this.reachedTarget = true;
					}
					break;
			}
		}

		// A group soldier does nothing until engaged; after that the shared energy refills by one
		// per tick up to 5 and Actor.updateAnimation runs.
		switch (this.actionState) {
			default:
				break;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
				if (!this.reachedTarget) {
					return;
				}

				if (energy <= this.energyCost() << 2) {
					++energy;
				}

				super.updateAnimation();
				break;
		}

		switch (this.actionState) {
			default:
				break;
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
				// X is saved before moving so limitMove can compare the old and new X after the
				// tick.
				this.savedX = this.originX;
				break;
		}

		this.updateBehavior();
		this.updateAction();
		this.updateFrameOffsets();
		// limitMove compares the position saved before the tick with the new one and replaces
		// originX with its result.
		switch (this.actionState) {
			default:
				break;
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
				this.originX = (short) GameScreen.limitMove(this.savedX, this.originX);
				break;
		}

		// Tile push, only for x 0 to 1600 and y up to 160. The row is (originY - mapOffsetY) >> 3,
		// since the shift binds after the subtraction, row 0 counts as 1, and the tile is column +
		// (row - 1) * mapWidth. Example: x 100, y 96 and mapOffsetY 16 give column 12, row 10 and
		// tile 12 + 9 * mapWidth. A blocking tile pushes the soldier 8 px down and recomputes
		// tileIndex.
		if (this.originY > 160 || this.originX > 1600 || this.originX < 0) {
			return;
		}

		int column = this.originX >> 3;
		int row = this.originY - GameScreen.mapOffsetY >> 3;
		if (row == 0) {
			row = 1;
		}

		int tile = column + (row - 1) * GameScreen.mapWidth;
		if (tile >= GameScreen.tileData.length || tile < 0) {
			return;
		}

		if (GameScreen.isBlocking(tile)) {
			this.originY = (short) (this.originY + 8);
			super.computeTileIndex();
		}
	}

	/**
	 * Collision probe with the current frame. frames is indexed by actionDataId - firstFrameId, so
	 * actionDataId must lie in the range initFrames loaded. The point tested is originX moved by
	 * speed toward the facing and originY + direction - anchorOffsetY, with 40 facing right and 36
	 * facing left as the last argument.
	 */
	public final boolean canPlaceAttack() {
		this.prevTestId = this.currentActionId;
		this.currentActionId = this.actionDataId;

		return this.frames[this.actionDataId - this.firstFrameId].checkCollision(
				this.originX + (this.facingRight ? (int) this.speed : -this.speed),
				this.originY + this.direction - this.anchorOffsetY, this.facingRight ? 40 : 36);
	}

	/**
	 * Whether effect index overlaps this soldier; the soldier must be active, not isGrounded and
	 * pass canPlaceAttack.
	 */
	public final boolean canAttackIndex(int index) {
		if (this.active && !this.isGrounded && this.canPlaceAttack()) {
			int offset = 0;
			int width = 0;
			int height = 0;
			int dy = GameScreen.effects[index].originY - this.originY;
			// State 30 uses a 40 px strip starting 32 px from the effect on the side the player's
			// facing selects, 43 px below the effect, with 8 px of Y tolerance.
			if (GameScreen.effects[index].state == 30) {
				int left = GameScreen.effects[index].originX + (GameScreen.player.facingRight ? -32 : 32);
				dy += 43;
				return Math.abs(dy) <= 8
						&& MenuHelper.isInRange(this.originX, left, left + (GameScreen.player.facingRight ? 40 : -40));
			}
			// State 28 widens the strip frame by frame. Example: frame 2 with the player facing
			// right covers effect X - 40 to effect X + 32, within 16 px of 30 below the effect.
			if (GameScreen.effects[index].state == 28) {
				switch (GameScreen.effects[index].frame) {
					default:
						break;
					case 0:
						offset = 64;
						width = 32;
						break;
					case 1:
						offset = 56;
						width = 48;
						break;
					case 2:
						offset = 40;
						width = 72;
						break;
					case 3:
						offset = 16;
						width = 80;
						break;
					case 4:
						offset = 16;
						width = 64;
						break;
				}

				int left = GameScreen.effects[index].originX + (GameScreen.player.facingRight ? -offset : offset);
				dy += 30;
				return Math.abs(dy) <= 16
						&& MenuHelper.isInRange(this.originX, left, left + (GameScreen.player.facingRight ? width : -width));
			}
			// Effect states 16 and 24 use half-sizes of 48 by 24 and 48 by 16 px; any other state
			// needs an exact match of both coordinates.
			int dx = GameScreen.effects[index].originX - this.originX;
			switch (GameScreen.effects[index].state) {
				case 16:
					width = 6;
					height = 3;
					break;
				case 24:
					width = 6;
					height = 2;
					break;
				default:
					break;
			}

			return Math.abs(dx) <= width << 3 && Math.abs(dy) <= height << 3;
		}
		return false;
	}

	/**
	 * Whether a soldier can be hit through canPlaceAttack: active, not isGrounded, the probe
	 * passing, and not in pose 3 unless anyPose is set.
	 */
	public final boolean canAttackBlock(boolean anyPose) {
		return this.active && !this.isGrounded && this.canPlaceAttack() && (anyPose || this.poseState != 3);
	}

	/**
	 * Melee test for the player's attack: the soldier's reach by state and the player's reach by
	 * pose and timer add up. Example: state 10 (40) against player pose 3 (80) connects within 120
	 * px. Rows may differ by one, and player pose 9 at timer 2 zeroes the soldier's part.
	 */
	public final boolean inMeleeRange() {
		if (this.active && !this.isGrounded && Math.abs(this.tileIndex - GameScreen.player.tileIndex) <= 1) {
			int distance = Math.abs(this.originX - GameScreen.player.originX);
			int reach;
			if (GameScreen.player.poseState != 9 || GameScreen.player.pauseTimer != 2) {
				switch (this.actionState) {
					case 1:
					case 2:
					case 3:
					case 7:
					case 8:
					case 9:
					case 11:
					case 12:
					case 100:
					case 101:
					case 102:
					case 103:
					case 104:
					case 106:
						reach = 16;
						break;
					case 4:
					case 5:
					case 20:
						reach = 8;
						break;
					case 10:
						reach = 40;
						break;
					case 13:
					case 19:
						reach = 24;
						break;
					case 14:
						reach = 16;
						break;
					case 15:
						reach = 16;
						break;
					case 16:
						reach = 16;
						break;
					case 17:
						reach = 32;
						break;
					default:
						reach = 0;
						break;
				}
			} else {
				reach = 0;
			}

			int playerReach;
			switch (GameScreen.player.poseState) {
				case 3:
				case 4:
				case 6:
					playerReach = 80;
					break;
				case 5:
				case 7:
					playerReach = 64;
					break;
				case 8:
					playerReach = 56;
					break;
				case 9:
					switch (GameScreen.player.pauseTimer) {
						case 0:
						case 2:
							playerReach = 72;
							break;
						case 6:
						case 8:
						case 10:
						case 12:
							playerReach = 48;
							break;
						case 13:
							playerReach = 64;
							break;
						default:
							playerReach = 0;
							break;
					}
					break;
				case 10:
					switch (GameScreen.player.pauseTimer) {
						case 6:
						case 12:
							playerReach = 80;
							break;
						case 9:
						case 15:
							playerReach = 64;
							break;
						default:
							playerReach = 0;
							break;
					}
					break;
				default:
					playerReach = 0;
					break;
			}

			if (distance <= reach + playerReach) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when in melee range on the side asked for: front wants the soldier at or ahead of the
	 * player along its facing, and !front wants it behind. An equal X counts only as front.
	 */
	public final boolean inAttackZone(boolean front) {
		return !this.inMeleeRange() ? false
				: !(front
						^ (GameScreen.player.facingRight ? this.originX >= GameScreen.player.originX
								: this.originX <= GameScreen.player.originX));
	}

	/**
	 * Takes player.hitDamage from health, doubled when weak. hitKind 1 is weak against roleType 2,
	 * kind 2 against 3 and kind 3 against 1. A soldier already at 0 health is unchanged, but weak
	 * is still returned.
	 */
	public final boolean applyHit(byte hitKind) {
		boolean weak;
		switch (hitKind) {
			case 1:
				weak = this.roleType() == 2;
				break;
			case 2:
				weak = this.roleType() == 3;
				break;
			case 3:
				weak = this.roleType() == 1;
				break;
			default:
				weak = false;
				break;
		}

		if (this.health > 0) {
			switch (this.actionState) {
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 19:
					// States 10 to 19 copy health into shownHealth and reset animStep before
					// subtracting. drawBars uses that copy as the previous value it draws.
					this.animStep = 0;
					this.shownHealth = this.health;
					break;
				default:
					break;
			}
			// A weak hit shifts the damage left by one, so hitDamage 30 takes 60.
			this.health -= GameScreen.player.hitDamage << (weak ? 1 : 0);
			if (this.health < 0) {
				this.health = 0;
			}

			// The hit effect plays on this soldier's lane for any hit that finds health left.
			GameScreen.hitEffects[Unit.effectSlot].play(this.lane);
			switch (this.actionState) {
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 19: {
					int segment = 0;
					switch (this.actionState) {
						case 11:
							// A fatal hit on state 11 leaves it at 1 health and sets isGrounded.
							if (this.health <= 0) {
								this.isGrounded = true;
								this.health = 1;
							}
							segment = MenuHelper.scaleIndex(425);
							break;
						case 12:
							segment = MenuHelper.scaleIndex(1000);
							break;
						case 13:
							segment = MenuHelper.scaleIndex(1350);
							break;
						case 14:
							segment = MenuHelper.scaleIndex(1350);
							break;
						case 15:
							segment = MenuHelper.scaleIndex(500);
							break;
						case 16:
							segment = MenuHelper.scaleIndex(500);
							break;
						case 17:
							segment = MenuHelper.scaleIndex(1350);
							break;
						case 19:
							segment = MenuHelper.scaleIndex(500);
							break;
						default:
							break;
					}

					// energyLevel drops one step when health falls to (energyLevel - 1) segments
					// or less. Example with segment S at level 3: a hit that leaves 2S or less
					// moves to level 2, and only one step is taken per hit however far health
					// falls.
					if (energyLevel > 1 && this.health - (energyLevel - 1) * segment <= 0) {
						--energyLevel;
					}
					break;
				}
				default:
					// Outside the group, hitKind 4 takes all remaining health.
					if (hitKind == 4) {
						this.health = 0;
					}
					break;
			}
		}

		return weak;
	}

	/**
	 * Reacts to a player hit of type hitType. The hit must land in the attack zone, behind the
	 * player for type 5 and in front for every other type. Damage is applied as kind 0, so weak is
	 * false. Types 0, 1 and 7 that empty health go to pose 10, a paused soldier is first returned
	 * to pose 5, and then each type picks its reaction pose. Returns whether the hit landed.
	 */
	public final boolean tickState(byte hitType) {
		// A type 2 hit on a soldier in pose 6 clears isGrounded first, so inMeleeRange can count
		// it.
		if (hitType == 2 && poseState == 6) {
			isGrounded = false;
		}

		if (!inAttackZone(hitType != 5)) {
			return false;
		} else {
			applyHit((byte) 0);
			switch (hitType) {
				case 0:
				case 1:
				case 7:
					if (health <= 0) {
						setPose((byte) 10);
						return true;
					}
					break;
				default:
					break;
			}

			if (poseState == 12) {
				setPose((byte) 5);
			}

			switch (hitType) {
				case 0:
					if (shouldReturn()) {
						setPose((byte) 3);
					}
					break;
				case 1:
					if (canSkip(true, false)) {
						GameScreen.player.leftLocked = true;
						setPose((byte) 6);
					} else if (shouldReturn()) {
						setPose((byte) 3);
					}
					break;
				case 2:
					// Type 2 knocks the soldier back into pose 7, also when it is already in pose
					// 6, and sets player.rightLocked.
					if (canSkip(false, true) || poseState == 6) {
						GameScreen.player.rightLocked = true;
						setPose((byte) 7);
					} else if (health <= 0) {
						setPose((byte) 10);
						return true;
					} else if (shouldReturn()) {
						setPose((byte) 3);
					}
					break;
				case 3:
					GameScreen.player.stuck = true;
					setPose((byte) 8);
					break;
				case 4:
					if (poseState != 8) {
						if (health <= 0) {
							setPose((byte) 10);
							return true;
						} else {
							setPose((byte) 3);
						}
					}
					break;
				case 5:
					if (health <= 0) {
						setPose((byte) 10);
						return true;
					} else {
						setPose((byte) 3);
					}
					break;
				case 6:
					if (poseState == 8 && canSkip(false, false)) {
						setPose((byte) 7);
					} else {
						// A soldier in pose 8 is put on the player's X and stepped up to six times
						// along the player's facing while canStep(true) is false.
						if (poseState == 8) {
							originX = GameScreen.player.originX;

							for (int hitCount = 0; hitCount < 6; ++hitCount) {
								if (!super.canStep(true)) {
									super.moveStep((byte) (GameScreen.player.facingRight ? 3 : 2));
								}
							}
						}

						if (health <= 0) {
							setPose((byte) 10);
							return true;
						} else {
							setPose((byte) 3);
						}
					}
					break;
				case 7:
					// Type 7 gives pose 3 when the player's timer is 9 and pose 9 otherwise.
					setPose((byte) (GameScreen.player.pauseTimer == 9 ? 3 : 9));
					break;
				case 8:
					setPose((byte) 10);
					break;
				default:
					break;
			}

			return true;
		}
	}

	/**
	 * Per-state chance, from 5 for state 3 to 100 for state 17; tickState uses pose 3 only when
	 * rollPercent(chance) returns false.
	 */
	private boolean shouldReturn() {
		int chance = 0;
		switch (this.actionState) {
			case 2:
				chance = 8;
				break;
			case 3:
				chance = 5;
				break;
			case 7:
			case 8:
			case 9:
			case 20:
				chance = 20;
				break;
			case 10:
			case 14:
			case 15:
			case 16:
			case 19:
				chance = 70;
				break;
			case 17:
				chance = 100;
				break;
			default:
				break;
		}
		return !MenuHelper.rollPercent(chance);
	}

	/**
	 * Weakness class used by applyHit: 3, 1 or 2 by state, and 0 for the rest, which no hit kind
	 * counts as weak.
	 */
	private int roleType() {
		switch (this.actionState) {
			default:
				return 0;
			case 2:
			case 4:
			case 7:
			case 8:
			case 10:
			case 20:
				return 3;
			case 3:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 19:
				return 1;
			case 1:
			case 5:
			case 9:
			case 11:
			case 17:
				return 2;
		}
	}

	/**
	 * Full health for the state, scaled by scaleIndex; walk-in variants return a fixed 10 or 20
	 * without scaling.
	 */
	private short initEnergy() {
		int base = 0;
		switch (this.actionState) {
			case 2:
				base = 100;
				break;
			case 3:
				base = 200;
				break;
			case 7:
				base = 200;
				break;
			case 8:
				base = 200;
				break;
			case 9:
				base = 200;
				break;
			case 10:
				base = 1500;
				break;
			case 11:
				base = 1250;
				break;
			case 14:
				base = 4000;
				break;
			case 15:
				base = 1500;
				break;
			case 16:
				base = 1500;
				break;
			case 17:
				base = 4500;
				break;
			case 19:
				base = 1500;
				break;
			case 20:
				base = 200;
				break;
			case 100:
			case 102:
			case 104:
				return 10;
			case 101:
			case 103:
			case 106:
				return 20;
			default:
				break;
		}
		return (short) MenuHelper.scaleIndex(base);
	}

	/**
	 * Decides in tickState whether a type 1 hit throws the soldier into pose 6 or a type 2 or 6
	 * hit knocks it into pose 7. The group refuses when heavy is set and other states when light
	 * is set; otherwise the result is the negation of rollPercent with the state's chance.
	 */
	private boolean canSkip(boolean heavy, boolean light) {
		switch (this.actionState) {
			default:
				if (light) {
					return false;
				}
				break;
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
				if (heavy) {
					return false;
				}
				break;
		}

		int chance = 0;
		switch (this.actionState) {
			case 2:
				chance = 15;
				break;
			case 3:
				chance = 10;
				break;
			case 7:
			case 8:
			case 9:
			case 20:
				chance = 20;
				break;
			case 15:
				chance = 50;
				break;
			case 16:
				chance = 50;
				break;
			case 17:
				chance = 60;
				break;
			default:
				break;
		}
		return !MenuHelper.rollPercent(chance);
	}

	/**
	 * Draws the group's health bars with a layout chosen by previousScene: image position, bar
	 * origin, row widths and the segment values passed through scaleIndex.
	 */
	public final void drawEffects(Graphics g) {
		switch (GameController.previousScene) {
			default:
				break;
			case 11:
				this.drawBars(g, 6, 266, 29, 276, 210, 210, MenuHelper.scaleIndex(500), MenuHelper.scaleIndex(500));
				break;
			case 12:
				this.drawBars(g, 1, 261, 27, 266, 212, 212, MenuHelper.scaleIndex(500), MenuHelper.scaleIndex(500));
				break;
			case 13:
				this.drawBars(g, 1, 266, 42, 266, 197, 189, MenuHelper.scaleIndex(1350), MenuHelper.scaleIndex(1300));
				break;
			case 14:
				this.drawBars(g, 1, 261, 32, 271, 207, 207, MenuHelper.scaleIndex(500), MenuHelper.scaleIndex(500));
				break;
			case 15:
				this.drawBars(g, 1, 261, 58, 271, 181, 181, MenuHelper.scaleIndex(1500), MenuHelper.scaleIndex(1500));
				break;
		}
	}

	/**
	 * Draws three bars 14 px apart once the soldier is engaged. Rows with a lower index than
	 * energyLevel - 1 are drawn full, row energyLevel - 1 shows shownHealth as progress and
	 * current health as the slider, and higher rows stay empty. Example: energyLevel 2, barVal 500
	 * and health 700 give current 200 of 500 on row 1 while row 0 is full.
	 */
	private void drawBars(Graphics graphics, int x, int y, int barX, int barY, int barW, int barW2, int barVal, int lastBarVal) {
		if (this.active && this.reachedTarget) {
			// maxValue uses lastBarVal only at level 3, the level whose live row is row 2.
			int maxValue = energyLevel == 3 ? lastBarVal : barVal;
			int current = this.health - (energyLevel - 1) * barVal;
			int previous = this.shownHealth - (energyLevel - 1) * barVal;
			switch (GameController.previousScene) {
				case 11:
					graphics.drawImage(MenuHelper.ohStore.getImage(6), x, y, 20);
					break;
				case 12:
					graphics.drawImage(MenuHelper.ohStore.getImage(3), x, y, 20);
					break;
				case 13:
					graphics.drawImage(MenuHelper.ohStore.getImage(0), x, y, 20);
					break;
				case 14:
					graphics.drawImage(MenuHelper.ohStore.getImage(5), x, y, 20);
					break;
				case 15:
					graphics.drawImage(MenuHelper.ohStore.getImage(4), x, y, 20);
					break;
				default:
					break;
			}

			for (int row = 0; row < 3; ++row) {
				drawBox(barX, barY + row * 14, row == 2 ? barW2 : barW, 5060140, 2359303);
				drawBar(barX, barY + row * 14, row == 2 ? barW2 : barW, 4458501);
				// The progress colour alternates between two palette entries with animStep's low
				// bit.
				if (row + 1 == energyLevel) {
					drawProgressBar(barX, barY + row * 14, previous, maxValue, row == 2 ? barW2 : barW,
							(animStep & 1) == 1 ? Palette.deepRed : Palette.darkBrown);
					drawSlider(true, current, row == 2 ? lastBarVal : barVal, row == 2 ? barW2 : barW, barX,
							barY + row * 14);
				} else if (row + 1 < energyLevel) {
					drawSlider(true, barVal, barVal, barW, barX, barY + row * 14);
				}
			}
			return;
		}
		// When the soldier is not engaged, four short lines at y 314 and 315 are drawn instead,
		// unless input is locked.
		if (!GameScreen.inputLocked) {
			MenuHelper.drawLine(Palette.amber, 1, 314, 21, 314);
			MenuHelper.drawLine(Palette.orange, 1, 315, 21, 315);
			MenuHelper.drawLine(Palette.red, 6, 314, 16, 314);
			MenuHelper.drawLine(Palette.darkRedAlt, 6, 315, 16, 315);
		}
	}
}
