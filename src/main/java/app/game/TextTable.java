package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Table of text lines, stored as per-line lengths followed by one UTF-8 block.
 */
public final class TextTable
{
    public int lineCount;

    private String[] lines;
    
    public TextTable(DataInputStream dis) throws IOException
    {
    	lineCount = dis.readUnsignedShort();

        // Prefix sums of the line lengths: lengths 3 and 5 give offsets 0, 3, 8. Each length is at
        // most 255 chars and offsets are kept as short, so the block must stay under 32768 chars.
        short[] c = new short[lineCount + 1];

        for (int i = 1; i <= lineCount; i++)
        {
        	c[i] = (short)(c[i - 1] + dis.readUnsignedByte());
        }

        byte[] ccc = new byte[dis.readInt()];

        dis.readFully(ccc, 0, ccc.length);

        String k = new String(ccc, 0, ccc.length, "UTF-8");

        lines = new String[lineCount];

        for (int i = 0; i < lineCount; i++)
        {
        	lines[i] = k.substring(c[i], c[i + 1]);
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
     * Splits s into runs that fit 220 pixels in GameCanvas.font. data[0] holds the run count and
     * data[1..] each run's length. A run starts at 11 chars and grows while one more char still
     * fits.
     */
    public static byte[] splitWidths(String s, int m, int pos)
    {
        int count = 11;
        
        int start = 0;
        
    	int k = 0;
        
        byte[] data = new byte[(s.length() / 11) + 2];

        while (true)
        {
            if (s.length() > start + count)
            {
                if (GameCanvas.font.substringWidth(s, start, count + 1) > 220)
                {
                    k++;

                    data[k] = (byte)count;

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
                k++;

                data[k] = (byte)(s.length() - start);

                break;
            }
        }

        data[0] = (byte)k;

        return data;
    }
}
