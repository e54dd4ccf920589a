package prg.innards.util;

import java.nio.FloatBuffer;

/**
 * An image of w by h floats, one a pixel, row 0 first.
 */
public class FloatBufferImage
{
    public int w, h;
    public FloatBuffer data;

    public FloatBufferImage(int w, int h)
    {
        this.w = w;
        this.h = h;
        // Pixel (x, y) is at index y * w + x; a heap buffer, not a direct one.
        data = FloatBuffer.allocate(w * h);
    }
}
