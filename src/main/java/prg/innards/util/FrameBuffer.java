package prg.innards.util;

/**
 * An image of w by h pixels, each a packed 0xAARRGGBB int, row 0 first.
 */
public class FrameBuffer
{
    public int w, h;
    public int[] data;

    public FrameBuffer(int w, int h)
    {
        this.w = w;
        this.h = h;
        data = new int[w * h];
    }

    public void set(int x, int y, int argb)
    {
        // Row-major: (2, 1) in a 4-wide image is index 6.
        data[y * w + x] = argb;
    }

    /**
     * @return the opaque colour of those (unsigned) red, green and blue bytes
     */
    public static int colour(byte r, byte g, byte b)
    {
        // The masks stop negative bytes from sign-extending: r = (byte) 0xFF with g = b = 0 gives
        // 0xFFFF0000.
        return 0xFF000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }
}
