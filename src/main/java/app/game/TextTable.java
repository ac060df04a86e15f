/*
 * Holds lines of text read from a stream as one UTF-8 block plus per-line lengths, and splits
 * strings into runs that fit a fixed pixel width. getLine returns an empty string for any index
 * outside 0..lineCount-1.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextTable
{
    public int lineCount;

    private String[] lines;
    
    /**
     * Stream layout: an unsigned short line count, one unsigned byte length per line, an int byte
     * count, then the UTF-8 bytes. Lengths count decoded chars, since they index the decoded
     * string. Example: lengths 3 and 5 give offsets 0, 3, 8 and lines [0,3) and [3,8).
     */
    public TextTable(DataInputStream dis) throws IOException
    {
    	lineCount = dis.readUnsignedShort();

        short[] offsets = new short[lineCount + 1];

        for (int i = 1; i <= lineCount; i++)
        {
        	offsets[i] = (short)(offsets[i - 1] + dis.readUnsignedByte());
        }

        byte[] utf8 = new byte[dis.readInt()];

        dis.readFully(utf8, 0, utf8.length);

        String text = new String(utf8, 0, utf8.length, "UTF-8");

        lines = new String[lineCount];

        for (int i = 0; i < lineCount; i++)
        {
        	lines[i] = text.substring(offsets[i], offsets[i + 1]);
        }

        System.gc();
    }
    
    public final void clear()
    {
        for (int i = 0; i < lineCount; i++)
        {
        	lines[i] = null;
        }

        lines = null;
    }

    public final String getLine(int i)
    {
        if (i >= 0 && i < lineCount)
        {
            return lines[i];
        }
        
        return "";
    }
    
    /**
     * Splits text into runs that fit 220 pixels in GameCanvas.font. data[0] holds the run count and
     * data[1..] each run's length. A run starts at 11 chars and grows while one more char still
     * fits.
     */
    public static byte[] splitWidths(String text, int m, int pos)
    {
        int count = 11;
        
        int start = 0;
        
    	int runCount = 0;
        
        // Each run but the last holds at least 11 chars, so text.length() / 11 + 1 runs plus the
        // count slot always fit. Example: 30 chars where 26 exceed 220 pixels start the result
        // with 2, 25, 5.
        byte[] data = new byte[(text.length() / 11) + 2];

        while (true)
        {
            if (text.length() > start + count)
            {
                if (GameCanvas.font.substringWidth(text, start, count + 1) > 220)
                {
                    runCount++;

                    data[runCount] = (byte)count;

                    start += count;

                    count = 11;
                }
                else
                {
                    count++;
                }
            }
            else
            {
                runCount++;

                data[runCount] = (byte)(text.length() - start);

                break;
            }
        }

        data[0] = (byte)runCount;

        return data;
    }
}
