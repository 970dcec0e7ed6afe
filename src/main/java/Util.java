/*
 * Static helpers: an in-place bubble sort of floats that can reorder a parallel index array, RGB
 * packing, a byte-pattern seek on a data stream, outlined text, thin wrappers over Graphics
 * drawing calls, and a short pause that requests garbage collection.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Util
{
  /**
   * Bubble sorts the first count floats in place; orderedIndices, when given, gets the same swaps
   * and so records the original positions: ascending {3,1,2} with indices {0,1,2} gives {1,2,3}
   * and {1,2,0}.
   */
  public static void sortFloats(int count, boolean descending, float[] floats, int[] orderedIndices)
  {
    for (int pass = 0; pass < count; pass++)
    {
      for (int i = count - 1; i > pass; i--)
      {
        int swap = 0;
        if (descending)
        {
          if (floats[i] > floats[i - 1])
          {
            swap = 1;
          }
        }
        else
        {
          if (floats[i] < floats[i - 1])
          {
            swap = 1;
          }
        }

        if (swap != 0)
        {
          float tmp;
          tmp = floats[i];
          floats[i] = floats[i - 1];
          floats[i - 1] = tmp;

          if (orderedIndices != null)
          {
            int iTmp;
            iTmp = orderedIndices[i];
            orderedIndices[i] = orderedIndices[i - 1];
            orderedIndices[i - 1] = iTmp;
          }
        }
      }
    }
  }

  public static int packRgb(int r, int g, int b)
  {
    // Components are expected in 0..255; packRgb(255, 128, 0) gives 0xFF8000.
    return (r << 16) + (g << 8) + b;
  }

  /**
   * Reads bytes until seekStr appears as a consecutive run, leaving the stream just after its last
   * byte, and returns false at end of stream; a mismatch restarts from the first character without
   * rechecking that byte.
   */
  public static boolean seekString(DataInputStream input, String seekStr) throws IOException
  {
    int length = seekStr.length();
    int seekIdx = 0;
    boolean match1 = false;
    byte eof = 0;
    while (!match1 && eof == 0)
    {
      byte value;
      try
      {
        value = input.readByte();
      }
      catch (EOFException ex)
      {
        eof = 1;
        continue;
      }

      if (value == seekStr.charAt(seekIdx))
      {
        if (++seekIdx == length)
        {
          match1 = true;
        }
      }
      else
      {
        seekIdx = 0;
      }
    }

    return match1;
  }

  public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int color, int outlineColor, int offset)
  {
    graphics.setColor(outlineColor);
    // Draws outline copies at every offset from offset to 1 on both axes except the center; offset
    // -1 gives all eight neighbours, and offset 0 gives right, below and the diagonal.
    for (int x2 = offset; x2 < 2; x2++)
    {
      for (int y2 = offset; y2 < 2; y2++)
      {
        if ((x2 | y2) != 0)
        {
          graphics.drawString(text, x + x2, y + y2, anchor);
        }
      }
    }
    graphics.setColor(color);
    graphics.drawString(text, x, y, anchor);
  }

  public static final void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int destX, int destY, int flags)
  {
    g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, destX, destY, flags);
  }

  public static final void drawPixels(Graphics g, int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
  {
    g.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
  }

  /**
   * Requests garbage collection and then sleeps 150 ms; an interruption only ends the pause early.
   */
  public static final void pause()
  {
    try
    {
      System.gc();
      Thread.sleep(150L);
      return;
    }
    catch (InterruptedException _ex)
    {
      return;
    }
  }
}
