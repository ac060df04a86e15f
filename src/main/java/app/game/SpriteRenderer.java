/*
 * Draws a sprite built from parts stored in a TileMap, culling each piece against
 * MenuHelper.clipBounds and drawing through GameCanvas.drawSprite or MenuHelper.fillRectWithColor.
 * A constructor loads the sprite's TileMap from MenuHelper.dataStore. drawFrame then shifts the
 * position by anchor bits and walks the parts, recursing into parts that refer to entries of
 * MenuHelper.sprites and handing image parts to drawPart. drawPart combines transforms, places the
 * part and picks its sheet through sheetFor. Every bounds test goes through collides, which
 * overwrites the shared MenuHelper.bounds rectangle, and the static sheets are shared by all
 * instances and must be set before parts using them are drawn.
 */
package app.game;

import app.graphics.SpriteSheet;
import game.stage.MenuHelper;
import game.stage.GameController;
import game.stage.GameScreen;
import game.stage.Palette;

public final class SpriteRenderer
{
    /**
     * Parts of this instance's sprite; it stays null when the data store has no entries for the
     * type, and release sets it back to null.
     */
    public TileMap spriteData;

    /**
     * Clip value passed to SpriteSheet.imageFor for clipped parts; the int argument is cast to
     * byte, so values outside -128..127 wrap. The two-int constructor stores -1 here, which makes
     * isShown depend on noDraw alone.
     */
    private byte clipX;

    private byte clipY;

    /**
     * Forces isShown to be true for every part; it is also handed to TileMap.load.
     */
    private boolean noDraw;

    /**
     * Sheets that sheetFor picks from a part's type byte; being static, every renderer shares
     * them.
     */
    public static SpriteSheet primarySheet;

    public static SpriteSheet secondarySheet;

    /**
     * Static and written on every construction, so it holds the type of the most recently built
     * renderer rather than one value per instance.
     */
    private static int spriteId;

    public static SpriteSheet effectSheet;

    public static SpriteSheet itemSheet;

    public static SpriteSheet npcSheet;

    public static SpriteSheet objectSheet;

    public static SpriteSheet monsterSheet;

    public static SpriteSheet tileSheet;

    /**
     * Loads the sprite for sprType; color, the clip values, noDraw and isMap all go to
     * TileMap.load.
     */
    public SpriteRenderer(boolean isMap, int sprType, int color, int clx, int cly, boolean noDraw)
    {
        init(isMap, sprType, color, clx, cly, noDraw);
    }

    private void init(boolean isMap, int sprType, int color, int clx, int cly, boolean noDraw)
    {
        // Written before the emptiness check, so even a type with no data replaces the shared id.
        spriteId = sprType;
        
        // A type with no stored entries leaves spriteData null, and the clip fields and noDraw
        // keep their defaults of 0 and false.
        if (0 == MenuHelper.dataStore.count(sprType))
        {
        	return;
        }
        
        spriteData = new TileMap();
        
        clipX = (byte)clx;
        clipY = (byte)cly;
        
        this.noDraw = noDraw;
        
        try
        {
        	// Reads the sprite from the shared data buffer, starting at the offset stored for this
        	// type.
        	spriteData.load(MenuHelper.dataStore.getData(), MenuHelper.dataStore.getOffset(sprType), color, clx, cly, noDraw, isMap);
        }
        catch (Exception e)
        {
        	
        	// Any load failure ends the game instead of propagating, and spriteData still refers
        	// to the TileMap whose load failed.
        	GameCanvas.requestQuit();
        }
    }

    /**
     * The 41-pixel downward offset that every part is drawn with, dropped when previousScene is 10
     * or the game is paused.
     */
    private static int drawOffsetY()
    {
        return GameController.previousScene == 10 || GameScreen.endingStarted ? 0 : 41;
    }

    /**
     * Tests whether this renderer's own sprite, placed at x,y with anchor bits transform, overlaps
     * MenuHelper.clipBounds. Width and height are never swapped here because board 0 is passed.
     * Example: transform 1, x 100 and width 40 give a left edge of 80. It reads spriteData
     * directly, so it needs a loaded sprite.
     */
    public final boolean checkCollision(int x, int y, int transform)
    {
        int left = applyAnchorX(false, 0, x, transform);
        
        int top = applyAnchorY(false, 0, y, transform);
        
        if (collides(left, top, spriteData.width, spriteData.height, 0))
        {
            return true;
        }
        
        return false;
    }

