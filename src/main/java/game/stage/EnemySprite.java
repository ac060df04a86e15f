/*
 * Runs short-lived sprite effects placed relative to the player, to an actor in GameScreen.npcs,
 * or to the view bounds. configure picks a placement, drawing offsets and a renderer resource from
 * the state code and kind, then makes a first wall pass. Each call to updateState advances frame,
 * moves the sprite, and either clears active when a lifetime ends or moves it into a follow-up
 * state: 15 and 33 become 16, 32 becomes -18, and the homing path ends in -19 through retreat.
 * render then draws a frame picked from state and frame. updateState and render both return at
 * once while active is false, and every swap of the renderer goes through releaseGraphic first.
 */
package game.stage;

import app.game.SpriteRenderer;
import javax.microedition.lcdui.Graphics;

/**
 * The inherited speed and direction fields act here as drawing offsets rather than motion: draws
 * subtract them from the origin, or add speed when the image is mirrored to face right.
 */
public final class EnemySprite extends SpriteBase {

    /**
     * Selects the placement in configure, the lifetime and motion in updateState and the drawing
     * in render. Negative codes are valid, and some states are reassigned internally (32 to -18,
     * 15 and 33 to 16, homing to -19).
     */
    public byte state;
    /**
     * Built in configure from the chosen resource and rebuilt on several state changes. Only some
     * render branches test it for null before drawing.
     */
    private SpriteRenderer anim;
    /**
     * Static, so one value is shared by every instance. It changes only in configure, and only
     * when advanceSlot is true.
     */
    public static byte slot = 0;
    /**
     * updateState increments this before any test, so the first tick sees one more than configure
     * set. States 10, 33 and 38 can start it negative, which delays them, and states -11, 1 and 2
     * start it at actorIndex.
     */
    public byte frame;
    /**
     * Cleared to stop both updateState and render; set again only by configure and by states 35
     * and 43.
     */
    public boolean active = false;
    /**
     * configure resets both flags. blocked comes from the spike and wall probes, or is forced to
     * true for state 25. edgeReached records that the sprite's row lies above the floor row at its
     * column.
     */
    public boolean blocked, edgeReached;

    /**
     * targetIndex indexes GameScreen.npcs. moveIndex is the current heading, 0 to 7, or -1 at the
     * target. turnMode is 0 for straight, 1 for turning +1 and 2 for turning -1.
     */
    private byte targetIndex, moveIndex, turnMode;
    /**
     * Position before the latest moveStep. render in state -18 draws a trail at this spot and at
     * the midpoint to the current origin.
     */
    private short savedX, savedY;
    /**
     * Copied from newKind. render reads it in states 35 and 61 to offset each piece's timing.
     */
    private byte kind;

