/*
 * Parses a big-endian record into parallel per-part arrays: a count, optional lookup tables, width
 * and height, then per part a tile index, palette, reference flag, type, optional kind and variant
 * bytes, and x and y. The static cursors readPos and tablePos are shared by every TileMap and
 * advanced by the read helpers. Tables of 24-bit values are cached in MenuHelper.frameTable, and
 * parts flagged as references have their target records parsed once into MenuHelper.sprites.
 */
package app.game;

import game.stage.MenuHelper;

public final class TileMap {
    public short count;
    public int width;
    public int height;
    public int[] tileIndices;
    public int[] palettes;
    public boolean[] isReference;
    public byte[] types;
    public short[] xs;
    public short[] ys;
    public boolean hasPartKinds;
    public byte[] partKinds;
    public boolean hasPartVariants;
    public byte[] partVariants;
    private static int readPos;
    private static int tablePos;

    /**
     * Bit 0 of flags adds a kind byte and bit 1 a variant byte to each entry; shortCount selects a
     * 2-byte count instead of 1 byte.
     */
    public final void load(byte[] data, int offset, int flags, int idx1, int idx2, boolean loadTables, boolean shortCount) {
        readPos = offset;
        if (shortCount) {
            count = readShort(data, readPos);
        } else {
            count = (short) readUnsignedByte(data, readPos, false);
        }
        if (loadTables || idx1 >= 0 || idx2 >= 0) {
            loadTable(idx1);
            loadTable(idx2);
        }
        // Width and height are read as signed 16-bit values.
        width = readShortAsInt(data, readPos);
        height = readShortAsInt(data, readPos);
        tileIndices = new int[count];
        palettes = new int[count];
        isReference = new boolean[count];
        types = new byte[count];
        xs = new short[count];
        ys = new short[count];
        hasPartKinds = (flags & 1) > 0;
        if (hasPartKinds) {
            partKinds = new byte[count];
        }
        hasPartVariants = (flags & 2) > 0;
        if (hasPartVariants) {
            partVariants = new byte[count];
        }
        for (int idx = 0; idx < count; idx++) {
            // bits 0-11: tile index, bits 12-14: palette, bit 15: reference to another sprite
            int info = readShortAsInt(data, readPos);
            // The masks make sign extension harmless: raw 0x9005 arrives as a negative int yet
            // yields tile 5, palette 1 and a set reference bit.
            tileIndices[idx] = info & 0xFFF;
            palettes[idx] = info >> 12 & 7;
            isReference[idx] = (info & 32768) == 32768;
            types[idx] = readByte(data, readPos);
            if (hasPartKinds) {
                partKinds[idx] = readByte(data, readPos);
            }
            if (hasPartVariants) {
                partVariants[idx] = readByte(data, readPos);
            }
            xs[idx] = readShort(data, readPos);
            ys[idx] = readShort(data, readPos);
        }
        int sub = 0;
        // Referenced records are parsed only after all of this record's entries are read, because
        // the nested load resets the shared readPos; each is loaded once, without tables, with a
        // 1-byte count and no optional bytes.
        for (int idx = 0; idx < count; idx++) {
            if (isReference[idx] && MenuHelper.sprites[tileIndices[idx]] == null) {
                MenuHelper.sprites[tileIndices[idx]] = new TileMap();
                int dataOffset = sub + tileIndices[idx];
                MenuHelper.sprites[tileIndices[idx]].load(
                        MenuHelper.dataStore.getData(),
                        MenuHelper.dataStore.getOffset(dataOffset),
                        0, -1, -1, false, false);
            }
        }
    }

    private static void loadTable(int idx) {
        if (MenuHelper.frameTable[idx] != null) {
            return;
        }
        byte[] data = MenuHelper.paletteStore.getData();
        tablePos = MenuHelper.paletteStore.getOffset(idx);
        // A table holds a 1-byte entry count, then three bytes per entry packed big-endian into
        // the low 24 bits of an int.
        MenuHelper.frameTable[idx] = new int[readUnsignedByte(data, tablePos, true)];
        for (int i = 0; i < MenuHelper.frameTable[idx].length; i++) {
            MenuHelper.frameTable[idx][i] =
                    (data[tablePos] & 255) << 16
                            | (data[tablePos + 1] & 255) << 8
                            | data[tablePos + 2] & 255;
            tablePos += 3;
        }
    }

    /**
     * The helpers read at the pos passed in and advance the cursor themselves, so callers pass the
     * current readPos and never step it by hand.
     */
    private static byte readByte(byte[] data, int pos) {
        readPos++;
        return data[pos];
    }

    private static int readUnsignedByte(byte[] data, int pos, boolean inTable) {
        if (inTable) {
            tablePos++;
        } else {
            readPos++;
        }
        return data[pos] & 255;
    }

    /**
     * The high byte keeps its sign, so bytes 0xFF 0x38 give -200.
     */
    private static short readShort(byte[] data, int pos) {
        readPos += 2;
        return (short) (data[pos] << 8 | data[pos + 1] & 255);
    }

    private static int readShortAsInt(byte[] data, int pos) {
        return readShort(data, pos);
    }

    /**
     * count, width and height keep their values.
     */
    public final void release() {
        tileIndices = null;
        palettes = null;
        isReference = null;
        types = null;
        xs = null;
        ys = null;
        partKinds = null;
        partVariants = null;
    }
}