    /**
     * Fills MenuHelper.bounds with the box and intersects it with MenuHelper.clipBounds. Boards
     * 0..3 keep w and h, while any other value, negative ones included, swaps them, matching the
     * span swap that drawPart applies for transforms 4..7.
     */
    private static boolean collides(int x, int y, int w, int h, int board)
    {
        switch (board)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            	MenuHelper.bounds.set(x, y, w, h);
            	
                break;

            default:
            	MenuHelper.bounds.set(x, y, h, w);

                break;
        }
        
        // Only overlap with MenuHelper.clipBounds counts; callers later make positions relative to
        // its minimum corner.
        if (MenuHelper.bounds.intersects(MenuHelper.clipBounds))
        {
            return true;
        }

        return false;
    }

    /**
     * Reads the kind of part i from the partKinds of the sprite being drawn; a sprite without kinds
     * skips nothing. With onlyListed set it is true when the part's kind differs from kind, type1
     * and type2. Otherwise it is true when it equals type1 or type2. A true result makes drawFrame
     * skip the part.
     */
    private boolean matchesKind(TileMap sprite, int i, byte kind, boolean onlyListed, byte type1, byte type2)
    {
        if (!sprite.hasPartKinds)
        {
            return false;
        }

        // Example with kind 2 and both types 127: a part of kind 2 returns false and is drawn,
        // while a part of kind 5 returns true and is skipped.
        if (onlyListed)
        {
            if (sprite.partKinds[i] != kind && sprite.partKinds[i] != type1 && sprite.partKinds[i] != type2)
            {
                return true;
            }

            return false;
        }

        // Example with types 3 and 4: parts of kind 3 or 4 return true and are skipped, and all
        // others return false.
        if (sprite.partKinds[i] != type1 && sprite.partKinds[i] != type2)
        {
            return false;
        }

        return true;
    }

    /* *
     *
     * Shift the position by the vertical anchor
     *
     * */
    private int applyAnchorY(boolean fromPalette, int index, int y, int anchor)
    {
        TileMap data;

        if (fromPalette)
        {
            data = MenuHelper.sprites[index];
        }
        else
        {
            data = spriteData;
        }

        // Bit 32 moves the top edge up by the full height and bit 2 by half of it, and with both
        // bits set both amounts are subtracted. Example: y 100 and height 30 give 85 for anchor 2
        // and 55 for anchor 34. Anchor 20 sets neither bit and leaves y alone.
        if ((anchor & 32) > 0)
        {
            y -= (data.height);
        }

        if ((anchor & 2) > 0)
        {
            y -= (data.height >> 1);
        }

        return y;
    }

    /**
     * Horizontal counterpart of applyAnchorY: bit 8 subtracts the full width and bit 1 half of it,
     * read from MenuHelper.sprites[index] when fromPalette is set and from spriteData otherwise.
     * Example: x 100, width 41 and anchor 1 give 80, since 41 >> 1 is 20.
     */
    private int applyAnchorX(boolean fromPalette, int index, int x, int anchor)
    {
        TileMap data;

        if (fromPalette)
        {
            data = MenuHelper.sprites[index];
        }
        else
        {
            data = spriteData;
        }

        if ((anchor & 8) > 0)
        {
            x -= (data.width);
        }

        if ((anchor & 1) > 0)
        {
            x -= (data.width >> 1);
        }
        
        return x;
    }

    /**  Draw the sprite frame      */
    public final void drawFrame(boolean fromPalette, int i, int posX, int posY, int orientation, int palette, byte kind, boolean onlyListed, byte type1, byte type2)
    {
        // Picks MenuHelper.sprites[i] when fromPalette is set; otherwise it uses this renderer's
        // own data and i plays no part.
        TileMap sprite;

        if (fromPalette)
        {
            sprite = MenuHelper.sprites[i];
        }
        else
        {
            sprite = spriteData;
        }

        // Here orientation holds anchor bits, while palette is the transform that is passed to
        // collides and to drawPart.
        posX = applyAnchorX(fromPalette, i, posX, orientation);

        posY = applyAnchorY(fromPalette, i, posY, orientation);

        // Culls the whole sprite before walking its parts; for palette values outside 0..3 the box
        // is tested with width and height swapped.
        if (!collides(posX, posY,sprite.width,sprite.height, palette))
        {
            return;
        }

        // Parts are walked from the last to the first, so part 0 is drawn last and ends up on top
        // of the others.
        for (int n = sprite.count - 1; n >= 0; n--)
        {
            // A flipped entry refers to another sprite through tileIndices[n]. It is drawn
            // recursively at the part offset with anchor 20, so there is no further anchor shift.
            // The kinds are reset to 0 and 127 while onlyListed is kept.
            if (sprite.isReference[n])
            {
                // A reference part goes through the same kind filter as image parts, checked
                // against this sprite's own kind array.
                if (!matchesKind(sprite, n, kind, onlyListed, type1, type2))
                {
                    drawFrame(true, sprite.tileIndices[n], posX + sprite.xs[n], posY + sprite.ys[n], 20, palette, (byte)0, onlyListed, (byte)127, (byte)127);
                }
            }
            else
            {
                // Sprites without part kinds bypass the filter and the fixed rectangles and go
                // straight to drawPart.
                if (sprite.hasPartKinds)
                {
                    if (matchesKind(sprite, n, kind, onlyListed, type1, type2))
                    {
                        continue;
                    }

                    int width = 0;

                    int height = 0;

                    int fillColor = 0;

                    // Fixed-size filled rectangles drawn instead of images
                    switch (sprite.partKinds[n])
                    {
                        // Only kind 4 sets a size, and its variant picks one of nine fixed boxes;
                        // for example, variant 2 gives 206 by 51.
                        case 4:
                            switch (sprite.partVariants[n])
                            {
                                case 1:
                                    width = 116;

                                    height = 30;

                                    break;

                                case 2:
                                    width = 206;

                                    height = 51;

                                    break;

                                case 3:
                                    width = 118;

                                    height = 28;

                                    break;

                                case 4:
                                    width = 222;

                                    height = 24;

                                    break;

                                case 5:
                                    width = 161;

                                    height = 11;

                                    break;

                                case 6:
                                    width = 227;

                                    height = 24;

                                    break;

                                case 7:
                                    width = 77;

                                    height = 9;

                                    break;

                                case 8:
                                    width = 230;

                                    height = 33;

                                    break;

                                case 9:
                                    width = 74;

                                    height = 61;

                                    break;
                            }

                            break;
                    }

                    // Kind 4 with a variant outside 1..9 leaves width 0. It then falls through to
                    // the kind 3 check and on to drawPart.
                    if (width > 0)
                    {
                        // Each rectangle is culled on its own box at the part offset, with width
                        // and height exactly as listed above.
                        if (collides(posX + sprite.xs[n], posY + sprite.ys[n], width, height, 0))
                        {
                            // Only variants 5..9 pick a colour; 1..4 fill with 0.
                            switch (sprite.partVariants[n])
                            {
                            	case 8:
                            		fillColor = Palette.borderColor;

                                    break;

                            	case 9:
                            		fillColor = Palette.highlightColor;

                                    break;

                            	case 5:
                                case 6:
                                case 7:
                                    fillColor = Palette.shadowColor;

                                    break;
                            }

                            // Coordinates are made relative to the clip origin. Example: posX 300,
                            // part x 10 and clip minimum x 280 give a fill at x 30, and y also
                            // gets drawOffsetY.
                            MenuHelper.fillRectWithColor(fillColor, posX + sprite.xs[n] - MenuHelper.clipBounds.getMinX(), posY + sprite.ys[n] - MenuHelper.clipBounds.getMinY() + drawOffsetY(), width, height);
                        }

                        // A sized kind 4 part never reaches drawPart, whether or not its rectangle
                        // was visible.
                        continue;
                    }
                    else
                    {
                        // Kind 3 parts are never drawn as images: when previousScene is 11..15
                        // they become a 120 by 136 pale yellow fill, and otherwise nothing is
                        // drawn.
                        if (sprite.partKinds[n] == 3)
                        {
                            switch (GameController.previousScene)
                            {
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    if (collides(posX + sprite.xs[n], posY + sprite.ys[n], 120, 136, 0))
                                    {
                                    	MenuHelper.fillRectWithColor(Palette.paleYellow, posX + sprite.xs[n] - MenuHelper.clipBounds.getMinX(), posY + sprite.ys[n] - MenuHelper.clipBounds.getMinY() + drawOffsetY(), 120, 136);
                                    }

                                    break;
                            }

                            continue;
                        }
                    }
                }

                // Every remaining part is an image; isShown chooses between the clipped and the
                // plain image, and palette becomes drawPart's requested transform.
                drawPart(isShown(sprite, n), sprite.types[n], sprite.tileIndices[n], clipX, clipY, sprite.xs[n], sprite.ys[n], posX, posY, sprite.width, sprite.height, sprite.palettes[n], palette);
            }
        }
    }

    /**
     * Draws one image part. It looks up the image size in the part's sheet, combines the part's
     * own transform pal with the requested orientation into realO, and places the part inside the
     * sprite's width by height box according to orientation. It then culls the part and draws it
     * relative to the clip origin.
     */
    private void drawPart(boolean reverse, byte type, int tileIx, int clx, int cly, int baseX, int baseY, int offX, int offY, int width, int height, int pal, int orientation)
    {
        int fX = offX + baseX;
        
        int fY = offY + baseY;
        
        // sheetFor is called again for each lookup, and its result is used directly, so the part's
        // type must map to a non-null sheet.
        int realW = sheetFor(type).width(tileIx);
        
        int realH = sheetFor(type).height(tileIx);
        
        int realO = orientation;
        
        // Combine the part's own transform with the requested one
        if (pal == 0)
        {
            realO = orientation;
        }
        else
        {
            // When only the part carries a transform, that transform is used unchanged.
            if (orientation == 0)
            {
            	realO = pal;
            }
            else
            {
                // The table composes two of the eight transforms 0..7, where 0 changes nothing.
                // Each row has exactly one column that gives 0, the case where the second
                // transform undoes the first: 1, 2, 3, 4 and 7 undo themselves, while 5 and 6 undo
                // each other. Example: pal 2 with orientation 1 gives 3.
                switch (pal)
                {
                    case 1:
                        switch (orientation)
                        {
                            case 1:
                                realO = 0;

                                break;

                            case 2:
                                realO = 3;

                                break;

                            case 3:
                                realO = 2;

                                break;

                            case 4:
                                realO = 5;

                                break;

                            case 5:
                                realO = 4;

                                break;

                            case 6:
                                realO = 7;

                                break;

                            case 7:
                                realO = 6;

                                break;

                            default:
                                // An orientation outside 1..7 is not in the table and is simply
                                // added; for example, pal 1 with orientation 9 gives 10.
                                realO = pal + orientation;

                                break;
                        }

                        break;

                    case 2:
                        switch (orientation)
                        {
                            case 1:
                                realO = 3;

                                break;

                            case 2:
                                realO = 0;

                                break;

                            case 3:
                                realO = 1;

                                break;

                            case 4:
                                realO = 6;

                                break;

                            case 5:
                                realO = 7;

                                break;

                            case 6:
                                realO = 4;

                                break;

                            case 7:
                                realO = 5;

                                break;

                            default:
                                realO = pal + orientation;

                                break;
                        }

                        break;

                    case 3:
                        switch (orientation)
                        {
                            case 1:
                                realO = 2;

                                break;

                            case 2:
                                realO = 1;

                                break;

                            case 3:
                                realO = 0;

                                break;

                            case 4:
                                realO = 7;

                                break;

                            case 5:
                                realO = 6;

                                break;

                            case 6:
                                realO = 5;

                                break;

                            case 7:
                                realO = 4;

                                break;

                            default:
                                realO = pal + orientation;

                                break;
                        }

                        break;

                    case 4:
                        switch (orientation)
                        {
                            case 1:
                                realO = 6;

                                break;

                            case 2:
                                realO = 5;

                                break;

                            case 3:
                                realO = 7;

                                break;

                            case 4:
                                realO = 0;

                                break;

                            case 5:
                                realO = 2;

                                break;

                            case 6:
                                realO = 1;

                                break;

                            case 7:
                                realO = 3;

                                break;

                            default:
                                realO = pal + orientation;

                                break;
                        }

                        break;

                    case 5:
                    	switch (orientation)
                        {
                            case 1:
                                realO = 7;

                                break;

                            case 2:
                                realO = 4;

                                break;

                            case 3:
                                realO = 6;

                                break;

                            case 4:
                                realO = 1;

                                break;

                            case 5:
                                realO = 3;

                                break;

                            case 6:
                                realO = 0;

                                break;

                            case 7:
                                realO = 2;

                                break;

                            default:
                                realO = pal + orientation;

                                break;
                        }

                        break;

                    case 6:
                        switch (orientation)
                        {
                            case 1:
                                realO = 4;

                                break;

                            case 2:
                                realO = 7;

                                break;

                            case 3:
                                realO = 5;

                                break;

                            case 4:
                                realO = 2;

                                break;

                            case 5:
                                realO = 0;

                                break;

                            case 6:
                                realO = 3;

                                break;

                            case 7:
                                realO = 1;

                                break;

                            default:
                                realO = pal + orientation;

                                break;
                        }

                        break;

                    case 7:
                        switch (orientation)
                        {
                            case 1:
                                realO = 5;

                                break;

                            case 2:
                                realO = 6;

                                break;

                            case 3:
                                realO = 4;

                                break;

                            case 4:
                                realO = 3;

                                break;

                            case 5:
                                realO = 1;

                                break;

                            case 6:
                                realO = 2;

                                break;

                            case 7:
                                realO = 0;

                                break;

                            default:
                                realO = pal + orientation;

                                break;
                        }

                        break;

                    default:
                        // A pal outside 1..7 is added as well; for example, pal 8 with orientation
                        // 1 gives 9.
                        realO = pal + orientation;

                        break;
                }
            }
        }

        int spanW;

        int spanH;

        // The span used for placement is the image size turned on its side when the part's own
        // transform pal is 4..7; it depends on pal, not on the combined realO.
        switch (pal)
        {
            case 4:
            case 5:
            case 6:
            case 7:
                spanW = realH;

                spanH = realW;

                break;

            default:
                spanW = realW;

                spanH = realH;

                break;
        }

        // Placement follows the requested orientation: 1 mirrors the part's y inside the box
        // height, 2 mirrors x inside the width, and 3 does both. Values 4..7 swap the stored x and
        // y offsets, and 5..7 also mirror one or both. Example for 2: offX 100, width 50, baseX 10
        // and spanW 16 give fX 124 instead of 110. Other values keep offX + baseX and offY +
        // baseY.
        switch (orientation)
        {
            case 1:
                fY = offY + height - baseY - spanH;

                break;

            case 2:
                fX = offX + width - baseX - spanW;

                break;

            case 3:
                fX = offX + width - baseX - spanW;

                fY = offY + height - baseY - spanH;

                break;

            case 4:
                fX = offX + baseY;

                fY = offY + baseX;

                break;

            case 5:
                fX = offX + height - baseY - spanH;

                fY = offY + baseX;

                break;

            case 6:
            	fX = offX + baseY;

                fY = offY + width - baseX - spanW;

                break;

            case 7:
            	fX = offX + height - baseY - spanH;

                fY = offY + width - baseX - spanW;

                break;
        }

        // Culls with the combined transform, so for realO outside 0..3 the tested box has the
        // image's width and height swapped.
        if (!collides(fX, fY, realW,realH, realO))
        {
            return;
        }

        int xdpad = fX - MenuHelper.clipBounds.getMinX();
        
        int ydpad = fY - MenuHelper.clipBounds.getMinY();

        // reverse selects imageFor with the clip bytes stored at construction, otherwise the plain
        // image is used; realO is passed on as the draw transform.
        GameCanvas.drawSprite(reverse ? sheetFor(type).imageFor(tileIx, (byte)clx, (byte)cly) : sheetFor(type).getImage(tileIx),xdpad, ydpad + drawOffsetY(), realO);
    }

    /**
     * True selects the clipped image from imageFor. noDraw forces it; otherwise it needs clipX >=
     * 0 and a positive odd variant.
     */
    private boolean isShown(TileMap sro, int i)
    {
        // Example with clipX 0: variant 3 gives true, while variant 2 or 0 gives false. With clipX
        // -1 only noDraw can give true.
        if (noDraw)
        {
            return true;
        }

        if (clipX >= 0)
        {
            if (sro.hasPartVariants && sro.partVariants[i] > 0 && (sro.partVariants[i] & 1) == 1)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps a part's type byte to one of the static sheets or to MenuHelper.ohStore. Types 3, 10
     * and 55 return null explicitly, and any unlisted type reaches the final null as well.
     */
    private static SpriteSheet sheetFor(byte type)
    {
        switch (type)
        {
            case 70:
            case 61:
            case 59:
            case 56:
                return effectSheet;

            case 2:
                return secondarySheet;

            case 1:
                return primarySheet;

            case 72:
            case 64:
            case 63:
            case 60:
            case 58:
            case 53:
            case 52:
            case 51:
            case 50:
                return monsterSheet;

            case 67:
            case 33:
            case 31:
                return npcSheet;

            case 66:
            case 57:
            case 34:
                return itemSheet;

            case 68:
            case 35:
            case 32:
                return objectSheet;

            case 54:
                return MenuHelper.ohStore;

            case 10:
            case 55:
            case 3:
                return null;

            case 4:
                return tileSheet;
        }

        return null;
    }

    /**
     * Frees the loaded TileMap and clears the reference, so a second call does nothing; the static
     * sheets are left as they are.
     */
    public final void release()
    {
        if (spriteData != null)
        {
            spriteData.release();
            spriteData = null;
        }
    }

    /**
     * Builds a renderer with isMap false, clip values -1 and noDraw false, passing i as the color.
     * spriteId ends up as id, set here and again in init.
     */
    public SpriteRenderer(int id, int i)
    {
        spriteId = 0;

        spriteId = id;

        init(false, id, i, -1, -1, false);
    }
}
