package app.graphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import game.stage.MenuHelper;

/**
 * A resource file of numbered entries: images (PNG) or raw data. The file is a big-endian u16
 * entry count, one s32 start offset per entry (from the start of the file), then the entries;
 * an entry ends where the next one starts. Nothing is read before it is first needed.
 */
public final class SpriteSheet {
    public Image image;
    private final String name;
    private byte[] blob;
    private int[] offsets;
    private Image[] images;
    private Hashtable recolored = new Hashtable();
    private int nextEntry;

    public SpriteSheet(String name) {
        this(name, 0);
    }

    public SpriteSheet(String name, int count) {
        this.name = name;
        images = new Image[count];
    }

    public final void load() throws IOException {
        if (blob != null) {
            return;
        }
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException(name);
        }
        byte[] all = readAll(in);
        in.close();
        int count = (all[0] & 255) << 8 | all[1] & 255;
        offsets = new int[count + 1];
        for (int i = 0; i < count; i++) {
            offsets[i] = readInt(all, 2 + 4 * i);
        }
        offsets[count] = all.length;
        blob = all;
        if (images.length < count) {
            Image[] more = new Image[count];
            System.arraycopy(images, 0, more, 0, images.length);
            images = more;
        }
    }

    /** Reads the stream to its end through a 4 KB buffer; the caller closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int readInt(byte[] b, int p) {
        return (b[p] & 255) << 24 | (b[p + 1] & 255) << 16 | (b[p + 2] & 255) << 8 | b[p + 3] & 255;
    }

    private void ensureLoaded() {
        try {
            load();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public final byte[] getData() {
        ensureLoaded();
        return blob;
    }

    public final int getOffset(int i) {
        ensureLoaded();
        return offsets[i];
    }

    /** Length of entry i, 0 where there is none. */
    public final int count(int i) {
        ensureLoaded();
        return i < 0 || i + 1 >= offsets.length ? 0 : offsets[i + 1] - offsets[i];
    }

    public final DataInputStream openStream(int i) {
        return new DataInputStream(new ByteArrayInputStream(getData(), getOffset(i), count(i)));
    }

    public final Image getImage(int i) {
        ensureLoaded();
        if (images[i] == null) {
            images[i] = Image.createImage(getData(), getOffset(i), count(i));
        }
        return images[i];
    }

    public final int width(int i) {
        return getImage(i).getWidth();
    }

    public final int height(int i) {
        return getImage(i).getHeight();
    }

    /** Image i with the colours of MenuHelper.frameTable[from] changed to those of frameTable[to]. */
    public final Image imageFor(int i, byte from, byte to) {
        Integer key = new Integer(i << 16 | (from & 255) << 8 | to & 255);
        Image result = (Image) recolored.get(key);
        if (result == null) {
            byte[] png = new byte[count(i)];
            System.arraycopy(getData(), getOffset(i), png, 0, png.length);
            result = MenuHelper.createRecoloredImage(png, MenuHelper.frameTable[from], MenuHelper.frameTable[to]);
            if (result == null) {
                result = getImage(i);
            }
            recolored.put(key, result);
        }
        return result;
    }

    public final void prepareFrame(int i, byte from, byte to) {
        image = imageFor(i, from, to);
    }

    public final void selectFrame(int i) {
        image = getImage(i);
    }

    /** The next image in entry order, for sheets read straight through. */
    public final Image nextImage() {
        return getImage(nextEntry++);
    }

    public final void close() {
        nextEntry = 0;
        release();
    }

    /** Drops the recoloured images; the plain ones stay usable. */
    public final void reset() {
        recolored.clear();
        image = null;
    }

    public final void release() {
        reset();
        images = new Image[images.length];
        blob = null;
        offsets = null;
    }
}
