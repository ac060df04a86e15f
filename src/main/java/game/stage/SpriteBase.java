/*
 * Base sprite with position, speed and direction. The tile row is derived from originY.
 */
package game.stage;

public abstract class SpriteBase {
    protected static HitBox imageClip;
    public short originX;
    public short originY;
    public byte tileIndex;
    public short speed;
    public byte direction;

    protected final void computeTileIndex() {
        // (originY - mapOffsetY) >> 3, for example (100 - 20) / 8 = 10.
        this.tileIndex = (byte)(this.originY - GameScreen.mapOffsetY >> 3);
    }
}