    /**
     * Reinitialises this instance for a new effect. The fields set here are the only inputs that
     * updateState and render get, so a reused sprite keeps any field that its state case does not
     * set, for example tileIndex in state 25 or speed and direction in state 35.
     */
    public final void configure(boolean advanceSlot, byte newState, byte newKind, int actorIndex) {
        active = true;
        state = newState;
        blocked = false;
        edgeReached = false;
        kind = newKind;

        // Passes the shared slot to MenuHelper.wrapValue with the bounds 0 and 16 and a step of 1.
        if (advanceSlot)
            slot = (byte) MenuHelper.wrapValue(false, slot, 0, 16, 1);
        frame = 0;

        // States with no case below keep resource 0, and keep whatever origin and offsets were set
        // earlier.
        int resource = 0;
        int offsetX = 0;
        // Kinds 92 to 107 anchor the origin to the player before the state switch, which may
        // overwrite it. For kind 92 with the player facing right, originX = player.originX + 36
        // and originY = player.originY - anchorOffsetY + player.direction - 45. Kinds 101 to 107
        // set only originY, and any other kind leaves the block without touching the origin.
        placement: {
            int offsetY;
            switch (newKind) {
                case 92: offsetX = 36; offsetY = 45; break;
                case 93: offsetX = 23; offsetY = 30; break;
                case 94: offsetX = -3; offsetY = 31; break;
                case 95: offsetX = -9; offsetY = 33; break;
                case 96: offsetX = 13; offsetY = 45; break;
                case 97: offsetX = -22; offsetY = 46; break;
                case 98: offsetX = -14; offsetY = 65; break;
                case 99: offsetX = 4; offsetY = 25; break;
                case 100: offsetX = -17; offsetY = 69; break;
                case 101: offsetY = 36; break;
                case 102: offsetY = 54; break;
                case 103: offsetY = 30; break;
                case 104: offsetY = 16; break;
                case 105: offsetY = -16; break;
                case 106: offsetY = 40; break;
                case 107: offsetY = 24; break;
                default:
                    break placement;
            }
            originY = (short) (GameScreen.player.originY - GameScreen.player.anchorOffsetY + GameScreen.player.direction - offsetY);
            if (newKind <= 100)
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? offsetX : -offsetX));
        }

        // Each case sets the row (tileIndex), the origin, the draw offsets and the resource. Cases
        // that skip one of these keep its previous value.
        switch (state) {
            // The actor's actionState picks the offsets, and a value with no case keeps the old
            // speed and direction. For actionState 10 with the actor facing right, speed 27 and
            // direction 17 give originX = actor.originX - 27, and speed then becomes 44.
            case -22:
                targetIndex = (byte) actorIndex;
                tileIndex = GameScreen.npcs[targetIndex].tileIndex;
                switch (GameScreen.npcs[targetIndex].actionState) {
                    case 10: speed = 27; direction = 17; break;
                    case 11: speed = 21; direction = 17; break;
                    case 13: case 14: direction = 33; speed = 33; break;
                    case 15: case 19: direction = 33; speed = 15; break;
                    case 16: direction = 50; speed = 15; break;
                    case 17: direction = 0; speed = 0; break;
                }
                originX = (short) (GameScreen.npcs[targetIndex].originX +
                        (GameScreen.npcs[targetIndex].facingRight ? -speed : -direction));
                originY = (short) (GameScreen.npcs[targetIndex].originY - 1);
                resource = 152;
                // This runs after originX has used speed. render draws the second of its two
                // copies at originX + speed, so the 44 in the example spaces the copies 44 pixels
                // apart.
                speed += direction;
                break;
            case -20:
                targetIndex = (byte) actorIndex;
                tileIndex = GameScreen.npcs[targetIndex].tileIndex;
                originY = (short) (GameScreen.npcs[targetIndex].originY + 4);
                resource = 152;
                speed = 16;
                break;
            case -17:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? 40 : -40));
                originY = (short) (GameScreen.player.originY - 44);
                speed = 26; direction = 11;
                resource = 156;
                break;
            case -16:
                tileIndex = GameScreen.npcs[actorIndex].tileIndex;
                originX = GameScreen.npcs[actorIndex].originX;
                originY = GameScreen.npcs[actorIndex].originY;
                speed = 32; direction = 76;
                resource = 179;
                break;
            case -15:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? -26 : 26));
                originY = (short) (GameScreen.player.originY - 82);
                speed = -40; direction = 11;
                resource = 184;
                break;
            // Both codes fall through into case 50 for their offsets and resource 167. State 11
            // sits on the player's x 23 pixels up, and -14 sits 36 or 31 pixels left and 33 up.
            case -14: case 11:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (state == 11 ? 0 :
                        (GameScreen.player.facingRight ? -36 : -31)));
                originY = (short) (GameScreen.player.originY - (state == 11 ? 23 : 33));
            case 50:
                speed = 10; direction = 34;
                resource = 167;
                break;
            case -13:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? 44 : -44));
                originY = (short) (GameScreen.player.originY - 43);
                speed = 37; direction = 15;
                resource = 155;
                break;
            // Sets x only, then falls into case 3. The state == 3 test there gives speed 23 to -12
            // and 8 to 3.
            case -12: originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? -13 : -10));
            case 3:
                tileIndex = GameScreen.player.tileIndex;
                originY = (short) (GameScreen.player.originY + 4);
                resource = 152;
                speed = (byte)(state == 3 ? 8 : 23);
                break;
            // The start frame comes from actorIndex. With a lifetime of 5, a start of 4 or more
            // ends the effect on its first tick.
            case -11: case 1: case 2:
                tileIndex = GameScreen.player.tileIndex;
                frame = (byte) actorIndex;
                speed = 47; direction = 31;
                resource = 154;
                break;
            case -1:
                tileIndex = GameScreen.player.tileIndex;
                originX = GameScreen.player.originX;
                originY = GameScreen.player.originY;
                speed = -45; direction = 62;
                resource = 185;
                break;
            case 0:
                tileIndex = GameScreen.player.tileIndex;
                originX = GameScreen.npcs[actorIndex].originX;
                speed = 69; direction = 39;
                resource = 153;
                break;
            case 4: case 5: case 6: case 7: case 8:
                tileIndex = GameScreen.player.tileIndex;
                originX = GameScreen.player.originX;
                originY = GameScreen.player.originY;
                resource = 169;
                break;
            case 9:
                tileIndex = GameScreen.player.tileIndex;
                originX = GameScreen.player.originX;
                originY = (short) (GameScreen.player.originY - 33);
                speed = 50; direction = 50;
                resource = 168;
                break;
            // newKind is the row and actorIndex the target x. With the player facing right the
            // start is 150 pixels left of the target and 150 above the row's top, and updateState
            // adds 25, 50 and 75 on frames 1 to 3, a total of 150, landing exactly on the target.
            case 10:
                frame = (byte) MenuHelper.randomInRange(-7, 0);
                tileIndex = newKind;
                originX = (short) (actorIndex + (GameScreen.player.facingRight ? -150 : 150));
                originY = (short) (GameScreen.mapOffsetY + (tileIndex << 3) - 150);
                speed = 9; direction = 29;
                resource = 157;
                break;
            case 12:
                tileIndex = (byte)(GameScreen.player.tileIndex - 1);
                originX = (short)(GameScreen.player.originX - 21);
                originY = (short)(GameScreen.player.originY - 53);
                speed = 43; direction = 14;
                resource = 159;
                break;
            case 13:
                tileIndex = (byte)(GameScreen.player.tileIndex + 1);
                originX = (short)(GameScreen.player.originX - 17);
                originY = (short)(GameScreen.player.originY - 32);
                speed = 23; direction = 27;
                resource = 160;
                break;
            case 14:
                tileIndex = (byte)(GameScreen.player.tileIndex + 2);
                originX = (short)(GameScreen.player.originX - 96);
                originY = (short)(GameScreen.player.originY - 61);
                speed = 24; direction = 63;
                resource = 161;
                break;
            case 15:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? 32 : -32));
                originY = (short) (GameScreen.player.originY - 31);
                speed = 4; direction = 21;
                resource = 165;
                break;
            case 17:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX - 5);
                originY = (short) (GameScreen.player.originY - 62);
                speed = 33; direction = 9;
                resource = 174;
                break;
            // Returns before the renderer is released or rebuilt and before resolveWallCollision.
            // render draws this state with drawRing, so it does not need the renderer.
            case 18:
                tileIndex = 0;
                originX = GameScreen.player.originX;
                originY = GameScreen.player.originY;
                return;
            // The row is four below the player's, capped at mapRows. With the player on row 10 and
            // mapRows 12, tileIndex becomes 12 and originY becomes player.originY + 16 (two rows
            // of 8 pixels).
            case 19:
                tileIndex = (byte)(GameScreen.player.tileIndex + 4);
                if (tileIndex > GameScreen.mapRows) tileIndex = (byte) GameScreen.mapRows;
                originX = (short) (MenuHelper.clipBounds.getMinX() + 120);
                originY = (short)(GameScreen.player.originY +
                        ((tileIndex - GameScreen.player.tileIndex) << 3));
                speed = 30; direction = 47;
                resource = 173;
                break;
            // The cap test uses mapRows - 1 but assigns mapRows. With the player on row 10 and
            // mapRows 12, 13 is greater than 11, so the row becomes 12 and originY =
            // player.originY + 16 - 312.
            case 20:
                tileIndex = (byte)(GameScreen.player.tileIndex + 3);
                if (tileIndex > GameScreen.mapRows - 1) tileIndex = (byte) GameScreen.mapRows;
                originX = (short) (MenuHelper.clipBounds.getMinX() + 120);
                originY = (short)(GameScreen.player.originY +
                        ((tileIndex - GameScreen.player.tileIndex) << 3) - 312);
                speed = 46; direction = 0;
                resource = 172;
                break;
            case 21:
                tileIndex = (byte)(GameScreen.mapRows + 1);
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? -13 : 13));
                originY = (short) (GameScreen.player.originY - 49);
                speed = 90; direction = 42;
                resource = 183;
                break;
            case 22:
                tileIndex = GameScreen.player.tileIndex;
                originX = GameScreen.player.originX;
                originY = (short) (GameScreen.player.originY - 92);
                speed = -18; direction = 89;
                resource = 180;
                break;
            case 23:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? 32 : -32));
                originY = GameScreen.player.originY;
                speed = -13; direction = 14;
                resource = 181;
                break;
            case 24:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? 32 : -32));
                originY = (short) (GameScreen.player.originY - 25);
                speed = 34; direction = 127;
                resource = 182;
                break;
            // Starts left of the view edge and sets no row. kind sets the distance (80 pixels per
            // step) and actorIndex the band (96 pixels per step). For kind 1 and actorIndex 1, x =
            // minX - 80 and y = minY + 16 + 48 + 96, before the random jitter.
            case 25:
                blocked = true;
                originX = (short)(MenuHelper.clipBounds.getMinX() -
                        (newKind * 80));
                originY = (short)(MenuHelper.clipBounds.getMinY() +
                        16 + (newKind < 4 ? (Math.abs(newKind - 2) * 48) : 0) + (actorIndex * 96));
                originX += MenuHelper.randomInRange(-24, 24);
                originY += MenuHelper.randomInRange(-8, 8);
                speed = 53; direction = 13;
                resource = 178;
                break;
            case 26:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? 32 : -32));
                originY = (short) (GameScreen.player.originY - 25);
                speed = 0; direction = 8;
                resource = 176;
                break;
            case 27:
                tileIndex = GameScreen.npcs[actorIndex].tileIndex;
                originX = GameScreen.npcs[actorIndex].originX;
                originY = (short) (GameScreen.npcs[actorIndex].originY - 100);
                speed = 50; direction = 110;
                resource = 177;
                break;
            case 28:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? 104 : -104));
                originY = (short) (GameScreen.player.originY - 30);
                speed = -40; direction = 31;
                resource = 175;
                break;
            case 29:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? 17 : -17));
                originY = (short) (GameScreen.player.originY - 43);
                speed = 42; direction = 33;
                resource = 171;
                break;
            case 30:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? 34 : -34));
                originY = (short) (GameScreen.player.originY - 43);
                speed = 2; direction = 25;
                resource = 170;
                break;
            case 31:
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? 35 : -35));
                originY = (short) (GameScreen.player.originY - 43);
                speed = 15; direction = 16;
                resource = 164;
                break;
            case 32:
                targetIndex = (byte) actorIndex;
                tileIndex = GameScreen.player.tileIndex;
                originX = (short) (GameScreen.effects[GameScreen.player.lockedTarget].originX +
                        MenuHelper.randomInRange(4, 8));
                originY = (short) (GameScreen.effects[GameScreen.player.lockedTarget].originY +
                        MenuHelper.randomInRange(4, 8));
                speed = 5; direction = 5;
                resource = 162;
                break;
            // Places a falling piece near the actor. Kinds 0 and 1 go 68 pixels left or 52 right,
            // one row up, and kinds 2 to 5 go 28 left or 12 right. The row is then chosen between
            // the base row and two rows below it. originY starts 220 pixels above that row, and
            // updateState drops it onto the row.
            case 33:
                switch (newKind) {
                    case 0: case 1:
                        originX = (short)(GameScreen.npcs[actorIndex].originX + ((newKind & 1) == 0 ? -68 : 52));
                        tileIndex = (byte)(GameScreen.npcs[actorIndex].tileIndex - 1);
                        break;
                    case 2: case 3: case 4: case 5:
                        originX = (short)(GameScreen.npcs[actorIndex].originX + (newKind <= 3 ? -28 : 12));
                        tileIndex = (byte)(GameScreen.npcs[actorIndex].tileIndex + ((newKind & 1) == 0 ? -3 : 1));
                        break;
                }
                originX = (short) MenuHelper.randomInRange(originX, originX + 16);
                tileIndex = (byte) MenuHelper.randomInRange(tileIndex, tileIndex + 2);
                originY = (short)(GameScreen.mapOffsetY + (tileIndex << 3) - 220);
                // Marks a piece whose row lies above the floor row at its column. When it lands,
                // updateState deactivates it instead of turning it into state 16.
                edgeReached = tileIndex < GameScreen.findFloorRow(true, originX, 0);
                speed = 4; direction = 10;
                frame = (byte) MenuHelper.randomInRange(-5, 0);
                resource = 165;
                break;
            // Places one of five pieces 230 pixels above the actor, shifted by kind. Speed and
            // direction are not set, so they keep their previous values. updateState never ends
            // this state.
            case 35:
                tileIndex = GameScreen.npcs[actorIndex].tileIndex;
                originX = GameScreen.npcs[actorIndex].originX;
                originY = (short)(GameScreen.npcs[actorIndex].originY - 230);
                switch (newKind) {
                    case 0: originX -= 40; tileIndex -= 2; break;
                    case 1: originX += 70; originY -= 30; tileIndex -= 4; break;
                    case 2: originX += 25; originY -= 30; tileIndex -= 4; break;
                    case 3: originX -= 35; originY += 10; tileIndex += 2; break;
                    case 4: originX += 60; originY += 10; tileIndex += 2; break;
                }
                resource = 248;
                break;
            // Kind 0 sits on the actor. Other kinds land 40 to 48 pixels left (kinds 1 and 2) or
            // right, one row up for even kinds and one down for odd.
            case 38:
                switch (newKind) {
                    case 0: originX = GameScreen.npcs[actorIndex].originX;
                        tileIndex = GameScreen.npcs[actorIndex].tileIndex;
                        break;
                    default:
                        originX = (short) MenuHelper.randomInRange(GameScreen.npcs[actorIndex].originX + (newKind < 3 ? -48 : 40), GameScreen.npcs[actorIndex].originX + (newKind < 3 ? -40 : 48));
                        tileIndex = (byte) (GameScreen.npcs[actorIndex].tileIndex + ((newKind & 1) == 0 ? -1 : 1));
                }
                originY = (short) (GameScreen.mapOffsetY + (tileIndex << 3));
                // Keeps the effect only when the row is within the map and not above the floor row
                // at its column. Otherwise it deactivates and returns before any renderer is
                // built.
                if (tileIndex <= GameScreen.mapRows && tileIndex >= GameScreen.findFloorRow(true, originX, 0)) {
                    frame = newKind == 0 ? (byte) 0 : (byte) MenuHelper.randomInRange(-3, 0);
                    speed = 43; direction = 48;
                    resource = 166;
                    break;
                }
                active = false;
                return;
            // Kind shifts the row and x. originY follows the row at 8 pixels per row, so kind 0
            // (one row down) gives actor.originY - 100 + 8.
            case 41: case 42:
                tileIndex = GameScreen.npcs[actorIndex].tileIndex;
                originX = GameScreen.npcs[actorIndex].originX;
                switch (newKind) {
                    case 0: tileIndex++; originX -= 64; break;
                    case 1: originX += 64; break;
                    case 2: tileIndex += 3; originX -= 16; break;
                    case 3: tileIndex -= 2; originX += 8; break;
                }
                originY = (short)(GameScreen.npcs[actorIndex].originY - 100 +
                        ((tileIndex - GameScreen.npcs[actorIndex].tileIndex) << 3));
                speed = 50; direction = 110;
                resource = 177;
                break;
            // actorIndex picks one of four boxes measured from Actor.boundLeft, and any other
            // value leaves the origin unchanged. speed is set first so that it can narrow the x
            // range on both sides, for example boundLeft + 136 to boundLeft + 232 for state 51 in
            // box 1.
            case 51: case 52:
                speed = (byte) (state == 51 ? 32 : 16);
                direction = (byte) (state == 51 ? 28 : 19);
                switch (actorIndex) {
                    case 1:
                        originX = (short) MenuHelper.randomInRange(Actor.boundLeft + 104 + speed, Actor.boundLeft + 264 - speed);
                        originY = (short) MenuHelper.randomInRange(84 - (state == 51 ? 0 : 8), 124);
                        break;
                    case 2:
                        originX = (short) MenuHelper.randomInRange(Actor.boundLeft + 88 + speed, Actor.boundLeft + 296 - speed);
                        originY = (short) MenuHelper.randomInRange(196 - (state == 51 ? 0 : 8), 220);
                        break;
                    case 3:
                        originX = (short) MenuHelper.randomInRange(Actor.boundLeft + 24 + speed, Actor.boundLeft + 256 - speed);
                        originY = (short) MenuHelper.randomInRange(84 - (state == 51 ? 0 : 8), 100);
                        break;
                    case 4:
                        originX = (short) MenuHelper.randomInRange(Actor.boundLeft + 24 + speed, Actor.boundLeft + 264 - speed);
                        originY = (short) MenuHelper.randomInRange(172 - (state == 51 ? 0 : 8), 220);
                }
                resource = state == 51 ? 150 : 151;
                break;
            case 53:
                speed = 0; direction = 0;
                resource = 187;
                break;
            // actorIndex 0 uses row 3 and any other value uses row mapRows. y starts 180 pixels
            // above that row, with a random shift of -16 to 4.
            case 54:
                speed = 27; direction = 0;
                originX = (short) MenuHelper.randomInRange(Actor.boundLeft, Actor.boundRight);
                originY = (short)(GameScreen.mapOffsetY + ((actorIndex == 0 ? (short) 3 : GameScreen.mapRows) << 3) - 180 +
                        MenuHelper.randomInRange(-16, 4));
                resource = 186;
                break;
        }
        // The old renderer is released before its replacement is built. resolveWallCollision needs
        // the new renderer for checkCollision and does anything only for states 5 to 8.
        releaseGraphic();
        anim = new SpriteRenderer(resource, 1);
        resolveWallCollision();
    }

    // Eight-way direction index toward the target actor, or -1 once it is reached.
    private byte directionTo() {
        // columnGap is the distance to the target in 8-pixel columns. rowGap is this sprite's row
        // minus the target's, so a positive rowGap means the target is in a smaller row, and
        // heading 2 (vy -3) moves toward it.
        int columnGap = (GameScreen.npcs[targetIndex].originX - originX) >> 3, rowGap;
        rowGap = tileIndex - GameScreen.npcs[targetIndex].tileIndex;
        // The zero tests come before the divisions: rowGap == 0 before columnGap / rowGap, and
        // columnGap == 0 before rowGap / columnGap, so neither divides by zero. The ratios use
        // integer division. columnGap 7 with rowGap 2 gives 3 and counts as horizontal; columnGap 5
        // with rowGap 2 gives 2 and yields a diagonal.
        return (byte) (Math.abs(columnGap) <= 1 && rowGap == 0 ? -1 :
                (rowGap == 0 || Math.abs(columnGap / rowGap) >= 3 ? (columnGap > 0 ? 0 : 4) :
                        (columnGap == 0 || Math.abs(rowGap / columnGap) >= 3 ? (rowGap > 0 ? 2 : 6) :
                                (((columnGap > 0) ^ (rowGap > 0)) ? (columnGap > 0 ? 7 : 3) : (columnGap > 0 ? 1 : 5)))));
    }

    /**
     * Moves one step along moveIndex with 8-pixel sub-steps, each vertical sub-step also changing
     * tileIndex by one. smooth cuts each axis to one sub-step. Heading 0 moves 24 pixels, heading
     * 1 moves 16 pixels right and two rows up, and with smooth set heading 1 moves 8 pixels and
     * one row.
     */
    private void moveStep(boolean smooth) {
        int intent = 0;

        int vx, vy; vx = vy = 0;

        switch (moveIndex) {
            case 0: vx = 3; break;
            case 1: vx = vy = 2; vy = -2; break;
            case 2: vy = -3; break;
            case 3: vx = vy = -2; break;
            case 4: vx = -3; break;
            case 5: vx = vy = -2; vy = 2; break;
            case 6: vy = 3; break;
            case 7: vx = vy = 2;
        }

        if (smooth) {
            vx = vx == 0 ? 0 : vx / Math.abs(vx);
            vy = vy == 0 ? 0 : vy / Math.abs(vy);
        }

        // Saved before any sub-step, so the trail in render starts where this call began.
        savedX = originX;
        savedY = originY;

        int stepsX = Math.abs(vx);
        int stepsY = Math.abs(vy);
        // Always runs three passes. An axis stops moving once its count runs out, but the checks
        // below still run on every pass.
        while (intent < 3) {
            if (stepsX > 0) originX += vx > 0 ? 8 : -8;
            if (stepsY > 0) {
                originY += vy > 0 ? 8 : -8;
                tileIndex += vy > 0 ? 1 : -1;
            }
            // The renderer collision test runs only while the target actor has no ground to its
            // left. A failed test removes the sprite without calling retreat.
            if (!GameScreen.npcs[targetIndex].hasGroundLeft()) {
                if (!anim.checkCollision(originX - speed, originY - direction, 20)) {
                    active = false;
                    return;
                }
            }
            // Reaching the target on any sub-step switches to the retreat state and skips the
            // remaining sub-steps.
            if (directionTo() == -1) {
                retreat();
                return;
            }
            intent++;
            stepsX--;
            stepsY--;
        }
    }

    /**
     * Ends a homing run by setting the target's pose to 12 and switching to state -19. updateState
     * keeps -19 alive only while that pose stays 12 and the target's pauseTimer is at most 5.
     */
    private void retreat() {
        GameScreen.npcs[targetIndex].setPose((byte) 12);
        frame = 0;
        state = -19;
        originY = (short)(GameScreen.npcs[targetIndex].originY - 32);
        direction = 22; speed = 13;
        releaseGraphic();
        anim = new SpriteRenderer(163, 1);
    }

    /**
     * The frame counter goes up before any test, so a lifetime check of frame >= N ends an effect
     * that started at 0 on its Nth tick. Each case either leaves the sprite running, clears
     * active, or moves it to another state.
     */
    protected final void updateState() {
        if (!active) return;
        this.frame++;
        switch (state) {
            case -23: case -20: case -12: case -11: case 1: case 2: case 3: case 36:
                if (frame >= 5) {
                    active = false;
                    return;
                }
                break;
            case -22:
                if (frame >= 2) {
                    active = false;
                    return;
                }
                break;
            // Shifts down 8 pixels on frame 2, then falls into the three-frame lifetime below.
            case 22:
                if (frame == 2) originY += 8;
            case -21: case -17: case -14: case -13: case 0: case 9: case 37:
                if (frame >= 3) {
                    active = false;
                    return;
                }
                break;
            case -19:
                if (GameScreen.npcs[targetIndex].poseState == 12 && GameScreen.npcs[targetIndex].pauseTimer <= 5) break;
                active = false;
                return;
            // On the first tick after configure, frame is 1, so state 32 becomes -18 and falls
            // straight into the homing code.
            case 32:
                if (frame >= 1) state = -18;
            case -18: {
                // Only x is reset, to 32 pixels in front of the player. originY stays at the
                // locked target's position set in configure, and the first heading aims straight
                // at the target actor.
                if (frame == 1) {
                    originX = (short) (GameScreen.player.originX + (GameScreen.player.facingRight ? 32 : -32));
                    moveIndex = directionTo();
                    turnMode = 0;
                }
                if (frame >= 1) {
                    if (frame == 1) {
                        if (moveIndex == -1) {
                            retreat();
                            return;
                        }
                        moveStep(false);
                        return;
                    }
                    // From the second homing tick onward the sprite re-aims every tick and may end
                    // in retreat when it reaches the target.
                    byte dir;
                    if ((dir = directionTo()) == -1) {
                        retreat();
                        return;
                    }

                    int columnGap = (GameScreen.npcs[targetIndex].originX - originX) >> 3,
                            rowGap = tileIndex - GameScreen.npcs[targetIndex].tileIndex,
                            squaredDistance = columnGap * columnGap + rowGap * rowGap, delta, tail;
                    // delta is the signed gap between the wanted and current heading on the ring
                    // of eight, and tail is its size. A tail above 4 means the short way round
                    // goes the other way, hence the XOR. For moveIndex 1 and dir 7, delta is 6 and
                    // tail is 6, so turnMode becomes 2 and the heading steps down through 0 to 7.
                    tail = Math.abs(delta = dir - moveIndex);

                    // squaredDistance is the squared distance in tiles. Beyond 9, which is more
                    // than three tiles, the sprite turns at most one heading per tick. While it is
                    // turning, it moves only one tile per axis instead of a full step.
                    if (squaredDistance > 9) {
                        // When not turning, a tail of 0 or 1 keeps the sprite straight. An exactly
                        // opposite heading (tail 4) picks a turn direction at random. When already
                        // turning, tail 4 keeps the current turn direction, and alignment (tail 0)
                        // stops the turn.
                        switch (turnMode) {
                            case 0:
                                if (tail > 1) {
                                    if (tail == 4) {
                                        turnMode = MenuHelper.chance(2) ? (byte) 1 : (byte) 2;
                                        break;
                                    }
                                    turnMode = (delta > 0) ^ (tail > 4) ? (byte) 1 : (byte) 2;
                                }
                                break;
                            default:
                                if (tail > 0) {
                                    if (tail != 4)
                                        turnMode = (delta > 0) ^ (tail > 4) ? (byte) 1 : (byte) 2;
                                    break;
                                }
                                turnMode = 0;
                                break;
                        }
                        if (turnMode != 0)
                            moveIndex = (byte) MenuHelper.wrapValue(false,
                                    moveIndex, 0, 7, turnMode == 1 ? 1 : -1);
                        moveStep(turnMode != 0);
                        break;
                    }

                    // Within three tiles the sprite turns every tick, two headings at a time
                    // unless the target heading is next to the current one (tail 1 or 7). For
                    // moveIndex 0 and dir 3, tail 3 turns to heading 2, and the next tick, with
                    // tail 1, reaches 3.
                    if (tail > 0) {
                        if (tail == 4) {
                            if (turnMode == 0)
                                turnMode = MenuHelper.chance(2) ? (byte) 1 : (byte) 2;
                        } else {
                            turnMode = (delta > 0) ^ (tail > 4) ? (byte) 1 : (byte) 2;
                        }
                    } else {
                        turnMode = 0;
                    }
                    if (turnMode != 0) {
                        boolean flag = tail != 1 && tail != 7;
                        moveIndex = (byte) MenuHelper.wrapValue(
                                false, moveIndex, 0, 7, turnMode == 1 ? (flag ? 2 : 1)
                                        : (flag ? -2 : -1));
                    }
                    moveStep(false);
                    return;
                }
                break;
            }
            // State 16 is also entered from states 15 and 33 with frame reset to 0, so it gets the
            // full seven ticks.
            case -16: case 16: case 38:
                if (frame >= 7) {
                    active = false;
                    return;
                }
                break;
            // From frame 3 on, odd frames move y by +1, -1, +1 and so on, which bobs the sprite by
            // one pixel with no net drift. It ends at frame 27.
            case -15:
                if (frame >= 3 && (frame & 1) == 1)
                    originY += (frame - 3) % 4 < 2 ? 1 : -1;
                if (frame >= 27) {
                    active = false;
                    return;
                }
                break;
            case -1:
                if (frame >= 36) {
                    active = false;
                    return;
                }
                break;
            case 4:
                if (frame >= 11) {
                    active = false;
                    return;
                }
                break;
            case 10:
                // A negative start frame from configure delays this effect. Nothing happens here
                // until frame reaches 1.
                if (frame < 1) return;
                if (frame >= 8) {
                    active = false;
                    return;
                }
                if (frame <= 3) {
                    // The drop speeds up: 25, 50 and 75 pixels on both axes over frames 1 to 3,
                    // undoing the 150-pixel start offset set in configure.
                    int step = 25 * frame;
                    originX += GameScreen.player.facingRight ? step : -step;
                    originY += step;
                    int floorRow = GameScreen.findFloorRow(true, originX, 0);
                    edgeReached = tileIndex < floorRow;
                    // On the landing frame a spike under the sprite sets blocked. Otherwise
                    // climbRows may move the row, and the effect is cut short if the row lies
                    // above the floor or below the lower floor row.
                    if (frame == 3) {
                        int lowerFloorRow = GameScreen.findFloorRow(false, originX, floorRow);
                        if (GameScreen.standsOnSpike(originX, originY, 2)) blocked = true;
                        if (!blocked) tileIndex = (byte) GameScreen.climbRows(originX, tileIndex, 2);
                        if (edgeReached || tileIndex > lowerFloorRow && !blocked) {
                            // Frame 8 makes render draw the final image, and the next tick's frame
                            // of 9 ends the effect.
                            frame = 8;
                            break;
                        }
                        // A successful landing swaps to renderer 158 with new offsets, and the
                        // effect runs until frame 8.
                        speed = 12; direction = 101;
                        releaseGraphic();
                        anim = new SpriteRenderer(158, 1);
                    }
                    return;
                }
                break;
            case 11: case 51: case 52:
                if (frame >= 6) {
                    active = false;
                    return;
                }
                break;
            case 12: case 13: case 28:
                if (frame >= 8) {
                    active = false;
                    return;
                }
                break;
            case 14:
                // The row changes every two frames, with frame >> 1 picking the offset. The two
                // hitsSpikes probes set blocked, and frame pair 6 clears it again.
                switch (frame >> 1) {
                    case 1: tileIndex = (byte)(GameScreen.player.tileIndex + 3); break;
                    case 2: tileIndex = (byte)(GameScreen.player.tileIndex - 3); break;
                    case 4: tileIndex = (byte)(GameScreen.player.tileIndex + 5);
                        if (GameScreen.hitsSpikes(GameScreen.player.originX - 104, GameScreen.player.originY, 80, 40))
                            blocked = true;
                        break;
                    case 5: if (GameScreen.hitsSpikes(GameScreen.player.originX + 24, GameScreen.player.originY + 8, 96, 32))
                        blocked = true; break;
                    case 6: tileIndex = (byte)(GameScreen.player.tileIndex - 5); blocked = false; break;
                }
                // Keeps the row from going negative after the -3 and -5 offsets when the player is
                // near the top rows.
                if (tileIndex < 0) tileIndex = 0;
                if (frame >= 16) {
                    active = false;
                    return;
                }
                break;
            case 15:
                switch (frame) {
                    // speed moves by 4 against the facing on frame 2 and back on frame 3, a net
                    // change of zero. Frame 3 falls into case 4, so frames 3 and 4 scan ahead 1
                    // and 2 columns and move x by up to 8 and 16 pixels.
                    case 2: speed += GameScreen.player.facingRight ? -4 : 4; break;
                    case 3: speed += GameScreen.player.facingRight ? 4 : -4;
                    case 4: originX += scanDistance(GameScreen.player.facingRight,
                            frame - 2, originX, 0, tileIndex); break;
                }
                // At frame 4 the effect becomes state 16 with a fresh frame count, a new renderer
                // and a y one pixel above the player.
                if (frame >= 4) {
                    state = 16;
                    frame = 0;
                    originY = (short) (GameScreen.player.originY - 1);
                    speed = 43; direction = 48;
                    releaseGraphic();
                    anim = new SpriteRenderer(166, 1);
                    return;
                }
                break;
            case 17:
                if (frame >= 2) {
                    active = false;
                    return;
                }
                break;
            case 18:
                if (frame >= 40) {
                    active = false;
                    return;
                }
                break;
            case 19:
                if (frame >= 12) {
                    active = false;
                    return;
                }
                break;
            case 20: case 21:
                if (frame >= 22) {
                    active = false;
                    return;
                }
                break;
            case 23:
                // On the first tick the row is set to 0, and the effect ends at once if the
                // player's canStep(false) succeeds. Otherwise it runs until frame 10.
                if (frame == 1) {
                    tileIndex = 0;
                    if (GameScreen.player.canStep(false)) {
                        active = false;
                        return;
                    }
                    break;
                }
                if (frame >= 10) {
                    active = false;
                    return;
                }
                break;
            case 24:
                switch (frame) {
                    case 5: originY += 3; break;
                    case 6: originY -= 80; break;
                    case 7: originY -= 50; break;
                    case 8: originY -= 30; break;
                    case 9: originY -= 19;
                        // Frame 9 moves x forward by up to three columns, stopping at a blocked
                        // column, and drops two rows. A spike there sets blocked, and only an
                        // unblocked sprite climbs through climbRows.
                        originX += scanDistance(GameScreen.player.facingRight, 3, originX, 0, tileIndex);
                        tileIndex += 2;
                        blocked = GameScreen.standsOnSpike(originX, GameScreen.mapOffsetY + (tileIndex << 3), 8);
                        if (!blocked)
                            tileIndex = (byte) GameScreen.climbRows(originX, tileIndex, 8);
                        break;
                    case 10: originY += 80; break;
                    case 11: originY += 120; break;
                    case 17: originY -= 80; break;
                    case 18: originY -= 60; break;
                    case 19: originY -= 40; break;
                }
                if (frame >= 20) {
                    active = false;
                    return;
                }
                break;
            case 25:
                // Moves 48 pixels right per tick from its start left of the view. It ends once its
                // drawn left edge (originX - speed) reaches the view's right bound.
                originX += 48;
                if (originX - speed >= MenuHelper.clipBounds.getMaxX()) {
                    active = false;
                    return;
                }
                break;
            case 26:
                switch (frame) {
                    case 5: originY += 3; break;
                    case 6: originY -= 61;
                        originX += GameScreen.player.facingRight ? 6 : -6; break;
                    case 7: originY -= 12;
                        originX += GameScreen.player.facingRight ? -5 : 5; break;
                }
                if (frame >= 9) {
                    active = false;
                    return;
                }
                break;
            case 27:
                if (frame >= 13) {
                    active = false;
                    return;
                }
                break;
            case 29: case 34:
                if (frame >= 4) {
                    active = false;
                    return;
                }
                break;
            case 30:
                // From frame 3 the sprite moves 32 pixels per tick in the player's facing. From
                // frame 5 a failed collision test ends it and sets the player's pose to 0, and
                // this state has no time limit.
                if (frame > 2) {
                    originX += GameScreen.player.facingRight ? 32 : -32;
                    if (frame > 4 && !anim.checkCollision(originX +
                            (GameScreen.player.facingRight ? speed : -speed), originY - direction,
                            GameScreen.player.facingRight ? 24 : 20)) {
                        active = false;
                        GameScreen.player.setPose((byte) 0);
                        return;
                    }
                }
                break;
            case 31: case 42:
                if (frame >= 9) {
                    active = false;
                    return;
                }
                break;
            case 33:
                if (frame < 1) return;
                // Falls 30 + 10 * frame pixels per tick. Starting 220 pixels above the row at
                // frame 1, the steps 40, 50, 60 and 70 add up to 220 and land exactly on frame 4.
                if (originY < GameScreen.mapOffsetY + (tileIndex << 3))
                    originY += 30 + (10 * frame);
                if (originY >= GameScreen.mapOffsetY + (tileIndex << 3)) {
                    // A landing inside the map and not above the floor becomes state 16. blocked
                    // is tested at the row's y, and the post-decrement then leaves the sprite one
                    // pixel higher.
                    if (tileIndex <= GameScreen.mapRows && !edgeReached) {
                        originY = (short)(GameScreen.mapOffsetY + (tileIndex << 3));
                        blocked = GameScreen.standsOnSpike(originX, originY--, 2);
                        state = 16;
                        frame = 0;
                        speed = 43; direction = 48;
                        releaseGraphic();
                        anim = new SpriteRenderer(166, 1);
                        return;
                    }
                    active = false;
                    return;
                }
                break;
            case 35:
                // updateState never ends this state. Only configure or outside code changes it.
                active = true;
                return;
            case 39:
                if (frame >= 7) {
                    active = false;
                    return;
                }
                break;
            case 41:
                if (frame >= 13) {
                    active = false;
                    return;
                }
                break;
            case 43:
                // Stays active only while the incremented frame is 6, 7 or 8, and any other value
                // ends the effect at once.
                switch (frame) {
                    case 6: case 7: case 8:
                        active = true;
                        return;
                    default:
                        active = false;
                        return;
                }
            case 50: case 53:
                // Loops frame through 0 to 5 and never ends. drawEffect maps frame >> 1 to
                // matrices 21 to 23.
                if (frame > 5) {
                    frame = 0;
                    return;
                }
                break;
            case 54:
                if (frame >= 18) {
                    active = false;
                    return;
                }
                break;
            default:
                // resolveWallCollision acts only for states 5 to 8. Codes with no case here, state
                // 61 among them, are never ended by updateState.
                resolveWallCollision();
                break;
        }
    }

    // Advances tile by tile until the view edge or a blocked column is met; returns the pixel offset.
    private int scanDistance(boolean movingRight, int distance, int xx, int yy, int row) {
        for (int i = 0; i < distance; i++) {
            boolean stop;
            // A column at or past the view edge in the direction of travel stops the scan at once.
            if (movingRight ? xx < MenuHelper.clipBounds.getMaxX() :
                    xx > MenuHelper.clipBounds.getMinX()) {
                // Checks the two columns at offsets -1 and 0 from xx. Surviving both ends the loop
                // with stop false.
                int columnOffset = -1;
                while (true) {
                    if (columnOffset > 0) {
                        stop = false;
                        break;
                    }
                    int ii;
                    // The loop passes over rows row - 1 and row while each is outside the map or
                    // blocking. If it gets past both, that column is blocked.
                    for (ii = row - 1; ii <= row && (!MenuHelper.isInRange(ii,
                            0, GameScreen.mapRows - 1) || GameScreen.isBlockingNoFlag(
                            (xx >> 3) + ii * GameScreen.mapWidth + columnOffset)); ii++) {
                    }
                    if (ii > row) {
                        stop = true;
                        break;
                    }
                    columnOffset++;
                }
            } else
                stop = true;
            // Returns only the columns fully crossed. If the second step is blocked with
            // movingRight, i is 1 and the result is 8.
            if (stop) return i * (movingRight ? 8 : -8);
            xx += movingRight ? 8 : -8;
        }
        // No stop in any step gives the full distance, for example 24 pixels for distance 3 moving
        // right.
        return distance * (movingRight ? 8 : -8);
    }

    /**
     * Draws the current renderer at x and y with the usual offsets. offs is the frame matrix,
     * except in states 50 and 53, where it is 21 + frame / 2.
     */
    public final void drawEffect(int x, int y, int offs) {
        int matrix = offs;
        switch (state) {
            case 53: case 50:
                matrix = 21 + (this.frame >> 1);
        }
        anim.drawFrame(false, 0, x - speed, y - direction, 20, 0, (byte) matrix,
                true, (byte) 127, (byte) 127);
    }

    private void drawSprite(boolean followPlayer, boolean flip, int matrix, int clip, int offsetX) {
        // followPlayer chooses whose facing drives the flip: the player's, or that of the actor at
        // targetIndex. Facing right shifts by +speed with transform 2 and anchor 20; otherwise it
        // uses -speed, 0 and 24.
        if (flip) {
            boolean faceRight = followPlayer ? GameScreen.player.facingRight :
                    GameScreen.npcs[targetIndex].facingRight;
            if (anim != null) anim.drawFrame(false, 0,
                    originX + (faceRight ? speed : -speed), originY - direction, faceRight ? 20 : 24,
                    faceRight ? 2 : 0, (byte) matrix, true,
                    (byte) clip, (byte) 127);
        } else if (anim != null) anim.drawFrame(false, 0, originX - speed + offsetX,
                originY - direction, 20, 0, (byte) matrix, true,
                (byte) clip, (byte) 127);
    }

    /**
     * Mirrors by the player's facing when flip is set, and passes alpha through as the clip byte.
     */
    private void drawAt(boolean flip, int matrix, int alpha) {
        drawSprite(true, flip, matrix, alpha, 0);
    }

    /**
     * Always mirrors by the facing of the actor at targetIndex.
     */
    private void drawMirrored(boolean flip, int matrix, int alpha) {
        drawSprite(false, true, matrix, alpha, 0);
    }

    protected final void render(Graphics graphics) {
        if (!active) return;
        // Both start at 127, which is the value passed where a table below has no entry for the
        // current frame.
        int matrix, alpha = matrix = 127;
        switch (state) {
            case -23: drawMirrored(true, 21 + this.frame, 127); return;
            // Draws two copies, the second speed pixels to the right with the other anchor and no
            // transform. In state -22 configure sets speed to the sum of both offsets.
            case -22: case -12:
                for (int ii = 0; ii < 2; ii++)
                    if (anim != null) anim.drawFrame(false, 0,
                            originX + ii * speed, originY, ii == 0 ? 40 : 36, ii == 0 ? 2 : 0,
                            (byte)(21 + this.frame), true, (byte) 127, (byte) 127);
                return;
            // Follows the target actor's x every frame instead of using originX, and mirrors by
            // the actor's facing.
            case -20:
                anim.drawFrame(false, 0, GameScreen.npcs[targetIndex].originX +
                                (GameScreen.npcs[targetIndex].facingRight ? -speed : speed),
                        originY, GameScreen.npcs[targetIndex].facingRight ? 40 : 36,
                        GameScreen.npcs[targetIndex].facingRight ? 2 : 0,
                        (byte)(21 + this.frame), true, (byte) 127, (byte) 127);
                return;
            // Matrix 22 while the player's finished flag is set and the target's pauseTimer is
            // above 1, otherwise 21.
            case -19: drawAt(false, (GameScreen.player.finished &&
                    GameScreen.npcs[targetIndex].pauseTimer > 1) ? 22 : 21, 127); return;
            case -18:
                // After the first homing tick, draws trail images at the position before the last
                // step and halfway to the current one, then the sprite itself.
                if (this.frame > 1) {
                    drawEffect(savedX, savedY, 24);
                    drawEffect(savedX + ((originX - savedX) >> 1),
                            savedY + ((originY - savedY) >> 1), 23);
                }
                drawAt(false, 22, 127);
                return;
            case -17: case -13: case 22: case 28:
                drawAt(true, 21 + this.frame, 127); return;
            case -16:
                switch (this.frame) {
                    case 0: drawAt(false, 21, 22); break;
                    case 1: drawAt(false, 23, 24); break;
                    case 2: drawAt(false, 23, 25); break;
                    case 3: drawAt(false, 23, 127); break;
                    case 4: drawAt(false, 26, 127); break;
                    case 5: drawAt(false, 21, 127); break;
                    case 6: drawAt(false, 22, 127); break;
                }
                return;
            case -15:
                switch (this.frame) {
                    case 0: case 26: drawAt(true, 21, 127); return;
                    case 1: case 25: drawAt(true, 22, 127); return;
                    case 2: case 3: case 4: drawAt(true, 23, 127); return;
                }
                drawAt(true, 23, 24);
                return;
            case -14:
                for (int ii = 0; ii < 2; ii++)
                    drawSprite(true, false, 21 + this.frame, 127, ii * 67);
                return;
            case -11: case 0: case 1: case 9: case 16: case 21: case 32: case 38:
                drawAt(false, 21 + this.frame, 127); return;
            case -1:
                // The animation is symmetric: frames 0 to 4 rise through matrices 21 to 23 and
                // frames 33 to 35 fall back. Frames 5 to 11 alternate the clip byte, and frames 12
                // to 32 hold matrix 27.
                switch (frame) {
                    case 0: case 35: matrix = 21; break;
                    case 1: case 34: matrix = 22; break;
                    case 2: case 3: case 4: case 33: matrix = 23; break;
                    case 5: case 9: case 7: matrix = 24; alpha = 25; break;
                    case 6: case 8: case 10: matrix = 24; alpha = 26; break;
                    case 11: matrix = 27; alpha = 28; break;
                    default: matrix = 27;
                }
                drawAt(true, matrix, alpha);
                return;
            case 2:
                // Draws a 2-by-2 grid: two pairs 45 pixels apart vertically. Each copy moves x 2
                // pixels back from the facing, and the second pair moves another 65 back and 2
                // down.
                if (this.frame > 0 && anim != null) {
                    int xx = originX + (GameScreen.player.facingRight ? 39 : -39);
                    int yy = originY - 26;
                    for (int ii = 0; ii < 2; ii++) {
                        for (int jj = 0; jj < 2; jj++) {
                            if (anim != null)
                                anim.drawFrame(false, 0, xx - speed, yy - direction + jj * 45,
                                        20, 0, (byte)(21 + this.frame), true,
                                        (byte) 127, (byte) 127);
                            xx += GameScreen.player.facingRight ? -2 : 2;
                        }
                        xx += GameScreen.player.facingRight ? -65 : 65;
                        yy += 2;
                    }
                }
                if (this.frame < 4) {
                    drawAt(false, 21 + this.frame, 127);
                    return;
                }
                break;
            case 3:
                if (anim != null) {
                    // Anchored to the player's current x, so it follows the player, while y stays
                    // where configure put it.
                    anim.drawFrame(false, 0,
                            GameScreen.player.originX + (GameScreen.player.facingRight ? -speed : speed),
                            originY, GameScreen.player.facingRight ? 40 : 36,
                            GameScreen.player.facingRight ? 2 : 0, (byte)(21 + this.frame), true,
                            (byte) 127, (byte) 127);
                    return;
                }
                break;
            case 4: case 5: case 6: case 7: case 8:
                // State 4 takes its matrix from a frame table. States 5 and 6 show 21 on even
                // frames and 22 on odd ones, and 7 and 8 do the reverse.
                if (state == 4) {
                    switch (this.frame) {
                        case 0: case 4: case 9: matrix = 21; break;
                        case 2: case 6: case 7: case 8: case 10: matrix = 22; break;
                    }
                } else matrix = ((state < 7) ^ (this.frame & 1) == 0) ?
                        22 : 21;
                anim.drawFrame(false, 0, originX, originY, 33, 0,
                        (byte) matrix, true, (byte) 127, (byte) 127);
                return;
            case 10:
                // A negative delay frame draws nothing. Frames up to 2 mirror by facing, and
                // frames 3 to 7 step back by 3 to reuse matrices 21 to 24.
                if (this.frame < 0) return;
                if (this.frame >= 8) {
                    drawAt(true, 23, 127);
                    return;
                }
                drawAt(this.frame <= 2, 21 + this.frame +
                        (this.frame <= 2 ? 0 : -3), 127);
                return;
            case 11: drawAt(false, 21 + (this.frame % 3), 127); return;
            case 12: case 13: case 14: case 19: case 20: case 51: case 52: case 54:
                // Halving frame shows each matrix for two ticks, so frames 0 to 15 of state 14 run
                // through matrices 21 to 28.
                drawAt(false, 21 + (this.frame >> 1), 127); return;
            case 15: drawAt(false, 21 + (this.frame == 0 ? 0 : this.frame - 1), 127); return;
            case 17: case 25: drawAt(false, 21, 127); return;
            // The ring is centred 41 pixels below the origin. See drawRing for how it grows and
            // shrinks.
            case 18: drawRing(graphics, originX, originY + 41, this.frame); return;
            case 23:
                drawAt(true, 21 + (this.frame > 0 ? 1 : 0), 127); return;
            case 24:
                drawAt(false, this.frame <= 8 ? 21 : ((this.frame >= 11 &&
                        this.frame <= 17) ? 23 : 22), 127); return;
            case 26: drawAt(true, this.frame == 8 ? 23 :
                    (this.frame == 7 ? 22 : 21), 127); return;
            case 27:
                switch (this.frame) {
                    case 0: case 4: matrix = 21; break;
                    case 2: case 6: matrix = 22; break;
                    case 8: case 12: matrix = 23; break;
                    case 10: matrix = 24; break;
                }
                drawAt(false, matrix, 127);
                return;
            case 29:
                drawAt(true, 21 + (this.frame <= 1 ? 0 :
                        (this.frame == 2 ? 1 : 2)), 127);
                return;
            case 30:
                if (this.frame >= 2) {
                    drawAt(true, 0, this.frame == 2 ?
                            127 : 21 + (this.frame == 3 ? 0 : 1));
                    return;
                }
                break;
            case 31: drawAt(false, this.frame == 3 ? 127 : 21 +
                    (this.frame < 3 ? this.frame : this.frame - 1), 127); return;
            case 33: drawAt(false, 22, 127); return;
            case 35: {
                // Shown only while actor 7's poseState is 15. Each kind starts two timer ticks
                // after the one before: kind 0 covers pauseTimer 15 to 26 and kind 4 covers 23 to
                // 34, each showing matrices 21 to 26 at one step per two ticks.
                if (GameScreen.npcs[7].poseState == 15) {
                    int bossId = 7;
                    switch (kind) {
                        case 0:
                            if (GameScreen.npcs[bossId].pauseTimer <= 26 &&
                                    GameScreen.npcs[bossId].pauseTimer >= 15)
                                drawMirrored(true, 21 +
                                        (GameScreen.npcs[bossId].pauseTimer - 15) / 2, 127);
                            break;
                        case 1:
                            if (GameScreen.npcs[bossId].pauseTimer >= 17 &&
                                    GameScreen.npcs[bossId].pauseTimer <= 28)
                                drawMirrored(true, 21 +
                                        (GameScreen.npcs[bossId].pauseTimer - 17) / 2, 127);
                            break;
                        case 2:
                            if (GameScreen.npcs[bossId].pauseTimer >= 19 &&
                                    GameScreen.npcs[bossId].pauseTimer <= 30)
                                drawMirrored(true, 21 +
                                        (GameScreen.npcs[bossId].pauseTimer - 19) / 2, 127);
                            break;
                        case 3:
                            if (GameScreen.npcs[bossId].pauseTimer >= 21 &&
                                    GameScreen.npcs[bossId].pauseTimer <= 32)
                                drawMirrored(true, 21 +
                                        (GameScreen.npcs[bossId].pauseTimer - 21) / 2, 127);
                            break;
                        case 4:
                            if (GameScreen.npcs[bossId].pauseTimer >= 23 &&
                                    GameScreen.npcs[bossId].pauseTimer <= 34)
                                drawMirrored(true, 21 +
                                        (GameScreen.npcs[bossId].pauseTimer - 23) / 2, 127);
                            break;
                    }
                    return;
                }
                break;
            }
            case 39: drawAt(false, 21 + (this.frame <= 2 ? 0 : this.frame - 2), 127); return;
            case 41:
                switch (this.frame) {
                    case 0: case 5: case 10: matrix = 21; break;
                    case 2: case 7: case 12: matrix = 22; break;
                }
                drawAt(false, matrix, 127);
                return;
            case 42:
                switch (this.frame) {
                    case 0: case 3: case 5: case 8: matrix = 21; break;
                    case 1: case 6: matrix = 22; break;
                }
                drawAt(false, matrix, 127);
                return;
            case 61: {
                // Keyed to actor 7's pauseTimer while its poseState is 14. Kinds 0 and 1 play at
                // timer 15 to 19 and kinds 2 and 3 play six ticks later, with the fourth image
                // drawn with clip byte 23.
                if (GameScreen.npcs[7].poseState == 14) {
                    int bossId = 7;
                    switch (kind) {
                        case 0:
                        case 1:
                            switch (GameScreen.npcs[bossId].pauseTimer) {
                                case 15: drawMirrored(true, 21, 127); return;
                                case 16: drawMirrored(true, 22, 127); return;
                                case 17: drawMirrored(true, 21, 127); return;
                                case 18: drawMirrored(true, 22, 23); return;
                                case 19: drawMirrored(true, 24, 127); return;
                            }
                            return;
                        case 2:
                        case 3:
                            switch (GameScreen.npcs[bossId].pauseTimer) {
                                case 21: drawMirrored(true, 21, 127); return;
                                case 22: drawMirrored(true, 22, 127); return;
                                case 23: drawMirrored(true, 21, 127); return;
                                case 24: drawMirrored(true, 22, 23); return;
                                case 25: drawMirrored(true, 24, 127); return;
                            }
                            return;
                    }
                }
                break;
            }
        }
    }

    /**
     * Draws up to four nested ellipses centred on x and y in screen coordinates, each six times as
     * wide as it is tall. The count ramps up over frames 0 to 5, holds at four, and shrinks from
     * frame 35. Sizes go 5, 15, 30, 50, because ii is incremented before each size step, giving
     * widths of 30 to 300 pixels.
     */
    public static final void drawRing(Graphics graphics, int x, int y, int frame) {
        graphics.setColor(0xfff000);
        int threshold = 3;
        if (frame < 6) threshold = frame >> 1;
        else if (frame > 34) threshold = (40 - frame) >> 1;
        for (int ii = 0, size = 5; ii <= threshold; ii++, size += (1 + ii) * 5) graphics.
                drawArc(x - size * 3 - MenuHelper.clipBounds.getMinX(),
                        y - size - MenuHelper.clipBounds.getMinY(), size * 6, size << 1,
                        0, 360);
    }

    /**
     * Releases the renderer before it is replaced or the sprite is dropped, and nulls the field.
     */
    protected final void releaseGraphic() {
        if (anim != null) {
            anim.release();
            anim = null;
        }
    }

    /**
     * For states 5 to 8, probes the tile map around the sprite, pushes it 8 pixels at a time, and
     * deactivates it when no probe collided or the renderer's collision test fails. Other states
     * are left unchanged.
     */
    private void resolveWallCollision() {
        switch (state) {
            case 5: case 6: case 7: case 8: {
                // Frames 1 to 3 skip the pass. Frame 0 makes 3 probes for states 5 and 6 and 5
                // probes for the others, and later frames make 5.
                if (frame >= 1 && frame <= 3) break;
                int count = 5;
                if (frame == 0)
                    switch (state) {
                        case 5: case 6: count = 3; break;
                    }
                boolean solid = false;
                for (int i = 0; i < count; i++) {
                    boolean collided;
                    // Even probes test two rows in a column 4 to the left (states 5 and 7) or 3 to
                    // the right of the sprite. Any tile out of range or not equal to 2 pushes x 8
                    // pixels toward that side.
                    if ((i & 1) == 0) {
                        boolean flag = (state == 5) || (state == 7);
                        int index = ((originY - GameScreen.mapOffsetY - 8) >> 3) * GameScreen.mapWidth
                                + (originX >> 3) + (flag ? -4 : 3);
                        collided = false;
                        for (int j = 0; j < 2; j++, index += GameScreen.mapWidth) {
                            if (!MenuHelper.isInRange(index, 0, GameScreen.tileData.length - 1)
                                    || GameScreen.tileData[index] != 2) {
                                originX += flag ? -8 : 8;
                                collided = true;
                                break;
                            }
                        }
                    } else {
                        // Odd probes test the row: states 5 and 6 scan six columns and are pushed
                        // up 8 pixels unless a tile equals 2. States 7 and 8 are always pushed
                        // down 8 pixels, and the row is recomputed after each push.
                        boolean flag = (state == 5) || (state == 6);
                        int index = ((originY - GameScreen.mapOffsetY - (flag ? 8 : 0)) >> 3) * GameScreen.mapWidth
                                + (originX >> 3) - 3;
                        collided = true;
                        if (flag) {
                            for (int j = 0; j < 6; j++, index++) {
                                if (MenuHelper.isInRange(index, 0, GameScreen.tileData.length - 1)
                                        && GameScreen.tileData[index] == 2) {
                                    collided = false;
                                    break;
                                }
                            }
                        }
                        if (collided) {
                            originY += flag ? -8 : 8;
                            computeTileIndex();
                        }
                    }
                    // Records whether any probe collided. States 7 and 8 always set it on their
                    // first odd probe.
                    if (!solid) solid = collided;
                }
                // blocked records whether standsOnSpike finds a wall. Only when there is none
                // does tileIndex snap to the ceiling row.
                if (solid && anim.checkCollision(originX, originY, 33)) {
                    blocked = GameScreen.standsOnSpike(originX, originY, 6);
                    if (!blocked)
                        tileIndex = (byte) GameScreen.climbRows(originX, tileIndex, 6);
                    break;
                }
                // Reached when no probe collided or the renderer's collision test failed, and the
                // sprite is removed.
                active = false;
                return;
            }
        }
    }
}
